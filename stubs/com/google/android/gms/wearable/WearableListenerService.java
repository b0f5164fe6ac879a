// Stand-in for Google Play services' Wear data layer: a service that receives the messages sent
// through the in-process link while it is alive (from onCreate to onDestroy).
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Wearable.state(this).services.add(this);
    }

    @Override
    public void onDestroy() {
        Wearable.State state = Wearable.existingState(this);
        if (state != null) {
            state.services.remove(this);
        }
        super.onDestroy();
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null here, while the real service returns the binder through which Google Play
        // services delivers its events.
        return null;
    }
}
