package com.lge.p2p.flow;

import android.content.Context;
import android.net.Uri;

import com.google.protobuf.ByteString;
import com.lge.p2p.connection.ConnectionModule;
import com.lge.p2p.events.FileSendStatusEvent;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import de.greenrobot.event.EventBus;

/**
 * Files between the two sides, in segments. A file sent to the peer carries its intent in the first
 * segment; the peer stores the file at the target path, delivers the intent and answers a result.
 * Progress is posted as FileSendStatusEvent.Send; a cancel or a broken link ends a file as failed and
 * delivers its error callback here (a cancelled file posts no status of its end). A file goes once the
 * last one has ended. Files from the peer are kept in the app's files.
 */
public class FileFlow {
    public static final int SEGMENT_SIZE = 16 * 1024;
    static final String RECEIVED_DIR = "received";
    static final String KEY_FILE_REQ_ID = "com.lge.wman.KEY_FILE_REQ_ID";

    private final Context mContext;
    private final ConnectionModule mConnection;
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private final Set<Integer> mCancelled = Collections.synchronizedSet(new HashSet<Integer>());
    private final Map<Integer, Sending> mSending = new HashMap<Integer, Sending>();
    private final Map<Integer, PeerIntentProtocol.FileSegment> mReceiving = new HashMap<Integer, PeerIntentProtocol.FileSegment>();
    private int mNextReqId = 1;

    private static class Sending {
        final PeerIntentProtocol.PeerIntent intent;
        /** the status events name the file by its source path; the target path goes on the wire */
        final String sourcePath;
        final int max;
        /** the client's request id, which a cancel names; several files may share it */
        final int clientReqId;
        /** released when the file has ended */
        final Semaphore done = new Semaphore(0);
        int cur = 1;

        Sending(PeerIntentProtocol.PeerIntent intent, String sourcePath, int max, int clientReqId) {
            this.intent = intent;
            this.sourcePath = sourcePath;
            this.max = max;
            this.clientReqId = clientReqId;
        }
    }

    public FileFlow(Context context, ConnectionModule connection) {
        mContext = context;
        mConnection = connection;
    }

