/*
 * Formats a stored backup timestamp for display, finds backup files ending in .lwbf in the public
 * Documents directory, and reports storage state and free space. getLastBackupFile calls
 * isExternalStorageReadable, then getWatcgBackedUpList, then getNewWatchBackupFile, so finding the
 * newest backup also deletes every other .lwbf file found there. getLastCompletedTime needs
 * makeDateFromString to parse the compact timestamp. convertCapacity turns a byte count, such as
 * the one from getAvailableInternalMemorySize, into a short size label. All members are static and
 * share nothing but constants.
 */
package com.lge.service.backup.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.lge.service.backup.R;

import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WatchUtil {
    private static final String LOG_TAG = "[WatchUtil]";

    /**
     * Suffix that marks a backup file; getWatcgBackedUpList and getWatchFileFilter both match
     * names ending with it.
     */
    private static final String FILE_WATCH_EXTENTION = ".lwbf";

    /**
     * Returns "" when pTime is null, empty or unparsable. Otherwise it returns the date as
     * yyyy/MM/dd hh:mm followed by the localized am or pm string. The hour is read again in
     * 24-hour form because the hh field in the display pattern cannot tell morning from afternoon.
     */
    public static String getLastCompletedTime(Context pContext, String pTime) {
        String backupInfo = "";
        String backupDate = "";
        SimpleDateFormat curFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm");

        Date date = null;

        if (pTime != null && !pTime.equals("")) {
            date = WatchUtil.makeDateFromString(pTime);

            if (date == null) {
                backupInfo = "";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("HH");
                String hour = sdf.format(date);
                Log.d(LOG_TAG, "backupClock : " + hour);
                String clock = "";

                // Hours 12 through 23 count as pm. A stored hour of 15 gives "15" here, shows as
                // 03 in the display and gets the pm string.
                if (Integer.parseInt(hour) > 11) {
                    clock = pContext.getString(R.string.pm);
                    Log.d(LOG_TAG, "backupClock : pm");
                } else {
                    clock = pContext.getString(R.string.am);
                    Log.d(LOG_TAG, "backupClock : am");
                }

                Log.d(LOG_TAG, "backupDate : " + curFormat.format(date));

                backupDate = curFormat.format(date).toString();
                backupInfo = backupDate + " " + clock;

            }
        }

        return backupInfo;
    }

    // for string type date convert to Date
    public static Date makeDateFromString(String dateString) {
        // Expects the 14-digit yyyyMMddHHmmss form on a 24-hour clock. A parse failure is logged
        // and yields null, which callers must check.
        SimpleDateFormat pFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;

        try {
            date = pFormat.parse(dateString);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "invalid date string : " + dateString);
        }

        return date;
    }

    /**
     * An interrupt is printed and swallowed, so the sleep may end early without the caller
     * knowing.
     */
    public static void sleepThread(int pTime) {
        try {
            Thread.sleep(pTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when storage is not readable or no .lwbf name has a numeric stem above 0. This
     * is not a read-only query, because the helper it calls deletes the other backup files it
     * found.
     */
    public static File getLastBackupFile() {
        File file = null;

        if (isExternalStorageReadable()) {
            File directoty = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            List<File> fileList = getWatcgBackedUpList(directoty);
            file = getNewWatchBackupFile(fileList);
        }

        return file;
    }

    public static void removeOldBackupFile() {
    }

    /**
     * Keeps the file whose name up to the first dot is the largest number; for example, 123.lwbf
     * wins over 45.lwbf. Names with no dot or a non-numeric stem throw inside the loop and are
     * skipped, so they never win. The winner is removed from the caller's list, and every other
     * regular file in it is deleted. If nothing qualifies, the result is null and all those files
     * are deleted.
     */
    public static File getNewWatchBackupFile(List<File> list) {
        File maxValue = null;
        String maxTime = "0";
        for (File backupFile : list) {
            try {

                String temp = backupFile.getName().substring(0, backupFile.getName().indexOf("."));
                if (Long.parseLong(temp) > Long.parseLong(maxTime)) {
                    maxTime = temp;
                    maxValue = backupFile;
                }
            } catch (Exception e) {
            }
        }
        list.remove(maxValue);

        for (File f : list) {
            if (f.isFile()) {
                f.delete();
            }
        }

        return maxValue;
    }

    /**
     * Returns true only for MEDIA_MOUNTED. The read-only state, which isExternalStorageReadable
     * accepts, counts as not writable here.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * mkdir creates only the last path level and its result is ignored, so the returned path may
     * not exist.
     */
    public static String getBackupStorage() {
        File b = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (!b.exists()) {
            b.mkdir();
        }

        return b.getPath();
    }

    /**
     * @return Number of available bytes on the external storage
     */
    public static long getAvailableInternalMemorySize() {
        // Free space is the number of blocks available to apps times the block size, measured on
        // the external storage root. For example, 1000 blocks of 4096 bytes give 4096000.
        long availableSize = 0;
        long blockSize = 0;
        long availableBlockCount = 0;

        StatFs stat = null;

        stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        Log.e("stst", "directory : " + Environment.getExternalStorageDirectory().getPath());
        blockSize = stat.getBlockSizeLong();
        Log.e("stst", "Available blockSize : " + blockSize);
        availableBlockCount = stat.getAvailableBlocksLong();
        Log.e("stst", "Available availableBlockCount : " + availableBlockCount);

        Log.e("stst", "Available totalsize : " + availableBlockCount * blockSize);
        availableSize = availableBlockCount * blockSize;

        return availableSize;
    }

    /**
     * Picks the largest binary unit the value reaches. GB shows one decimal; MB, KB and bytes show
     * whole numbers. With HALF_UP, 1536 bytes becomes "2 KB" and 1610612736 bytes becomes "1.5
     * GB". Zero, negative or NaN input keeps "0 KB".
     */
    public static String convertCapacity(Context pContext, double pValue) {
        String result = "0 KB";
        BigDecimal bgValue = null;
        final int GB = 1024 * 1024 * 1024;// 1024Mb
        final int MB = 1024 * 1024;// 1024Kb
        final int KB = 1024;// 1024B

        if (pValue >= GB) {
            // GB unit
            bgValue = new BigDecimal(pValue / GB);
            bgValue = bgValue.setScale(1, BigDecimal.ROUND_HALF_UP);
            result = bgValue.toString() + " GB";
        } else if (pValue >= MB) {
            // MB unit
            bgValue = new BigDecimal(pValue / MB);
            bgValue = bgValue.setScale(0, BigDecimal.ROUND_HALF_UP);
            result = bgValue.toString() + " MB";
        } else if (pValue >= KB) {
            // KB unit
            bgValue = new BigDecimal(pValue / KB);
            bgValue = bgValue.setScale(0, BigDecimal.ROUND_HALF_UP);
            result = bgValue.toString() + " KB";
        } else if (pValue > 0) {
            // B unit
            bgValue = new BigDecimal(pValue);
            bgValue = bgValue.setScale(0, BigDecimal.ROUND_HALF_UP);
            result = bgValue.toString() + " B";
        }

        return result;
    }

    /* Checks if external storage is available for read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Looks only at the direct children of the directory and does not descend into subfolders. A
     * missing path, a non-directory or a null listing gives an empty list.
     */
    public static List<File> getWatcgBackedUpList(File directory) {
        List<File> fileList = new ArrayList<File>();
        List<File[]> findWatches = new ArrayList<File[]>();
        if (!directory.exists() || !directory.isDirectory()) {
            return fileList;
        }

        findWatches.add(directory.listFiles());

        for (File[] baseList : findWatches) {
            for (int i = 0; (null != baseList) && (i < baseList.length); i++) {
                File child = baseList[i];
                if (child.exists() && child.getName().endsWith(FILE_WATCH_EXTENTION)) {
                    fileList.add(child);
                }
            }
        }

        return fileList;
    }

    /**
     * Returns true as soon as any immediate subdirectory holds a matching file. .lwbf files
     * sitting directly in f are not counted.
     */
    public static boolean listFile(File f) {
        boolean result = false;

        if (!f.exists() || !f.isDirectory()) {
            return result;
        }

        File[] files = f.listFiles();
        if (files == null) {
            return result;
        }

        for (File file : files) {

            if (file.exists() && file.isDirectory()) {
                String[] watchFiles = file.list(getWatchFileFilter());
                if (watchFiles != null && watchFiles.length > 0) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Accepts names ending in the backup suffix, whatever directory is passed in.
     */
    public static FilenameFilter getWatchFileFilter() {

        FilenameFilter fileNameFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if (filename != null && filename.endsWith(FILE_WATCH_EXTENTION)) {
                    return true;
                }
                return false;
            }

        };

        return fileNameFilter;
    }
}
