package com.lge.protocols.protobuffer;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

/**
 * One message of the link to the peer.
 */
public class PeerMessage {
    private final PeerIntentProtocol.PeerMessage mMessage;

    public PeerMessage(PeerIntentProtocol.PeerMessage message) {
        mMessage = message;
    }

    public PeerIntentProtocol.PeerMessage getMessage() {
        return mMessage;
    }

    /**
     * A message that broadcasts the intent on the peer; the error callback, if any, comes back when it
     * cannot be delivered.
     */
    public static PeerMessage getBroadcastMessage(PeerIntent intent, PeerIntent errorCallback) {
        return getIntentMessage(intent, LocalIntent.ComponentType.SEND_BROADCAST, errorCallback, null);
    }

    public static PeerMessage getIntentMessage(PeerIntent intent, LocalIntent.ComponentType type,
            PeerIntent errorCallback, PeerIntent successCallback) {
        intent.setComponentType(type);
        if (errorCallback != null) {
            intent.setErrorCallbackIntent(errorCallback);
        }
        if (successCallback != null) {
            intent.setSuccessCallbackIntent(successCallback);
        }
        return new PeerMessage(PeerIntentProtocol.PeerMessage.newBuilder()
                .setType(PeerIntentProtocol.PeerMessage.Type.INTENT).setIntent(intent.build()).build());
    }

    @Override
    public String toString() {
        return "PeerMessage{" + mMessage.getType() + "}";
    }
}
