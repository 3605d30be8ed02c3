/*
 * Launcher for the package named by KAKAOTALK. It takes the first active notification from that
 * package and uses it only if its summary text or title equals the one carried in the message, so
 * the launch targets the same conversation; otherwise launchTarget receives null.
 */
package com.lge.wmanClients.notification.launcher;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lge.wmanClients.notification.CallbackNotifications;
import com.lge.wmanClients.notification.CallbackNotificationsImp;

public class KakaoTalk implements Launcher {
    private static final String T = "KakaoTalk: ";

    private static final String KAKAOTALK = "com.kakao.talk";

    private CallbackNotifications mCallbackNotifications = new CallbackNotificationsImp();

    @Override
    public void launch(Context context, Bundle message,
                       StatusBarNotification[] sbn) {
        Log.v("notification", T + "launch");
        if (sbn == null)
            return;
        Notification n = null;
        for (StatusBarNotification s : sbn) {
            String name = s.getPackageName();
            // The package comparison ignores case. The loop breaks after the first notification
            // from that package whether or not it matched, so later ones from the same package are
            // never examined.
            if (null != name && KAKAOTALK.equalsIgnoreCase(name)) {
                Bundle b = NotificationCompat.getExtras(s.getNotification());
                CharSequence notiTitle = b.getCharSequence(Notification.EXTRA_TITLE, "");
                CharSequence notiSummaryText = b.getCharSequence(Notification.EXTRA_SUMMARY_TEXT, "");
                String msgTitle = message.getString("title", "");
                String msgSummaryText = message.getString("summaryText", "");

                Log.d("notification", T + "title = " + notiTitle + ":" + msgTitle);
                Log.d("notification", T + "summary = " + notiSummaryText + ":" + msgSummaryText);

                // An empty field never counts as a match. For example, summaries "" and "" fail,
                // while titles "Team chat" and "Team chat" succeed even when the summaries differ.
                if( (notiSummaryText.equals(msgSummaryText) && notiSummaryText.length() > 0)
                        || (notiTitle.equals(msgTitle) && notiTitle.length() > 0)) {
                    n = s.getNotification();
                } else {
                    Log.e("notification", T + "not matched kakao conversation.");
                }
                break;
            }
        }

        mCallbackNotifications.launchTarget(context, message, n);
    }
}
