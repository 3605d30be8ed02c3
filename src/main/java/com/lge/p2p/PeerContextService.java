/*
 * Clients bind to this service to reach the peer. Each binder call casts the AIDL IPeerIntent
 * arguments to the concrete PeerIntent, looks up ConnectionModule through Modules, and passes the
 * request to its intent flow or file flow, tagged with the calling app's package.
 */
package com.lge.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lge.p2p.connection.ConnectionModule;
import com.lge.p2p.connection.IConnection;
import com.lge.p2p.module.Modules;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.qpair.api.r2.IPeerContext;
import com.lge.qpair.api.r2.IPeerIntent;

/**
 * The service that clients bind to reach the peer: its binder is an IPeerContext whose intents and
 * files go to the link.
 */
public class PeerContextService extends Service {
    private final IPeerContext.Stub mBinder = new IPeerContext.Stub() {
        @Override
        public IPeerIntent newPeerIntent() {
            return new PeerIntent();
        }

        @Override
        public void sendBroadcastOnPeer(IPeerIntent intent, IPeerIntent errorCallback, IPeerIntent successCallback) {
            // The casts require the caller's objects to be PeerIntent instances, such as those
            // made by newPeerIntent; any other implementation throws ClassCastException.
            connection().getIntentFlow().send((PeerIntent) intent, LocalIntent.ComponentType.SEND_BROADCAST,
                    (PeerIntent) errorCallback, (PeerIntent) successCallback, callingPackage());
        }

        @Override
        public void startServiceOnPeerWithFile(IPeerIntent intent, String targetFilePath, IPeerIntent errorCallback,
                IPeerIntent successCallback) {
            PeerIntent peerIntent = (PeerIntent) intent;
            // The intent's own data field is passed along with the target path to the file flow.
            connection().getFileFlow().send(peerIntent, peerIntent.getBuilder().getData(), targetFilePath,
                    (PeerIntent) errorCallback, (PeerIntent) successCallback, callingPackage());
        }
    };

    private ConnectionModule connection() {
        // The flows are reached through ConnectionModule's own getters, which return null until it
        // has handled ApplicationCreated.
        return (ConnectionModule) Modules.getModuleInterface(this, IConnection.class);
    }

    private String callingPackage() {
        // Inside a binder call this gives the client's uid. A shared uid can map to several
        // packages, and only the first is used; if there are none, this app's package is used.
        String[] packages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
        return (packages != null && packages.length > 0) ? packages[0] : getPackageName();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
