/*
 * Static helpers that save camera captures to storage, register JPEG images with the MediaStore,
 * delete media, and announce new media by broadcast. For a photo, addJpegImage writes the bytes,
 * either through the EXIF writer or through writeFile. It then calls registerImageUri, which
 * inserts a row whose _data points at that same directory plus relativePath. The file must be on
 * disk before registration, because its size is read from disk at that point. broadcastNewMedia
 * then picks the broadcasts by the provider's MIME type for the Uri, and no state is shared
 * between calls.
 */
package com.lge.camera.file;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.camera.constants.ModelProperties;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.SharedPreferenceUtil;
import com.lge.camera.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileManager {
    /**
     * Creates the directory when it is missing and writes the whole array to
     * directoryPath/fileName, replacing any existing file. Errors are only logged, so the caller
     * gets no signal of failure.
     */
    public static void writeFile(byte[] data, String directoryPath, String fileName) {
        OutputStream outStream = null;
        File file;
        try {
            File dir = new File(directoryPath);
            if (!dir.exists()) {
                // The mkdirs result is ignored; if it fails, the FileOutputStream constructor
                // throws FileNotFoundException, which is caught below.
                dir.mkdirs();
            }
            file = new File(directoryPath, fileName);
            outStream = new FileOutputStream(file);
            outStream.write(data);
        } catch (FileNotFoundException exr) {
            CamLog.w("CameraApp", exr.toString(), exr);
        } catch (IOException exr) {
            CamLog.w("CameraApp", exr.toString(), exr);
        } finally {
            // Closing in finally releases the descriptor even when write throws.
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Throwable t) {
                CamLog.e("CameraApp", "writeData : " + t);
            }
        }
    }

    /**
     * Removes the provider row only after the file itself was deleted, so a failed file delete
     * leaves both the file and its entry in place. A Uri that resolves to no path does nothing.
     */
    public static void deleteFile(Context context, Uri uri) {
        boolean result;
        String path;
        String tempPath = Utils.getRealPathFromURI(context, uri);
        if (tempPath != null) {
            try {
                path = tempPath;
                File file = new File(path);
                if (file.exists()) {
                    result = file.delete();
                    if (result) {
                        context.getContentResolver().delete(uri, null, null);
                    }
                }
            } catch (Exception e) {
                CamLog.e("CameraApp", "File delete fail. : ", e);
            }
        }
    }

    /**
     * Touches only the file system, so any MediaStore row for this path is left behind; the
     * context is not used and the delete result is ignored.
     */
    public static void deleteFile(Context context, String path) {
        try {
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            CamLog.e("CameraApp", "File delete fail. : ", e);
        }
    }

    /**
     * Same as the full overload with isBurstshot set to false.
     */
    public static Uri addJpegImage(byte[] jpeg, ContentResolver resolver, String directory, String relativePath, long date, Location location, int orientation, ExifInterface exif) {
        return addJpegImage(jpeg, resolver, directory, relativePath, date, location, orientation, exif, false);
    }

    public static Uri addJpegImage(byte[] jpeg, ContentResolver resolver, String directory, String relativePath, long date, Location location, int orientation, ExifInterface exif, boolean isBurstshot) {
        CamLog.d("CameraApp", "addJpegImage : " + relativePath);
        // Plain concatenation, so directory must end with a separator, e.g. "/sdcard/DCIM/" +
        // "IMG_1.jpg"; registerImageUri builds the same string for _data.
        String path = directory + relativePath;
        // The dimensions come from the exif object before anything is written; a null result
        // becomes 0x0 in registerImageUri.
        int[] pictureSize = Exif.getExifSize(exif);
        if (exif != null) {
            try {
                File dir = new File(directory);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // If this fails, nothing is registered and null is returned.
                exif.writeExif(jpeg, path);
            } catch (Exception e) {
                CamLog.e("CameraApp", "Failed to write data", e);
                return null;
            }
        } else {
            // Without an EXIF object the raw bytes are written; writeFile swallows its errors, so
            // registration still runs.
            writeFile(jpeg, directory, relativePath);
        }
        return registerImageUri(resolver, directory, relativePath, date, location, orientation, pictureSize, isBurstshot);
    }

    /**
     * Inserts a row for a JPEG already on disk into the external images table. It returns the new
     * Uri, or null when the resolver is null or building or inserting the row throws.
     */
    public static Uri registerImageUri(ContentResolver resolver, String directory, String relativePath, long date, Location location, int orientation, int[] pictureSize, boolean burstshot) {
        Uri result = null;
        CamLog.d("CameraApp", "registerImageUri : " + relativePath);
        if (pictureSize == null) {
            pictureSize = new int[]{0, 0};
        }
        String dataPath = directory + relativePath;
        // File.length returns 0 for a missing file, so a failed write is registered with size 0.
        long size = new File(dataPath).length();
        CamLog.d("CameraApp", "directory : " + dataPath);
        try {
            ContentValues values = new ContentValues();
            // The title drops only the last extension: "IMG_1.jpg" gives "IMG_1", "a.b.jpg" gives
            // "a.b", and a name with no dot is used whole.
            int indexOfFormat = relativePath.lastIndexOf('.');
            String title = indexOfFormat != -1 ? relativePath.substring(0, indexOfFormat) : relativePath;
            values.put("title", title);
            CamLog.d("CameraApp", "set uri TITLE = " + title);
            values.put("_display_name", relativePath);
            CamLog.d("CameraApp", "set uri DISPLAY_NAME = " + relativePath);
            values.put("datetaken", Long.valueOf(date));
            CamLog.d("CameraApp", "set uri DATE_TAKEN = " + date);
            // datetaken keeps milliseconds while date_modified is stored in seconds, so 12345
            // becomes 12.
            values.put("date_modified", Long.valueOf(date / 1000));
            values.put("mime_type", "image/jpeg");
            values.put("orientation", Integer.valueOf(orientation));
            values.put("_data", dataPath);
            CamLog.d("CameraApp", "set uri DATA = " + dataPath);
            values.put("_size", Long.valueOf(size));
            CamLog.d("CameraApp", "set uri SIZE = " + size);
            values.put("width", Integer.valueOf(pictureSize[0]));
            values.put("height", Integer.valueOf(pictureSize[1]));
            CamLog.d("CameraApp", "set uri WIDTH = " + pictureSize[0] + ", HEIGHT = " + pictureSize[1]);
            // The latitude and longitude columns are omitted entirely when no location is given.
            if (location != null) {
                values.put("latitude", Double.valueOf(location.getLatitude()));
                values.put("longitude", Double.valueOf(location.getLongitude()));
            }
            if (resolver != null) {
                CamLog.d("CameraApp", "##DEV : pre insert jpeg");
                result = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                CamLog.d("CameraApp", "##DEV : after insert jpeg");
            } else {
                CamLog.w("CameraApp", "ContentResolver is null.");
            }
        } catch (Exception e) {
            CamLog.e("CameraApp", "error insert database", e);
        }
        return result;
    }

    /**
     * A video/ type sends the video broadcast and an image/ type the picture broadcasts. Any
     * non-null type saves the Uri as the last thumbnail, even when neither prefix matches. A null
     * type does nothing.
     */
    public static void broadcastNewMedia(Context context, Uri uri) {
        if (context == null || uri == null) {
            CamLog.d("CameraApp", "exit because context=" + context + ", uri=" + uri);
            return;
        }
        ContentResolver cr = context.getContentResolver();
        String mimeType = cr.getType(uri);
        if (mimeType != null) {
            if (mimeType.startsWith("video/")) {
                broadcastNewVideo(context, uri);
            }
            if (mimeType.startsWith("image/")) {
                broadcastNewPicture(context, uri);
            }
            SharedPreferenceUtil.saveLastThumbnail(context, uri);
        }
    }

    /**
     * Both the platform action and the com.android.camera action are sent for the same Uri.
     */
    public static void broadcastNewPicture(Context context, Uri uri) {
        if (context != null && uri != null) {
            context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
            context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
        }
    }

    public static void broadcastNewVideo(Context context, Uri uri) {
        if (context != null && uri != null) {
            context.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", uri));
        }
    }

    /**
     * Returns early when the carrier code equals 1 or the option is off. Otherwise it broadcasts a
     * one-element path list under "extra_file_path".
     */
    public static void requestUpBoxBackupPhoto(Context appContext, String filePath, boolean isUBoxOn) {
        if (ModelProperties.getCarrierCode() == 1 || !isUBoxOn) {
            CamLog.i("CameraApp", "SetUplusBoxMode : model is not supported.");
            return;
        }
        ArrayList<String> filePaths = new ArrayList<>();
        filePaths.add(filePath);
        Intent intent = new Intent();
        intent.setAction("lg.uplusbox.intent.action.CLOUD_BACKUP_PHOTO");
        intent.putStringArrayListExtra("extra_file_path", filePaths);
        appContext.sendBroadcast(intent);
    }

    /**
     * filePath must not be null, since the File constructor throws NullPointerException on null.
     */
    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Writes like writeFile but appends extension to fileName ("shot" + ".tmp" gives "shot.tmp").
     * It returns false when opening or writing fails and true otherwise.
     */
    public static boolean saveTempFile(byte[] data, String directoryPath, String fileName, String extension) {
        OutputStream outStream = null;
        String tag = "CameraApp";
        CamLog.i(tag, "saveTempFile-start:" + fileName);
        File file;
        File dir;
        try {
            dir = new File(directoryPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(directoryPath, fileName + extension);
            outStream = new FileOutputStream(file);
            outStream.write(data);
        } catch (FileNotFoundException exr) {
            CamLog.w(tag, exr.toString(), exr);
            return false;
        } catch (IOException exr) {
            CamLog.w(tag, exr.toString(), exr);
            return false;
        } finally {
            // A failing close is only printed and does not change the true result.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        CamLog.d(tag, "saveTempFile-end");
        return true;
    }
}
