/*
 * Static file helpers used to store a received file: make the directory, choose a free name,
 * create the file and copy a stream into it. Results come back as int codes instead of exceptions.
 */
package com.lge.watch.androidwear.files;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String T = "FileUtils";

    /**
     * The result of mkdirs() is ignored; a failed creation shows up later, when makeFile checks
     * isDirectory().
     */
    public static File makeDirectory(String dir_path) {
        File dir = new File(dir_path);
        if(!dir.exists()) {
            dir.mkdirs();
            Log.i(T, "!dir.exists");
        }else {
            Log.i(T, "dir.exists");
        }
        return dir;
    }

    public static boolean createNewFile(File file) {
        boolean isCreated = false;
        try {
            isCreated = file.createNewFile();
        } catch (IOException e) {
            isCreated = false;
        }
        return isCreated;
    }

    /**
     * When the path exists, this tries body1.ext, body2.ext and so on, creating each one with
     * createNewFile until one succeeds, so the returned file already exists on disk. For example,
     * photo.jpg becomes photo1.jpg, notes becomes notes1, and .bashrc splits at index 0 into an
     * empty body and gives 1.bashrc. The loop stops at count 9999. A path that does not exist is
     * returned unchanged and nothing is created.
     */
    public static String getNoDuplicatedFilePath(String path) {
        File file = new File(path);
        Log.e(T, "getNoDuplicatedFilePath path :" + path);
        if (null != file && file.exists()) {
            Log.e(T, "There is the same file. (duplicated)");
            String file_name = file.getName();
            String body = "";
            String ext = "";

            int dotIndex = file_name.lastIndexOf(".");
            if (dotIndex != -1) {
                body = file_name.substring(0, dotIndex);
                Log.e(T, "body: " + body);
                ext = file_name.substring(dotIndex);
                Log.e(T, "ext: " + ext);
            } else {body = file_name;}
            int count = 0;
            // The first pass calls createNewFile on the original, existing path, which fails and
            // moves the count to 1.
            while(!createNewFile(file) && count < 9999) {
                count++;
                String mNewFileName = body + count + ext;
                file = new File(file.getParent(), mNewFileName);
            }
            path = file.getPath();
        }
        return path;
    }

    public static File makeFile(File dir, String file_path) {
        File file = null;
        boolean isCreated = false;
        Log.d(T, "file_path2 : " + file_path);

        if(dir.isDirectory()) {
            file = new File(file_path);
            // An existing file is returned as it is, which covers a name already created by
            // getNoDuplicatedFilePath; if the directory is missing, null is returned.
            if (file != null && !file.exists()) {
                Log.i(T, "!file.exists");
                try {
                   isCreated = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    Log.i(T, "file create" + isCreated);
                }
            }else {Log.i(T, "file.exists");}
        } else {Log.i(T, "dir not created");}
        return file;
    }

    /**
     * Returns -1 when the whole stream was copied, 101 when the file is null or missing or the
     * stream is null, and 102 when opening or copying fails. An error while closing is only
     * printed and does not change the result.
     */
    public static int writeFile(File file, InputStream is) {
        Log.i(T, "writeFile");
        int result = -1;
        if(file == null || !file.exists() || is == null){
            result = 101;
        }else{
            try {
                byte[] buffer = new byte[10240];
                int read = -1;
                OutputStream os = new FileOutputStream(file);
                try {
                    // Copies in chunks of 10240 bytes; read returns -1 only at the end of the
                    // stream.
                    while((read = is.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    result = 102;
                    e.printStackTrace();
                }finally {
                    try {
                        os.close();
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                result = 102;
                e.printStackTrace();
            }
        }
        Log.i(T, "writeFile resut : " + result);
        return result;
    }
}
