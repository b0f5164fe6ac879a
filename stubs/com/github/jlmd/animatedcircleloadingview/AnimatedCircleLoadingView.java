// Stand-in for AnimatedCircleLoadingView: a View that, between startIndeterminate() and stopOk(),
// shows a rotating arc as a progress indicator.
package com.github.jlmd.animatedcircleloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimatedCircleLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private ValueAnimator rotation;
    private float angle;

    public AnimatedCircleLoadingView(Context context) {
        this(context, null);
    }

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    /** Starts showing progress. */
    public void startIndeterminate() {
        setVisibility(VISIBLE);
        if (rotation == null) {
            rotation = ValueAnimator.ofFloat(0f, 360f);
            rotation.setDuration(1000);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.addUpdateListener(animation -> {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            });
            rotation.start();
        }
    }

    /** Stops showing progress. */
    public void stopOk() {
        if (rotation != null) {
            rotation.cancel();
            rotation = null;
        }
        // Stopping here only cancels the arc and hides the view. The library's stopOk plays a
        // finishing success animation instead.
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotation != null) {
            rotation.cancel();
            rotation = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rotation == null) {
            return;
        }
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        arcBounds.set(left, top, left + size, top + size);
        canvas.drawArc(arcBounds, angle, 270f, false, paint);
    }
}
