// Stand-in for Google Play services' Wear data layer: the devices on the link. Inside one process
// there is one node with a fixed id; it is the local node and the only connected one.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class NodeApi {
    static final String LOCAL_NODE_ID = "local-node";

    public static final class GetLocalNodeResult implements Result {
        private final Node node;

        GetLocalNodeResult(Node node) {
            this.node = node;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }

        public Node getNode() {
            return node;
        }
    }

    public static final class GetConnectedNodesResult implements Result {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    private final Node localNode = new Node(LOCAL_NODE_ID);

    NodeApi() {
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<>(new GetLocalNodeResult(localNode));
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<>();
        // The local node is listed as connected here. In the library, the connected nodes are only
        // the other devices.
        nodes.add(localNode);
        return new PendingResult<>(new GetConnectedNodesResult(nodes));
    }
}
