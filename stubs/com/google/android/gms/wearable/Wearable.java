// Stand-in for Google Play services' Wear data layer: the entry point to the Data, Node and
// Message APIs. The device link between phone and watch is replaced by one that works inside one
// process, which plays both sides: the state below is what the link holds.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Wearable {
    /**
     * API is a plain Object here, whereas the real Wearable.API is an Api instance that
     * GoogleApiClient.Builder.addApi takes.
     */
    public static final Object API = new Object();
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private Wearable() {
    }

    /** What the link holds for one application: data items, data listeners, live listener services. */
    static final class State {
        final Map<String, DataItem> items = new HashMap<>();
        final Map<DataApi.DataListener, GoogleApiClient> listeners = new LinkedHashMap<>();
        final List<WearableListenerService> services = new ArrayList<>();
    }

    // A process runs one application; under Robolectric every test gets a new one, and with it an
    // empty data layer. Only the current application's state is kept, so an earlier test's
    // application, with its services and listeners, can be collected.
    private static WeakReference<Context> owner = new WeakReference<>(null);
    private static State current;

    /** The state of the context's application, made empty when that application is new. */
    static synchronized State state(Context context) {
        Context application = applicationOf(context);
        // Data items last only as long as this application object, while the real data layer keeps
        // them in Google Play services across restarts.
        if (current == null || owner.get() != application) {
            owner = new WeakReference<>(application);
            current = new State();
        }
        return current;
    }

    /** The state of the context's application if it is the current one, else null (nothing to undo). */
    static synchronized State existingState(Context context) {
        return owner.get() == applicationOf(context) ? current : null;
    }

    private static Context applicationOf(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
