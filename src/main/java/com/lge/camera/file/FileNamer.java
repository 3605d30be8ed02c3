package com.lge.camera.file;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Names new media after the time they were taken, as yyyyMMdd_HHmmss, with _N added when that
 * name is taken on disk or by a save in progress.
 */
public class FileNamer {
    private static FileNamer sFileNamer = null;
    private final HashMap<String, Long> mTakeTimes = new HashMap<>();
    private final HashSet<String> mNamesInSaving = new HashSet<>();

    public static synchronized FileNamer get() {
        if (sFileNamer == null) {
            sFileNamer = new FileNamer();
        }
        return sFileNamer;
    }

    public synchronized void markTakeTime(String mode) {
        mTakeTimes.put(mode, System.currentTimeMillis());
    }

    /**
     * mediaType 0 is a picture (.jpg), 1 a video (.mp4); a burst count above 0 is added to the
     * name. The name is returned without its extension.
     */
    public synchronized String getFileNewName(Context context, int storage, int mediaType, String dir, boolean keepName, String mode, int burstCount) {
        Long takeTime = mTakeTimes.get(mode);
        String base = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(takeTime != null ? takeTime : System.currentTimeMillis()));
        if (burstCount > 0) {
            base = base + String.format(Locale.US, "_Burst%02d", burstCount);
        }
        String extension = mediaType == 1 ? ".mp4" : ".jpg";
        String name = base;
        for (int i = 1; !keepName && isTaken(dir + name + extension); i++) {
            name = base + "_" + i;
        }
        return name;
    }

    private boolean isTaken(String path) {
        return mNamesInSaving.contains(path) || new File(path).exists();
    }

    public synchronized void addFileNameInSaving(String path) {
        mNamesInSaving.add(path);
    }

    public synchronized void removeFileNameInSaving(String path) {
        mNamesInSaving.remove(path);
    }
}
