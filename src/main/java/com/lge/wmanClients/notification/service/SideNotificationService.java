/*
 * Bound service exposing the ISideNotification binder, through which other apps post and cancel
 * notifications outside the status bar. Each call identifies the calling app by its Binder uid and
 * forwards the request to PostNotificationsImp with a package context for that app. It also
 * mirrors the change in the static SideNotifications map, which NotificationService consults for
 * launch and remove.
 */
package com.lge.wmanClients.notification.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lge.watch.ISideNotification;
import com.lge.wmanClients.notification.PostNotifications;
import com.lge.wmanClients.notification.PostNotificationsImp;

public class SideNotificationService extends Service {
    private static final String T = "SideNotificationService";

    private PostNotifications mPostNotifications = new PostNotificationsImp();

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    private String getOrgPackageName() {
        // Binder.getCallingUid reports the calling app only while an incoming binder call is being
        // handled, so this is called from inside the stub methods.
        String packageName = getApplication().getPackageManager().getNameForUid(Binder.getCallingUid());
        return packageName;
    }

    ISideNotification.Stub mBinder = new ISideNotification.Stub() {
        @Override
        public void sendSideNotification(String tag, int id, Notification n) throws RemoteException {
            Log.i(T, "sendSideNotification id : " + id);
            Bundle b = n.extras;
            Log.i(T, "sendSideNotification isSideChannel : " + b.getBoolean("android.support.useSideChannel", false));

            // The map entry is keyed by id and caller package only. The tag is used just for
            // posting, so two tags with the same id share one entry, and the later notification
            // replaces the earlier one.
            mPostNotifications.post(getApplicationContext(), getOrgContext(), tag, id, n);
            SideNotifications.put(id, getOrgPackageName(), n);
        }

        @Override
        public void cancel(String tag, int id) throws RemoteException {
            Log.i(T, "cancel{} id : " + id);
            mPostNotifications.remove(getApplicationContext(), getOrgContext(), false, tag, id);
            SideNotifications.remove(id, getOrgPackageName());
        }

        @Override
        public void cancelAll() throws RemoteException {
            Log.i(T, "cancelAll()");
            mPostNotifications.remove(getApplicationContext(), getOrgContext(), true, null, -1);
            SideNotifications.removeAll(getOrgPackageName());
        }

        private Context getOrgContext() {
            String packageName = getOrgPackageName();
            Log.i(T, "packageName : " + packageName);
            Context context = null;
            try {
                // CONTEXT_IGNORE_SECURITY allows creating a context for another package. If the
                // package is not found, the stack trace is printed and null is passed on to the
                // poster.
                context = getApplication().createPackageContext(packageName, CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return context;
        }

    };
}
