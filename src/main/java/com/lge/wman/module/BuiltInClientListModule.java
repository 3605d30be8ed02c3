/*
 * Builds a process-wide list of partner application ids from two sources: the meta-data of this
 * package's own services that answer the bind-listener action, and broadcasts carrying an id that
 * arrive while the application runs. On application creation the receiver is registered first and
 * then the manifest is scanned. On termination the receiver is unregistered, so the created event
 * must have been handled before then, or unregistering fails. Ids are held in a public static list
 * that other code reads directly.
 */
package com.lge.wman.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.lge.p2p.module.ApplicationCreated;
import com.lge.p2p.module.ApplicationTerminated;
import com.lge.p2p.module.PrivateModule;
import com.lge.wman.Manifest;

import java.util.ArrayList;
import java.util.List;

public class BuiltInClientListModule extends PrivateModule {
    private static final String TAG = BuiltInClientListModule.class.getSimpleName();

    /**
     * Shared by every instance. Ids are appended in arrival order, a repeated id is appended
     * again, and nothing in this class removes entries.
     */
    public static ArrayList<String> sApplicationIdList = new ArrayList<String>();

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            if (intent != null) {
                Log.d(TAG, "onReceive2");
                String action = intent.getAction();
                if ("KEY_ACTION_ADD_PARTNER_APPLICATION_ID".equals(action)) {
                    String application_id = intent.getStringExtra("PARTNER_APPLICATION_ID");
                    Log.d(TAG, "application_id :" + application_id);
                    sApplicationIdList.add(application_id);
                }
            }
        }
    };

    public void onEvent(ApplicationCreated created) {
        String action = "KEY_ACTION_ADD_PARTNER_APPLICATION_ID";
        IntentFilter intentFilter = new IntentFilter(action);
        // Passing Manifest.permission.BROADCAST as the broadcast permission means only senders
        // holding it can add ids. The null handler makes onReceive run on the main thread.
        created.application.registerReceiver(mBroadcastReceiver, intentFilter, Manifest.permission.BROADCAST, null);

        collectFromManifest(created.application);
    }

    private void collectFromManifest(Context application) {
        Intent intent = new Intent();
        intent.setAction("com.lge.watch.BIND_LISTENER");
        // Limiting the query to this package means only services declared in this app's own
        // manifest contribute ids. GET_META_DATA is needed for serviceInfo.metaData to be filled
        // in at all.
        intent.setPackage(application.getPackageName());
        PackageManager pm = application.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS | PackageManager.GET_META_DATA);
        for (ResolveInfo ri : resolveInfoList) {
            Bundle meta = ri.serviceInfo.metaData;
            if (meta != null) {
                String partnerAppId = meta.getString("com.lge.wman.partnerApplicationId");
                if (partnerAppId != null) {
                    sApplicationIdList.add(partnerAppId);
                }
            }
        }
    }

    public void onEvent(ApplicationTerminated terminated) {
        terminated.application.unregisterReceiver(mBroadcastReceiver);
    }
}
