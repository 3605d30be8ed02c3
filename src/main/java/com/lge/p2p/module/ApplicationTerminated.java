/*
 * Posted by ModularizedApplication.onTerminate while its modules are still registered, just before
 * they are unregistered.
 */
package com.lge.p2p.module;

import android.app.Application;

public class ApplicationTerminated {
    public final Application application;

    public ApplicationTerminated(Application application) {
        this.application = application;
    }
}
