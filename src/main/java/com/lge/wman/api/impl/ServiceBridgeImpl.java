/*
 * Sends service requests from a client app to the watch manager service and routes the answers
 * back to per-request callbacks. call and callWithFile each pack a Bundle tagged with a random
 * 24-character key, store the callback under that key, make sure a receiver for the result action
 * is registered, then bind to the service. A SendMessage or SendFile connection forwards the
 * bundle to the peer together with a callback intent carrying the same key. When a result arrives,
 * onServiceCallback finds the key, invokes the stored callback once and drops it.
 */
package com.lge.wman.api.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;
import com.lge.wman.api.r1.CallbackReceiver;
import com.lge.wman.api.r1.PeerIntentBundle;
import com.lge.wman.api.r1.ServiceBridge;
import com.lge.wman.api.r1.ServiceCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ServiceBridgeImpl implements CallbackReceiver.ICbWatchReceiver, ServiceBridge {
    private static final String T = ServiceBridgeImpl.class.getSimpleName();
    /**
     * Pending callbacks keyed by the request id sent in KEY_ID; an entry lives from the call until
     * its result arrives.
     */
    private final Map<String, ServiceCallback> mServiceCallback = new HashMap<String, ServiceCallback>();

    /**
     * Created and registered at most once per instance by registerCallbackReceiver.
     */
    private CallbackReceiver mWR;

    /**
     * Returns without binding or storing the callback when context is null, so that callback is
     * never invoked.
     */
    @Override
    public void call(Context context, String service, String parameters, ServiceCallback callback) {
        if (context == null) {
            Log.d(T, "context is null");
            return;
        }
        Bundle message = new Bundle();
        String key = getUniqueKey();

        message.putString("com.lge.wman.KEY_SERVICE", service);
        message.putString("com.lge.wman.KEY_PARAMETERS", parameters);
        message.putString("com.lge.wman.KEY_ID", key);
        message.putString("com.lge.wman.KEY_ORIGINATING_APP_ID", context.getPackageName());
        Log.d(T, "packageName=" + context.getPackageName());
        // Each signature is sent as its toString form; if the package lookup fails, the request
        // still goes out, just without KEY_ORIGINATING_APP_SIGNATURES.
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;

            String[] s = new String[signatures.length];
            for (int i = 0; i < signatures.length; i++) {
                s[i] = signatures[i].toString();
                Log.d(T, "signature[" + i + "]=" + s[i]);
            }

            message.putStringArray("com.lge.wman.KEY_ORIGINATING_APP_SIGNATURES", s);

        } catch (PackageManager.NameNotFoundException e) { // ignore
            e.printStackTrace();
        }

        // Masks the application flags, so any flags value with the FLAG_DEBUGGABLE bit set gives
        // true and all others give false.
        boolean isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        message.putBoolean("com.lge.wman.KEY_ORIGINATING_APP_DEBUG_MODE", isDebuggable);
        Log.d(T, "isDebuggable=" + isDebuggable);

        // The receiver and the map entry are set up before binding, so they exist by the time the
        // peer can answer with this key.
        registerCallbackReceiver(context);

        mServiceCallback.put(key, callback);

        // Flags 0 omit BIND_AUTO_CREATE, so the connection is only made once the watch manager
        // service is running.
        context.bindService(new Intent("com.lge.wman.api.r1.WmanService").setPackage("com.lge.wman"),
                new SendMessage(context, message), 0);
    }

    @Override
    public void callWithFile(Context context, String service, String parameters, String jsonKeyForFileUri, Uri fileUri,
            String destinationDirectoryName, ServiceCallback callback) {
        if (context == null) {
            Log.d(T, "context is null");
            return;
        }
        Bundle message = new Bundle();
        String key = getUniqueKey();

        message.putString("com.lge.wman.KEY_SERVICE", service);
        message.putString("com.lge.wman.KEY_PARAMETERS", parameters);
        message.putString("com.lge.wman.KEY_JSON_FILE_URI", jsonKeyForFileUri);
        // fileUri must be non-null because toString is called on it directly.
        message.putString("com.lge.watch.KEY_FILE_URI", fileUri.toString());
        message.putString("com.lge.watch.KEY_FILE_DESTINATION", destinationDirectoryName);
        message.putString("com.lge.wman.KEY_ID", key);
        // Unlike call, the debug flag is always true here, and no signatures are sent; the
        // originating app id is added later by SendFile as a peer intent extra.
        message.putBoolean("com.lge.wman.KEY_ORIGINATING_APP_DEBUG_MODE", true);

        registerCallbackReceiver(context);

        mServiceCallback.put(key, callback);

        context.bindService(new Intent("com.lge.wman.api.r1.WmanService").setPackage("com.lge.wman"),
                new SendFile(context, message), 0);
    }

    /**
     * Synchronized and null-checked so concurrent calls register one receiver; it is registered on
     * the application context so it outlives the calling Activity or Service context.
     */
    synchronized void registerCallbackReceiver(Context context) {
        if (mWR == null) {
            mWR = new CallbackReceiver();
            mWR.setICbWatchReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lge.watch.WATCH_RESULT_LUNA_CALLBACK_ACTION");
            Log.d(T, "registerCallbackReceiver from " + context.getPackageName());
            context.getApplicationContext().registerReceiver(mWR, filter);
        }
    }

    /**
     * One-shot connection: forwards a single bundle as a broadcast on the peer, then unbinds
     * itself.
     */
    private class SendMessage implements ServiceConnection {
        private IPeerContext mIPeerContext = null;
        private Context mContext = null;
        private Bundle mMessage;

        public SendMessage(Context context, Bundle message) {
            mContext = context;
            mMessage = message;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIPeerContext = IPeerContext.Stub.asInterface(service);
            if (mIPeerContext != null) {
                Log.i("SendMessage", "ready to send a message!!!");
                serviceConnected();
            } else {
                Log.e("SendMessage", "IPeerContext is null!!!");
            }

            // Unbinds whether or not the interface was obtained, so each call holds the binding
            // only for one send.
            mContext.unbindService(this);
        }

        private void serviceConnected() {
            try {
                IPeerIntent i = mIPeerContext.newPeerIntent();
                i.setAction("com.lge.watch.luna.send.message");
                i.setPackage(mContext.getPackageName());

                // Copies the whole request bundle, including KEY_ID, into the peer intent.
                PeerIntentBundle.setExtra(i, mMessage);

                // The peer sends this intent back as the result; the same KEY_ID lets
                // onServiceCallback match it to the stored callback.
                IPeerIntent cbIntent = mIPeerContext.newPeerIntent();
                cbIntent.setAction("com.lge.watch.WATCH_RESULT_LUNA_CALLBACK_ACTION");
                cbIntent.putStringExtra("com.lge.wman.KEY_ID", mMessage.getString("com.lge.wman.KEY_ID"));

                mIPeerContext.sendBroadcastOnPeer(i, null, cbIntent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIPeerContext = null;
        }

    }

    /**
     * Like SendMessage, but starts a service on the peer and hands over the file path and target
     * path for transfer.
     */
    private class SendFile implements ServiceConnection {

        private IPeerContext mIPeerContext = null;
        private Context mContext = null;
        private Bundle mMessage;

        public SendFile(Context context, Bundle message) {
            mMessage = message;
            mContext = context;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIPeerContext = IPeerContext.Stub.asInterface(service);
            if (mIPeerContext != null) {
                Log.i("SendFile", "ready to send a file!!!");
                serviceConnected();
            } else {
                Log.e("SendFile", "IPeerContext is null!!!");
            }

            mContext.unbindService(this);
        }

        private void serviceConnected() {
            try {

                Log.d(T, "sendFile: Service connected");

                IPeerIntent i = mIPeerContext.newPeerIntent();
                i.setAction("com.lge.watch.luna.send.file");
                i.setPackage(mContext.getPackageName());
                i.putStringExtra("com.lge.wman.KEY_ACTION", "com.lge.wman.ACTION_LSCALL");
                i.putStringExtra("com.lge.wman.KEY_ORIGINATING_APP_ID", mContext.getPackageName());

                PeerIntentBundle.setExtra(i, mMessage);

                if (mMessage.containsKey("com.lge.watch.KEY_FILE_URI")) {
                    // There is a file to be transferred.
                    String filePath = Uri.parse(mMessage.getString("com.lge.watch.KEY_FILE_URI", null)).getPath();
                    Log.d("Luna", "srcFilePath=" + filePath);
                    i.setData(filePath);
                }

                // Set callback intent
                IPeerIntent cbIntent = mIPeerContext.newPeerIntent();
                cbIntent.setAction("com.lge.watch.WATCH_RESULT_LUNA_CALLBACK_ACTION");
                cbIntent.putStringExtra("com.lge.wman.KEY_ID", mMessage.getString("com.lge.wman.KEY_ID"));

                String targetFileName = "";
                String srcFile = mMessage.getString("com.lge.watch.KEY_FILE_URI", null);
                    String targetFilePath = mMessage.getString("com.lge.watch.KEY_FILE_DESTINATION", null);
                if(null != srcFile) {
                    int fileNameIdx = srcFile.lastIndexOf(File.separator);
                    if(-1 != fileNameIdx && fileNameIdx != srcFile.length()) {
                        targetFileName = srcFile.substring(fileNameIdx+1);
                    }
                }
                targetFilePath += '/'+targetFileName ;
                mIPeerContext.startServiceOnPeerWithFile(i, targetFilePath, null, cbIntent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIPeerContext = null;

        }

    }

    /**
     * Called by CallbackReceiver for result broadcasts; a key with no pending callback, including
     * the default empty key, is ignored.
     */
    @Override
    public void onServiceCallback(Bundle message) {
        String key = message.getString("com.lge.wman.KEY_ID", "");
        ServiceCallback callback = mServiceCallback.get(key);

        if (callback != null) {
            boolean value = message.getBoolean("com.lge.wman.KEY_RETURN");
            String response = message.getString("com.lge.wman.KEY_RESPONSE");
            // Absent fields fall back to Bundle defaults: false, null, 0 and null.
            int errCode = message.getInt("com.lge.wman.KEY_ERROR_CODE");
            String errText = message.getString("com.lge.wman.KEY_ERROR_TEXT");
            callback.onServiceCallback(value, response, errCode, errText);
            // Removing after the call makes each callback fire at most once; a repeated result
            // with the same key finds nothing.
            mServiceCallback.remove(key);
        }
    }

    /**
     * Builds a 24-character id, one character at a time, drawn at random from src.
     */
    private static String getUniqueKey() {
        StringBuilder result = new StringBuilder();
        String src = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJLMNOPQRSTUVWXYZ1234567890";
        final int size = src.length();

        for (int i = 24; i > 0; i--) {
            Random r = new Random();
            result.append(src.charAt(r.nextInt(size)));
        }

        return result.toString();
    }

}
