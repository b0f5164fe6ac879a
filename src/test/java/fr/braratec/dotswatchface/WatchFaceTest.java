/*
 * Tests the watch face as it is drawn. Each test builds a WatchFaceHost, draws frames, and either
 * counts pixels of one colour inside fixed rectangles of the 400 px face or reads the clock digits
 * back from a frame. Configuration changes go through store, which writes into the stored config
 * and settles before the next draw. Frames that are compared are copied first, because the host
 * reuses one bitmap. installLaunchable registers an app with a launcher intent filter, so the face
 * can list it and start it.
 */
package fr.braratec.dotswatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.wearable.watchface.WatchFaceService;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import fr.braratec.watchfacelibrary.WearUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {

    // Areas of the 400 px face: the texts above and below the digits, between the battery arcs,
    // and the wear (left) and mobile (right) battery arcs.
    private static final Rect ABOVE_DIGITS = new Rect(80, 0, 320, 150);
    private static final Rect BELOW_DIGITS = new Rect(80, 250, 320, 400);
    private static final Rect WEAR_ARC = new Rect(0, 0, 72, 400);
    private static final Rect MOBILE_ARC = new Rect(328, 0, 400, 400);

    /**
     * The face's default bright colour, which the tests use for counting lit dots, date text and
     * battery arcs.
     */
    private final int bright = color(R.color.config_default_bright_color);

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /** Writes a change into the stored configuration, as the data layer carries it to the face. */
    private static void store(String key, Object value) {
        // The edit starts from the full stored config, so putConfig keeps every other key. An
        // Integer goes in through putInt, and any other value is cast to String, so other types
        // throw ClassCastException.
        DataMap config = Hosts.config();
        if (value instanceof Integer) {
            config.putInt(key, (Integer) value);
        } else {
            config.putString(key, (String) value);
        }
        WearUtils.putConfig(Hosts.client(), config);
        Hosts.idle();
    }

    private static ComponentName installLaunchable(String label) {
        // The package name is the label lower-cased under Locale.ROOT, so it does not depend on
        // the default locale. Every installed app shares the same class name.
        ComponentName component = new ComponentName("com.example." + label.toLowerCase(Locale.ROOT), "com.example.Main");
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = component.getPackageName();
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = component.getPackageName();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter matters: with it, "Notes" appears in APPLICATIONS and the
        // tap test can start it.
        shadowOf(packageManager).addIntentFilterForActivity(component, launcher);
        return component;
    }

    @Test
    public void drawsTheTimeInDotsWithDateAndBatteryTexts() {
        WatchFaceHost watch = new WatchFaceHost();
        // Formatted under Locale.ROOT with HH, so the expected time has two-digit 24-hour fields
        // such as "07:05", whatever the device settings are.
        String now = new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date());
        Bitmap frame = watch.draw();

        assertEquals(now, Hosts.readTime(frame, 400, bright));
        assertTrue(Hosts.count(frame, bright, BELOW_DIGITS) > 0);
        // With the default settings nothing bright is drawn above the digits. Turning on
        // ENABLE_NUMERICAL_BATTERY must then add bright pixels there.
        assertEquals(0, Hosts.count(frame, bright, ABOVE_DIGITS));

        store("ENABLE_NUMERICAL_BATTERY", 1);
        assertTrue(Hosts.count(watch.draw(), bright, ABOVE_DIGITS) > 0);
    }

    @Test
    public void turningTheGlowOffTakesItOffTheDateToo() {
        WatchFaceHost watch = new WatchFaceHost();
        // dateFootprint switches the date off and back on, so it measures the date alone. With
        // glow off, the date must change fewer than half as many pixels: if it changed 1000 with
        // glow, fewer than 500.
        int glowing = dateFootprint(watch);
        store("ENABLE_GLOW", 0);
        assertTrue(dateFootprint(watch) < glowing / 2);
    }

    /** How many pixels the date changes: the face drawn with it and without it. */
    private static int dateFootprint(WatchFaceHost watch) {
        // Copied because the next draw overwrites the host's bitmap.
        Bitmap with = watch.draw().copy(Bitmap.Config.ARGB_8888, false);
        store("ENABLE_DATE", 0);
        int changed = Hosts.changed(with, watch.draw());
        store("ENABLE_DATE", 1);
        return changed;
    }

    @Test
    public void loadsItsConfigWithDefaultsAndTheAppListAndAppliesChanges() {
        installLaunchable("Notes");
        WatchFaceHost watch = new WatchFaceHost();

        DataMap config = Hosts.config();
        assertEquals(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.config_default_date_format),
                config.getInt("DATE_FORMAT"));
        assertEquals(bright, config.getInt("BRIGHT_COLOR"));
        // The list begins with the no-application entry and the face itself, followed by installed
        // launcher apps such as "Notes".
        assertEquals(Arrays.asList("No application", "Dots Watch Face", "Notes"), Arrays.asList(config.getStringArray("APPLICATIONS")));

        int[] darks = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.dark_colors_values_array);
        Rect face = new Rect(0, 0, 400, 400);
        // darks[3] must be absent before the change, so the later non-zero count proves that the
        // stored NORMAL_COLOR was applied.
        assertEquals(0, Hosts.count(watch.draw(), darks[3], face));
        store("NORMAL_COLOR", darks[3]);
        assertTrue(Hosts.count(watch.draw(), darks[3], face) > 0);
    }

    @Test
    public void ambientModeShowsOnlyTheTimeAndAPeekCardHidesTheDateBelowIt() {
        WatchFaceHost watch = new WatchFaceHost();
        int normal = color(R.color.config_default_normal_color);
        int ambient = color(R.color.color_highlight_ambient);
        Rect face = new Rect(0, 0, 400, 400);

        watch.engine.onAmbientModeChanged(true);
        Bitmap frame = watch.draw();
        // In ambient mode neither the normal nor the bright colour may appear anywhere. The time
        // and the date are drawn in the ambient highlight colour instead.
        assertEquals(0, Hosts.count(frame, normal, face));
        assertEquals(0, Hosts.count(frame, bright, face));
        assertEquals(new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date()), Hosts.readTime(frame, 400, ambient));
        assertTrue(Hosts.count(frame, ambient, BELOW_DIGITS) > 0);

        // A peek card spanning y 300 to 400 overlaps BELOW_DIGITS, which spans y 250 to 400. Once
        // the card arrives, the ambient date drawn there must disappear completely.
        watch.engine.onPeekCardPositionUpdate(new Rect(0, 300, 400, 400));
        assertEquals(0, Hosts.count(watch.draw(), ambient, BELOW_DIGITS));

        watch.engine.onAmbientModeChanged(false);
        assertTrue(Hosts.count(watch.draw(), normal, face) > 0);
    }

    @Test
    public void showsTheWatchBatteryAndThenThePhoneBatteryItAsksFor() {
        // The listener services are started because the phone's battery level reaches the face
        // through them.
        Hosts.startListeners();
        WatchFaceHost watch = new WatchFaceHost();
        Bitmap full = watch.draw().copy(Bitmap.Config.ARGB_8888, false);

        // One process plays both: the phone's battery is the watch's.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Hosts.idle();
        Bitmap wearHalf = watch.draw().copy(Bitmap.Config.ARGB_8888, false);
        // At half charge, the wear arc's bright pixels must fall below two thirds of the full
        // count. For example, 300 full pixels must become fewer than 200. The mobile arc must stay
        // exactly as it was until the face asks for the phone level.
        assertTrue(Hosts.count(wearHalf, bright, WEAR_ARC) < Hosts.count(full, bright, WEAR_ARC) * 2 / 3);
        assertEquals(Hosts.count(full, bright, MOBILE_ARC), Hosts.count(wearHalf, bright, MOBILE_ARC));

        // Advancing the main looper's clock by 3 seconds lets the face's request for the phone
        // level run. The reply reads the same sticky broadcast, so MOBILE_BATTERY_LEVEL becomes 50
        // and the mobile arc shrinks as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(50, Hosts.config().getInt("MOBILE_BATTERY_LEVEL"));
        assertTrue(Hosts.count(watch.draw(), bright, MOBILE_ARC) < Hosts.count(full, bright, MOBILE_ARC) * 2 / 3);
    }

    @Test
    public void startsTheChosenAppOnTheLastTapWithinTheTimeout() {
        ComponentName notes = installLaunchable("Notes");
        WatchFaceHost watch = new WatchFaceHost();
        store("TAPSFORAPP_APP", "Notes");

        watch.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 200, 200, 0);
        watch.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 200, 200, 0);
        // The 1100 ms wait passes the tap timeout, so the third tap starts a new series and
        // nothing launches. Two quick taps after it make three taps within the timeout, and those
        // start Notes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        watch.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 200, 200, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        watch.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 200, 200, 0);
        watch.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 200, 200, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(notes, started.getComponent());
        // The activity is started from outside an activity, which Android only allows when
        // FLAG_ACTIVITY_NEW_TASK is set.
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
