/*
 * Registers each module with the default EventBus in onCreate and unregisters them in onTerminate;
 * Modules and Policies reach getModules and getPolicies through the application context.
 */
package com.lge.p2p.module;

import android.app.Application;

import com.lge.p2p.connection.ConnectionModule;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import de.greenrobot.event.EventBus;

/**
 * An application made of modules that the EventBus drives, and of policies that shape the link. The
 * base gives the link's own modules; subclasses add theirs.
 */
public class ModularizedApplication extends Application {
    private final Collection<IModule<?>> mModules;
    /**
     * The base gives no policies, so every Policies lookup comes back empty unless a subclass
     * overrides getPolicies.
     */
    private final Collection<IPolicy> mPolicies = Collections.emptyList();

    public ModularizedApplication() {
        mModules = Collections.unmodifiableCollection(Arrays.<IModule<?>>asList(new ConnectionModule(this)));
    }

    /**
     * Subclasses override this to add modules; registration, unregistration and
     * Modules.getModuleInterface all read it.
     */
    protected Collection<IModule<?>> getModules() {
        return mModules;
    }

    public Collection<IPolicy> getPolicies() {
        return mPolicies;
    }

    protected void registerModules() {
        for (IModule<?> module : getModules()) {
            EventBus.getDefault().register(module);
        }
    }

    protected void unregisterModules() {
        for (IModule<?> module : getModules()) {
            EventBus.getDefault().unregister(module);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerModules();
        // Posted after registering, so the modules themselves receive it.
        EventBus.getDefault().post(new ApplicationCreated(this));
    }

    @Override
    public void onTerminate() {
        // Posted before unregistering, so the modules still receive it.
        EventBus.getDefault().post(new ApplicationTerminated(this));
        unregisterModules();
        super.onTerminate();
    }
}
