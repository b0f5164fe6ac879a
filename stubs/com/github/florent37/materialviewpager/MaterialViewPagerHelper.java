// Stand-in for MaterialViewPager's helper that ties a page's list to the header, so the header
// follows the list's scrolling. The stand-in's header stays fixed, so there is nothing to tie.
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class MaterialViewPagerHelper {

    private MaterialViewPagerHelper() {
    }

    /** Registers a page's list with the header of the context's MaterialViewPager. */
    public static void registerRecyclerView(Context context, RecyclerView recyclerView) {
        // The header here does not move with the list: nothing to register.
    }
}
