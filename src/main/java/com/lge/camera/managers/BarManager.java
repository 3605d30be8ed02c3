package com.lge.camera.managers;

/**
 * Setting bars, such as a zoom bar, that cover the preview. This camera shows none.
 */
public class BarManager extends ManagerInterfaceImpl {
    public BarManager(ModuleInterface moduleInterface) {
        super(moduleInterface);
    }

    public boolean isBarVisible(int barType) {
        return false;
    }
}
