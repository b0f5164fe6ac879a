/*
 * Draws a dot-matrix watch face on a Wear canvas: DotsGrid lights dots for the time, and the
 * engine paints them with optional date text and battery readouts. Once the face is visible, the
 * engine connects to the Wearable data layer. It fetches the config DataMap, fills in missing
 * keys, merges and stores it, then applies each integer value to paints and grid settings; later
 * config changes take the same path. One UpdateHandler runs three message loops: time updates,
 * whose period shrinks while the grid animates; the step-by-step glow ramp after leaving ambient;
 * and the blinking separator. Time zone and battery receivers live only while the face is visible.
 * Battery changes feed the grid and settings and prompt a delayed request for the phone's battery
 * level.
 */
package fr.braratec.dotswatchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.braratec.watchfacelibrary.WearUtils;
import fr.braratec.watchfacelibrary.settings.DotsGrid;
import fr.braratec.watchfacelibrary.settings.SettingKey;
import fr.braratec.watchfacelibrary.settings.SettingTypes.ValueType;
import fr.braratec.watchfacelibrary.settings.UserConfiguration;
import fr.braratec.watchfacelibrary.settings.UserConfiguration.BatteryStyle;
import fr.braratec.watchfacelibrary.settings.UserConfiguration.ClockFormat;
import fr.braratec.watchfacelibrary.settings.UserConfiguration.DatePosition;
import fr.braratec.watchfacelibrary.settings.UserConfiguration.DotStyle;
import fr.braratec.watchfacelibrary.settings.UserConfiguration.MatrixDensity;
import fr.braratec.watchfacelibrary.util.DateFormatter;
import fr.braratec.watchfacelibrary.util.Logger;
import fr.braratec.watchfacelibrary.util.PackagesUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Wear service whose only job is to hand the framework a DotsEngine; all state lives in the
 * engine.
 */
public class DotsWatchFaceService extends CanvasWatchFaceService {

    @Override
    public CanvasWatchFaceService.Engine onCreateEngine() {
        // Each call builds a new engine, so no drawing state is shared between engines.
        return createEngine();
    }

    public DotsEngine createEngine() {
        return new DotsEngine();
    }

    /**
     * Holds all drawing and config state and receives callbacks from four sources: the watch face
     * framework, GoogleApiClient connection events, Data API changes, and DotsGrid animation start
     * and end.
     */
    private class DotsEngine extends CanvasWatchFaceService.Engine
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
            DataApi.DataListener, DotsGrid.DotsGridListener
    {
        /**
         * True from onCreate until the installed application list has been added to one fetched
         * config, so the list is attached once per engine.
         */
        private boolean needsAppList;

        /**
         * Number of taps that launches the configured application; each tap short of it restarts a
         * reset timer of tapTimeoutMs.
         */
        private int tapForAppNumber;
        private int tapTimeoutMs;

        /**
         * Period of the MSG_UPDATE_TIME loop: it holds interactiveRateMs by default, takes the
         * interval DotsGrid asks for in onAnimationStart, and goes back to the default in
         * onAnimationEnd.
         */
        long interactiveUpdateRateMs;   // Rate is dynamic
        /**
         * Delay between two steps of the leave-ambient glow ramp; set once in onCreate.
         */
        long leaveAmbientDurationMs;

        /**
         * Stays null until the node fetch in onConnected returns; these nodes receive the mobile
         * battery request.
         */
        List<Node> connectedNodes;
        UserConfiguration watchFaceSettings;

        /**
         * Shorter side of the surface, set in updateLayout; while it is still 0,
         * setDefaultValuesForMissingKeys leaves the dimension key unset.
         */
        int screenSize;
        int dotsIntervalRatio;
        Calendar calendar;

        DotsGrid dotsMatrix;
        /**
         * One rectangle reused for every square dot in onDraw rather than allocating per dot.
         */
        RectF dotRect;

        /**
         * Background fill; normalPaint draws unlit dots, brightPaint draws lit dots with the glow
         * blur, and ambientPaint draws lit dots in plain ambient without blur.
         */
        Paint backgroundPaint;
        Paint normalPaint;
        Paint brightPaint;
        Paint ambientPaint;

        /**
         * Message codes dispatched by UpdateHandler; each loop removes only its own code before
         * rescheduling.
         */
        static final int MSG_UPDATE_TIME                = 0;
        static final int MSG_LEAVE_AMBIENT_ANIMATION    = 1;
        static final int MSG_BLINK_SEPARATOR            = 2;

        /**
         * Resource value is in minutes, so a value of 1 gives a default update period of 60000 ms.
         */
        private final long interactiveRateMs = TimeUnit.MINUTES.toMillis(getResources()
                .getInteger(R.integer.inner_config_interactive_update_rate_min));
        /**
         * MILLISECONDS.toMillis returns the resource value unchanged, only as a long; the same
         * holds for the next two fields.
         */
        private final long blinkRateMs = TimeUnit.MILLISECONDS.toMillis(getResources()
                .getInteger(R.integer.inner_config_blink_separator_update_rate_ms));
        private final long leaveAmbientRateMs = TimeUnit.MILLISECONDS.toMillis(getResources()
                .getInteger(R.integer.inner_config_leave_ambient_animation_duration_ms));
        private final long mobileBatteryDelayMs = TimeUnit.MILLISECONDS.toMillis(getResources()
                .getInteger(R.integer.inner_config_request_mobile_battery_level_delay_ms));

        // Handler for time updates, the leave-ambient animation and the separator blinking.
        final Handler updateHandler = new UpdateHandler(this);
        /**
         * Separate plain handler that only carries the delayed battery-request runnables;
         * onDestroy clears it along with updateHandler.
         */
        final Handler delayHandler = new Handler();

        /**
         * Built with the engine as both connection listener and failure listener; it is connected
         * when the face becomes visible and disconnected when it is hidden.
         */
        GoogleApiClient apiClient = new GoogleApiClient.Builder(DotsWatchFaceService.this)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Wearable.API).build();

