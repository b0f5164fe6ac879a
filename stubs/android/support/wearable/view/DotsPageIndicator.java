// Stand-in for the Wearable support library's DotsPageIndicator: draws one dot per column of its
// GridViewPager, the current column's dot opaque and the others faded.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private GridViewPager pager;
    private boolean fadeWhenIdle = true;

    public DotsPageIndicator(Context context) {
        this(context, null);
    }

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 10 * density;
    }

    public void setPager(GridViewPager pager) {
        this.pager = pager;
        requestLayout();
        invalidate();
    }

    /** Whether the dots fade while the pager is idle; this pager is always idle. */
    public void setDotFadeWhenIdle(boolean fade) {
        fadeWhenIdle = fade;
        invalidate();
    }

    private int columnCount() {
        FragmentGridPagerAdapter adapter = pager == null ? null : pager.getAdapter();
        return adapter == null || adapter.getRowCount() == 0 ? 0 : adapter.getColumnCount(0);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = (int) Math.ceil(columnCount() * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(spacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = columnCount();
        float x = (getWidth() - count * spacing) / 2 + spacing / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            int alpha = i == pager.getCurrentColumn() ? 255 : 100;
            // Fading here only halves every dot's alpha, permanently. The library's indicator
            // fades the dots out over time once paging stops and shows them again on scroll.
            paint.setColor(Color.argb(fadeWhenIdle ? alpha / 2 : alpha, 255, 255, 255));
            canvas.drawCircle(x + i * spacing, y, radius, paint);
        }
    }
}
