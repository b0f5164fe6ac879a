/*
 * Lists and looks up the device's launchable applications by asking the package manager for
 * activities that handle the main action in the launcher category. getAvailableApplications yields
 * sorted labels with a leading no-application entry. loadApplications builds Application objects
 * carrying icon, label and start intent. findApplication resolves one label back to such an
 * object. Application is the parcelable holder; only its name survives parcelling, so icon and
 * intent are lost across a parcel round trip, and all work, callbacks included, runs synchronously
 * on the caller's thread.
 */
package fr.braratec.watchfacelibrary.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import fr.braratec.watchfacelibrary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PackagesUtils
{
    /**
     * Receives per-item progress from loadApplications, then the final sorted list.
     */
    public interface ApplicationsCallback
    {
        void onApplication(Application application);

        void onApplicationsLoaded(List<Application> applications);
    }

    /**
     * findApplication calls exactly one of these two methods.
     */
    public interface ApplicationCallback
    {
        void onApplicationFound(Application application);

        void onApplicationsNotLaunchable(List<Application> appsForPackageThatCantBeLaunched);
    }

    /**
     * The "no application" entry first, then the label of every launchable application, sorted.
     */
    public static String[] getAvailableApplications(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        List<String> labels = new ArrayList<>();

        for (ResolveInfo info : getLaunchableActivities(packageManager))
        {
            labels.add(info.loadLabel(packageManager).toString());
        }
        // Sorting happens before the no-application entry is inserted, so that entry stays at
        // index 0 whatever its text; e.g. labels Maps and Clock become [no application, Clock,
        // Maps].
        Collections.sort(labels);
        labels.add(0, context.getString(R.string.setting_name_no_application));

        return labels.toArray(new String[0]);
    }

    /**
     * Calls onApplication for each launchable application, then onApplicationsLoaded with them
     * all, sorted by label. Both run on the calling thread.
     */
    public static void loadApplications(Context context, ApplicationsCallback callback)
    {
        PackageManager packageManager = context.getPackageManager();
        List<Application> applications = new ArrayList<>();

        for (ResolveInfo info : getLaunchableActivities(packageManager))
        {
            Application application = toApplication(packageManager, info);
            applications.add(application);
            // onApplication sees applications in query order, before sorting.
            callback.onApplication(application);
        }
        Collections.sort(applications, new Comparator<Application>()
        {
            @Override
            public int compare(Application first, Application second)
            {
                // Labels compare by String natural order, which is case-sensitive, so "apps" sorts
                // after "Zoo".
                return first.getName().compareTo(second.getName());
            }
        });

        callback.onApplicationsLoaded(applications);
    }

    /**
     * The launchable application with this label goes to onApplicationFound; when none can be
     * launched, the installed ones with this label go to onApplicationsNotLaunchable.
     */
    public static void findApplication(Context context, String label, ApplicationCallback callback)
    {
        PackageManager packageManager = context.getPackageManager();

        for (ResolveInfo info : getLaunchableActivities(packageManager))
        {
            // Only the first launchable activity whose label matches is used; later duplicates are
            // ignored.
            if (label.equals(info.loadLabel(packageManager).toString()))
            {
                callback.onApplicationFound(toApplication(packageManager, info));
                return;
            }
        }

        // Falls back to all installed applications; entries found here get a null start intent,
        // and the list is empty when no label matches.
        List<Application> notLaunchable = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0))
        {
            if (label.equals(info.loadLabel(packageManager).toString()))
            {
                notLaunchable.add(new Application(info.loadIcon(packageManager), label, null));
            }
        }
        callback.onApplicationsNotLaunchable(notLaunchable);
    }

    /**
     * Activities that show in the launcher: the main action plus the launcher category, with no
     * query flags.
     */
    private static List<ResolveInfo> getLaunchableActivities(PackageManager packageManager)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        return packageManager.queryIntentActivities(intent, 0);
    }

    private static Application toApplication(PackageManager packageManager, ResolveInfo info)
    {
        // The explicit component makes the intent start exactly this activity, and the new-task
        // flag lets it be started from a non-activity context.
        Intent startIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return new Application(info.loadIcon(packageManager), info.loadLabel(packageManager).toString(), startIntent);
    }

    /**
     * Holds an icon, a display label and the intent that launches the application; the intent is
     * null for entries that cannot be launched.
     */
    public static class Application implements Parcelable
    {
        private Drawable mIcon;
        private String mName;
        private Intent mStartIntent;

        public Application (Drawable icon, String name, Intent startIntent)
        {
            super ();

            mIcon = icon;
            mName = name;
            mStartIntent = startIntent;
        }

        /**
         * Icon and start intent stay null after unparcelling, matching writeToParcel, which writes
         * only the name.
         */
        public Application(Parcel in)
        {
            // Only the name is parcelled
            mName = in.readString();

        }

        public Drawable getIcon ()
        {
            return mIcon;
        }

        public String getName ()
        {
            return mName;
        }

        public Intent getStartIntent ()
        {
            return mStartIntent;
        }

        @Override
        public void writeToParcel (Parcel dest, int flags)
        {
            dest.writeString (mName);
        }

        @Override
        public int describeContents ()
        {
            return 0;
        }

        public static final Creator<Application> CREATOR = new Creator<Application>()
        {
            @Override
            public Application createFromParcel(Parcel in)
            {
                return new Application(in);
            }

            @Override
            public Application[] newArray(int size)
            {
                return new Application[size];
            }
        };

        @Override
        public String toString ()
        {
            return "name = " + getName() + ", icon = " + getIcon() + ", startIntent = " + getStartIntent();
        }
    }
}
