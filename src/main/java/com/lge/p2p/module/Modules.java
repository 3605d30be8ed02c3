/*
 * Finds the interface that a module offers by walking the application's module list.
 */
package com.lge.p2p.module;

import android.content.Context;

public final class Modules {
    private Modules() {
    }

    public static <T> T getModuleInterface(Context context, Class<T> type) {
        ModularizedApplication application = (ModularizedApplication) context.getApplicationContext();
        for (IModule<?> module : application.getModules()) {
            Object moduleInterface = module.getInterface();
            // The first module whose interface is an instance of type wins; a null interface never
            // matches, because isInstance(null) is false.
            if (type.isInstance(moduleInterface)) {
                return type.cast(moduleInterface);
            }
        }
        // Unlike Policies.getPolicy, a missing match throws instead of answering null.
        throw new IllegalStateException("no module offers " + type.getName());
    }
}
