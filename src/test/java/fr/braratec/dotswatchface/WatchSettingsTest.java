/*
 * Follows settings changes through to the drawn face. Tapping the battery row at position 4 asks
 * the dimen picker for a result, and an injected result of 2 removes the left battery arc. Tapping
 * the date row at position 8 turns the date off directly. Each change is checked in the row label,
 * in the pixels of the live WatchFaceHost, and in the stored config.
 */
package fr.braratec.dotswatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import fr.braratec.dotswatchface.activity.DimenPickerActivity;
/** Watch settings screen: a picker's result and an on/off flip are saved and reach the face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchSettingsTest {

    private final int bright = RuntimeEnvironment.getApplication().getColor(R.color.config_default_bright_color);

    @Test
    public void pickAndFlipReachTheFace() {
        Hosts.startListeners();
        WatchFaceHost watchFace = new WatchFaceHost();
        Bitmap frame = watchFace.draw();
        // Both areas must be lit before the changes, so the zero counts later come from the
        // settings and not from the layout.
        assertTrue(battery(frame) > 0 && date(frame) > 0);
        Activity settings = Robolectric.buildActivity(DotsWatchFaceSettingsActivity.class).setup().get();
        Hosts.idle();
        RecyclerView list = settings.findViewById(R.id.listView);

        Hosts.row(list, 4).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DimenPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The picker itself never runs. Its OK result with picked_dimen 2 is delivered straight to
        // the settings, which show it as "None" and store BATTERY_STYLE 2.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("extra.picked_dimen", 2));
        Hosts.idle();
        assertEquals("Battery\nNone", ((TextView) Hosts.row(list, 4).findViewById(R.id.label)).getText().toString());
        assertEquals(0, battery(watchFace.draw()));

        // Unlike the battery row, the date row changes on a plain tap and starts no picker.
        Hosts.row(list, 8).performClick();
        Hosts.idle();
        assertEquals("Date\nOff", ((TextView) Hosts.row(list, 8).findViewById(R.id.label)).getText().toString());
        assertEquals(0, date(watchFace.draw()));

        DataMap config = Hosts.config();
        assertEquals(2, config.getInt("BATTERY_STYLE"));
        assertEquals(0, config.getInt("ENABLE_DATE"));
    }

    /** Lit pixels of the left battery arc. */
    private int battery(Bitmap frame) {
        // x 0 to 70 keeps the count to the left edge, and y 60 to 340 keeps it inside the span of
        // the arc.
        return Hosts.count(frame, bright, new Rect(0, 60, 70, 340));
    }

    /** Lit pixels of the date text, under the clock. */
    private int date(Bitmap frame) {
        return Hosts.count(frame, bright, new Rect(90, 290, 310, 340));
    }
}
