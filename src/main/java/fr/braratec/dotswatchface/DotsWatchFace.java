/*
 * Application subclass that publishes itself as a static instance in onCreate, initialises Logger,
 * and preloads typefaces. FirebaseAnalytics is created lazily on the first request.
 */
package fr.braratec.dotswatchface;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import fr.braratec.watchfacelibrary.util.Logger;
import fr.braratec.watchfacelibrary.util.TypefaceCache;

public class DotsWatchFace
        extends Application
{

    private static DotsWatchFace instance;

    public static DotsWatchFace getInstance() {
        // Callers running before onCreate, or in another process where onCreate has not yet run,
        // get this exception instead of null.
        if (instance == null)
            throw new NullPointerException("Application instance is null at this moment");

        return instance;
    }

    private FirebaseAnalytics analytics;

    /**
     * Synchronized so that concurrent first calls create only one FirebaseAnalytics.
     */
    public synchronized FirebaseAnalytics getAnalytics() {
        if (analytics == null)
            analytics = FirebaseAnalytics.getInstance(this);

        return analytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before Logger and TypefaceCache run, so code they trigger can already use
        // getInstance.
        instance = this;

        Logger.init(this);
        Logger.logInfo("DotsWatchFace", "DotWatchFace.onCreate");

        TypefaceCache.loadTypefaces(this);
    }

}
