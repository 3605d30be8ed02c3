/*
 * Shared Data API keys and the external storage root used by the file send and receive jobs, which
 * implement this interface so they can use the names unqualified.
 */
package com.lge.watch.androidwear.files;

import android.os.Environment;

public interface FileConstants {
    /**
     * This is read once, when the interface is first initialized, and it is the root that every
     * received file must stay inside.
     */
    public static final String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().getPath();
    static final String KEY_FILE_ASSET = "com.lge.wman.KEY_FILE_ASSET";
    static final String KEY_FILE_STATUS = "com.lge.wman.KEY_FILE_STATUS";
    static final String KEY_FILE_STATUS_SUCCESS = "com.lge.wman.KEY_FILE_STATUS_SUCCESS";
    static final String KEY_FILE_STATUS_FAILURE = "com.lge.wman.KEY_FILE_STATUS_FAILURE";
    static final String KEY_FILE_STATUS_PUT = "com.lge.wman.KEY_FILE_STATUS_PUT";
    static final String KEY_FILE_NODE_ID = "com.lge.wman.KEY_FILE_NODE";
    static final String KEY_FILE_NAME = "com.lge.wman.KEY_FILE_NAME";
    static final String KEY_FILE_RESULT_CODE = "com.lge.wman.KEY_FILE_RESULT_CODE";
    static final String KEY_FILE_PATH = "file";
    static final String KEY_FILE_BUNDLE = "com.lge.wman.KEY_FILE_BUNDLE";
}