        /**
         * Target blur radius, 1 until updateLayout sets it to a percentage of screenSize;
         * initPaints in onCreate therefore starts brightPaint with radius 1.
         */
        int glowRadius = 1;
        /**
         * Current blur radius during the leave-ambient ramp, counted up from 1 toward glowRadius;
         * isGlowAnimating is true while it is below.
         */
        int ambientGlowLevel = 1;

        /**
         * These two flags make register and unregister idempotent, since Android throws when
         * unregistering a receiver that is not registered.
         */
        boolean timeZoneReceiverRegistered = false;
        boolean batteryReceiverRegistered = false;
        boolean ambientMode;
        boolean lowBitAmbient;
        /**
         * True until the first onDraw knows the bounds and runs updateLayout; it is never set
         * back, so layout is computed once per engine.
         */
        boolean needsInit = true;
        boolean isRound = true;
        /**
         * Set once the round flag has reached the settings while connected; from then on
         * setDefaultValuesForMissingKeys no longer writes the format key.
         */
        boolean insetsApplied = false;
        boolean leaveAmbientRunning = false;
        /**
         * The date is hidden only in ambient mode with a visible peek card and a date position
         * other than ABOVE_CLOCK.
         */
        boolean showDate = true;
        boolean peekCardVisible = false;
        /**
         * Until the first config is applied, onDraw paints only the background.
         */
        boolean configReceived = false;
        /**
         * When true, ambient mode keeps the interactive look: unlit dots stay, lit dots use
         * brightPaint, and the glow ramp is skipped.
         */
        boolean alwaysOn = false;

        private int tapCount = 0;

