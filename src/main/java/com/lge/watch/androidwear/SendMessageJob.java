/*
 * Delivers a Bundle to every connected Wear node as one serialized message, then reports each
 * outcome twice: to the MessageResultCallback and as a broadcast through the inherited
 * sendBroadcastToPeerListenerService. invoke() starts an asynchronous lookup of connected nodes.
 * If the lookup succeeds, sendMessageToNode sends one message per node, each with its own result
 * callback. If it fails, the lookup's status code is reported instead. The job keeps only the
 * client, callback, context and bundle given to its constructor, so calling invoke() again repeats
 * the same send.
 */
package com.lge.watch.androidwear;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

class SendMessageJob extends BroadcastToPeerListenerService implements InvokeJob {

    private static final String TAG = "SendMessageJob";
    private GoogleApiClient mGoogleApiClient;
    private MessageResultCallback mMessageResultCallback;
    /**
     * The original Bundle is kept so every callback and broadcast reports the object the caller
     * passed in, while only its serialized bytes go to the nodes.
     */
    private final Bundle message;
    private Context mContext;
    public SendMessageJob(Context context, MessageResultCallback messageResultCallback,
                          GoogleApiClient googleApiClient, Bundle message) {
        this.mMessageResultCallback = messageResultCallback;
        this.mGoogleApiClient = googleApiClient;
        this.message = message;
        this.mContext = context;
    }

    @Override
    public void invoke() {
        // This returns at once and the result callback runs later, so invoke() reports nothing
        // synchronously and callers learn the outcome only through mMessageResultCallback.
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(final NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        if(getConnectedNodesResult.getStatus().isSuccess()) {
                            // The bundle is serialized once here, and the same byte array is
                            // reused for every node.
                            sendMessageToNode(getConnectedNodesResult, PeerForAndroidWear.toByteArrayFromBundle(message), message);
                        } else {
                            Log.i(TAG, "getConnectedNodes fail : " + getConnectedNodesResult.getStatus());
                            // When the node lookup itself fails, no message is sent and the
                            // failure is reported once, with the lookup's status code.
                            mMessageResultCallback.onSendFailure(message,
                                    getConnectedNodesResult.getStatus().getStatusCode());
                            // send broadcast to Peer
                            sendBroadcastToPeerListenerService(mContext,
                                    "com.lge.wman.KEY_ACTION_SEND_FAIL_CALLBACK_BR", message,
                                    getConnectedNodesResult.getStatus().getStatusCode());
                        }
                    }
                }
        );
    }

    private void sendMessageToNode(NodeApi.GetConnectedNodesResult getConnectedNodesResult, byte[] msg, final Bundle message) {
        Log.i(TAG, "real sendMessageToNode");
        // There is one callback per node: with two connected nodes, onSendSuccess or onSendFailure
        // fires twice for the same bundle, and with an empty node list neither fires, so the
        // caller gets no result at all.
        for (final Node node: getConnectedNodesResult.getNodes()) {
            // Each node gets the same fixed path and the same bytes; only the node id differs
            // between the sends.
            Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(),
                    "com.lge.watch.MESSAGE_PATH", msg).setResultCallback(
                    new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                            if (sendMessageResult.getStatus().isSuccess()) {
                                Log.d(TAG, "send msg success");
                                // Success is reported per node, and the broadcast carries that
                                // send's own status code.
                                mMessageResultCallback.onSendSuccess(message);
                                // send broadcast to Peer
                                sendBroadcastToPeerListenerService(mContext,
                                        "com.lge.wman.KEY_ACTION_SEND_SUCCESS_CALLBACK_BR", message,
                                        sendMessageResult.getStatus().getStatusCode());
                            } else {
                                Log.e(TAG, "Failed to connect to Google Api Client with status: " +
                                        sendMessageResult.getStatus());
                                mMessageResultCallback.onSendFailure(message,
                                        sendMessageResult.getStatus().getStatusCode());
                                // send broadcast to Peer
                                sendBroadcastToPeerListenerService(mContext,
                                        "com.lge.wman.KEY_ACTION_SEND_FAIL_CALLBACK_BR", message,
                                        sendMessageResult.getStatus().getStatusCode());
                            }
                        }
                    }
            );
        }
    }
}
