/*
 * Acts as the SurfaceHolder for the watch face engine. The constructor creates the service, takes
 * its engine and repeats the host's start-up calls, handing this object over as the holder. Every
 * canvas the engine locks paints into one 400 by 400 bitmap. draw invalidates the engine and
 * returns that same bitmap, so a caller that keeps a frame must copy it before drawing again. The
 * remaining holder methods do nothing.
 */
package fr.braratec.dotswatchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import org.robolectric.Robolectric;

/**
 * The Wear host's part for the watch face under Robolectric: it creates the service and its engine
 * as the host does, on a surface whose frames are drawn into a bitmap.
 */
final class WatchFaceHost implements SurfaceHolder {

    /**
     * One bitmap is shared by every frame. getSurfaceFrame reports its size, so the engine draws a
     * 400 px face.
     */
    final Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    final CanvasWatchFaceService.Engine engine;

    WatchFaceHost() {
        Hosts.awayFromAMinuteChange();
        DotsWatchFaceService service = Robolectric.setupService(DotsWatchFaceService.class);
        engine = service.onCreateEngine();
        // Passing this object as the holder is what routes the engine's canvases into bitmap. The
        // calls that follow go in host order: insets, properties, then visibility, with pending
        // work settled at the end.
        engine.onCreate(this);
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        engine.onPropertiesChanged(new Bundle());
        engine.onVisibilityChanged(true);
        Hosts.idle();
    }

    /** Draws a frame, as the engine does when invalidated. */
    Bitmap draw() {
        // The frame is read straight after invalidate. The returned bitmap is the live one, so the
        // next draw overwrites it.
        engine.invalidate();
        return bitmap;
    }

    @Override
    public Canvas lockCanvas() {
        // Each lock makes a new Canvas over the shared bitmap. The dirty rectangle is ignored, so
        // every frame covers the whole face.
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