        /**
         * Keeps the calendar and the grid on the device's current default zone after a zone
         * change.
         */
        final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calendar.setTimeZone(TimeZone.getDefault());
                dotsMatrix.setTimeZone(TimeZone.getDefault());
            }
        };

        final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cast to float before dividing so the fraction is not truncated; for example,
                // level 45 with scale 100 gives 0.45.
                float level = (float)intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) /
                        intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                Logger.logDebug("DotsWatchFaceService", "mWearBatteryReceived.level = " + level);

                dotsMatrix.setWearBatteryProgress(level);
                // Settings store a rounded percentage; a fraction of 0.456 becomes 46.
                watchFaceSettings.setWearBatteryLevel(Math.round(level*100));
                // Every battery broadcast posts its own delayed request asking the connected nodes
                // for the phone's battery level.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        WearUtils.sendMessage(connectedNodes, apiClient, "/dotswatchface/requestmobilebattery", null);
                    }
                }, mobileBatteryDelayMs);
            }
        };

        /**
         * Posted after each tap short of the target; if no further tap arrives within
         * tapTimeoutMs, the count starts over.
         */
        private Runnable resetTapRunnable = new Runnable() {
            @Override
            public void run() {
                tapCount = 0;
            }
        };

        /**
         * Order matters here: the grid must exist before initPaints, which asks it to create its
         * text and battery paints.
         */
        @Override // WatchFaceService
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Set the update rates to their default values.
            interactiveUpdateRateMs = interactiveRateMs;
            leaveAmbientDurationMs = leaveAmbientRateMs;

            // Tap events must be accepted for onTapCommand to be called; system time is hidden
            // because the face draws its own.
            setWatchFaceStyle(new WatchFaceStyle.Builder(DotsWatchFaceService.this)
                    .setCardPeekMode(1)
                    .setBackgroundVisibility(0)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .build());

            Resources resources = DotsWatchFaceService.this.getResources();
            // The resource holds an ordinal into MatrixDensity, so it must be a valid index into
            // values().
            MatrixDensity matrixDensity = MatrixDensity.values()[resources.getInteger(R.integer.config_default_matrix_density)];
            dotsIntervalRatio = resources.getInteger(R.integer.inner_config_dots_interval_ratio);

            tapForAppNumber = resources.getInteger(R.integer.config_tap_for_app_number);
            tapTimeoutMs = resources.getInteger(R.integer.config_tap_for_app_timeout_ms);

            calendar = Calendar.getInstance();

            dotsMatrix = new DotsGrid(DotsWatchFaceService.this, matrixDensity, dotsIntervalRatio, this);

            initRect();
            initPaints();
            // Settings start from an empty DataMap; real values arrive through fetchConfig after
            // the client connects.
            watchFaceSettings = new UserConfiguration(DotsWatchFaceService.this, apiClient, new DataMap());
            needsAppList = true; // We need to send InstalledApps only once
        }

        private void initRect () {
            dotRect = new RectF();
        }

        /**
         * Text and battery paints are created inside the grid with the same radius as the bright
         * dots' blur.
         */
        private void initPaints() {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(ContextCompat.getColor(DotsWatchFaceService.this, R.color.color_default_background));

            normalPaint = new Paint();
            normalPaint.setColor(ContextCompat.getColor(DotsWatchFaceService.this, R.color.config_default_normal_color));

            brightPaint = new Paint();
            brightPaint.setColor(ContextCompat.getColor(DotsWatchFaceService.this, R.color.config_default_bright_color));
            brightPaint.setMaskFilter(new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.SOLID));

            ambientPaint = new Paint();
            ambientPaint.setColor(ContextCompat.getColor(DotsWatchFaceService.this, R.color.color_highlight_ambient));

            dotsMatrix.initTextPaint(glowRadius);
            dotsMatrix.initBatteryPaint(glowRadius);
        }

        @Override // WatchFaceService
        public void onDestroy() {
            // Dropping every message stops the three loops, a pending tap reset and any queued
            // battery requests before the engine goes away.
            updateHandler.removeCallbacksAndMessages(null);
            delayHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }

        @Override // WatchFaceService
        public void onVisibilityChanged(boolean visible) {
            // Scheduling runs in both branches: when visible, the time update and blink start at
            // once; when hidden, the pending messages are only removed and not resent.
            super.onVisibilityChanged(visible);

            // Whether the timer should be running depends on whether we're visible,
            // so we may need to start or stop the timer.
            if (visible) {
                apiClient.connect();

                registerReceivers();

                // Update time zone in case it changed while we weren't visible.
                calendar.setTimeZone(TimeZone.getDefault());
                dotsMatrix.setTimeZone(TimeZone.getDefault());
            } else {
                unregisterReceivers();

                // Unregister from Google Api
                if (apiClient != null && apiClient.isConnected()) {
                    Wearable.DataApi.removeListener(apiClient, this);
                    apiClient.disconnect();
                }
            }

            scheduleTimeUpdate();
            scheduleBlinkSeparator(false);
        }

        private void registerReceivers() {
            registerTimeZoneReceiver();
            registerBatteryReceiver();
        }

        private void registerTimeZoneReceiver() {
            if (!timeZoneReceiverRegistered) {
                timeZoneReceiverRegistered = true;
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
                DotsWatchFaceService.this.registerReceiver(timeZoneReceiver, filter);
            }
        }

        private void registerBatteryReceiver() {
            if (!batteryReceiverRegistered) {
                batteryReceiverRegistered = true;
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                DotsWatchFaceService.this.registerReceiver(batteryReceiver, filter);
            }
        }

        private void unregisterReceivers() {
            unregisterTimeZoneReceiver();
            unregisterBatteryReceiver();
        }

        private void unregisterTimeZoneReceiver() {
            if (timeZoneReceiverRegistered) {
                timeZoneReceiverRegistered = false;
                DotsWatchFaceService.this.unregisterReceiver(timeZoneReceiver);
            }
        }

        private void unregisterBatteryReceiver() {
            if (batteryReceiverRegistered) {
                batteryReceiverRegistered = false;
                DotsWatchFaceService.this.unregisterReceiver(batteryReceiver);
            }
        }

        @Override // WatchFaceService
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            // isRound is always recorded, but it reaches the settings only once and only while
            // connected; insets that arrive earlier reach the config through
            // setDefaultValuesForMissingKeys instead.
            isRound = insets.isRound();

            Logger.logVvVerbose("DotsWatchFaceService", "onApplyWindowInsets.isRound = " + isRound
                + " (API connected = " + apiClient.isConnected() + ")");

            if (apiClient.isConnected() && !insetsApplied) {
                watchFaceSettings.setWearFormatRound(insets.isRound());
                insetsApplied = true;
            }
        }

        @Override // WatchFaceService
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Devices that do not report the property count as not low-bit.
            lowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
        }

        @Override // CanvasWatchFaceService
        public void onTimeTick() {
            Logger.logVvVerbose("DotsWatchFaceService", "onTimeTick");

            super.onTimeTick();

            // Update the time and redraw
            long timeInMillis = System.currentTimeMillis();
            calendar.setTimeInMillis(timeInMillis);
            dotsMatrix.setTime(timeInMillis);

            invalidate();
        }

        @Override // CanvasWatchFaceService
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            // The state changes run only when the mode really flips; the scheduling at the end
            // runs on every call.
            if (ambientMode != inAmbientMode) {
                ambientMode = inAmbientMode;

                dotsMatrix.setAmbientMode(ambientMode);

                // The glow ramp starts only when leaving ambient with glow enabled and always-on
                // off; any other transition resets the ramp to radius 1.
                if (!ambientMode && !alwaysOn && watchFaceSettings.isGlowEnabled()) {
                    leaveAmbientRunning = true;
                    dotsMatrix.setLeavingAmbient(true);
                } else {
                    ambientGlowLevel = 1;
                    leaveAmbientRunning = false;
                    dotsMatrix.setLeavingAmbient(false);
                }

                // The first ramp step is sent only if the radius is still below glowRadius; when
                // entering ambient, the message only triggers a redraw because leaveAmbientRunning
                // is false.
                if (watchFaceSettings.isGlowEnabled()) {
                    scheduleLeaveAmbient();
                }

                // Plain ambient strips the blur from text and battery and uses the ambient
                // highlight color; the blur comes back through the ramp in handleLeaveAmbient, not
                // here.
                if (dotsMatrix.getTextPaint() != null && ambientMode && !alwaysOn) {
                    dotsMatrix.getTextPaint().setMaskFilter(null);
                    dotsMatrix.getTextPaint().setColor(ContextCompat.getColor(DotsWatchFaceService.this, R.color.color_highlight_ambient));
                } else if (dotsMatrix.getTextPaint() != null) {
                    dotsMatrix.getTextPaint().setColor(watchFaceSettings.getBrightColor());
                }

                if (dotsMatrix.getBatteryPaint() != null && ambientMode && !alwaysOn) {
                    dotsMatrix.getBatteryPaint().setMaskFilter(null);
                    dotsMatrix.getBatteryPaint().setColor(ContextCompat.getColor(DotsWatchFaceService.this, R.color.color_highlight_ambient));
                } else if (dotsMatrix.getBatteryPaint() != null) {
                    dotsMatrix.getBatteryPaint().setColor(watchFaceSettings.getBrightColor());
                }

                // Recomputed here and in onPeekCardPositionUpdate because it depends on both
                // ambientMode and peekCardVisible.
                showDate = !ambientMode || !peekCardVisible || watchFaceSettings.getDatePosition() == DatePosition.ABOVE_CLOCK;

                // Re-register the battery receiver to get a fresh battery level
                unregisterBatteryReceiver();
                registerBatteryReceiver();
            }

            // Whether the timer should be running depends on whether we're visible,
            // so we may need to start or stop the timer.
            scheduleTimeUpdate();
            // Blinking resumes after two blink periods; in ambient, handleBlinkSeparator stops
            // toggling, so the loop ends after one redraw.
            scheduleBlinkSeparator(true);
        }

        @Override // CanvasWatchFaceService
        public void onPeekCardPositionUpdate(Rect peekCardBounds) {
            // A card counts as visible only with non-null bounds of positive height.
            peekCardVisible = peekCardBounds != null && peekCardBounds.height() > 0;
            showDate = !ambientMode || !peekCardVisible || watchFaceSettings.getDatePosition() == DatePosition.ABOVE_CLOCK;

            invalidate();
        }

        @Override // CanvasWatchFaceService
        public void onTapCommand(int tapType, int x, int y, long eventTime) {

            // Only single taps are counted; touch and cancel types fall through.
            switch (tapType) {
                case TAP_TYPE_TAP:
                    // Taps count only when an application is set, meaning the setting is neither
                    // empty nor the "no application" label.
                    if (!watchFaceSettings.getApplication().equals("") &&
                            !watchFaceSettings.getApplication().equals(DotsWatchFaceService.this.getString(R.string.setting_name_no_application)))
                    {
                        handleTap();
                    }
                    break;
            }
        }

        /**
         * With tapForAppNumber 3: the first tap moves the count 0→1, the second 1→2, and the third
         * sees 2 ≥ 2, resets to 0 and launches; a value of 1 or less launches on every tap.
         */
        private void handleTap() {
            updateHandler.removeCallbacks(resetTapRunnable);
            if (tapCount >= tapForAppNumber - 1) {
                tapCount = 0;
                launchTappedApp();
            } else {
                tapCount++;
                updateHandler.postDelayed(resetTapRunnable, tapTimeoutMs);
            }
        }

        /**
         * Looks the app up by its stored title and starts its launch intent when one exists;
         * packages that cannot be launched are silently ignored.
         */
        private void launchTappedApp() {
            String packageTitle = watchFaceSettings.getApplication();

            if (packageTitle != null && !packageTitle.equals("")) {
                PackagesUtils.findApplication(DotsWatchFaceService.this, packageTitle, new PackagesUtils.ApplicationCallback() {
                    @Override
                    public void onApplicationFound(PackagesUtils.Application application) {
                        if (application != null && application.getStartIntent() != null) {
                            DotsWatchFaceService.this.startActivity(application.getStartIntent());
                        }
                    }

                    @Override
                    public void onApplicationsNotLaunchable(List<PackagesUtils.Application> appsForPackageThatCantBeLaunched) {
                    }
                });
            }
        }

        /**
         * Runs from the first onDraw, because only there are the bounds known.
         */
        private void updateLayout(Rect bounds) {
            // Recalculate positions and sizes (only if first update)
            screenSize = Math.min(bounds.width(), bounds.height());
            watchFaceSettings.setWearDimension(screenSize);
            // Multiplying before dividing keeps precision: a 454 px screen with a ratio of 3 gives
            // 1362/100, truncated to 13.
            glowRadius = screenSize * getResources().getInteger(R.integer.inner_config_glow_intensity_ratio_percent) / 100;

            // Same value as screenSize; the grid is sized to the shorter side before it computes
            // dot positions.
            dotsMatrix.setSize(bounds.width() > bounds.height() ? bounds.height() : bounds.width());
            dotsMatrix.computeDotPositions();

            needsInit = false;
        }

        @Override // CanvasWatchFaceService
        public void onDraw(Canvas canvas, Rect bounds) {
            // Layout must precede any dot coordinate lookup below.
            if (needsInit) {
                updateLayout(bounds);
            }

            // Draw background
            canvas.drawRect(0, 0, bounds.width(), bounds.height(), backgroundPaint);

            if (configReceived) {

                // Draw all dots
                if (!ambientMode || alwaysOn) {
                    for (DotsGrid.Dot dot : dotsMatrix.getOffDots()) {

                        // Squares are placed from the top-left corner plus the dot size; circles
                        // use the dot center with half the size as radius.
                        dotRect.left = dotsMatrix.getDotX(dot.column, dot.row);
                        dotRect.right = dotsMatrix.getDotX(dot.column, dot.row) + dotsMatrix.getDotSize();
                        dotRect.top = dotsMatrix.getDotY(dot.column, dot.row);
                        dotRect.bottom = dotsMatrix.getDotY(dot.column, dot.row) + dotsMatrix.getDotSize();

                        switch (watchFaceSettings.getDotStyle()) {
                            case SQUARE:
                                canvas.drawRect(dotRect, normalPaint);
                                break;
                            case CIRCLE:
                                canvas.drawCircle(dotsMatrix.getCenterX(dot.column, dot.row),
                                        dotsMatrix.getCenterY(dot.column, dot.row), dotsMatrix.getDotSize()/2f, normalPaint);
                                break;
                        }
                    }
                }

                // Draw bright dots
                for (DotsGrid.Dot dot : dotsMatrix.getOnDots()) {
                    dotRect.left = dotsMatrix.getDotX(dot.column, dot.row);
                    dotRect.right = dotsMatrix.getDotX(dot.column, dot.row) + dotsMatrix.getDotSize();
                    dotRect.top = dotsMatrix.getDotY(dot.column, dot.row);
                    dotRect.bottom = dotsMatrix.getDotY(dot.column, dot.row) + dotsMatrix.getDotSize();

                    switch (watchFaceSettings.getDotStyle()) {
                        case SQUARE:
                            canvas.drawRect(dotRect, ambientMode && !alwaysOn ? ambientPaint : brightPaint);
                            break;
                        case CIRCLE:
                            if (ambientMode && !alwaysOn) {
                                canvas.drawCircle(dotsMatrix.getCenterX(dot.column, dot.row),dotsMatrix.getCenterY(dot.column, dot.row), dotsMatrix.getDotSize()/2f, ambientPaint);
                            } else {
                                canvas.drawCircle(dotsMatrix.getCenterX(dot.column, dot.row),dotsMatrix.getCenterY(dot.column, dot.row), dotsMatrix.getDotSize()/2f, brightPaint);
                            }
                            break;
                    }
                }

                // Draw date text
                if (showDate && watchFaceSettings.isDateEnabled()) {
                    canvas.drawText(dotsMatrix.getTimeText(), dotsMatrix.getTextX(), dotsMatrix.getTextY(), dotsMatrix.getTextPaint());
                }

                // Draw battery indicator
                if (watchFaceSettings.isNumericalBattery()) {
                    canvas.drawText(dotsMatrix.getWearBatteryText(), dotsMatrix.getWearBatteryX(), dotsMatrix.getWearBatteryY(), dotsMatrix.getBatteryPaint());
                    canvas.drawText(dotsMatrix.getMobileBatteryText(), dotsMatrix.getMobileBatteryX(), dotsMatrix.getMobileBatteryY(), dotsMatrix.getBatteryPaint());
                }
            }
        }

        @Override // GoogleApiClient.ConnectionCallbacks
        public void onConnected(Bundle connectionHint) {
            Logger.logVerbose("DotsWatchFaceService", "onConnected");
            Wearable.DataApi.addListener(apiClient, this);
            fetchConfig();
            WearUtils.fetchConnectedNodes(apiClient, new WearUtils.NodesCallback() {
                @Override
                public void onNodes(List<Node> nodes) {
                    connectedNodes = nodes;
                    watchFaceSettings.setNodes(nodes);
                    // Request mobile to send latest battery
                    WearUtils.sendMessage(nodes, apiClient, "/dotswatchface/requestmobilebattery", null);
                }
            });
        }

        @Override // GoogleApiClient.OnConnectionFailedListener
        public void onConnectionFailed(ConnectionResult result) {
            Logger.logVerbose("DotsWatchFaceService", "onConnectionFailed");
        }

        @Override // GoogleApiClient.ConnectionCallbacks
        public void onConnectionSuspended(int cause) {
            Logger.logVerbose("DotsWatchFaceService", "onConnectionSuspended");
        }

        @Override // DataListener
        public void onDataChanged(DataEventBuffer dataEvents) {
            Logger.logVerbose("DotsWatchFaceService", "onDataChanged.dataEvents = " + dataEvents);

            for (DataEvent event : dataEvents) {
                if (event.getType() == DataEvent.TYPE_CHANGED) {

                    // Check the data item path
                    DataItem item = event.getDataItem();
                    if(item.getUri().getPath().equals("/dotswatchface/config")) {
                        DataMap configDataMap = DataMapItem.fromDataItem(item).getDataMap();
                        Logger.logVerbose("DotsWatchFaceService", "onDataChanged.dataItem updated : " + configDataMap);

                        watchFaceSettings.mergeDataMap(configDataMap);
                        WearUtils.putConfig(apiClient, configDataMap);
                        updateUiForConfig(configDataMap);
                    }
                }
            }
        }

        /**
         * Unlike onDataChanged, a fetched config is first completed with defaults and, the first
         * time, the application list, then merged, stored and applied.
         */
        private void fetchConfig() {
            WearUtils.fetchDataConfig(apiClient, new WearUtils.DataMapCallback() {
                @Override
                public void onDataMap(DataMap configDataMap) {
                    setDefaultValuesForMissingKeys(configDataMap);
                    addAvailableApplications(configDataMap);
                    watchFaceSettings.mergeDataMap(configDataMap);
                    WearUtils.putConfig(apiClient, configDataMap);
                    updateUiForConfig(configDataMap);
                }
            });
        }

        /**
         * Runs after the defaults are filled, so on the first fetch the real list replaces the
         * empty array setDefaultValuesForMissingKeys may have put in.
         */
        private void addAvailableApplications(DataMap datamap) {
            if (needsAppList) {
                datamap.putStringArray(SettingKey.AVAILABLE_APPLICATIONS.getDataKey(), PackagesUtils.getAvailableApplications(DotsWatchFaceService.this));
                needsAppList = false;
            }
        }

        /**
         * Only absent keys are filled. COLOR resolves a color resource, INNER keys get per-key
         * handling, APPLICATIONS gets an empty array, APPLICATION a string resource, and the rest
         * an integer resource.
         */
        private void setDefaultValuesForMissingKeys(DataMap configDataMap) {
            for (SettingKey key : SettingKey.values()) {
                if (!configDataMap.containsKey(key.getDataKey())) {
                    Logger.logVerbose("DotsWatchFaceService", "setDefaultValuesForMissingConfigKeys.key=" + key.getDataKey());
                    if (key.getType() == ValueType.COLOR) {
                        configDataMap.putInt(key.getDataKey(), ContextCompat.getColor(DotsWatchFaceService.this, key.getDefaultValue()));
                    } else if (key.getType() == ValueType.INNER) {

                        // The format key comes from isRound only while insets have not yet reached
                        // the settings; the dimension key is written only once screenSize is
                        // known.
                        if (key == SettingKey.WEAR_FORMAT_SETTING && !insetsApplied) {
                            configDataMap.putInt(key.getDataKey(), isRound ? 1 : 0);
                        } else if (key == SettingKey.WEAR_DIMENSION_SETTING && screenSize > 0) {
                            configDataMap.putInt(key.getDataKey(), screenSize);
                        } else if (key == SettingKey.WEAR_BATTERY_LEVEL) {
                            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                            // Registering a null receiver for this sticky action returns the last
                            // battery intent without registering anything; level 45 of scale 100
                            // stores 45, using integer math.
                            Intent batteryStatus = registerReceiver(null, ifilter);
                            if (batteryStatus != null) {
                                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
                                configDataMap.putInt(key.getDataKey(), level * 100 / scale);
                            }
                        } else if (key == SettingKey.MOBILE_BATTERY_LEVEL) {
                            // The mobile level stores getDefaultValue() itself rather than looking
                            // it up as a resource.
                            configDataMap.putInt(key.getDataKey(), key.getDefaultValue());
                        }
                    } else if (key.getType() == ValueType.APPLICATIONS) {
                        configDataMap.putStringArray(key.getDataKey(), new String [] {});
                    } else if (key.getType() == ValueType.APPLICATION) {
                        configDataMap.putString(key.getDataKey(), getString(key.getDefaultValue()));
                    } else {
                        // Keys whose default id is not positive stay absent.
                        if (key.getDefaultValue() > 0) {
                            configDataMap.putInt(key.getDataKey(), getResources().getInteger(key.getDefaultValue()));
                        }
                    }
                }
            }
        }

        // Update and invalidate watchface according to config received/retrieved
        private void updateUiForConfig(DataMap configDataMap) {
            Logger.logVvvVerbose("DotsWatchFaceService", "updateUiForConfigDataMap.config=" + configDataMap);

            boolean uiUpdated = false;
            for (String configKey : configDataMap.keySet()) {
                if (!configDataMap.containsKey(configKey)) { continue; }

                Object configValue = configDataMap.get(configKey);
                if(configValue instanceof Integer) {
                    if (updateUiForKey(configKey, (Integer)configValue)) {
                        uiUpdated = true;
                    }
                }
            }

            configReceived = true;
            if (uiUpdated) {
                invalidate();
            }
        }

        // Apply a single config value; returns whether the key was handled
        private boolean updateUiForKey(String configKey, int configValue) {
            Logger.logVerbose("DotsWatchFaceService", "updateUiForKey.configKey=" + configKey + ", value=" + configValue);

            if (configKey.equals(SettingKey.MOBILE_BATTERY_LEVEL.getDataKey())) {
                // Stored as a percentage; 80 becomes a grid fraction of 0.8.
                dotsMatrix.setMobileBatteryProgress(configValue/100f);
            } else if (configKey.equals(SettingKey.BRIGHT_COLOR_SETTING.getDataKey())) {
                // Text and battery take the new color only outside plain ambient;
                // onAmbientModeChanged applies it on leaving ambient.
                brightPaint.setColor(configValue);
                if (!ambientMode || alwaysOn) {
                    dotsMatrix.getTextPaint().setColor(configValue);
                    dotsMatrix.getBatteryPaint().setColor(configValue);
                }
            } else if (configKey.equals(SettingKey.NORMAL_COLOR_SETTING.getDataKey())) {
                normalPaint.setColor(configValue);
            } else if (configKey.equals(SettingKey.DOT_STYLE_SETTING.getDataKey())) {
                DotStyle dotShape = DotStyle.values()[configValue];
                dotsMatrix.setShape(dotShape);
            } else if (configKey.equals(SettingKey.DATE_POSITION_SETTING.getDataKey())) {
                DatePosition datePosition = DatePosition.values()[configValue];
                dotsMatrix.setNumbersPosition(datePosition);
            } else if (configKey.equals(SettingKey.BATTERY_STYLE_SETTING.getDataKey())) {
                BatteryStyle batteryStyle = BatteryStyle.values()[configValue];
                // Changing the style also passes both stored levels as fractions so the grid can
                // redraw the indicator.
                dotsMatrix.setStyle(batteryStyle, watchFaceSettings.getWearBatteryLevel()/100f, watchFaceSettings.getMobileBatteryLevel()/100f);
            } else if (configKey.equals(SettingKey.ENABLE_GLOW_SETTING.getDataKey())) {
                // A value of 1 enables the blur. Any other value removes it from the dots, text
                // and battery.
                if (configValue == 1) {
                    // Uses the current glowRadius, which is still 1 if this runs before the first
                    // layout.
                    BlurMaskFilter blurMaskFilter = new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.SOLID);
                    brightPaint.setMaskFilter(blurMaskFilter);
                    dotsMatrix.getTextPaint().setMaskFilter(blurMaskFilter);
                    dotsMatrix.getBatteryPaint().setMaskFilter(blurMaskFilter);
                } else {
                    brightPaint.setMaskFilter(null);
                    dotsMatrix.getTextPaint().setMaskFilter(null);
                    dotsMatrix.getBatteryPaint().setMaskFilter(null);
                }
            } else if (configKey.equals(SettingKey.ENABLE_24_FORMAT_SETTING.getDataKey())) {
                // Passing the current time lets the grid re-render the digits in the new format.
                dotsMatrix.setFormatAndTime(ClockFormat.values()[configValue], System.currentTimeMillis());
            } else if (configKey.equals(SettingKey.ENABLE_ALWAYS_ON.getDataKey())) {
                // Only exactly 1 enables always-on; the same flag turns the grid's watch battery
                // display on or off.
                alwaysOn = configValue == 1;
                dotsMatrix.setWearBatteryEnabled(alwaysOn);
            } else if (configKey.equals(SettingKey.DATE_FORMAT_SETTING.getDataKey())) {
                // The value indexes the date format string array; the grid is refreshed so the
                // date text uses the new pattern.
                DateFormatter.setPattern(getResources().getStringArray(R.array.date_format_values_array)[configValue]);
                dotsMatrix.refresh();
            } else if (configKey.equals(SettingKey.MATRIX_DENSITY_SETTING.getDataKey())) {
                MatrixDensity matrixDensity = MatrixDensity.values()[configValue];
                dotsMatrix.setLayout(matrixDensity);
            } else {
                // Unrecognised keys report false so they do not trigger a redraw.
                return false;
            }

            return true;
        }

        @Override // DotsGridListener
        public void onAnimationEnd() {
            // Reset rate to default
            interactiveUpdateRateMs = interactiveRateMs;
            // Reschedule the time update
            scheduleTimeUpdate();
            // A glow that reached full radius while the grid animated has its reset run now.
            if (leaveAmbientRunning && !isGlowAnimating()) {
                updateHandler.sendEmptyMessage(MSG_LEAVE_AMBIENT_ANIMATION);
            }
        }

        @Override // DotsGridListener
        public void onAnimationStart(long updateInMilliseconds) {
            interactiveUpdateRateMs = updateInMilliseconds;

            // Reschedule the time update
            scheduleTimeUpdate();
        }

        /* *********************
        * Handler Communication
        * ********************/

        private void scheduleTimeUpdate () {
            updateHandler.removeMessages(MSG_UPDATE_TIME);

            if (isWatchVisible()) {
                updateHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Same single-loop rule for the glow ramp; nothing is sent once the radius has reached
         * glowRadius.
         */
        private void scheduleLeaveAmbient () {
            updateHandler.removeMessages(MSG_LEAVE_AMBIENT_ANIMATION);

            if (isGlowAnimating()) {
                updateHandler.sendEmptyMessage(MSG_LEAVE_AMBIENT_ANIMATION);
            }
        }

        /**
         * The delayed form waits two blink periods; the immediate form toggles at once.
         */
        private void scheduleBlinkSeparator (boolean delayed) {
            updateHandler.removeMessages(MSG_BLINK_SEPARATOR);

            if (isWatchVisible()) {
                if (delayed) {
                    updateHandler.sendEmptyMessageDelayed(MSG_BLINK_SEPARATOR, blinkRateMs*2);
                } else {
                    updateHandler.sendEmptyMessage(MSG_BLINK_SEPARATOR);
                }
            }
        }

        /* ******************
        * Handler Business
        * *****************/

        private boolean isWatchVisible () {
            return isVisible();
        }

        private boolean isGlowAnimating() {
            return ambientGlowLevel < glowRadius;
        }

        // Handle updating the time periodically.
        private void handleTimeUpdate() {
            Logger.logVvvVerbose("DotsWatchFaceService", "handleUpdateTimeMessage");

            // Update the time and request the view to be redrawn.
            long timeInMillis = System.currentTimeMillis();
            calendar.setTimeInMillis(timeInMillis);
            dotsMatrix.setTime(timeInMillis);

            invalidate();

            // Calculate the delay to the next update if the watchface is visible
            if (isWatchVisible()) {
                long timeMs = System.currentTimeMillis();
                long delayMs = interactiveUpdateRateMs - (timeMs % interactiveUpdateRateMs);
                updateHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
            }
        }

        /**
         * With glowRadius 6, five steps raise the blur from 2 to 6, each after
         * leaveAmbientDurationMs. The next message then resets the ramp if the grid is idle;
         * otherwise onAnimationEnd does it.
         */
        private void handleLeaveAmbient () {
            Logger.logWarning("DotsWatchFaceService", "handleLeaveAmbientAnimation");

            if (leaveAmbientRunning && isGlowAnimating()) {
                Logger.logWarning("DotsWatchFaceService", "CASE 1");
                ambientGlowLevel++;

                BlurMaskFilter blurMaskFilter = new BlurMaskFilter(ambientGlowLevel, BlurMaskFilter.Blur.SOLID);
                brightPaint.setMaskFilter(blurMaskFilter);
                dotsMatrix.getTextPaint().setMaskFilter(blurMaskFilter);
                dotsMatrix.getBatteryPaint().setMaskFilter(blurMaskFilter);

                updateHandler.sendEmptyMessageDelayed(MSG_LEAVE_AMBIENT_ANIMATION, leaveAmbientDurationMs);
            } else if (leaveAmbientRunning && !dotsMatrix.isAnimating()) {
                Logger.logWarning("DotsWatchFaceService", "CASE 2");
                ambientGlowLevel = 1;
                leaveAmbientRunning = false;
                dotsMatrix.setLeavingAmbient(false);
            }

            invalidate();
        }

        /**
         * Toggling and rescheduling happen only outside ambient, so in ambient the loop ends after
         * one redraw until scheduleBlinkSeparator restarts it.
         */
        private void handleBlinkSeparator () {
            Logger.logVvvVerbose("DotsWatchFaceService", "handleBlinkSeparator");

            // Request time view to be redrawn.
            if (!ambientMode) {
                dotsMatrix.toggleSeparator();
                updateHandler.sendEmptyMessageDelayed(MSG_BLINK_SEPARATOR, blinkRateMs);
            }

            invalidate();
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not hold a strong reference to the
     * engine; messages that arrive after the engine is gone are dropped.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<DotsEngine> engineRef;

        UpdateHandler(DotsEngine reference) {
            engineRef = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            DotsEngine engine = engineRef.get();
            if (engine != null) {
                // Message codes other than the three loop codes are ignored.
                switch (msg.what) {
                    case DotsEngine.MSG_UPDATE_TIME:
                        engine.handleTimeUpdate();
                        break;
                    case DotsEngine.MSG_LEAVE_AMBIENT_ANIMATION:
                        engine.handleLeaveAmbient();
                        break;
                    case DotsEngine.MSG_BLINK_SEPARATOR:
                        engine.handleBlinkSeparator();
                        break;
                }
            }
        }
    }
}
