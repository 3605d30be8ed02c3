/*
 * Holds one saved picture's bitmap, data, URI and degree, plus two flags, as public fields that
 * the constructor sets as given.
 */
package com.lge.camera.util;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A saved picture's thumbnail on its way to the review thumbnail.
 */
public class UpdateThumbnailRequest {
    public Bitmap mBitmap;
    public byte[] mData;
    public Uri mUri;
    /**
     * Stored as passed; nothing here limits it to 0 to 359.
     */
    public int mDegree;
    public boolean mUpdateThumbnail;
    public boolean mFromImageSaver;

    public UpdateThumbnailRequest(Bitmap bitmap, byte[] data, Uri uri, int degree, boolean updateThumbnail, boolean fromImageSaver) {
        mBitmap = bitmap;
        mData = data;
        mUri = uri;
        mDegree = degree;
        mUpdateThumbnail = updateThumbnail;
        mFromImageSaver = fromImageSaver;
    }
}
