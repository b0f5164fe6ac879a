/*
 * The test class is itself both PackagesUtils callbacks and records what they deliver into seen:
 * names from the list callbacks and the start intent from onApplicationFound. Packages are faked
 * through Robolectric's ShadowPackageManager, launchable or not. The asserted order of seen
 * assumes that each call's callbacks have arrived before the next call records anything.
 */
package fr.braratec.watchfacelibrary.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import fr.braratec.watchfacelibrary.util.PackagesUtils.Application;

@RunWith(RobolectricTestRunner.class)
public class PackagesUtilsTest implements PackagesUtils.ApplicationsCallback, PackagesUtils.ApplicationCallback {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds Strings and Intents together, hence the Object type.
     */
    private final List<Object> seen = new ArrayList<>();

    /**
     * Left empty, so nothing reaches seen through this callback.
     */
    public void onApplication(Application application) {}

    /**
     * Records loaded applications exactly like non-launchable ones, by name in the order given.
     */
    public void onApplicationsLoaded(List<Application> applications) {
        onApplicationsNotLaunchable(applications);
    }

    public void onApplicationFound(Application application) {
        seen.add(application.getStartIntent());
    }

    public void onApplicationsNotLaunchable(List<Application> applications) {
        for (Application application : applications) seen.add(application.getName());
    }

    /**
     * Gives the package a label equal to its name. Only a launchable package gets a "Main"
     * activity with an ACTION_MAIN and CATEGORY_LAUNCHER filter, the match a launcher query looks
     * for.
     */
    private void install(String name, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = name;
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.installPackage(info);
        if (launchable) {
            ComponentName activity = new ComponentName(name, "Main");
            packageManager.addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(activity, filter);
        }
    }

    @Test
    public void launchableApplicationsAreListedSortedAndFoundByLabel() {
        install("Zebra", true);
        install("Alpha", true);
        install("Hidden", false);
        // "No application" leads, and the labels follow in sorted order. "Dots Watch Face" is not
        // installed here, so it comes from the test environment's own application. "Hidden" is
        // absent because it has no launcher activity.
        assertArrayEquals(new String[] {"No application", "Alpha", "Dots Watch Face", "Zebra"},
                PackagesUtils.getAvailableApplications(context));

        PackagesUtils.loadApplications(context, this);
        // A found application adds its start intent, expected at index 3.
        PackagesUtils.findApplication(context, "Zebra", this);
        // "Hidden" is expected back as a name at index 4, through a list callback, not as an
        // intent.
        PackagesUtils.findApplication(context, "Hidden", this);
        assertEquals(List.of("Alpha", "Dots Watch Face", "Zebra"), seen.subList(0, 3));
        Intent start = (Intent) seen.get(3);
        assertEquals(new ComponentName("Zebra", "Main"), start.getComponent());
        // The flag is needed to start an activity from a context that is not an activity.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Hidden", seen.get(4));
    }
}
