/*
 * An Android service that owns one WifiDirectMgrThread and relays its events to a Handler supplied
 * by the client. onCreate and onStartCommand start the thread if none exists, while onUnbind,
 * onDestroy and onLowMemory stop it and clear the reference, so the next start creates a new one.
 * The thread reports through ServiceListenerImpl and ServiceHandler, which forward selected
 * message codes to mActivityHandler and store the peer's WifiP2pInfo for getGroupOwnerAddr.
 * Clients reach the service object through the local binder returned by onBind.
 */
package com.lge.swp.mashup.connectivity.wifid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

public class WifiDirectService extends Service {
    public static final String COMMAND_PING = "ping";
    public static final String COMMAND_CANCEL = "cancel";
    private static final String TAG = "WifiDirectService";
    private static final String MESSAGE_COMMAND = "command";
    private static final String MESSAGE_ID = "id";
    private static final String MESSAGE_URL = "url";
    private static final String MESSAGE_METHOD = "method";
    private static final String MESSAGE_PARAM = "param";
    private Context mContext = null;
    private Handler mActivityHandler = null;
    /**
     * Both are created with the service and passed to every new manager thread, so that thread's
     * events flow through them.
     */
    private ServiceHandler mServiceHandler = new ServiceHandler();
    private ServiceListener mServiceListener = new ServiceListenerImpl();
    private WifiDirectMgrThread mWifiMgrThread = null;
    private WifiP2pInfo mWifiP2PInfo = null;
    private boolean isGroupOwner = false;
    private IBinder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        initialize();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initialize();

        // START_NOT_STICKY: Android does not recreate the service after killing it unless a new
        // start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding creates the binder once but does not start the thread, so after onUnbind has
        // stopped it, only onCreate or onStartCommand bring it back.
        if (mBinder == null) {
            mBinder = new WifiDirectClientServiceBinder();
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        finalizeService();

        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        if (mBinder == null) {
            mBinder = new WifiDirectClientServiceBinder();
        }
    }

    @Override
    public void onDestroy() {
        finalizeService();

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        finalizeService();
    }

    private void initialize() {
        startThread();
    }

    private void finalizeService() {
        stopThread();
    }

    private void startThread() {
        if (mWifiMgrThread == null) {
            mWifiMgrThread = new WifiDirectMgrThread(mContext, mServiceHandler,
                    mServiceListener);
            mWifiMgrThread.start();
        }
    }

    private void stopThread() {
        if (mWifiMgrThread != null) {
            mWifiMgrThread.interrupt();
            mWifiMgrThread.setKillSign(true);
        }
        // The reference is dropped at once, so startThread creates a new thread even if the old
        // one has not yet exited.
        mWifiMgrThread = null;
    }

    /**
     * May be null; every relay below checks it and drops the event when no handler is set.
     */
    public void setActivityHandler(Handler h) {
        mActivityHandler = h;
    }

    public void endConnection() {
        if (mWifiMgrThread != null) {
            mWifiMgrThread.endConnection();
        }
    }

    public String getGroupOwnerAddr() {
        String strGroupOwnerAddr = null;

        // Returns null until a case-31 event has stored the connection info.
        if (mWifiP2PInfo != null) {
            strGroupOwnerAddr = mWifiP2PInfo.groupOwnerAddress.getHostAddress();

            // An address starting with "1." has its octets reversed, so a.b.c.d is returned as
            // d.c.b.a.
            if (strGroupOwnerAddr.startsWith("1.")) {
                String[] octets = strGroupOwnerAddr.split("\\.");
                strGroupOwnerAddr = octets[3] + "." + octets[2] + "."
                        + octets[1] + "." + octets[0];
            }
        }

        return strGroupOwnerAddr;
    }

    public boolean isConntected() {
        // Reports connected only when the thread's status is one of three specific codes; with no
        // thread the result is false.
        if (mWifiMgrThread != null &&
                (mWifiMgrThread.getStatus() == 52 ||
                mWifiMgrThread.getStatus() == 53 ||
                mWifiMgrThread.getStatus() == 1000)) {

            return true;
        }
        else {
            return false;
        }
    }

    public void startWifiDirectConnection() {

        Log.d(TAG, "startWifiDirectConnection");

        if (mWifiMgrThread != null) {

            // Only sets the status on the thread; when there is no thread the request is just
            // logged.
            mWifiMgrThread.setStatus(102);

        } else {
            Log.d(TAG, "mWifiMgrThread is null ");
        }

    }

    public int getStatus() {
        // Stays 0 when no thread is running.
        int status = 0;
        if ( mWifiMgrThread != null ) {
            status = mWifiMgrThread.getStatus();
        }
        return status;
    }

    class ServiceListenerImpl implements ServiceListener {
        @Override
        public void OnReceiveCallback(int msgType, int one, int two,
                String str1, String str2, Object obj) {
            // Codes 11, 21, 28, 31 and 38 are forwarded to the client handler under the same code,
            // carrying arg1 or obj where the case copies them. Code 102 is handled locally, and
            // other codes are ignored.
            switch (msgType) {
            case 11:
                if (mActivityHandler != null) {
                    Message msg = mActivityHandler
                            .obtainMessage(11);
                    msg.arg1 = one;
                    mActivityHandler.sendMessage(msg);
                }
                break;
            case 21:
                if (mActivityHandler != null) {
                    Message msg = mActivityHandler
                            .obtainMessage(21);
                    msg.obj = obj;
                    mActivityHandler.sendMessage(msg);
                }
                break;
            case 28:
                if (mActivityHandler != null) {
                    Message msg = mActivityHandler
                            .obtainMessage(28);
                    mActivityHandler.sendMessage(msg);
                }
                break;
            case 31:
                if (mActivityHandler != null) {
                    Message msg = mActivityHandler
                            .obtainMessage(31);
                    msg.obj = obj;
                    // The info is stored only when a client handler is set, because the assignment
                    // sits inside that check.
                    mWifiP2PInfo = (WifiP2pInfo) obj;
                    mActivityHandler.sendMessage(msg);
                }
                break;
            case 38:
                if (mActivityHandler != null) {
                    Message msg = mActivityHandler
                            .obtainMessage(38);
                    mActivityHandler.sendMessage(msg);
                }
                break;
            case 102:
                {
                    // Clears isGroupOwner when connection info exists; otherwise it only logs.
                    if (mWifiP2PInfo != null) {
                        isGroupOwner = false;
                    } else {
                        Log.d(TAG, "# Cannot find remote device info...");
                    }
                }
                break;
            case 201: {
                Log.d(TAG, "SERVICE_MSG_SEND_STRING_TO_REMOTE");
                break;
            }
            default:
                break;
            }
        }
    }

    class ServiceHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only code 51 is forwarded with its obj, but every message still reaches the base
            // Handler.
            case 51:
                if (mActivityHandler != null) {
                    Message send_msg = mActivityHandler.obtainMessage(51);
                    send_msg.obj = msg.obj;
                    mActivityHandler.sendMessage(send_msg);
                }
                break;
            }

            super.handleMessage(msg);
        }
    }

    public class WifiDirectClientServiceBinder extends Binder {
        /**
         * Local binder: clients in the same process call getService to use the service's public
         * methods directly.
         */
        public WifiDirectService getService() {
            return WifiDirectService.this;
        }
    }
}
