/*
 * Adds a critical update version entry to the outgoing handshake and checks the peer's entry
 * against the local one. A peer that sends the same version, or sends none, passes with OK. A peer
 * that sends any other version gets an UPGRADE result and an update-notice dialog. showDialog
 * keeps one static EventBus subscriber; when the user presses OK on this dialog, it posts a
 * refusal event, unregisters itself and opens the app's market page.
 */
package com.lge.wman.policy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lge.p2p.connection.handshake.HandshakeEvent;
import com.lge.p2p.connection.handshake.HandshakePolicy;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalHandshake;
import com.lge.protocols.protobuffer.PeerHandshake;
import com.lge.protocols.protobuffer.ReturnValue;
import com.lge.wman.main.R;
import com.lge.wman.ui.utils.DialogActivity;

import de.greenrobot.event.EventBus;

public class CriticalUpdateVersionPolicy extends HandshakePolicy {
    private static final String CRITICAL_UPDATE_VERSION = "1";
    /**
     * Parsed once so the numeric comparison uses the same value that buildMyHandshake sends as
     * text.
     */
    private static final int CRITICAL_UPDATE_VERSION_INT_VALUE = Integer.parseInt(CRITICAL_UPDATE_VERSION);
    private static final String KEY_CRITICAL_UPDATE_VERSION = "critical_update_version";

    /**
     * Sentinel for a peer that sent no usable version; such a peer is accepted rather than asked
     * to upgrade.
     */
    private static final int VERSION_NOT_RECEIVED = -1;
    /**
     * Sent to DialogActivity as the dialog cause and checked in the SelectOk handler, so OK
     * presses from dialogs with other causes are ignored.
     */
    private static final String DIALOG_CAUSE = CriticalUpdateVersionPolicy.class.getName() + ".handshake_failure";

    /**
     * Static, so it is shared by every instance; it holds the one subscriber that is currently
     * registered, and each new dialog replaces it.
     */
    private static Object sDialogSubscriber;

    @Override
    protected PeerHandshake buildMyHandshake(Context context, PeerHandshake currentHandshake) {
        currentHandshake.addAppInfo(KEY_CRITICAL_UPDATE_VERSION, CRITICAL_UPDATE_VERSION);
        return currentHandshake;
    }

    @Override
    protected ReturnValue checkPeerHandshake(Context context, LocalHandshake peerHandshake) {
        ReturnValue result;
        int peerCriticalUpdateVersion = VERSION_NOT_RECEIVED;
        int myCriticalUpdateVersion = CRITICAL_UPDATE_VERSION_INT_VALUE;

        try {
            // If getInfo yields null or non-numeric text, parseInt throws NumberFormatException
            // and the value stays VERSION_NOT_RECEIVED.
            peerCriticalUpdateVersion = Integer.parseInt(peerHandshake.getInfo(KEY_CRITICAL_UPDATE_VERSION));
        } catch (NumberFormatException e) {
            Logging.e("peer critical update version exception= " + e.getMessage());
        }

        Logging.d("peer  critical update version=" + peerCriticalUpdateVersion);
        Logging.d("local critical update version=" + myCriticalUpdateVersion);

        // With local version 1: a peer sending "1" gives OK, a peer sending nothing or "abc" gives
        // OK, and a peer sending "2" or "0" gives the dialog and UPGRADE.
        if (peerCriticalUpdateVersion == myCriticalUpdateVersion) {
            Logging.d("local / peer critical update version is same");
            result = ReturnValue.OK;
        }
        else {
            if (peerCriticalUpdateVersion == VERSION_NOT_RECEIVED) {
                Logging.d("peer critical update version not received, but OK");
                result = ReturnValue.OK;
            } else {
                // show dialog about new version
                showDialog(context, R.string.watch_manager_update_notice_title,
                        R.string.watch_manager_update_notice_body, 1);
                result = ReturnValue.UPGRADE;
            }
        }

        return result;
    }

    private void showDialog(Context context, int titleId, int messageId, int which) {
        final Context finalContext = context;
        final EventBus eventBus = EventBus.getDefault();

        // Drops the subscriber from an earlier dialog, so repeated failures do not leave several
        // handlers that would each open the market.
        if (sDialogSubscriber != null) {
            eventBus.unregister(sDialogSubscriber);
        }
        sDialogSubscriber = new Object() {
            public void onEvent(DialogActivity.SelectOk e) {
                if (DIALOG_CAUSE.equals(e.cause)) {
                    eventBus.post(new HandshakeEvent.RefusalNotedByUser());
                    eventBus.unregister(this);
                    // Clears the static field only if no newer dialog has already replaced this
                    // subscriber.
                    if (sDialogSubscriber == this) {
                        sDialogSubscriber = null;
                    }

                    // The market URI is built from this app's own package name.
                    // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
                    Uri appUri = Uri.parse("market://details?id=" + finalContext.getPackageName());
                    Intent i = new Intent(Intent.ACTION_VIEW, appUri);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    finalContext.startActivity(i);

                }
            }
        };
        // Registered before the dialog starts, so an OK press cannot be posted before a handler
        // exists.
        eventBus.register(sDialogSubscriber);
        Logging.d("start activity");
        // The title is resolved to a string here, but the message is passed as a resource id; the
        // which value and the cause go along as extras.
        context.startActivity(new Intent(context, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("com.lge.wman.which_dialog", which)
                .putExtra("com.lge.wman.dialog_title", context.getString(titleId))
                .putExtra("com.lge.wman.dialog_message", messageId).putExtra("com.lge.wman.dialog_cause", DIALOG_CAUSE));
    }

}
