package fr.braratec.dotswatchface.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import fr.braratec.dotswatchface.R;
import fr.braratec.watchfacelibrary.settings.DotsGrid;
import fr.braratec.watchfacelibrary.settings.SettingKey;
import fr.braratec.watchfacelibrary.settings.UserConfiguration;
import fr.braratec.watchfacelibrary.util.DateFormatter;
import fr.braratec.watchfacelibrary.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Draws a preview of the dot-grid watch face, redrawn by a handler-driven time loop and a
 * separator blink loop, with settings applied one key at a time through updateSetting.
 */
public class PreviewWidget extends View implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DotsGrid.DotsGridListener {

    private final static String TAG = "PreviewWidget";

    @Override
    public void onAnimationStart(long updateRate) {
        // Restarting the time loop applies the faster animation rate at once instead of after the
        // pending delay.
        this.updateRate = updateRate;
        requestTimeUpdate();
    }

    @Override
    public void onAnimationEnd() {
        // Back to the interactive rate once the animation ends.
        PreviewWidget.this.updateRate = interactiveUpdateRate;
        requestTimeUpdate();
    }

    /**
     * Holds the widget weakly so queued delayed messages do not keep a detached view alive;
     * messages that arrive after it is collected are dropped.
     */
    private final static class UpdateHandler extends Handler {

        private final WeakReference<PreviewWidget> widgetRef;

        UpdateHandler(final PreviewWidget widget) {
            widgetRef = new WeakReference<>(widget);
        }

