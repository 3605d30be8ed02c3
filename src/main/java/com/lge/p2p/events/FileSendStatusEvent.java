/*
 * Status of a file sent to the peer: FileFlow posts START before the first segment, PROGRESS
 * before each later one, then SUCCESS or FAIL when the file ends.
 */
package com.lge.p2p.events;

import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

public class FileSendStatusEvent {
    public static final int STATUS_START = 201;
    public static final int STATUS_PROGRESS = 202;
    public static final int STATUS_SUCCESS = 203;
    public static final int STATUS_FAIL = 204;

    public static class Send {
        /**
         * One of the STATUS_ codes above.
         */
        public final int transfer_status;
        public final PeerIntentProtocol.PeerIntent peer_intent;
        /**
         * FileFlow fills it with the source path, not the target path on the peer.
         */
        public final String file_url;
        /**
         * Counts from 1; on SUCCESS it equals max_segment_num, and on FAIL it is the last segment
         * reached, e.g. 3 of 5.
         */
        public final int cur_segment_num;
        public final int max_segment_num;

        public Send(int transferStatus, PeerIntentProtocol.PeerIntent peerIntent, String fileUrl,
                int curSegmentNum, int maxSegmentNum) {
            this.transfer_status = transferStatus;
            this.peer_intent = peerIntent;
            this.file_url = fileUrl;
            this.cur_segment_num = curSegmentNum;
            this.max_segment_num = maxSegmentNum;
        }

        @Override
        public String toString() {
            return "Send{" + transfer_status + " " + file_url + " " + cur_segment_num + "/" + max_segment_num + "}";
        }
    }
}
