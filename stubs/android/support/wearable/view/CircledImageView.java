// Stand-in for the Wearable support library's CircledImageView: an ImageView that draws its image
// over a filled circle with an optional border. The radius is animatable as "circleRadius".
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleColor = Color.BLACK;
    private float circleRadius;

    public CircledImageView(Context context) {
        this(context, null);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        circleRadius = 20 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.TRANSPARENT);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    /** The circle's colour, as last set. */
    public int getDefaultCircleColor() {
        return circleColor;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
        invalidate();
    }

    public void setCircleBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int diameter = (int) Math.ceil(2 * circleRadius + borderPaint.getStrokeWidth());
        int width = Math.max(getMeasuredWidth(), diameter + getPaddingLeft() + getPaddingRight());
        int height = Math.max(getMeasuredHeight(), diameter + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        circlePaint.setColor(circleColor);
        canvas.drawCircle(cx, cy, circleRadius, circlePaint);
        if (Color.alpha(borderPaint.getColor()) != 0) {
            canvas.drawCircle(cx, cy, circleRadius, borderPaint);
        }
        super.onDraw(canvas);
    }
}
