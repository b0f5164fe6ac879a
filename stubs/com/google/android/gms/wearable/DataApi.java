// Stand-in for Google Play services' Wear data layer: data items shared by phone and watch. The
// in-process link keeps them in memory under wear://<node id><path> and tells the DataListeners
// of every change, on the main looper.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Map;

public final class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static final class DataItemResult implements Result {
        private final DataItem dataItem;

        DataItemResult(DataItem dataItem) {
            this.dataItem = dataItem;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }

        /** The item, or null when none is stored under the Uri. */
        public DataItem getDataItem() {
            return dataItem;
        }
    }

    DataApi() {
    }

    /**
     * Stores a copy of the request's content. Only when it differs from what was stored are the
     * listeners called, each with a one-event buffer: writing back an unchanged item tells nobody.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final Wearable.State state = Wearable.state(client.getContext());
        Uri uri = new Uri.Builder()
                .scheme("wear")
                .authority(NodeApi.LOCAL_NODE_ID)
                .path(request.path)
                .build();
        DataItem stored = state.items.get(uri.toString());
        if (stored != null && stored.hasSameContent(request.dataMap)) {
            return new PendingResult<>(new DataItemResult(stored));
        }

        DataItem item = new DataItem(uri, request.dataMap);
        state.items.put(uri.toString(), item);
        final DataEventBuffer events = new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item));
        for (Map.Entry<DataListener, GoogleApiClient> entry : new ArrayList<>(state.listeners.entrySet())) {
            final DataListener listener = entry.getKey();
            final GoogleApiClient owner = entry.getValue();
            Wearable.post(() -> {
                // Not for a listener removed, or whose client disconnected, in the meantime.
                if (state.listeners.get(listener) == owner && owner.isConnected()) {
                    listener.onDataChanged(events);
                }
            });
        }
        return new PendingResult<>(new DataItemResult(item));
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        Wearable.State state = Wearable.state(client.getContext());
        return new PendingResult<>(new DataItemResult(state.items.get(uri.toString())));
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        // Returns nothing here, unlike the library's addListener and removeListener, which return
        // a PendingResult of Status.
        Wearable.state(client.getContext()).listeners.put(listener, client);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        Wearable.State state = Wearable.existingState(client.getContext());
        if (state != null) {
            state.listeners.remove(listener);
        }
    }
}
