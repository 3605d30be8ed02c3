package com.lge.camera.managers;

import android.os.Environment;
import android.os.StatFs;

import com.lge.camera.constants.CameraConstants;
import com.lge.camera.util.CamLog;

import java.io.File;

/**
 * The phone's shared storage, where pictures go under DCIM/Camera. A picture needs more than
 * CameraConstants.PICTURE_SAFE_FREE_SPACE free.
 */
public class StorageManager extends ManagerInterfaceImpl {
    public static final int STORAGE_INTERNAL = 0;

    public StorageManager(ModuleInterface moduleInterface) {
        super(moduleInterface);
    }

    /**
     * This phone saves only to its shared storage.
     */
    public int getCurrentStorage() {
        return STORAGE_INTERNAL;
    }

    public String getStorageDir(int storage) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getPath() + "/";
    }

    /**
     * Free bytes, or -1 while the storage is not mounted.
     */
    public long getFreeSpace(int storage) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            CamLog.w("CameraApp", "storage stat failed", e);
            return -1;
        }
    }

    public boolean isAvailableTakePicture() {
        return getFreeSpace(getCurrentStorage()) > CameraConstants.PICTURE_SAFE_FREE_SPACE;
    }
}
