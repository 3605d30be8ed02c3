/*
 * Filters notifications reported through a notification listener and forwards the accepted ones to
 * the watch as lists of Bundles, built by NotificationMessage and sent through WatchLinker. There
 * are two pairs of entry points. One pair takes a StatusBarNotification. The other takes an
 * originating Context plus a tag and id. Most paths go through isProperNotification, which rejects
 * notifications by their flags and extras and then applies the user's preferences and a
 * phone-in-use check. The context-based remove skips the flag checks and applies only isAvailable.
 * The four entry methods are synchronized on this instance, so they never run concurrently.
 */
package com.lge.wmanClients.notification;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lge.wmanClients.notification.api.WatchLinker;
import com.lge.wmanClients.notification.applicationList.AppsList;
import com.lge.wmanClients.notification.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PostNotificationsImp implements PostNotifications {
    private final static String TAG = "PostNotifications";
    private final static boolean DEBUG = true;

    /**
     * Null until setRanking is called. After that it is kept and pushed again before every later
     * StatusBarNotification post, and is never cleared here.
     */
    private NotificationListenerService.Ranking mRanking;

    /**
     * The null checks come first, and && short-circuits, so the flag checks never see a null.
     * Local-only is waived for packages that AppsList lists. isAvailable runs last, so preferences
     * are read only when every flag check passes.
     */
    private boolean isProperNotification(Context context, Notification notification, String packageName) {
        return context != null
                && notification != null
                && packageName != null
                && (AppsList.isSkipExtraLocalOnlyFlagPackage(packageName) || !isLocalOnly(notification))
                && !isOnGoingIndicator(notification)
                && !isProgressBar(notification)
                && !isFixedIndicator(notification)
                && isAvailable(context, packageName);
    }

    @Override
    public void setRanking(NotificationListenerService.Ranking ranking) {
        mRanking = ranking;
    }

    @Override
    synchronized public void post(Context context, StatusBarNotification sbn) {
        Log.i(TAG, "##### post() is called by >> " + sbn.getPackageName());

        String packageName = sbn.getPackageName();
        Notification noti = sbn.getNotification();

        // The watch manager's own ongoing indicator is not forwarded. Instead it initialises
        // WatchLinker with the application context, bypassing isProperNotification entirely.
        if (isWatchManagerIndicator(noti, packageName)) {
            WatchLinker.getInstance().init(context.getApplicationContext());
        } else {

            if (DEBUG) {
                debugFlags(noti);
            }

            if (isProperNotification(context, noti, packageName)) {
                // update notification message (set ranking to NotificationMessage instance)
                if (mRanking != null) {
                    // The ranking is set before makeNotificationMessage is called, so it is in
                    // place when the message is built.
                    NotificationMessage.getInstance().setRanking(mRanking);
                }

                List<Bundle> listNoti = NotificationMessage.getInstance().makeNotificationMessage(context, sbn);
                WatchLinker.getInstance().sendMessage(listNoti);
            }

        }
    }

    @Override
    synchronized public void remove(Context context, StatusBarNotification sbn) {
        Log.i(TAG, "##### remove is called by >> " + sbn.getPackageName());

        Notification noti = sbn.getNotification();

        if (DEBUG) {
            debugFlags(noti);
        }

        // Removal is forwarded only if the notification passes the same filter at removal time.
        // For example, if the notification switch was turned off after posting, no remove message
        // is sent.
        if (isProperNotification(context, noti, sbn.getPackageName())) {
            Bundle remover = NotificationMessage.getInstance().makeRemoveNotificationMessage(context, sbn);

            // A null remover means there is nothing to send, and the watch is not contacted.
            if (remover != null) {
                List<Bundle> listNoti = new ArrayList<>();
                listNoti.add(remover);
                WatchLinker.getInstance().sendMessage(listNoti);
            }
        }
    }

    @Override
    synchronized  public void post(Context context, Context orgContext, String tag, int id, Notification noti) {
        Log.i(TAG, "##### postSideOnly() is called by >> " + orgContext.getPackageName());

        // Filtering and availability use orgContext's package, not the package of the context
        // argument.
        if (isProperNotification(context, noti, orgContext.getPackageName())) {

            List<Bundle> listNoti = NotificationMessage.getInstance().makeSideNotificationMessage(context, orgContext, tag, id, noti);

            if (listNoti != null) {
                WatchLinker.getInstance().sendMessage(listNoti);
            }
        }
    }

    @Override
    synchronized  public void remove(Context context, Context orgContext, boolean isAllCancled, String tag, int id) {
        Log.i(TAG, "##### removeSideOnly is called by >> isAll : " + isAllCancled);

        // No Notification object exists on this path, so only the null checks and isAvailable
        // apply.
        if (context != null && orgContext != null) {

            String packageName = orgContext.getPackageName();

            if (isAvailable(context, packageName)) {

                Bundle remover = NotificationMessage.getInstance().makeRemoveNotificationMessage(isAllCancled, tag, id, packageName);

                if (remover != null) {
                    List<Bundle> listNoti = new ArrayList<>();
                    listNoti.add(remover);
                    WatchLinker.getInstance().sendMessage(listNoti);
                }
            }
        }
    }

    private boolean isLocalOnly(Notification notification) {

        Bundle bundle = NotificationCompat.getExtras(notification);
        // A missing key yields false. The notification counts as local-only if either this
        // support-library extra or the platform FLAG_LOCAL_ONLY bit is set.
        boolean isLocalOnlyFromExtra = bundle.getBoolean("android.support.localOnly", false);
        Log.i(TAG, "FLAG_LOCAL_ONLY from extra : " + isLocalOnlyFromExtra);

        return (isLocalOnlyFromExtra || ((notification.flags & Notification.FLAG_LOCAL_ONLY) != 0));
    }

    /**
     * Returns the per-app checked preference unless it is overridden to false.
     */
    private boolean isAvailable(Context context, String packagename) {

        boolean isNotificationOn = Utils.PREFERENCE.getNotificationSwitch(context); // notification switch on/off
        boolean isPhoneUseChecked = Utils.PREFERENCE.getPhoneUse(context);
        boolean isApplicationChecked = Utils.PREFERENCE.isApplicationChecked(context, packagename);

        // When the master switch is off, the result is false regardless of the per-app setting.
        if (!isNotificationOn) {
            Log.e(TAG, "*******************************************");
            Log.e(TAG, "Notification is off");
            Log.e(TAG, "*******************************************");

            isApplicationChecked = false;
        } else if (!isPhoneUseChecked && isPhoneInUse(context)) {
            Log.e(TAG, "*******************************************");
            Log.e(TAG, "Phone is interactive, Notifications were not delivered to the watch.");
            Log.e(TAG, "*******************************************");
            isApplicationChecked = false;
        } else {
            Log.i(TAG, packagename + " : " + isApplicationChecked);
        }

        return isApplicationChecked;
    }

    // The phone is in use when its screen is on and it is unlocked.
    private boolean isPhoneInUse(Context context) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean screenOn = pm.isScreenOn();
        boolean keyguardOn = km.isKeyguardLocked();

        // A locked screen that is on, or any screen that is off, counts as not in use.
        return screenOn && (!keyguardOn);
    }


    /*
     * ## Received Notification filter ##
     */
    private boolean isOnGoingIndicator(Notification notification) {
        // Ongoing notifications are filtered out of normal forwarding, and they are also what
        // identifies the watch manager indicator.
        return ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    private boolean isProgressBar(Notification notification) {

        Bundle bundle = NotificationCompat.getExtras(notification);

        // A notification without extras is treated as having no progress bar.
        if(bundle!=null){
            int max = bundle.getInt(NotificationCompat.EXTRA_PROGRESS_MAX, 0);
            int prg = bundle.getInt(NotificationCompat.EXTRA_PROGRESS, 0);

            // Missing keys default to 0. Max 100 with progress 0 gives true, while max 0 with
            // progress 0 gives false.
            if(max!=0 || prg !=0)
                return true;
        }
        return false;
    }

    // Ongoing indicator posted by the watch manager app itself
    private boolean isWatchManagerIndicator(Notification notification, String pkg) {
        String watchMannagerPkg = "com.lge.wman";

        // Both conditions are required. A non-ongoing notification from this package goes through
        // the normal filter like any other.
        return watchMannagerPkg.equals(pkg) && isOnGoingIndicator(notification);
    }

    private boolean isFixedIndicator(Notification notification) {
        // Either flag alone is enough to reject the notification.
        return ((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0)
                || ((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
    }

    /**
     * Only logs flag bits and has no effect on filtering. Because DEBUG is a constant true, it
     * runs on every post and on StatusBarNotification removals.
     */
    private void debugFlags(Notification notification) {
        Log.d(TAG, "FLAG_ONGOING_EVENT : " + ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0));
        Log.d(TAG, "FLAG_FOREGROUND_SERVICE : " + ((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0));
        Log.d(TAG, "FLAG_NO_CLEAR : " + ((notification.flags & Notification.FLAG_NO_CLEAR) != 0));
        Log.d(TAG, "FLAG_INSISTENT : " + ((notification.flags & Notification.FLAG_INSISTENT) != 0));

        Log.d(TAG, "FLAG_SHOW_LIGHTS : " + ((notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0));
        Log.d(TAG, "FLAG_ONLY_ALERT_ONCE : " + ((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0));

        Log.d(TAG, "FLAG_AUTO_CANCEL : " + ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0));
        Log.d(TAG, "FLAG_LOCAL_ONLY : " + ((notification.flags & Notification.FLAG_LOCAL_ONLY) != 0));
        Log.d(TAG, "FLAG_GROUP_SUMMARY : " + ((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0));
    }
}
