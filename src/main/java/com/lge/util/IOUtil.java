/*
 * Static helpers that read whole files or streams into bytes or strings, write bytes or strings
 * out, and copy one stream into another. The stream readers and writers close the stream they are
 * given, while copy leaves both streams open.
 */
package com.lge.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    public static String loadString(File file, String encoding) throws IOException {
        return new String(loadBytes(file), encoding);
    }

    /**
     * Files of Integer.MAX_VALUE bytes or more are rejected because a byte array cannot hold them.
     * Reads repeat until the array is full since one read may return fewer bytes; if the file ends
     * early, the remaining bytes stay zero.
     */
    public static byte[] loadBytes(File file) throws IOException {
        long size = file.length();
        if (size >= Integer.MAX_VALUE) {
            throw new IOException("too long file size " + size);
        }
        byte[] bytes = new byte[(int) size];

        FileInputStream fin = new FileInputStream(file);
        try {
            int off = 0;
            while (off < bytes.length) {
                int n = fin.read(bytes, off, bytes.length - off);
                if (-1 == n) {
                    break;
                }
                off += n;
            }
        } finally {
            fin.close();
        }

        return bytes;
    }

    public static String loadString(InputStream in, String encoding) throws IOException {
        return new String(loadBytes(in), encoding);
	}

    /**
     * The nested finally blocks close the input even when copy fails, and close the output even
     * when closing the input fails.
     */
    public static byte[] loadBytes(InputStream in) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			try {
				in.close();
			}finally {
				out.close();
			}
		}

		return out.toByteArray();
    }

    public static void saveString(String str, File file, String encoding) throws IOException {
        if (!file.exists()) {
            file.createNewFile();
        }
        saveString(str, new FileOutputStream(file), encoding);
    }

    /**
     * FileOutputStream truncates an existing file, so its old content is replaced.
     */
    public static void saveBytes(byte[] bytes, File file) throws IOException {
        if (!file.exists()) {
            file.createNewFile();
        }
        saveBytes(bytes, new FileOutputStream(file));
    }

    public static void saveString(String str, OutputStream out, String encoding) throws IOException {
        saveBytes(str.getBytes(encoding), out);
    }

    public static void saveBytes(byte[] bytes, OutputStream out) throws IOException {
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Reads in 4096-byte chunks until end of stream and returns the total written; a 10000-byte
     * input gives two full chunks and one of 1808 bytes.
     */
    public static long copy(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;

        while (true) {
			int n = input.read(buffer);

            if (-1 == n) {
                break;
            }

            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

}
