/*
 * Holds one folder of the list: its id, path and shown name. Two items are equal when their
 * normalised paths match, whatever their id or name, and that rule lets a list's contains() drop
 * duplicate folders.
 */
package com.lge.wmanClients.sendMediaFile.media;

import java.io.File;

public class MediaFolderItem {

    protected String mDisplayName;
    protected String mFolderPath;
    protected int mId;

    public MediaFolderItem(int id, String folderPath) {
        setId(id);
        setFolderPath(folderPath);

        // The name is taken from the raw argument before the slash is added. For example,
        // "DCIM/Camera" gives the path "/DCIM/Camera" and the name "Camera". A label with no slash
        // becomes the name as it is and the path with a slash in front.
        String displayName = new File(folderPath).getName();

        setDisplayName(displayName);
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setDisplayName(String bucketName) {
        mDisplayName = bucketName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setFolderPath(String folderPath) {
        // The leading slash makes "a/b" and "/a/b" equal under equals() and hashCode().
        mFolderPath = folderPath.startsWith("/")
                ? folderPath
                : "/" + folderPath;
    }

    public String getFolderPath() {
        return mFolderPath;
    }

    @Override
    public int hashCode() {
        return (mFolderPath.hashCode());
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;

        if (!(object instanceof MediaFolderItem)) {
            result = false;
        } else {
            MediaFolderItem entry = (MediaFolderItem) object;
            result = mFolderPath.equals(entry.getFolderPath());
        }

        return result;
    }

}
