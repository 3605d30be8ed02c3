// Stand-in for the Wearable data layer that Google Play services runs on a device and syncs with
// its watches. Here it runs in-process, one network per application: this device's node ("local",
// the node of every client from GoogleApiClient.Builder) and any other device's node, whose client
// newClient makes. A node is connected while one of its clients is. Data items, messages and node
// changes reach the listeners of the nodes concerned on the main thread.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class DataLayer implements DataApi, MessageApi, NodeApi, Api.Connection {
    public static final String LOCAL_NODE_ID = "local";

    /** CommonStatusCodes.API_NOT_CONNECTED */
    static final int API_NOT_CONNECTED = 17;
    /** WearableStatusCodes.TARGET_NODE_NOT_CONNECTED */
    static final int TARGET_NODE_NOT_CONNECTED = 4000;
    /** WearableStatusCodes.ASSET_UNAVAILABLE */
    static final int ASSET_UNAVAILABLE = 4005;

    static final DataLayer INSTANCE = new DataLayer();

    private static class Network {
        final Map<Uri, DataItem> items = new LinkedHashMap<Uri, DataItem>();
        final Map<DataListener, GoogleApiClient> dataListeners = new LinkedHashMap<DataListener, GoogleApiClient>();
        final Map<MessageListener, GoogleApiClient> messageListeners = new LinkedHashMap<MessageListener, GoogleApiClient>();
        final Map<NodeListener, GoogleApiClient> nodeListeners = new LinkedHashMap<NodeListener, GoogleApiClient>();
        /** connected clients per node id */
        final Map<String, Integer> nodes = new LinkedHashMap<String, Integer>();
    }

    /** one result type for every call: each caller reads only its own members */
    private static class Answer implements DataItemResult, DeleteDataItemsResult, GetFdForAssetResult,
            SendMessageResult, GetLocalNodeResult, GetConnectedNodesResult {
        final Status status;
        InputStream stream;
        Node node;
        List<Node> nodes;

        Answer(int statusCode) {
            status = new Status(statusCode);
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public InputStream getInputStream() {
            return stream;
        }

        @Override
        public Node getNode() {
            return node;
        }

        @Override
        public List<Node> getNodes() {
            return nodes;
        }
    }

    private final Map<Context, Network> mNetworks = new WeakHashMap<Context, Network>();
    private final Map<GoogleApiClient, String> mNodeIds = new WeakHashMap<GoogleApiClient, String>();

    private DataLayer() {
    }

    /**
     * A client for the node of another device, such as a watch: it joins the network when it
     * connects and leaves it when it disconnects.
     */
    public static GoogleApiClient newClient(Context context, String nodeId) {
        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        synchronized (INSTANCE) {
            INSTANCE.mNodeIds.put(client, nodeId);
        }
        return client;
    }

    private Network network(GoogleApiClient client) {
        Network network = mNetworks.get(client.getContext());
        if (network == null) {
            network = new Network();
            mNetworks.put(client.getContext(), network);
        }
        return network;
    }

    private String nodeId(GoogleApiClient client) {
        String id = mNodeIds.get(client);
        return id == null ? LOCAL_NODE_ID : id;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static <R extends Result> PendingResult<R> pending(R result) {
        return new PendingResult<R>(result);
    }

    private static PendingResult<Status> ok() {
        return pending(new Status(0));
    }

    private static Answer answer(GoogleApiClient client) {
        return new Answer(client.isConnected() ? 0 : API_NOT_CONNECTED);
    }

    @Override
    public synchronized void connect(GoogleApiClient client) {
        Network network = network(client);
        String id = nodeId(client);
        Integer count = network.nodes.get(id);
        network.nodes.put(id, count == null ? 1 : count + 1);
        if (count == null) {
            announce(network, id, true);
        }
    }

    @Override
    public synchronized void disconnect(GoogleApiClient client) {
        Network network = network(client);
        network.dataListeners.values().removeAll(Collections.singleton(client));
        network.messageListeners.values().removeAll(Collections.singleton(client));
        network.nodeListeners.values().removeAll(Collections.singleton(client));
        String id = nodeId(client);
        Integer count = network.nodes.get(id);
        if (count == null) {
            return;
        }
        if (count > 1) {
            network.nodes.put(id, count - 1);
        } else {
            network.nodes.remove(id);
            announce(network, id, false);
        }
    }

    /** tells the node listeners of every other node */
    private void announce(Network network, String id, final boolean connected) {
        final Node node = new Node(id);
        for (Map.Entry<NodeListener, GoogleApiClient> entry : network.nodeListeners.entrySet()) {
            if (id.equals(nodeId(entry.getValue()))) {
                continue;
            }
            final NodeListener listener = entry.getKey();
            post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        listener.onPeerConnected(node);
                    } else {
                        listener.onPeerDisconnected(node);
                    }
                }
            });
        }
    }

    @Override
    public synchronized PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        network(client).dataListeners.put(listener, client);
        return ok();
    }

    @Override
    public synchronized PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        network(client).messageListeners.put(listener, client);
        return ok();
    }

    @Override
    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        network(client).messageListeners.remove(listener);
        return ok();
    }

    @Override
    public synchronized PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
        network(client).nodeListeners.put(listener, client);
        return ok();
    }

    @Override
    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener) {
        network(client).nodeListeners.remove(listener);
        return ok();
    }

    /** every node's data listeners hear of every change, their own node's included */
    private void changed(Network network, int type, DataItem item) {
        final DataEventBuffer events = new DataEventBuffer(Collections.singletonList(new DataEvent(type, item)));
        for (final DataListener listener : network.dataListeners.keySet()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChanged(events);
                }
            });
        }
    }

    @Override
    public synchronized PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Answer answer = answer(client);
        if (answer.status.isSuccess()) {
            Network network = network(client);
            Uri uri = new Uri.Builder().scheme("wear").authority(nodeId(client)).path(request.mPath).build();
            DataItem item = new DataItem(uri, request.mDataMap.copy());
            network.items.put(uri, item);
            changed(network, DataEvent.TYPE_CHANGED, item);
        }
        return pending((DataItemResult) answer);
    }

    @Override
    public synchronized PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        Answer answer = answer(client);
        List<DataItem> items = new ArrayList<DataItem>();
        if (answer.status.isSuccess()) {
            items.addAll(network(client).items.values());
        }
        return pending(new DataItemBuffer(answer.status, items));
    }

    @Override
    public synchronized PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        Answer answer = answer(client);
        if (answer.status.isSuccess()) {
            Network network = network(client);
            DataItem item = network.items.remove(uri);
            if (item != null) {
                changed(network, DataEvent.TYPE_DELETED, item);
            }
        }
        return pending((DeleteDataItemsResult) answer);
    }

    @Override
    public synchronized PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        Answer answer = answer(client);
        if (answer.status.isSuccess()) {
            try {
                answer.stream = client.getContext().getContentResolver().openInputStream(asset.mUri);
            } catch (FileNotFoundException e) {
                answer = new Answer(ASSET_UNAVAILABLE);
            }
        }
        return pending((GetFdForAssetResult) answer);
    }

    @Override
    public synchronized PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        Answer answer = answer(client);
        Network network = network(client);
        if (answer.status.isSuccess() && (nodeId.equals(nodeId(client)) || !network.nodes.containsKey(nodeId))) {
            answer = new Answer(TARGET_NODE_NOT_CONNECTED);
        }
        if (answer.status.isSuccess()) {
            final MessageEvent event = new MessageEvent(data);
            for (Map.Entry<MessageListener, GoogleApiClient> entry : network.messageListeners.entrySet()) {
                if (!nodeId.equals(nodeId(entry.getValue()))) {
                    continue;
                }
                final MessageListener listener = entry.getKey();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessageReceived(event);
                    }
                });
            }
        }
        return pending((SendMessageResult) answer);
    }

    @Override
    public synchronized PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        Answer answer = answer(client);
        answer.node = new Node(nodeId(client));
        return pending((GetLocalNodeResult) answer);
    }

    @Override
    public synchronized PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        Answer answer = answer(client);
        answer.nodes = new ArrayList<Node>();
        if (answer.status.isSuccess()) {
            for (String id : network(client).nodes.keySet()) {
                if (!id.equals(nodeId(client))) {
                    answer.nodes.add(new Node(id));
                }
            }
        }
        return pending((GetConnectedNodesResult) answer);
    }
}
