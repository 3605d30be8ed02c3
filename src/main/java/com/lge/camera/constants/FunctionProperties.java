package com.lge.camera.constants;

/**
 * Functions of this build of the camera.
 */
public class FunctionProperties {
    /**
     * This build is the watch's remote shutter camera.
     */
    public static boolean isSupportedRemoteShutter() {
        return true;
    }

    /**
     * Model setup for phones with the Renesas image processor; no phone this build serves has
     * one, so there is nothing to set up.
     */
    public static void initRenesasModelInfo() {
    }

    public static void releaseRenesasModelSet() {
    }
}
