/*
 * Locates app storage paths: a thumbnails folder under the external cache directory, which is
 * created on demand and can be emptied, plus a fixed SD path and the platform external storage
 * path.
 */
package com.lge.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil
{   
    public static String getThumbnailCacheDir(Context context)
    {
        // getExternalCacheDir can return null when storage is unavailable, and the concatenation
        // then yields a path that begins with "null".
        String thumbDir = context.getExternalCacheDir()+"/thumbnails";
        if(!FileUtil.exist(thumbDir))
        {
            FileUtil.mkdir(thumbDir);
        }
        return thumbDir;
    }
    
    public static void clearThumbnailCacheDir(Context context)
    {
        File[] thumbnails = (new File(getThumbnailCacheDir(context))).listFiles();
        // listFiles() returns null when the directory could not be created
        if(thumbnails != null)
        {
            for(File f : thumbnails)
            {
                // Only direct children are removed. File.delete returns false without deleting a
                // non-empty subdirectory, and that result is ignored.
                f.delete();
            }
        }
    }
    
    @SuppressLint("SdCardPath")
    public static String getExternalSDPath()
    {
    	return "/storage/external_SD";
    }
    
    public static String getExternalStoragePath()
    {
    	File externalStorage = Environment.getExternalStorageDirectory();
    	// Returns null when the platform reports no external storage directory.
    	String path = externalStorage != null ? externalStorage.getPath() : null;
    	
    	return path;
    }
}
