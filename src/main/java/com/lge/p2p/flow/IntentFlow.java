package com.lge.p2p.flow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lge.p2p.PeerIntentPolicy;
import com.lge.p2p.connection.ConnectionModule;
import com.lge.p2p.module.Policies;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.protocols.protobuffer.PeerMessage;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;

import de.greenrobot.event.EventBus;

/**
 * Intents between the two sides. Outgoing ones pass every PeerIntentPolicy before they are sent;
 * incoming ones are posted as LocalIntents for the modules, pass the policies and are delivered here
 * as their component type says. The peer answers the callback intent that fits; when an intent cannot
 * reach the peer, its error callback is delivered here.
 */
public class IntentFlow {
    private final Context mContext;
    private final ConnectionModule mConnection;

    public IntentFlow(Context context, ConnectionModule connection) {
        mContext = context;
        mConnection = connection;
    }

    public void send(PeerIntent intent, LocalIntent.ComponentType type, PeerIntent errorCallback,
            PeerIntent successCallback, String packageName) {
        intent.setErrorCallbackIntent(errorCallback);
        intent.setSuccessCallbackIntent(successCallback);
        PeerMessage message = PeerMessage.getIntentMessage(process(intent, packageName), type, null, null);
        if (!mConnection.send(message.getMessage()) && errorCallback != null) {
            onReceive(errorCallback.build());
        }
    }

    public PeerIntent process(PeerIntent intent, String packageName) {
        for (PeerIntentPolicy policy : Policies.getPolicies(mContext, PeerIntentPolicy.class)) {
            intent = policy.processBeforeSending(intent, mContext, packageName);
        }
        return intent;
    }

    public void onReceive(PeerIntentProtocol.PeerIntent peerIntent) {
        Logging.d(peerIntent.getAction());
        EventBus.getDefault().post(LocalIntent.fromPeerIntent(peerIntent));

        LocalIntent intent = LocalIntent.fromPeerIntent(peerIntent);
        boolean sure = false;
        boolean notResolved = false;
        for (PeerIntentPolicy policy : Policies.getPolicies(mContext, PeerIntentPolicy.class)) {
            intent = policy.processAfterReceiving(mContext, intent);
            sure |= policy.isSureToBeResolved(intent);
            notResolved |= policy.isSureToBeNotResolved(intent);
        }
        // one that wants no answer, such as a luna call's answer, goes out whether or not a receiver is known
        boolean wantsAnswer = peerIntent.hasSuccessCallbackIntent() || peerIntent.hasErrorCallbackIntent();
        boolean delivered = !notResolved && (sure || !wantsAnswer || resolves(intent)) && deliver(intent);
        PeerIntentProtocol.PeerIntent callback = delivered ? peerIntent.getSuccessCallbackIntent()
                : peerIntent.getErrorCallbackIntent();
        if (delivered ? peerIntent.hasSuccessCallbackIntent() : peerIntent.hasErrorCallbackIntent()) {
            mConnection.send(PeerIntentProtocol.PeerMessage.newBuilder().setType(PeerIntentProtocol.PeerMessage.Type.INTENT)
                    .setIntent(callback).build());
        }
    }

    private boolean resolves(LocalIntent intent) {
        PackageManager pm = mContext.getPackageManager();
        switch (intent.getComponentType()) {
            case START_ACTIVITY:
                return !pm.queryIntentActivities(intent, 0).isEmpty();
            case START_SERVICE:
                return !pm.queryIntentServices(intent, 0).isEmpty();
            default:
                // receivers registered at run time are not known to the package manager
                return true;
        }
    }

    public boolean deliver(LocalIntent intent) {
        Logging.d(intent);
        try {
            switch (intent.getComponentType()) {
                case START_ACTIVITY:
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return true;
                case START_SERVICE:
                    return mContext.startService(intent) != null;
                default:
                    mContext.sendBroadcast(intent);
                    return true;
            }
        } catch (ActivityNotFoundException | SecurityException | IllegalStateException e) {
            Logging.w("not delivered: " + e);
            return false;
        }
    }
}
