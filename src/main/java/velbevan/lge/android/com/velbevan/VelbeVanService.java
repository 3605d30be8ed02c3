/*
 * Links call handling to the watch connection. onConnected registers the shared
 * VelbeVanPhoneStateListener for call-state changes, and onDisconnected unregisters it. While
 * connected, messages from the watch's call app answer or end the current call. onConnected must
 * run before onDisconnected, because it is what sets the static TelephonyManager used there.
 */
package velbevan.lge.android.com.velbevan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import stubs.telephony.ITelephony;
import com.lge.watch.r1.PeerListenerService;

import java.lang.reflect.Method;

/**
 * Listens for call state while the watch is connected and answers or
 * declines calls on request from the watch.
 */
public class VelbeVanService extends PeerListenerService {
    private static final String LOG_TAG = "VelbeVan_PeerListener";
    /**
     * Set in onConnected and fetched again in declineCall; onDisconnected depends on it already
     * being set.
     */
    private static TelephonyManager sTelephonyManager;

    private static final String ANSWER = "answer";
    private static final String DECLINE = "decline";

    @Override
    public void onConnected() {
        super.onConnected();
        Log.d(LOG_TAG, "Connected()...");
        sTelephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The listener comes from getInstance, so the LISTEN_NONE call in onDisconnected removes
        // this same registration.
        sTelephonyManager.listen(
                VelbeVanPhoneStateListener.getInstance(getApplicationContext()),
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        Log.d(LOG_TAG, "Disconnected()...");
        sTelephonyManager.listen(
                VelbeVanPhoneStateListener.getInstance(getApplicationContext()),
                PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onReceiveMessage(Bundle message) {
        super.onReceiveMessage(message);

        Log.d(LOG_TAG, "Receive : " + message.get("senderId"));
        // Only messages from the call-link app id are acted on; any action other than answer or
        // decline is ignored.
        if (message.get("senderId").equals("com.lge.app.calllink")) {
            if (ANSWER.equals(message.get("action"))) {
                answerCall();
            } else if (DECLINE.equals(message.get("action"))) {
                declineCall();
            }
        }
    }

    /**
     * Sends a headset-hook key event as an ordered media-button broadcast that only receivers
     * holding CALL_PRIVILEGED may receive.
     */
    private void sendMediaButtonClick(Context context, int keyActionEvent) {
        Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(keyActionEvent, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
    }

    private void answerCall() {
        Log.d(LOG_TAG, "Answer Call()...");
        // A down event followed by an up event forms one complete press of the headset button.
        sendMediaButtonClick(getApplicationContext(), KeyEvent.ACTION_DOWN);
        sendMediaButtonClick(getApplicationContext(), KeyEvent.ACTION_UP);
    }

    private void declineCall() {
        Log.d(LOG_TAG, "End Call()...");
        try {
            sTelephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Reflection reaches the hidden getITelephony method on the manager's runtime class.
            // The method is made accessible and its result cast to the ITelephony stub so endCall
            // can be called. Any failure is printed and the call is left as it is.
            Class c = Class.forName(sTelephonyManager.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephony = (ITelephony)m.invoke(sTelephonyManager);
            telephony.endCall();
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
}
