/*
 * Robolectric tests of the phone screen and its listener service, with native graphics so the
 * preview is really drawn. Each test uses the local data-layer node through Hosts and opens
 * DotsWatchfaceActivity as the Wear companion would. It then checks what is written back to the
 * stored configuration, what the settings list shows, what the preview draws, which activities
 * start and which analytics events are logged.
 */
package fr.braratec.dotswatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import fr.braratec.dotswatchface.fragment.MoreAppsRecyclerViewFragment;
import fr.braratec.dotswatchface.model.SettingCell;
import fr.braratec.dotswatchface.widget.PreviewWidget;
import fr.braratec.watchfacelibrary.WearUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneAppTest {

    /**
     * The bright palette from the app's resources; tests store a colour by value and expect the
     * screen to show its index in this array.
     */
    private final int[] brights = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.bright_colors_values_array);

    /** A watch whose stored configuration holds only a bright colour and a dot style. */
    private void storePartialConfig() {
        // Every other key is left out, so the tests can see the screen fill in defaults.
        DataMap stored = new DataMap();
        stored.putInt("BRIGHT_COLOR", brights[2]);
        stored.putInt("DOT_STYLE", 0);
        WearUtils.putConfig(Hosts.client(), stored);
        Hosts.idle();
    }

    private static long events(String name) {
        // Counts log lines under the FirebaseAnalytics tag whose message starts with "logEvent "
        // and the name; a longer event name with the same start would also count.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith("logEvent " + name)).count();
    }

    @Test
    public void loadsTheWatchConfigFillsDefaultsWritesThemBackAndShowsThem() {
        storePartialConfig();
        DotsWatchfaceActivity phone = Hosts.startPhone(Hosts.nodeId());

        // Reading after the start shows that the stored colour was kept and that the missing
        // density was written with its default.
        DataMap written = Hosts.config();
        assertEquals(brights[2], written.getInt("BRIGHT_COLOR"));
        assertEquals(phone.getResources().getInteger(R.integer.config_default_matrix_density), written.getInt("MATRIX_DENSITY"));

        RecyclerView settings = phone.findViewById(R.id.recyclerView);
        // The seek bar's progress is the colour's index in the palette, here 2, as stored.
        assertEquals(2, ((SeekBar) Hosts.row(settings, SettingCell.CELL_BRIGHT_COLOR.ordinal()).findViewById(R.id.seekBar)).getProgress());
        Spinner dotStyle = Hosts.row(settings, SettingCell.CELL_DOTS_STYLE.ordinal()).findViewById(R.id.spinner);
        assertEquals(phone.getResources().getStringArray(R.array.setting_dot_style_labels)[0], dotStyle.getSelectedItem());
    }

    @Test
    public void aWatchWithNoStoredConfigIsGivenTheDefaults() {
        DotsWatchfaceActivity phone = Hosts.startPhone(Hosts.nodeId());

        // A fallback of -1 makes a missing key fail the check instead of reading as 0.
        assertEquals(phone.getResources().getInteger(R.integer.config_default_matrix_density), Hosts.config().getInt("MATRIX_DENSITY", -1));
    }

    @Test
    public void aJumpDownTheSettingsShowsTheLastOne() {
        DotsWatchfaceActivity phone = Hosts.startPhone(Hosts.nodeId());
        // The last setting sits at index size() - 1 of values().
        SettingCell last = SettingCell.values()[SettingCell.size() - 1];

        // jump goes straight to the row without binding the rows in between, as a fling does.
        TextView caption = Hosts.jump(phone.findViewById(R.id.recyclerView), last.ordinal()).findViewById(R.id.textView);
        assertEquals(phone.getString(last.getLabel()), caption.getText().toString());
    }

    @Test
    public void withNoWatchItSaysNoDeviceIsConnected() {
        DotsWatchfaceActivity phone = Hosts.startPhone(null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(dialog.getContext().getString(R.string.title_no_device_connected), title.getText().toString());
        // With no peer, nothing is written to the data layer.
        assertTrue(Hosts.config().keySet().isEmpty());

        // No list of the watch's applications: their row hides its spinner.
        View applications = Hosts.row(phone.findViewById(R.id.recyclerView), SettingCell.CELL_APPLICATION.ordinal());
        assertEquals(View.GONE, applications.findViewById(R.id.spinner).getVisibility());
    }

    @Test
    public void thePreviewDrawsTheTimeWithTheChosenSettings() {
        // The preview reads the real clock, so the test starts well before a minute change and the
        // time read back from the drawing matches now.
        Hosts.awayFromAMinuteChange();
        storePartialConfig();
        DotsWatchfaceActivity phone = Hosts.startPhone(Hosts.nodeId());
        PreviewWidget preview = Hosts.row(phone.findViewById(R.id.recyclerView), 0).findViewById(R.id.previewWidget);

        String now = new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date());
        // readTime reads the grid in a square of the smaller side.
        int size = Math.min(preview.getWidth(), preview.getHeight());
        assertEquals(now, Hosts.readTime(Hosts.draw(preview), size, brights[2]));
    }

    @Test
    public void turningTheGlowOffTakesItOffTheDateToo() {
        DotsWatchfaceActivity phone = Hosts.startPhone(Hosts.nodeId());
        PreviewWidget preview = Hosts.row(phone.findViewById(R.id.recyclerView), 0).findViewById(R.id.previewWidget);
        Hosts.draw(preview); // the first frame gives the size that the glow radius follows
        preview.updateSetting("WEAR_DIMENSION", 400);

        // The date's footprint is measured with the glow on, then again with it off; off must
        // change fewer than half as many pixels, so the glow around the date goes too.
        preview.updateSetting("ENABLE_GLOW", 1);
        int glowing = dateFootprint(preview);
        preview.updateSetting("ENABLE_GLOW", 0);
        assertTrue(dateFootprint(preview) < glowing / 2);
    }

    /** How many pixels the date changes: the preview drawn with it and without it. */
    private static int dateFootprint(PreviewWidget preview) {
        preview.updateSetting("ENABLE_DATE", 1);
        Bitmap with = Hosts.draw(preview);
        preview.updateSetting("ENABLE_DATE", 0);
        // The two frames differ only in the date setting, so the count is what the date adds to
        // the frame.
        return Hosts.changed(with, Hosts.draw(preview));
    }

    @Test
    public void closingTheScreenStopsThePreview() {
        ActivityController<DotsWatchfaceActivity> screen = Hosts.openPhone(Hosts.nodeId());
        Hosts.row(screen.get().findViewById(R.id.recyclerView), 0);

        // After pause, stop, destroy and two minutes of looper time, no task is left scheduled, so
        // the preview's repeating redraw ended with the screen.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aTapOnAnAppIconOpensItsStorePageOnTheWebWhenNoStoreAppIsThere() {
        DotsWatchfaceActivity phone = Hosts.startPhone(Hosts.nodeId());
        RecyclerView apps = null;
        // The last MoreAppsRecyclerViewFragment found supplies the list, and the test needs at
        // least one.
        for (Fragment fragment : phone.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MoreAppsRecyclerViewFragment) {
                apps = fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        String url = "details?id=" + phone.getResources().getStringArray(R.array.more_applications_urls)[1];

        // Activity checks are off by default, so the store-scheme intent counts as started even
        // with no store app present.
        Hosts.row(apps, 1).findViewById(R.id.imageView_application_icon).performClick();
        assertEquals(Uri.parse("market://" + url), shadowOf(phone).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + url));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(phone.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checks on, an intent that nothing resolves throws, so the store-scheme start fails
        // and the web intent, which the added browser resolves, is the one recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Hosts.row(apps, 1).findViewById(R.id.imageView_application_icon).performClick();
        assertEquals(web.getData(), shadowOf(phone).getNextStartedActivity().getData());
    }

    @Test
    public void theDonateButtonOpensTheDonateVersionsStorePageAndIsTracked() {
        DotsWatchfaceActivity phone = Hosts.startPhone(Hosts.nodeId());

        phone.findViewById(R.id.btn_donate).performClick();
        // Activity checks are off here, so the store-scheme intent is the one recorded.
        assertEquals(Uri.parse("market://details?id=" + phone.getString(R.string.donate_package_name)),
                shadowOf(phone).getNextStartedActivity().getData());
        // Exactly one donate event is logged for one click.
        assertEquals(1, events("action_donate"));
    }

    @Test
    public void everyStartIsTrackedAndTheFreeVersionOnlyOnce() {
        Hosts.startPhone(Hosts.nodeId());
        Hosts.startPhone(Hosts.nodeId());

        // Two starts in one test: activity_opened is logged each time, while version_free is
        // logged only on the first.
        assertEquals(2, events("activity_opened"));
        assertEquals(1, events("version_free"));
        assertEquals(0, events("version_donate"));
    }

    @Test
    public void answersTheWatchsBatteryRequestWithThePhonesLevel() {
        Hosts.startListeners();
        // A sticky battery broadcast of level 3 on scale 10, which the answer turns into a
        // percentage: 3 * 100 / 10 = 30.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 10));

        // The request goes with no payload to the local node, which plays both phone and watch
        // here; startListeners must run first so that a service receives it.
        Wearable.MessageApi.sendMessage(Hosts.client(), Hosts.nodeId(), "/dotswatchface/requestmobilebattery", null);
        Hosts.idle();
        assertEquals(30, Hosts.config().getInt("MOBILE_BATTERY_LEVEL"));
    }
}
