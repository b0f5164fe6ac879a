/*
 * Reacts to a battery request message by reading the phone's battery percentage into batteryLevel
 * and connecting a fresh GoogleApiClient. When that client connects, onConnected puts the stored
 * level in a DataMap under the MOBILE_BATTERY_LEVEL data key. It then sends that map's bytes to
 * every connected node at /dotswatchface/companionchanges. Messages on any other path are only
 * passed to the superclass.
 */
package fr.braratec.dotswatchface;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import fr.braratec.watchfacelibrary.WearUtils;
import fr.braratec.watchfacelibrary.settings.SettingKey;
import fr.braratec.watchfacelibrary.util.Logger;

import java.util.List;

/**
 * Used to receive message from smartwatch app, in particular, to
 * send the battery level through message api.
 */

public class MessageListenerService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient apiClient;
    /**
     * Written in onMessageReceived and read later in onConnected; a second request before the
     * first connection overwrites it, so whatever is sent is the newest level.
     */
    private int batteryLevel;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        // Only this path triggers a reply; messages on other paths fall through without side
        // effects.
        if (messageEvent.getPath().equals("/dotswatchface/requestmobilebattery")) {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver only fetches the last sticky battery intent; if there is none, no
            // client is built and no reply is sent.
            Intent batteryStatus = registerReceiver(null, ifilter);

            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 1);
                final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
                // Integer percentage; for example, level 80 with scale 200 gives 80 * 100 / 200 =
                // 40.
                level = level * 100 / scale;

                batteryLevel = level;

                Logger.logDebug("MessageListenerService", "onMessageReceived.battery_request : level = " + level);

                // A new client is built and connected per request; sending happens only once it
                // connects. The previous request's client is let go first.
                if (apiClient != null)
                    apiClient.disconnect();
                apiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addApi(Wearable.API)
                        .build();
                apiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        final DataMap dataMap = new DataMap();
        // Reads batteryLevel at connection time rather than at request time.
        dataMap.putInt(SettingKey.MOBILE_BATTERY_LEVEL.getDataKey(), batteryLevel);

        WearUtils.fetchConnectedNodes(apiClient, new WearUtils.NodesCallback() {
            @Override
            public void onNodes(List<Node> nodes) {
                Logger.logDebug("MessageListenerService", "sending battery level through message api. map = " + dataMap);

                // The map is sent as bytes to each node that fetchConnectedNodes returned, so the
                // receiver has to rebuild a DataMap from them.
                WearUtils.sendMessage(nodes, apiClient, "/dotswatchface/companionchanges", dataMap.toByteArray());
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
