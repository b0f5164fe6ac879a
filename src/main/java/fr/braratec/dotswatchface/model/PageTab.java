/*
 * Lists the pager's tabs in display order, each holding its header color, title string and picture
 * resource ids, read back through getters.
 */
package fr.braratec.dotswatchface.model;

import fr.braratec.dotswatchface.R;

public enum PageTab {

    WATCHFACE_SETTINGS(
            R.color.color_header_page_1,
            R.string.tab_watchface_settings,
            R.drawable.picture_page_1
    ),
    MORE_APPLICATIONS(
            R.color.color_header_page_2,
            R.string.tab_more_applications,
            R.drawable.picture_page_2
    );

    private int mColorId;
    private int mStringId;
    private int mIconId;

    PageTab(int colorId, int stringId, int iconId) {

        mColorId = colorId;
        mStringId = stringId;
        mIconId = iconId;

    }

    /**
     * Counts tabs; values() builds a new array on each call.
     */
    public static int size() {
        return values().length;
    }

    public final int getColorId() {
        return mColorId;
    }

    public final int getStringId() {
        return mStringId;
    }

    public final int getIconId() {
        return mIconId;
    }
}
