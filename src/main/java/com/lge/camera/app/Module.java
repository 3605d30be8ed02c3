package com.lge.camera.app;

/**
 * What every camera module shares across instances.
 */
public abstract class Module {
    /**
     * Set once the first picture of this activity has been taken.
     */
    public static boolean sFirstTaken = false;
}
