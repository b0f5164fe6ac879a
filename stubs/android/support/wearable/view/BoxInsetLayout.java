// Stand-in for the Wearable support library's BoxInsetLayout: here a plain FrameLayout.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lays children out as a plain FrameLayout; the library's BoxInsetLayout boxes children into a
 * round screen's inner square.
 */
public class BoxInsetLayout extends FrameLayout {

    public BoxInsetLayout(Context context) {
        super(context);
    }

    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
