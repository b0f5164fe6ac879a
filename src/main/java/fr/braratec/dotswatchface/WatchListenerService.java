/*
 * Runs on the watch and turns one kind of companion message into a configuration write.
 * onMessageReceived checks the path, rebuilds the payload as a DataMap and hands it to a new
 * ConfigWriter. The ConfigWriter connects its own data-layer client; once connected, it fetches
 * the stored configuration, lays the received keys over it and puts the merged map back. Keys the
 * message leaves out keep their stored values, and a key the message carries replaces the stored
 * one.
 */
package fr.braratec.dotswatchface;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import fr.braratec.watchfacelibrary.WearUtils;
import fr.braratec.watchfacelibrary.util.Logger;

/**
 * Used on the watch to receive the changes sent by the companion app: the received keys are put
 * over the stored configuration, which the watch face's data listener then applies.
 */
public class WatchListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        // Only this path is handled; other messages get nothing beyond the superclass call.
        if (messageEvent.getPath().equals("/dotswatchface/companionchanges")) {
            // The payload is a DataMap the sender turned into bytes; fromByteArray rebuilds the
            // same keys and values.
            DataMap changes = DataMap.fromByteArray(messageEvent.getData());

            Logger.logDebug("WatchListenerService", "onMessageReceived.companion changes = " + changes);

            // No reference is kept: the constructor starts the connection and the callbacks finish
            // the write later.
            new ConfigWriter(changes);
        }
    }

    /**
     * Connects a client of its own, so that each message writes its own changes.
     */
    private class ConfigWriter implements GoogleApiClient.ConnectionCallbacks {

        private final DataMap changes;
        private final GoogleApiClient apiClient;

        ConfigWriter(DataMap changes) {
            this.changes = changes;

            apiClient = new GoogleApiClient.Builder(WatchListenerService.this)
                    .addConnectionCallbacks(this)
                    .addApi(Wearable.API)
                    .build();
            // connect returns at once, and onConnected runs afterwards, so the write happens after
            // onMessageReceived has returned.
            apiClient.connect();
        }

        @Override
        public void onConnected(Bundle bundle) {
            WearUtils.fetchDataConfig(apiClient, new WearUtils.DataMapCallback() {
                @Override
                public void onDataMap(DataMap config) {
                    // putAll overwrites matching keys only, so stored keys the message did not
                    // carry survive the merge.
                    config.putAll(changes);
                    WearUtils.putConfig(apiClient, config);
                }
            });
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    }
}
