package com.lge.camera.file;

/**
 * A picture waiting to be saved by an image saver.
 */
public class SaveRequest {
    public byte[] data;
    public int degree;
    public long dateTaken;
    public boolean isBurstShot;
    public int countBurstshot;
}
