/*
 * Serves read-only entries from application assets. On construction it reads path/files.txt and
 * records each trimmed line as path/line. Lookups turn a key into an asset name by applying the
 * aliases and then the regex, and they answer only for names in that set. Writes and removals are
 * refused, and entries carry a timestamp of -1 to mean present without a known time.
 */
package com.lge.swp.mashup.connectivity.cache;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AssetsCache extends AbstractCache implements Iterable<ICache.ICacheEntry> {
    static final String TAG = "AssetsCache";

    /**
     * Asset names read from files.txt, each already prefixed with mPath; these are the only names
     * that lookups will open.
     */
    protected final HashSet<String> mLists = new HashSet<String>();

    protected final AssetManager mAssetManager;
    protected final String mPath;
    protected final Pattern mPattern;

    /**
     * The regex must compile, or Pattern.compile throws before the listing is read.
     */
    public AssetsCache(AssetManager assets, String path, String regex) {
        super(true);

        mAssetManager = assets;
        mPath = path;
        mPattern = Pattern.compile(regex);

        loadAssetsList(assets, path);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public ICacheEntry getCacheEntry(String key) throws IOException {
        final String fileName = getFileName(key);
        final long timestamp = getAssetTimestamp(fileName);
        if (timestamp != 0) {
            return new AssetsCacheEntry(key, fileName);
        }

        return null;
    }

    @Override
    public long getTimestamp(String key) {
        final String fileName = getFileName(key);
        return getAssetTimestamp(fileName);
    }

    @Override
    public InputStream get(String key) {
        final String fileName = getFileName(key);
        return getAsset(fileName);
    }

    @Override
    public OutputStream put(String key, long timestamp, long lifeTimeMillis) {

        return null;
    }

    @Override
    public boolean remove(String key) {
        return false;
    }

    @Override
    public void close() {
        // do nothing
    }

    @Override
    public Iterator<ICacheEntry> iterator() {
        // Takes a snapshot of the names, so names added later do not reach this iterator.
        final String[] array = mLists.toArray(new String[mLists.size()]);
        return new AssetsCacheIterator(array);
    }

    // return the number of files
    private int loadAssetsList(AssetManager assets, String path) {
        int nFiles = 0;

        try {
            // A missing or unreadable listing is only logged, which leaves the set empty so every
            // lookup misses. An empty line still counts and adds path plus "/".
            BufferedReader inFile = new BufferedReader(new InputStreamReader(assets.open(path + "/files.txt"), "UTF-8"));
            try {
                String line;
                while ((line = inFile.readLine()) != null) {
                    nFiles++;
                    onAdd(path + "/" + line.trim());
                }
            } finally {
                inFile.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "fail to load files list from " + path);
        }

        return nFiles;
    }

    /**
     * Called once per listed line from within the constructor, so an override runs before the
     * subclass's own fields are assigned.
     */
    protected void onAdd(String fileName) {
        mLists.add(fileName);
    }

    protected String getFileName(String key) {
        if (key != null) {
            final String replaced = replaceAlias(key);
            final Matcher matcher = mPattern.matcher(replaced);
            if (matcher.find()) {
                return mPath + matcher.replaceFirst("/");
            }
        }

        return null;
    }

    /**
     * Returns -1 for a listed asset and 0 otherwise, which matches ArrayCacheList treating 0 as a
     * miss.
     */
    protected long getAssetTimestamp(String fileName) {
        if (fileName != null && mLists.contains(fileName)) {
            return -1;
        }

        return 0;
    }

    /**
     * A failure to open is logged and turns into null, the same result as an unlisted name.
     */
    protected InputStream getAsset(String fileName) {
        if (fileName != null && mLists.contains(fileName)) {
            try {
                return new BufferedInputStreamWrapper(mAssetManager.open(fileName));
            } catch (IOException e) {
                Log.w(TAG, "Unable to open file from assets for " + fileName, e);
            }
        }
        return null;
    }

    /**
     * Equality and hashCode both use only the pattern and the path; the alias list and the filter
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AssetsCache that = (AssetsCache) o;

        return mPattern.equals(that.mPattern) && mPath.equals(that.mPath);
    }

    @Override
    public int hashCode() {
        int result = mPattern.hashCode();
        result = 31 * result + mPath.hashCode();
        return result;
    }

    private class AssetsCacheIterator implements Iterator<ICacheEntry> {
        private int index = 0;
        private String[] mKeys;

        public AssetsCacheIterator(String[] keys) {
            mKeys = keys;
        }

        @Override
        public boolean hasNext() {
            return index < mKeys.length;
        }

        @Override
        public ICacheEntry next() {
            // Keys here are indexed asset paths, which are already the entry's file name.
            final String key = mKeys[index++];
            final String fileName = key;
            return new AssetsCacheEntry(key, fileName);
        }

        @Override
        public void remove() {
            Log.w(TAG, "remove is not supported ");
            throw new UnsupportedOperationException("setValue is not supported ");
        }
    }

    /**
     * Entry bound to one asset name; each read reopens the asset through getAsset.
     */
    class AssetsCacheEntry extends AbstractCacheEntry {
        final String mFileName;

        AssetsCacheEntry(String key, String path) {
            super(key);
            mFileName = path;
        }

        @Override
        public long getTimestamp() throws IOException {
            return -1;
        }

        @Override
        public InputStream getInputStream() {
            return getAsset(mFileName);
        }

        @Override
        public OutputStream update(long timestamp, long lifeTimeMillis) throws IOException {
            return null;
        }
    }
}
