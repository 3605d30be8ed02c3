package com.lge.camera.file;

import com.lge.camera.util.CamLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the orientation and picture size of a JPEG, given as data, a path or its EXIF block.
 */
public class Exif {
    /**
     * Never null: a JPEG without EXIF gives an empty block.
     */
    public static ExifInterface readExif(byte[] jpeg) {
        return ExifInterface.read(jpeg);
    }

    /**
     * The EXIF orientation as a clockwise degree, 0 when absent.
     */
    public static int getOrientation(ExifInterface exif) {
        if (exif == null) {
            return 0;
        }
        switch (exif.getTagInt(ExifInterface.TAG_ORIENTATION)) {
            case 3:
                return 180;
            case 6:
                return 90;
            case 8:
                return 270;
            default:
                return 0;
        }
    }

    public static int getOrientation(byte[] jpeg) {
        return getOrientation(readExif(jpeg));
    }

    public static int getOrientation(String path) {
        return getOrientation(readFile(path));
    }

    /**
     * {width, height} from the EXIF pixel dimensions, else from the JPEG frame; null when unknown.
     */
    public static int[] getExifSize(ExifInterface exif) {
        if (exif == null) {
            return null;
        }
        int width = exif.getTagInt(ExifInterface.TAG_PIXEL_X);
        int height = exif.getTagInt(ExifInterface.TAG_PIXEL_Y);
        if (width <= 0 || height <= 0) {
            width = exif.getFrameWidth();
            height = exif.getFrameHeight();
        }
        return width > 0 && height > 0 ? new int[]{width, height} : null;
    }

    public static int[] getExifSize(String path) {
        return getExifSize(readFile(path));
    }

    private static ExifInterface readFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            CamLog.w("CameraApp", "cannot read " + path, e);
            return null;
        }
        return readExif(data);
    }
}
