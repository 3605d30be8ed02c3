/*
 * Wraps one connected Bluetooth socket. connect opens it, read parses one length-prefixed
 * PeerMessage, and startReading loops over read on a daemon thread, handing each message to a
 * Listener. write passes each message to a single-thread executor and waits for it to finish.
 * close marks the link closed, shuts the writer down and closes the socket; the reader thread,
 * once its loop ends, closes the link itself and then calls onClosed.
 */
package com.lge.p2p.transport.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One RFCOMM link to the watch. Messages are protobuf PeerMessages, each written length-delimited;
 * a reader thread hands the received ones to the listener until the link breaks or is closed, and one
 * writer thread writes them all (a stream's end must not be left to threads that come and go).
 */
public class BluetoothLink {
    public interface Listener {
        void onMessage(BluetoothLink link, PeerIntentProtocol.PeerMessage message);

        void onClosed(BluetoothLink link);
    }

    private final BluetoothSocket mSocket;
    private final InputStream mIn;
    private final OutputStream mOut;
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
    /**
     * volatile because close may run on any thread while the reader thread checks it to tell a
     * deliberate close from a broken link.
     */
    private volatile boolean mClosed = false;

    private BluetoothLink(BluetoothSocket socket) throws IOException {
        mSocket = socket;
        mIn = socket.getInputStream();
        mOut = socket.getOutputStream();
    }

    /**
     * Connects to the device at the address; blocks until the link is up or fails.
     */
    public static BluetoothLink connect(String address, UUID uuid) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new IOException("bluetooth is off");
        }
        // Discovery is cancelled before connecting, since a running discovery slows connection
        // setup.
        adapter.cancelDiscovery();
        BluetoothSocket socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(uuid);
        try {
            socket.connect();
            return new BluetoothLink(socket);
        } catch (IOException e) {
            // After a failed connect the socket is closed here, a failure to close is only logged,
            // and the connect exception is rethrown.
            try {
                socket.close();
            } catch (IOException closeError) {
                Logging.w("close: " + closeError);
            }
            throw e;
        }
    }

    /**
     * Reads one message, for the handshake; null when the link ended.
     */
    public PeerIntentProtocol.PeerMessage read() throws IOException {
        // parseDelimitedFrom returns null when the stream ends cleanly before a message and throws
        // IOException when the link breaks.
        return PeerIntentProtocol.PeerMessage.parseDelimitedFrom(mIn);
    }

    public void startReading(final Listener listener) {
        Thread reader = new Thread("p2p-reader") {
            @Override
            public void run() {
                try {
                    PeerIntentProtocol.PeerMessage message;
                    while ((message = read()) != null) {
                        listener.onMessage(BluetoothLink.this, message);
                    }
                } catch (IOException e) {
                    // While a close is under way the resulting IOException is expected, so it is
                    // not logged.
                    if (!mClosed) {
                        Logging.w("link broken: " + e);
                    }
                }
                // After end of stream and after an error alike, the link is closed before onClosed
                // runs, so the listener sees isClosed true.
                close();
                listener.onClosed(BluetoothLink.this);
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public void write(final PeerIntentProtocol.PeerMessage message) throws IOException {
        try {
            // get blocks the caller until this message is written and flushed, so write returns
            // only then and reports a failure as its own.
            mWriter.submit(new Callable<Void>() {
                @Override
                public Void call() throws IOException {
                    message.writeDelimitedTo(mOut);
                    mOut.flush();
                    return null;
                }
            }).get();
        } catch (ExecutionException e) {
            // Rethrows the writer's IOException as it is; any other cause is wrapped in one.
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        } catch (InterruptedException | RejectedExecutionException e) {
            // After close the executor rejects new tasks, and that rejection reaches the caller as
            // an IOException.
            throw new IOException(e);
        }
    }

    public void close() {
        mClosed = true;
        mWriter.shutdown();
        try {
            mSocket.close();
        } catch (IOException e) {
            Logging.w("close: " + e);
        }
    }

    public boolean isClosed() {
        return mClosed;
    }
}
