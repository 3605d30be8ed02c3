/*
 * Posted by ModularizedApplication.onCreate after every module is registered with the EventBus.
 */
package com.lge.p2p.module;

import android.app.Application;

public class ApplicationCreated {
    public final Application application;

    public ApplicationCreated(Application application) {
        this.application = application;
    }
}
