/*
 * Configures the application by adding this app's modules and policies to those of the base class,
 * freezing both sets in the constructor. Module registration and unregistration are skipped unless
 * the code runs in the process named by the main_process_name resource. onCreate runs the base
 * setup and then turns on fragment and persistent logging only for builds whose tags contain
 * "debug".
 */
package com.lge.wman.module;

import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;

import com.lge.p2p.module.IModule;
import com.lge.p2p.module.IPolicy;
import com.lge.p2p.module.ModularizedApplication;
import com.lge.p2p.utils.Logging;
import com.lge.wman.main.R;
import com.lge.wman.policy.CriticalUpdateVersionPolicy;
import com.lge.wman.policy.WmanBluetoothUuidPolicy;
import com.lge.wman.policy.WmanPeerIntentPolicy;
import com.lge.wman.policy.WmanPropertyAuthorityPolicy;
import com.lge.wman.policy.WmanSetupDeviceNamePolicy;
import com.lge.wman.policy.wmanpolicy.WmanPeerListenerServiceStartPolicy;
import com.lge.wman.ui.notification.NotifierLifeCycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class WManApplication extends ModularizedApplication {
    private final Collection<IModule<?>> mModules;
    private final Collection<IPolicy> mPolicies;

    public WManApplication() {
        // Starts from the base class's modules, then appends this app's modules in a fixed order.
        List<IModule<?>> modules = new ArrayList<IModule<?>>(
                super.getModules());
        modules.add(new ClientServiceStarterModule(this));
        modules.add(new BuiltInClientListModule());
        modules.add(new NotifierLifeCycle());
        modules.add(new WManTurnOffPeerModule());
        // Wrapped unmodifiable so callers of getModules cannot change the set after construction.
        mModules = Collections.unmodifiableCollection(modules);

        List<IPolicy> polices = new ArrayList<IPolicy>(super.getPolicies());
        polices.add(new WmanBluetoothUuidPolicy());
        polices.add(new WmanPropertyAuthorityPolicy());
        polices.add(new WmanPeerIntentPolicy());
        polices.add(new WmanSetupDeviceNamePolicy());
        polices.add(new CriticalUpdateVersionPolicy());
        polices.add(new WmanPeerListenerServiceStartPolicy());
        mPolicies = Collections.unmodifiableCollection(polices);

        // use static log tag
        Logging.setTag("WMAN");
    }

    @Override
    protected Collection<IModule<?>> getModules() {
        return mModules;
    }

    @Override
    public Collection<IPolicy> getPolicies() {
        return mPolicies;
    }

    @Override
    protected void registerModules() {
        // Android creates the Application in every process of the app, so this check keeps module
        // handlers from being registered in secondary processes.
        if (!isMainProcess()) {
            return;
        }

        super.registerModules();
    }

    @Override
    protected void unregisterModules() {
        if (!isMainProcess()) {
            return;
        }

        super.unregisterModules();
    }

    /**
     * Finds the running process whose name matches the resource and reports whether its pid is
     * ours. If no such process is listed, it logs an error and returns false, so no modules get
     * registered.
     */
    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : infoList) {
            String processName = getString(R.string.main_process_name);
            if (processName.equals(info.processName)) {
                return (android.os.Process.myPid() == info.pid);
            }
        }

        Logging.e("No main process. This won't work.");
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setLogMode();
    }

    private void setLogMode() {
        // A plain substring test on the comma-separated build tags.
        boolean useDebugMode = Build.TAGS.contains("debug");
        FragmentManager.enableDebugLogging(useDebugMode);
        Logging.enablePersistentLog(useDebugMode);
    }
}