        @Override
        public void handleMessage(final Message msg) {

            final PreviewWidget widget = widgetRef.get();
            if (widget != null) {

                switch (msg.what) {

                    case MSG_UPDATE_TIME:
                        widget.updateTime();
                        break;

                    case MSG_BLINK_SEPARATOR:
                        widget.blinkSeparator();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    // Handler to update the time periodically in interactive mode.
    private static final int MSG_UPDATE_TIME = 0;

    // handler for scheduling the blinking dots.
    private static final int MSG_BLINK_SEPARATOR = 1;

    // Update rate of the watch face in interactive mode
    private final long interactiveUpdateRate = TimeUnit.MINUTES.toMillis(getResources().getInteger(R.integer.inner_config_interactive_update_rate_min));

    // Duration between the separator blink schedules
    private final long blinkRate = TimeUnit.MILLISECONDS.toMillis(getResources().getInteger(R.integer.inner_config_blink_separator_update_rate_ms));

    // Device to device channel client.
    private GoogleApiClient apiClient = new GoogleApiClient.Builder(getContext())
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Wearable.API)
            .build();

    // handler to update the time periodically in interactive mode.
    private final Handler handler = new UpdateHandler(this);

    // rectangle that represents the view.
    private Rect bounds;

    // Rectangle used to draw dots.
    private RectF dotRect;

    // Paints.
    private Paint backgroundPaint;
    private Paint normalPaint, brightPaint, clearPaint;

    // Whether a new layout needs to be calculated for the next draw call.
    private boolean needsLayout = true;

    // Graphics rendering.
    private DotsGrid renderer;

    // The current shape of the dots.
    private UserConfiguration.DotStyle dotShape;

    /**
     * The view's rectangle minus its inscribed circle, painted with clearPaint to erase the
     * corners. Built only on KitKat and newer, so below that it stays null.
     */
    private Path clipPath;

    // Calendar for current time.
    private Calendar calendar;

    // Radius of the blur blob for the glow effect.
    private int glowRadius;

    // Rate at which the watch face updates
    private long updateRate;

    // Date and time visibility
    private boolean dateEnabled = false;
    private boolean roundFormat;

    // keep in memory battery level for setting updates
    private float wearBatteryLevel;
    private float mobileBatteryLevel;
    private boolean numericalBatteryEnabled = false;

    /**
     * Until set true, onDraw paints only the card background, so the preview never shows before
     * all settings have arrived.
     */
    private boolean allDataReceived;

    /**
     * Every constructor runs initialize() before registerLayoutListener(), because the listener's
     * setConnected uses calendar and renderer.
     */
    public PreviewWidget(final Context context) {
        super(context);
        initialize();
        registerLayoutListener();
    }

    public PreviewWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
        registerLayoutListener();
    }

    public PreviewWidget(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
        registerLayoutListener();
    }

    private void registerLayoutListener() {

        final ViewTreeObserver observer = getViewTreeObserver();

        // The listener removes itself on the first layout, so a later layout pass cannot connect
        // or start the loops a second time.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    setConnected(true);
                }
            });
        }
    }

    /**
     * The software layer is needed because BlurMaskFilter has no effect under hardware
     * acceleration; the CLEAR ring also erases within this layer only.
     */
    private void initialize() {

        // Initialize the bounds Rect for the view
        bounds = new Rect();

        // Use a software layer for rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        updateRate = interactiveUpdateRate;
        dotShape = UserConfiguration.DotStyle.SQUARE;

        final Resources resources = getResources();
        // The default density is an ordinal; a resource value outside 0..count-1 throws
        // ArrayIndexOutOfBoundsException.
        final UserConfiguration.MatrixDensity initialDensity = UserConfiguration.MatrixDensity.values()[resources.getInteger(R.integer.config_default_matrix_density)];
        final int initialIntervalRatio = resources.getInteger(R.integer.inner_config_dots_interval_ratio);

        // Allocate a Calendar to calculate offset
        calendar = Calendar.getInstance();

        // Initialize the rendering class
        renderer = new DotsGrid(getContext(), initialDensity, initialIntervalRatio, this);

        // Must follow renderer creation, because initPaints asks the renderer to create its text
        // and battery paints.
        initRect();
        initPaints();
    }

    private void initRect() {
        dotRect = new RectF();
    }

    private void initPaints() {

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.black));

        normalPaint = new Paint();
        normalPaint.setColor(ContextCompat.getColor(getContext(), R.color.config_default_normal_color));

        brightPaint = new Paint();
        brightPaint.setColor(ContextCompat.getColor(getContext(), R.color.config_default_bright_color));

        // Use blur mask for glow effect
        glowRadius = 1;
        // Radius 1 holds until WEAR_DIMENSION_SETTING supplies a size-based radius.
        brightPaint.setMaskFilter(new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.SOLID));

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR sets the pixels under the path to transparent instead of painting over them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        renderer.initTextPaint(glowRadius);
        renderer.initBatteryPaint(glowRadius);
    }

    @Override
    public void onConnected(final Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(final int cause) {
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // Layout is computed only on the first draw, from the clip bounds, since the size is
        // unknown earlier; needsLayout is never set back to true.
        if (needsLayout) {
            canvas.getClipBounds(bounds);
            updateLayout(bounds);
        }

        // If renderer is not initialized - prevent drawing to avoid errors
        if (!renderer.isInitialized()) {
            return;
        }

        // Draw order matters: background, dim off dots, bright on dots, then text, and the
        // clearing ring last so it erases everything beneath it.
        if (!allDataReceived) {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.card_default_background));
            return;
        }

        // draw background
        canvas.drawRect(0, 0, bounds.width(), bounds.height(), backgroundPaint);

        for (final DotsGrid.Dot dot : renderer.getOffDots()) {

            dotRect.left = renderer.getDotX(dot.column, dot.row);
            dotRect.right = renderer.getDotX(dot.column, dot.row) + renderer.getDotSize();

            dotRect.top = renderer.getDotY(dot.column, dot.row);
            dotRect.bottom = renderer.getDotY(dot.column, dot.row) + renderer.getDotSize();

            // Dot styles other than SQUARE and CIRCLE draw nothing.
            switch (dotShape) {

                case SQUARE:
                    canvas.drawRect(dotRect, normalPaint);
                    break;

                case CIRCLE:
                    // A radius of half the dot size makes the circle fit the same square cell.
                    canvas.drawCircle(renderer.getCenterX(dot.column, dot.row), renderer.getCenterY(dot.column, dot.row), renderer.getDotSize() / 2f, normalPaint);
                    break;

                default:
                    break;
            }
        }

        for (final DotsGrid.Dot dot : renderer.getOnDots()) {

            dotRect.left = renderer.getDotX(dot.column, dot.row);
            dotRect.right = renderer.getDotX(dot.column, dot.row) + renderer.getDotSize();

            dotRect.top = renderer.getDotY(dot.column, dot.row);
            dotRect.bottom = renderer.getDotY(dot.column, dot.row) + renderer.getDotSize();

            switch (dotShape) {

                case SQUARE:
                    canvas.drawRect(dotRect, brightPaint);
                    break;

                case CIRCLE:
                    canvas.drawCircle(renderer.getCenterX(dot.column, dot.row), renderer.getCenterY(dot.column, dot.row), renderer.getDotSize() / 2f, brightPaint);
                    break;

                default:
                    break;
            }
        }

        if (dateEnabled) {
            canvas.drawText(renderer.getTimeText(), renderer.getTextX(), renderer.getTextY(), renderer.getTextPaint());
        }
        if (numericalBatteryEnabled) {
            canvas.drawText(renderer.getWearBatteryText(), renderer.getWearBatteryX(), renderer.getWearBatteryY(), renderer.getBatteryPaint());
            canvas.drawText(renderer.getMobileBatteryText(), renderer.getMobileBatteryX(), renderer.getMobileBatteryY(), renderer.getBatteryPaint());
        }

        // Draw a ring (using a special - clear - paint) to erase the parts of the grid outside
        // the circle when the wear format setting is enabled.
        if (roundFormat && clipPath != null) {
            canvas.drawPath(clipPath, clearPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Back on screen, as when the list scrolls back to it, the client and loops start again.
        setConnected(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Scrolled off or its screen closed: the client is let go and the loops stop.
        setConnected(false);
        super.onDetachedFromWindow();
    }

    private void setConnected(final boolean connected) {

        if (connected) {

            // Also resets the time zone so the preview shows the current local time.
            apiClient.connect();
            calendar.setTimeZone(TimeZone.getDefault());

        } else {
            // Also a client still connecting is let go.
            if (apiClient != null) {
                apiClient.disconnect();
            }
            // Both loops stop until the next connect.
            handler.removeCallbacksAndMessages(null);
            return;
        }

        // update time and kick off rendering
        requestTimeUpdate();
        // Both loops start at once; the blink loop then reschedules itself every blinkRate.
        scheduleBlink(false);
    }

    private void updateLayout(final Rect rect) {

        // The grid uses the shorter side so it fits a square, e.g. a 400x300 view gives 300.
        renderer.setSize(rect.width() > rect.height() ? rect.height() : rect.width());
        renderer.computeDotPositions();

        // On KitKat and higher use a path to clip circularly (instead of square shaped clip)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            clipPath = new Path();

            final Path rectPath = new Path();
            final Path circlePath = new Path();

            rectPath.moveTo(0, 0);
            rectPath.lineTo(bounds.width(), 0);
            rectPath.lineTo(bounds.width(), bounds.height());
            rectPath.lineTo(0, bounds.height());
            rectPath.close();

            final RectF rectF = new RectF(0, 0, bounds.width(), bounds.height());
            // The circle is inscribed in the full bounds, so a non-square view gives an oval.
            circlePath.addArc(rectF, 0, 360);

            // Subtract the two paths to create one that describes the desired clipping mask
            clipPath.op(rectPath, circlePath, Path.Op.DIFFERENCE);
        }

        needsLayout = false;
    }

    /**
     * Updates UI according to the configKey of the changed setting.
     *
     * @param configKey The configKey of the setting to change.
     * @param value The new value of the setting which configKey has been added to event.
     * @return Whether the configKey was handled.
     */
    public boolean updateSetting(final String configKey, final int value) {

        Logger.logVvVerbose(TAG, "updateUiForKey.configKey=" + configKey + ", value=" + value);

        if (configKey.equals(SettingKey.WEAR_FORMAT_SETTING.getDataKey())) {

            // Only 1 enables; any other value disables.
            roundFormat = value == 1;

        } else if (configKey.equals(SettingKey.WEAR_BATTERY_LEVEL.getDataKey())) {

            // Battery values arrive as a percentage, e.g. 57 becomes 0.57, and are kept to pass
            // again when the battery style changes.
            wearBatteryLevel = value / 100.0F;
            renderer.setWearBatteryProgress(wearBatteryLevel);

        } else if (configKey.equals(SettingKey.MOBILE_BATTERY_LEVEL.getDataKey())) {

            mobileBatteryLevel = value / 100.0F;
            renderer.setMobileBatteryProgress(mobileBatteryLevel);

        } else if (configKey.equals(SettingKey.WEAR_DIMENSION_SETTING.getDataKey())) {

            // Uses bounds, which stay empty until the first draw, so this key arriving earlier
            // keeps the radius at 1 (a blur of radius 0 is refused). With width 320 and a ratio of
            // 5, the radius is 16. It only takes effect the next time glow is enabled.
            glowRadius = Math.max(1, bounds.width() * getResources().getInteger(R.integer.inner_config_glow_intensity_ratio_percent) / 100);

        } else if (configKey.equals(SettingKey.BRIGHT_COLOR_SETTING.getDataKey())) {

            brightPaint.setColor(value);
            // Text and battery paints follow the bright color.
            renderer.getTextPaint().setColor(value);
            renderer.getBatteryPaint().setColor(value);

        } else if (configKey.equals(SettingKey.NORMAL_COLOR_SETTING.getDataKey())) {
                normalPaint.setColor(value);

        } else if (configKey.equals(SettingKey.DOT_STYLE_SETTING.getDataKey())) {

            // value is an ordinal, as in every values()[value] lookup here; an out-of-range value
            // throws ArrayIndexOutOfBoundsException.
            dotShape = UserConfiguration.DotStyle.values()[value];
            renderer.setShape(dotShape);

        } else if (configKey.equals(SettingKey.DATE_POSITION_SETTING.getDataKey())) {

            renderer.setNumbersPosition(UserConfiguration.DatePosition.values()[value]);

        }
        else
        {
            if (configKey.equals(SettingKey.BATTERY_STYLE_SETTING.getDataKey())) {

                renderer.setStyle(UserConfiguration.BatteryStyle.values()[value], wearBatteryLevel, mobileBatteryLevel);

            } else if (configKey.equals(SettingKey.ENABLE_GLOW_SETTING.getDataKey())) {

                if (value == 1) {
                    final BlurMaskFilter filter = new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.SOLID);
                    brightPaint.setMaskFilter(filter);
                    renderer.getTextPaint().setMaskFilter(filter);
                    renderer.getBatteryPaint().setMaskFilter(filter);
                } else {
                    brightPaint.setMaskFilter(null);
                    renderer.getTextPaint().setMaskFilter(null);
                    renderer.getBatteryPaint().setMaskFilter(null);
                }
            }
            else if (configKey.equals(SettingKey.ENABLE_DATE_SETTING.getDataKey())) {

                dateEnabled = value == 1;
            }
            else if (configKey.equals(SettingKey.ENABLE_NUMERICAL_BATTERY.getDataKey())) {

                numericalBatteryEnabled = value == 1;
            }
            else if (configKey.equals(SettingKey.ENABLE_ALWAYS_ON.getDataKey())) {

                renderer.setWearBatteryEnabled(value == 1);

            } else if (configKey.equals(SettingKey.ENABLE_24_FORMAT_SETTING.getDataKey())) {

                renderer.setFormatAndTime(UserConfiguration.ClockFormat.values()[value], System.currentTimeMillis());

            } else if (configKey.equals(SettingKey.MATRIX_DENSITY_SETTING.getDataKey())) {

                final UserConfiguration.MatrixDensity density = UserConfiguration.MatrixDensity.values()[value];
                renderer.setLayout(density);

            } else if (configKey.equals(SettingKey.DATE_FORMAT_SETTING.getDataKey())) {

                // value indexes date_format_values_array; the pattern is set through a static
                // call, so it is not specific to this view.
                DateFormatter.setPattern(getResources().getStringArray(R.array.date_format_values_array)[value]);
                renderer.refresh();
            }
            else {
                // Unknown keys return false and change no state.
                return false;
            }
        }

        return true;

    }

    public void setAllDataReceived(final boolean allDataReceived) {
        this.allDataReceived = allDataReceived;
    }

    private void requestTimeUpdate() {
        // Removing first keeps a single update chain; without it each call would start another
        // self-rescheduling loop.
        handler.removeMessages(MSG_UPDATE_TIME);
        handler.sendEmptyMessage(MSG_UPDATE_TIME);
    }

    private void scheduleBlink(final boolean delayed) {

        // Cancel other update events before (re-)scheduling
        handler.removeMessages(MSG_BLINK_SEPARATOR);

        if (delayed) {
            // A delayed start waits two blink periods.
            handler.sendEmptyMessageDelayed(MSG_BLINK_SEPARATOR, blinkRate * 2);
        } else {
            handler.sendEmptyMessage(MSG_BLINK_SEPARATOR);
        }
    }

    /**
     * Update and draw the current time, and reschedule an update using {@link #handler}
     * according to the current update rate. All processing in this method happens on the UI thread.
     */
    private void updateTime() {

        Logger.logVvvVerbose(TAG, "handleUpdateTimeMessage");

        final long now = System.currentTimeMillis();

        calendar.setTimeInMillis(now);

        renderer.setTime(now);

        // With no animation running, the mobile battery is hidden and the rate returns to
        // interactive.
        if (!renderer.isAnimating()) {
            renderer.setMobileBatteryEnabled(false);
            updateRate = interactiveUpdateRate;
        }

        invalidate();

        // Schedule the next update according to the update rate
        final long timeMs = System.currentTimeMillis();
        // Aligns the next tick to a multiple of updateRate: with a rate of 60000 and now 12345 ms
        // past a multiple, the delay is 47655. updateRate must be non-zero, or the modulo throws
        // ArithmeticException.
        final long delayMs = updateRate - (timeMs % updateRate);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
    }

    private void blinkSeparator() {

        Logger.logVvvVerbose(TAG, "handleBlinkSeparator");

        renderer.toggleSeparator();

        // Rescheduled every time, so blinking continues until MSG_BLINK_SEPARATOR messages are
        // removed.
        handler.sendEmptyMessageDelayed(MSG_BLINK_SEPARATOR, blinkRate);

        invalidate();
    }


}
