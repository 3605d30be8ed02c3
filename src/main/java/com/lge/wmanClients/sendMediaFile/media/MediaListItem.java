/*
 * Holds one media row for the list: the MediaStore id as text, file path, album art path, size,
 * orientation, album id and the user's checked state. The fragment fills it in, and the adapter
 * reads it and updates the checked state.
 */
package com.lge.wmanClients.sendMediaFile.media;

public class MediaListItem {

    private String mId;
    /**
     * File path from the DATA column, used as the adapter's cache key and as the path sent back.
     */
    private String mData;
    /**
     * Null when no album art row matched.
     */
    private String mAlbumArt;
    private boolean mCheckedState;
    private int mSize;
    private int mOrientation;
    private long mAlbumId;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public boolean getCheckedState() {
        return mCheckedState;
    }

    public void setCheckedState(boolean checkedState) {
        mCheckedState = checkedState;
    }

    public  void setSize(int setSize) {
        mSize = setSize;
    }

    public int getSize() {
        return mSize;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(long albumId) {
        mAlbumId = albumId;
    }

    public String getAlbumArt() {
        return mAlbumArt;
    }

    public void setAlbumArt(String albumArt) {
        mAlbumArt = albumArt;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int angle) {
        mOrientation = angle;
    }
}
