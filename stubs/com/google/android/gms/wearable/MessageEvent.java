// Stand-in for Google Play services' wearable MessageEvent (play-services-wearable): the payload of
// a message that a node sent to this one.
package com.google.android.gms.wearable;

public class MessageEvent {
    private final byte[] mData;

    MessageEvent(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
