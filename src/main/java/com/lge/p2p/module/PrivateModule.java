package com.lge.p2p.module;

/**
 * A module that offers no interface; it only handles events.
 */
public class PrivateModule implements IModule<Void> {
    @Override
    public Void getInterface() {
        return null;
    }
}
