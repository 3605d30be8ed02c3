/*
 * Notification listener that forwards posted and removed status-bar notifications through
 * PostNotificationsImp, skipping packages in AppsList.sExcludePackageList. It also answers
 * callback broadcasts through mNotiListenerReceiver. A callback's action key selects launch,
 * remove or resend-all. Launch and remove first consult the static SideNotifications map, so
 * notifications delivered through SideNotificationService are handled from that map instead of the
 * status bar. The receiver is only declared here; subclasses register and unregister it.
 */
package com.lge.wmanClients.notification.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.lge.wmanClients.notification.CallbackNotifications;
import com.lge.wmanClients.notification.CallbackNotificationsImp;
import com.lge.wmanClients.notification.PostNotifications;
import com.lge.wmanClients.notification.PostNotificationsImp;
import com.lge.wmanClients.notification.applicationList.AppsList;
import com.lge.wmanClients.notification.launcher.LauncherFactory;
import com.lge.wmanClients.notification.utils.PeerIntentBundle;
import com.lge.wmanClients.notification.utils.Utils;

public class NotificationService extends NotificationListenerService {
    private static final String T = "NotificationService";
    
    /**
     * Only actions containing the remote-notification marker are handled. The intent's contents
     * are copied into a fresh bundle by PeerIntentBundle, and an unknown or absent callback action
     * does nothing.
     */
    protected BroadcastReceiver mNotiListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.i(T, "action : " + action);
            if(action!=null && action.contains("com.lge.app.remotenotification")) {
                Bundle message = new Bundle();
                PeerIntentBundle.makeBundleFromIntent(message, intent);

                String cbAction = message.getString("com.lge.wman.CALLBACK_KEY_ACTION", null);
                if("com.lge.p2pclients.notification.launch".equals(cbAction)) {
                    launchTarget(context, message);
                } else if("com.lge.p2pclients.notification.remove".equals(cbAction)) {
                    cancelNotification(message);
                } else if("com.lge.p2pclients.notification.send.unread".equals(cbAction)) {
                    sendUnread();
                }
            }
        }
    };
    
    protected PostNotifications mPostNotifications = new PostNotificationsImp();
    protected CallbackNotifications mCallbackNotifications = new CallbackNotificationsImp();

    @Override
	public void onNotificationPosted(StatusBarNotification s) {

    	Log.d(T, "onNotificationPosted()");

		if (!AppsList.sExcludePackageList.contains(s.getPackageName())) {
			// On Android O and later, the notification's current ranking is given to the poster
			// before each post.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Ranking ranking = new NotificationListenerService.Ranking();
				if (ranking != null) {
					getCurrentRanking().getRanking(s.getKey(), ranking);
					mPostNotifications.setRanking(ranking);
				}
			}
			mPostNotifications.post(getApplicationContext(), s);
		}
    }
    
    @Override
    public void onNotificationRemoved(StatusBarNotification s) {
        if (!AppsList.sExcludePackageList.contains(s.getPackageName())) {
            mPostNotifications.remove(getApplicationContext(), s);
        }
    }
    
    private void launchTarget(Context context, Bundle message) {
        int id = message.getInt("notificationId", -1);
        String pkg = message.getString("packageName", "");

        // Side-only notifications never appear among the active notifications. They are launched
        // from the stored copy and then forgotten, so a second launch request for the same id
        // takes the launcher path.
        if (SideNotifications.isSideOnlyNotification(id, pkg)) {

            Log.v(T, "launch -> Side Only Notification");
            mCallbackNotifications.launchTarget(context, message, SideNotifications.get(id, pkg));
            SideNotifications.remove(id, pkg);

        } else {
            try {
                // Any exception, whether from reflection in the factory or from launching, is only
                // logged. The screen is woken only after a launch returns normally.
                LauncherFactory.INSTANCE.getLauncher(pkg).launch(context, message, getActiveNotifications());
                acquireWakeLock(context);
            } catch (Exception e) {
                Log.e(T, "This make " + pkg + " is not available");
            }
        }

    }
    
    private void cancelNotification(Bundle message) {
        int notificationId = message.getInt("notificationId", -1);
        String packageName = message.getString("packageName", "");
        
        boolean isSideOnly = SideNotifications.isSideOnlyNotification(notificationId, packageName);
        
        if (isSideOnly) {
            Log.v(T, "isSideOnlyNotification is true");
            // A side-only notification is only dropped from the map; no cancel request is passed
            // on.
            SideNotifications.remove(notificationId, packageName);
        } else {
            mCallbackNotifications.cancelNotification(this, message);
        }
        
    }

    private void sendUnread() {
        // Reposts every active notification outside the exclude list. Unlike onNotificationPosted,
        // no ranking is set first.
        StatusBarNotification[] statusBarNotifications = getActiveNotifications();
        for(StatusBarNotification s : statusBarNotifications) {
        	if (!AppsList.sExcludePackageList.contains(s.getPackageName())) {
        		mPostNotifications.post(getApplicationContext(), s);
        	}
        }
    }

    private void acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        boolean isScreenOn = false;
        // From Lollipop on, isInteractive is used in place of isScreenOn; both report whether the
        // device is awake for the user.
        if (Utils.COMMON.isLollipopAndOver()) {
            isScreenOn = pm.isInteractive();
        } else {
            isScreenOn = pm.isScreenOn();
        }
        Log.e(T, "isScreenOn=" + isScreenOn);

        // When the screen is off, a full wake lock that turns the screen on is held for 5000 ms
        // and released by that timeout. ON_AFTER_RELEASE keeps the screen on a little longer after
        // the release.
        if (!isScreenOn) {
            int levelAndFlags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE;
            PowerManager.WakeLock wl = pm.newWakeLock(levelAndFlags, getClass().getName());
            wl.acquire(5000);
        }
    }

}
