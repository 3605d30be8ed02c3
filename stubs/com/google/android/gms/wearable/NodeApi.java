// Stand-in for Google Play services' wearable NodeApi (play-services-wearable, as it was when it had
// NodeListener): this device's node, the connected ones, and listeners told when a node comes or
// goes.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public interface NodeApi {
    interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    interface GetLocalNodeResult extends Result {
        Node getNode();
    }

    interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client);

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);

    PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener);

    PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener);
}
