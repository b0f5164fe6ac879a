/*
 * Static helpers over the Wearable API that read and write one configuration data item at path
 * "/dotswatchface/config", list connected nodes and send messages to them. Each call starts an
 * asynchronous request on the given GoogleApiClient and hands its outcome to a callback, so no
 * method returns a result directly. fetchDataConfig chains two requests: it looks up the local
 * node, then fetches the item under that node's URI and passes the unpacked DataMap to a
 * DataMapCallback through DataItemCallback. putConfig writes under the same path, so what this
 * device puts is what fetchDataConfig later reads. The node list handed out by fetchConnectedNodes
 * is the input sendMessage expects.
 */
package fr.braratec.watchfacelibrary;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import fr.braratec.watchfacelibrary.util.Logger;

import java.util.List;

public final class WearUtils
{
    // -------------------------------------------------------------------------------------------------

    public interface DataMapCallback
    {
        /**
         * Receives the stored map, or an empty DataMap when no item exists yet; it is not called
         * when the fetch fails.
         */
        void onDataMap(DataMap dataMap);
    }

    public interface NodesCallback
    {
        /**
         * Receives the node list exactly as the connected-nodes result returns it.
         */
        void onNodes(List<Node> nodes);
    }

    // -------------------------------------------------------------------------------------------------

    private static class DataItemCallback implements ResultCallback<DataApi.DataItemResult>
    {
        /**
         * Callback that receives the outcome of a data item fetch.
         */
        private final DataMapCallback listener;

        public DataItemCallback(DataMapCallback listener)
        {
            this.listener = listener;
        }

        @Override
        public void onResult(DataApi.DataItemResult dataItemResult)
        {
            // On a failed status nothing is delivered, so a caller waiting on the listener hears
            // nothing.
            if (dataItemResult.getStatus().isSuccess())
            {
                // A successful result with no item means nothing has been stored at that URI yet.
                if (dataItemResult.getDataItem() != null)
                {
                    DataItem dataItem = dataItemResult.getDataItem();

                    // DataMapItem.fromDataItem unpacks the item's payload bytes as a DataMap.
                    DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
                    listener.onDataMap(dataMap);
                }
                else
                {
                    // An empty map lets callers fall back to their own defaults instead of
                    // handling a missing config.
                    listener.onDataMap(new DataMap());
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------------

    public static void fetchDataConfig(final GoogleApiClient client, final DataMapCallback listener)
    {
        // The local node id is needed first because a data item URI's authority names the node
        // that created the item, so this reads the copy this device put.
        PendingResult<NodeApi.GetLocalNodeResult> localNodeResult = Wearable.NodeApi.getLocalNode(client);
        localNodeResult.setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>()
        {
            @Override
            public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult)
            {
                String localNodeId = getLocalNodeResult.getNode().getId();
                Uri uri = new Uri.Builder()
                        .scheme("wear")
                        .path("/dotswatchface/config")
                        .authority(localNodeId)
                        .build();
                PendingResult<DataApi.DataItemResult> dataItemResult = Wearable.DataApi.getDataItem(client, uri);
                // The fetch's result goes through DataItemCallback, which unpacks it and calls the
                // listener.
                dataItemResult.setResultCallback(new DataItemCallback(listener));
            }
        });
    }

    /**
     * Variant whose outcome is only logged, with no listener to tell the caller.
     */
    public static void putConfig(GoogleApiClient client, DataMap config)
    {
        putConfig(client, config, null);
    }

    public static void putConfig(final GoogleApiClient client,
                                 final DataMap config,
                                 final ResultListener resultListener)
    {
        // The path must match the one fetchDataConfig reads, or the written item will never be
        // fetched back.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/dotswatchface/config");
        DataMap configToPut = putDataMapRequest.getDataMap();
        // The request's map starts empty, so the stored item holds exactly the entries of config.
        configToPut.putAll(config);
        PutDataRequest request = putDataMapRequest.asPutDataRequest();
        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(client, request);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>()
        {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult)
            {
                if (dataItemResult.getStatus().isSuccess())
                {
                    Logger.logDebug("WatchFaceUtils", "putDataItem succeed");
                }
                else
                {
                    Logger.logWarning("WatchFaceUtils", "putDataItem result status : "+dataItemResult.getStatus());
                }

                // The listener is optional; the two-argument overload passes null.
                if (resultListener != null)
                {
                    // Only the success flag is passed on; the status details go to the log alone.
                    resultListener.onResult(dataItemResult.getStatus().isSuccess());
                }
            }
        });
    }

    /**
     * Told whether putDataItem succeeded.
     */
    public interface ResultListener
    {
        void onResult(boolean success);
    }

    public static void fetchConnectedNodes(final GoogleApiClient client, final NodesCallback nodesCallback)
    {
        PendingResult<NodeApi.GetConnectedNodesResult> nodeApiResult = Wearable.NodeApi.getConnectedNodes(client);
        nodeApiResult.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>()
        {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult)
            {
                // The node list is handed over without checking the result's status.
                nodesCallback.onNodes(getConnectedNodesResult.getNodes());
            }
        });
    }

    /**
     * Sends the same path and bytes to each node in turn. A null list sends nothing, null nodes
     * are skipped, and while the client is null or disconnected every node is skipped without
     * notice. Failures are only logged, so the caller never learns whether any message arrived.
     */
    public static void sendMessage(List<Node> nodes,
                                   GoogleApiClient client,
                                   String path,
                                   byte[] rawData)
    {
        // Iterate through the list of nodes and send a message to each one
        if (nodes != null)
        {
            for (Node node : nodes)
            {
                // The client is checked per node, so one that disconnects partway through stops
                // sending to the remaining nodes.
                if ((null != node) && (null != client) && client.isConnected())
                {
                    Wearable.MessageApi
                            .sendMessage(client, node.getId(), path, rawData)
                            .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>()
                            {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult)
                                {
                                    if (!sendMessageResult.getStatus().isSuccess())
                                    {
                                        Logger.logWarning("WatchFaceUtils",
                                                "Failed to send message with status code: " + sendMessageResult.getStatus().getStatusCode());
                                    }
                                }
                            });
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------------
}
