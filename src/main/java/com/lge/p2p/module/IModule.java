package com.lge.p2p.module;

/**
 * A part of the application that EventBus drives. It may offer an interface to the rest of the app
 * through {@link Modules#getModuleInterface}.
 */
public interface IModule<T> {
    /**
     * The interface this module offers, or null.
     */
    T getInterface();
}