    /**
     * Sends the file at sourcePath to targetPath on the peer; answers the request id, the client's
     * own (its KEY_FILE_REQ_ID extra) where it gives one.
     */
    public int send(PeerIntent intent, String sourcePath, String targetPath, PeerIntent errorCallback,
            PeerIntent successCallback, String packageName) {
        final int reqId;
        synchronized (this) {
            reqId = mNextReqId++;
        }
        intent.setErrorCallbackIntent(errorCallback);
        intent.setSuccessCallbackIntent(successCallback);
        intent.setComponentType(LocalIntent.ComponentType.START_SERVICE);
        final PeerIntentProtocol.PeerIntent peerIntent = mConnection.getIntentFlow().process(intent, packageName).build();
        final File file = new File(sourcePath);
        final int clientReqId = LocalIntent.fromPeerIntent(peerIntent).getIntExtra(KEY_FILE_REQ_ID, reqId);
        int max = (int) Math.max(1, (file.length() + SEGMENT_SIZE - 1) / SEGMENT_SIZE);
        // kept from now on, so that a cancel or a broken link reaches the files still queued
        synchronized (mSending) {
            mSending.put(reqId, new Sending(peerIntent, sourcePath, max, clientReqId));
        }
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                sendSegments(reqId, peerIntent, file, targetPath);
            }
        });
        return clientReqId;
    }

    private void sendSegments(int reqId, PeerIntentProtocol.PeerIntent peerIntent, File file, String fileUrl) {
        Sending sending;
        synchronized (mSending) {
            sending = mSending.get(reqId);
        }
        if (sending == null) {
            return; // ended by a broken link while it waited
        }
        int max = sending.max;
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[SEGMENT_SIZE];
            for (int cur = 1; cur <= max; cur++) {
                synchronized (mSending) {
                    if (!mSending.containsKey(reqId)) {
                        return; // ended by the peer's answer or a broken link
                    }
                }
                if (mCancelled.contains(reqId)) {
                    mConnection.send(PeerMessage.newBuilder().setType(PeerMessage.Type.FILE_CANCEL)
                            .setFileResult(PeerIntentProtocol.FileResult.newBuilder().setReqId(reqId)
                                    .setFileUrl(fileUrl).setSuccess(false)).build());
                    finish(reqId, false);
                    return;
                }
                sending.cur = cur;
                int length = Math.max(0, in.read(buffer));
                PeerIntentProtocol.FileSegment.Builder segment = PeerIntentProtocol.FileSegment.newBuilder()
                        .setReqId(reqId).setFileUrl(fileUrl).setCurSegmentNum(cur).setMaxSegmentNum(max)
                        .setData(ByteString.copyFrom(buffer, 0, length));
                if (cur == 1) {
                    segment.setIntent(peerIntent);
                }
                // told before the segment goes, so that the watch's answer to the last one comes after it
                post(cur == 1 ? FileSendStatusEvent.STATUS_START : FileSendStatusEvent.STATUS_PROGRESS,
                        peerIntent, sending.sourcePath, cur, max);
                if (!mConnection.send(PeerMessage.newBuilder().setType(PeerMessage.Type.FILE_SEGMENT)
                        .setFileSegment(segment).build())) {
                    finish(reqId, false);
                    return;
                }
            }
            // the next file goes once the watch has answered this one
            sending.done.acquireUninterruptibly();
        } catch (IOException e) {
            Logging.w("send " + file + ": " + e);
            finish(reqId, false);
        }
    }

    /**
     * Cancels the files of the client's request.
     */
    public void cancel(int clientReqId) {
        synchronized (mSending) {
            for (Map.Entry<Integer, Sending> entry : mSending.entrySet()) {
                if (entry.getValue().clientReqId == clientReqId) {
                    mCancelled.add(entry.getKey());
                }
            }
        }
    }

    /**
     * Every file still on its way has failed.
     */
    public void onDisconnected() {
        Set<Integer> sending;
        synchronized (mSending) {
            sending = new HashSet<Integer>(mSending.keySet());
        }
        for (int reqId : sending) {
            finish(reqId, false);
        }
        synchronized (mReceiving) {
            mReceiving.clear();
        }
    }

    private void finish(int reqId, boolean success) {
        Sending sending;
        synchronized (mSending) {
            sending = mSending.remove(reqId);
        }
        boolean cancelled = mCancelled.remove(reqId);
        if (sending == null) {
            return;
        }
        // a cancelled file was counted as failed by the cancel itself
        if (!cancelled) {
            post(success ? FileSendStatusEvent.STATUS_SUCCESS : FileSendStatusEvent.STATUS_FAIL, sending.intent,
                    sending.sourcePath, success ? sending.max : sending.cur, sending.max);
        }
        if (!success && sending.intent.hasErrorCallbackIntent()) {
            mConnection.getIntentFlow().onReceive(sending.intent.getErrorCallbackIntent());
        }
        // the next file goes once this one's end is told
        sending.done.release();
    }

    private void post(int status, PeerIntentProtocol.PeerIntent peerIntent, String fileUrl, int cur, int max) {
        EventBus.getDefault().post(new FileSendStatusEvent.Send(status, peerIntent, fileUrl, cur, max));
    }

    public void onReceive(PeerMessage message) {
        switch (message.getType()) {
            case FILE_RESULT:
                PeerIntentProtocol.FileResult result = message.getFileResult();
                finish(result.getReqId(), result.getSuccess());
                break;
            case FILE_CANCEL:
                synchronized (mReceiving) {
                    mReceiving.remove(message.getFileResult().getReqId());
                }
                break;
            default:
                receiveSegment(message.getFileSegment());
        }
    }

    private void receiveSegment(PeerIntentProtocol.FileSegment segment) {
        File file = new File(new File(mContext.getFilesDir(), RECEIVED_DIR), new File(segment.getFileUrl()).getName());
        PeerIntentProtocol.FileSegment first;
        synchronized (mReceiving) {
            if (segment.getCurSegmentNum() == 1) {
                mReceiving.put(segment.getReqId(), segment);
            }
            first = mReceiving.get(segment.getReqId());
        }
        boolean success = first != null;
        if (success) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file, segment.getCurSegmentNum() > 1)) {
                segment.getData().writeTo(out);
            } catch (IOException e) {
                Logging.w("receive " + file + ": " + e);
                success = false;
            }
        }
        if (success && segment.getCurSegmentNum() < segment.getMaxSegmentNum()) {
            return;
        }
        synchronized (mReceiving) {
            mReceiving.remove(segment.getReqId());
        }
        mConnection.send(PeerMessage.newBuilder().setType(PeerMessage.Type.FILE_RESULT)
                .setFileResult(PeerIntentProtocol.FileResult.newBuilder().setReqId(segment.getReqId())
                        .setFileUrl(segment.getFileUrl()).setSuccess(success)).build());
        if (success && first.hasIntent()) {
            PeerIntentProtocol.PeerIntent.Builder intent = first.getIntent().toBuilder();
            intent.addStringExtras(PeerIntentProtocol.PeerIntent.StringEntry.newBuilder()
                    .setName("com.lge.watch.KEY_FILE_URI").addValue(Uri.fromFile(file).toString()));
            mConnection.getIntentFlow().onReceive(intent.build());
        }
    }
}
