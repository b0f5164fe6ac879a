/*
 * Checks the whole path from a setting changed on the phone screen to a frame drawn by the watch
 * face. Both listener services, a WatchFaceHost and the phone screen share one data layer. Each
 * step changes one setting through the phone's widgets, then counts pixels of the last bright
 * colour in a region of a 400 by 400 frame.
 */
package fr.braratec.dotswatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.braratec.dotswatchface.model.SettingCell;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneToWatchTest {

    /** A finger drawn across the view, from its left end to its right end. */
    private static void swipe(View view) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Down at x = 1 with a move and an up at the right end 50 ms apart, along the vertical
        // middle, so the bar lands on its last position, which is the last bright colour.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, view.getWidth() - 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, view.getWidth() - 1, y, 0));
        Hosts.idle();
    }

    @Test
    public void aColourASpinnerChoiceAndACheckboxChangedOnThePhoneReachTheWatchFace() {
        Hosts.startListeners();
        WatchFaceHost watch = new WatchFaceHost();
        DotsWatchfaceActivity phone = Hosts.startPhone(Hosts.nodeId());
        RecyclerView settings = phone.findViewById(R.id.recyclerView);
        int[] brights = phone.getResources().getIntArray(R.array.bright_colors_values_array);
        int last = brights[brights.length - 1];
        Rect face = new Rect(0, 0, 400, 400);
        // The left strip where the battery arc is drawn, and the band under the digits where the
        // date is drawn.
        Rect wearArc = new Rect(0, 0, 72, 400);
        Rect belowDigits = new Rect(80, 250, 320, 400);

        // Before any change, the last colour appears nowhere on the face.
        assertEquals(0, Hosts.count(watch.draw(), last, face));
        swipe(Hosts.row(settings, SettingCell.CELL_BRIGHT_COLOR.ordinal()).findViewById(R.id.seekBar));
        assertTrue(Hosts.count(watch.draw(), last, wearArc) > 0);

        Spinner batteryStyle = Hosts.row(settings, SettingCell.CELL_BATTERY_STYLE.ordinal()).findViewById(R.id.spinner);
        batteryStyle.setSelection(2); // NONE
        // Fetching the row again lays the list out and idles, so the selection reaches its
        // listener before the next frame is drawn.
        Hosts.row(settings, SettingCell.CELL_BATTERY_STYLE.ordinal());
        assertEquals(0, Hosts.count(watch.draw(), last, wearArc));

        // The date is drawn in the same colour below the digits until its checkbox is cleared.
        assertTrue(Hosts.count(watch.draw(), last, belowDigits) > 0);
        Hosts.row(settings, SettingCell.CELL_ENABLE_DATE.ordinal()).findViewById(R.id.checkbox).performClick();
        Hosts.idle();
        assertEquals(0, Hosts.count(watch.draw(), last, belowDigits));
    }
}
