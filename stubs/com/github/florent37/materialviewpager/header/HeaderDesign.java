// Stand-in for MaterialViewPager's header description: the colour and the picture a
// MaterialViewPager shows in its header for one page.
package com.github.florent37.materialviewpager.header;

import android.graphics.drawable.Drawable;

public class HeaderDesign {
    private final int color;
    private final Drawable drawable;

    private HeaderDesign(int color, Drawable drawable) {
        this.color = color;
        this.drawable = drawable;
    }

    /** A header of this colour showing this picture. */
    public static HeaderDesign fromColorAndDrawable(int color, Drawable drawable) {
        return new HeaderDesign(color, drawable);
    }

    public int getColor() {
        return color;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
