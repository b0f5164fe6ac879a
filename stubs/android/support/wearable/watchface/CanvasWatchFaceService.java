// Stand-in for the Wearable support library's CanvasWatchFaceService: its Engine draws the face
// with onDraw(Canvas, Rect) on the SurfaceHolder the host passed to onCreate.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    /** Creates the canvas engine. */
    public abstract Engine onCreateEngine();

    public class Engine extends WatchFaceService.Engine {

        /** Draws one frame through the surface holder at once. */
        public void invalidate() {
            // Draws at once on the caller's thread; the library's invalidate only schedules a draw
            // of the next frame.
            android.view.SurfaceHolder holder = getSurfaceHolder();
            if (holder == null) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                Rect frame = holder.getSurfaceFrame();
                if (frame == null || frame.isEmpty()) {
                    frame = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                }
                onDraw(canvas, frame);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}
