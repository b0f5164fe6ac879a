// Stand-in for Google Play services' Wear data layer: messages between phone and watch. Inside one
// process a message to the one node reaches every WearableListenerService alive, on the main
// looper; any other node id is not connected and the send fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public final class MessageApi {
    static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public static final class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (!NodeApi.LOCAL_NODE_ID.equals(nodeId)) {
            return new PendingResult<>(new SendMessageResult(new Status(TARGET_NODE_NOT_CONNECTED)));
        }

        final Wearable.State state = Wearable.state(client.getContext());
        final MessageEvent event = new MessageEvent(path, data == null ? null : data.clone(), NodeApi.LOCAL_NODE_ID);
        Wearable.post(() -> {
            for (WearableListenerService service : new ArrayList<>(state.services)) {
                if (state.services.contains(service)) {
                    service.onMessageReceived(event);
                }
            }
        });
        return new PendingResult<>(new SendMessageResult(new Status(0)));
    }
}
