// Stand-in for the Wearable support library's FragmentGridPagerAdapter: gives a GridViewPager the
// fragment of each row and column, added through the FragmentManager it was made with.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Unlike the library's adapter, it does not extend GridPagerAdapter and has no
 * notifyDataSetChanged.
 */
public abstract class FragmentGridPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
