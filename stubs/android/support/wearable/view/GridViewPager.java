// Stand-in for the Wearable support library's GridViewPager: a FrameLayout showing its
// FragmentGridPagerAdapter's fragment for row 0 of the current column.
package android.support.wearable.view;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {
    private FragmentGridPagerAdapter adapter;
    private int currentColumn;

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        this.adapter = adapter;
        currentColumn = 0;
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        // Only row 0, column 0 is ever shown, with no swiping, unlike the library's pager, which
        // pages through every row and column.
        Fragment fragment = adapter == null || adapter.getColumnCount(0) == 0 ? null : adapter.getFragment(0, currentColumn);
        if (fragment != null) {
            adapter.getFragmentManager().beginTransaction().replace(getId(), fragment).commitNowAllowingStateLoss();
        }
        invalidate();
    }

    FragmentGridPagerAdapter getAdapter() {
        return adapter;
    }

    int getCurrentColumn() {
        return currentColumn;
    }
}
