/*
 * Turns connection changes, setup completion, property changes and selected incoming local intents
 * into startService calls on partner listener services. Each handler builds an Intent with a watch
 * action and passes it to startListenerService. That method queries every installed service
 * declaring the bind-listener action, keeps those accepted by all PeerListenerServiceStartPolicy
 * instances, and starts the matching ones, optionally narrowed to one target id. An exception from
 * any start aborts the remaining starts for that event and is only logged.
 */
package com.lge.wman.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.lge.p2p.PeerIntentPolicy;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.module.Policies;
import com.lge.p2p.module.PrivateModule;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.PropertiesEvent;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.wman.policy.wmanpolicy.PeerListenerServiceStartPolicy;

import java.util.List;

public class ClientServiceStarterModule extends PrivateModule {

    /**
     * Supplied by WManApplication as the application itself; used for the package manager, policy
     * lookup and starting services.
     */
    Context mContext;

    public ClientServiceStarterModule(Context context) {
        mContext = context;
    }

    public void onEvent(ConnectionEvent.Connected connected) {

        // CONNECTED is withheld until initial setup completes; the InitialSettingComplete handler
        // below then sends the same action, so listeners still hear about the connection once
        // setup ends.
        if (!Properties.isInitialSetupComplete(mContext)) {
            // do not send connection event, while intro is not finished.
            return;
        }

        Logging.d("onEvent(ConnectionEvent.Connected)");

        Intent i = new Intent();
        i.setAction("com.lge.watch.CONNECTED");

        try {
            // A null target means every valid listener service receives the intent.
            startListenerService(i, null);
        } catch (Throwable t) {
            Logging.w("failed to start intent" + t);
            t.printStackTrace();
        }
    }

    /**
     * Sends CONNECTED without checking the current connection state.
     */
    public void onEvent(P2pEvent.InitialSettingComplete complete) {
        Intent i = new Intent();
        i.setAction("com.lge.watch.CONNECTED");

        try {
            startListenerService(i, null);
        } catch (Throwable t) {
            Logging.w("failed to start intent" + t);
            t.printStackTrace();
        }
    }

    /**
     * Unlike Connected, this is not gated on setup completion.
     */
    public void onEvent(ConnectionEvent.Disconnected disconnected) {
        Logging.d("onEvent(ConnectionEvent.Disconnected)");

        Intent i = new Intent();
        i.setAction("com.lge.watch.DISCONNECTED");

        try {
            startListenerService(i, null);
        } catch (Throwable t) {
            Logging.w("failed to start intent" + t);
            t.printStackTrace();
        }
    }

    public void onEventBackgroundThread(PropertiesEvent.PropertyChanged propertyChanged) {

        Logging.d("onEventBackgroundThread(PropertiesEvent.PropertyChanged)");
        Logging.d("event=" + propertyChanged);
        // getting origin application id from properties key
        String applicationId = propertyChanged.propertiesKey.replaceFirst("/.*$", "");

        String propertiesKey = propertyChanged.propertiesKey.replaceFirst(applicationId + "/", "");

        Intent i = new Intent();
        i.setAction("com.lge.watch.PROP_CHANGED");
        i.putExtra("com.lge.watch.PROP_KEY", propertiesKey);
        i.putExtra("com.lge.watch.PROP_IS_LOCAL", propertyChanged.isLocal);

        try {
            // Only the listener whose package equals the id, or this app's own service whose
            // meta-data partner id equals it, is started.
            startListenerService(i, applicationId);
        } catch (Throwable t) {
            Logging.w("failed to start intent" + t);
            t.printStackTrace();
        }
    }

    public void onEvent(LocalIntent i) {

        String action = i.getAction();

        // Only these four actions are forwarded; every other LocalIntent is ignored here.
        if ("com.lge.watch.WATCH_COMMON_ACTION".equals(action)
                || "com.lge.watch.WATCH_RESULT_FAIL_CALLBACK_ACTION".equals(action)
                || "com.lge.watch.WATCH_RESULT_SUCCESS_CB_ACTION".equals(action)
                || "com.lge.watch.luna.send.message".equals(action)) {

            for (PeerIntentPolicy policy : Policies.getPolicies(mContext, PeerIntentPolicy.class)) {
                // Each policy may replace the intent, and the next policy sees that result, so the
                // final intent depends on the order Policies returns them.
                i = policy.processAfterReceiving(mContext, i);
            }

            if (i.getComponentType() == LocalIntent.ComponentType.SEND_BROADCAST) {
                String originatingAppId = i.getStringExtra("com.lge.wman.KEY_ORIGINATING_APP_ID");
                if (originatingAppId == null) {
                    Logging.e("No originating app id from " + i);
                } else {
                    // startListenerService calls setComponent on the intent it gets, so it is
                    // given a copy rather than the received event.
                    Intent intent = (Intent)i.clone();
                    try {
                        startListenerService(intent, originatingAppId);
                    } catch (Throwable t) {
                        Logging.w("failed to start intent" + t);
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Matching rule, with target "app.one": a service in package app.one is started; a service in
     * this app's own package whose meta-data partner id is "app.one" is also started. With a null
     * target every service passing checkValidClient is started. The same serviceIntent gets a new
     * component before each start.
     */
    private void startListenerService(Intent serviceIntent, String packageName) {
        Logging.w("startListenerService() serviceIntent=" + serviceIntent);
        PackageManager manager = mContext.getPackageManager();

        Intent intent = new Intent();
        intent.setAction("com.lge.watch.BIND_LISTENER");
        // No package is set, so services from all installed packages are considered, unlike the
        // own-package query in BuiltInClientListModule.
        List<ResolveInfo> resolveInfos = manager.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS | PackageManager.GET_META_DATA);

        Logging.w("resolveInfos.size=" + resolveInfos.size());

        for (ResolveInfo rs : resolveInfos) {
            ServiceInfo si = rs.serviceInfo;
            String package_name = si.applicationInfo.packageName;
            String name = si.name;
            Bundle meta = si.metaData;

            // Stays empty when there is no meta-data; a missing key makes getString return null,
            // and in both cases the own-package branch cannot match a non-null target.
            String appId = "";
            if (checkValidClient(package_name)) {
                if (meta != null) {
                    appId = meta.getString("com.lge.wman.partnerApplicationId");
                }
                if (packageName == null
                        || packageName.equals(package_name)
                        || (mContext.getPackageName().equals(package_name) && packageName.equals(appId))) {
                    ComponentName component = new ComponentName(package_name, name);
                    serviceIntent.setComponent(component);
                    Logging.w("Start PeerListenerService :" + package_name + ", name=" + name);
                    mContext.startService(serviceIntent);
                }
            }
        }
    }

    /**
     * Every policy must accept the package; with no such policies registered, every package is
     * accepted.
     */
    private boolean checkValidClient(String package_name) {
        for (PeerListenerServiceStartPolicy policy : Policies.getPolicies(mContext, PeerListenerServiceStartPolicy.class)) {
            if (!policy.isValid(package_name)) {
                return false;
            }
        }

        return true;
    }
}
