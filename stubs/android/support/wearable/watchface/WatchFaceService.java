// Stand-in for the Wearable support library's WatchFaceService: a WallpaperService whose Engine
// receives the watch face callbacks (ambient mode, properties, peek card, taps, style).
package android.support.wearable.watchface;

import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class WatchFaceService extends WallpaperService {

    /** Key of the low-bit ambient flag in the Bundle given to onPropertiesChanged. */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    /** Tap type given to onTapCommand for a completed tap. */
    public static final int TAP_TYPE_TAP = 2;

    /** Creates the watch face engine. */
    public abstract Engine onCreateEngine();

    /**
     * The engine never calls its own onTimeTick, onAmbientModeChanged, onPropertiesChanged,
     * onPeekCardPositionUpdate or onTapCommand. In the library the service calls them as the
     * system reports each change.
     */
    public class Engine extends WallpaperService.Engine {
        private SurfaceHolder holder;
        private boolean visible;
        private WatchFaceStyle style;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            return holder != null ? holder : super.getSurfaceHolder();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        /** Time tick, once a minute; the base does nothing. */
        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onPeekCardPositionUpdate(Rect peekCardBounds) {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            // The style is only kept; the library hands it to the system, which applies it.
            style = watchFaceStyle;
        }
    }
}
