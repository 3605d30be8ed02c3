/*
 * Serves read-only resources from bundled app assets for aliases the configured regex finds a
 * match in. getFileName turns an alias into an asset path and getAsset opens it, either straight
 * from get or on demand through the entry returned by getCacheEntry. Writes and removals are
 * refused. Paths that once failed to open are remembered and not tried again by this instance.
 */
package com.lge.swp.mashup.connectivity.cache;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StaticAssetsCache extends AbstractCache {
    static final String TAG = "StaticAssetsCache";

    private final AssetManager mAssetManager;
    private final String mPath;
    private final Pattern mPattern;
    /**
     * Asset paths whose open threw; getAsset checks this before each attempt, and entries are only
     * ever added.
     */
    private final HashSet<String> mBlackList  = new HashSet<String>();

    public StaticAssetsCache(AssetManager assetManager, String path,
            String regex) {
        super(true);
        mAssetManager = assetManager;
        mPath = path;
        mPattern = Pattern.compile(regex);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public ICache.ICacheEntry getCacheEntry(String alias) throws IOException {
        String fileName = getFileName(alias);
        return fileName != null ? new StaticAssetsCacheEntry(alias, fileName)
                : null;
    }

    @Override
    public long getTimestamp(String alias) {
        // Gives -1 when the regex finds a match anywhere in the alias and 0 otherwise, without
        // checking that the asset exists.
        Matcher matcher = mPattern.matcher(alias);
        return matcher.find() ? -1L : 0;
    }

    @Override
    public InputStream get(String alias) {
        return getAsset(getFileName(alias));
    }

    @Override
    public OutputStream put(String alias, long timestamp, long length) {
        return null;
    }

    @Override
    public boolean remove(String key) {
        return false;
    }

    @Override
    public void close() {
    }

    class StaticAssetsCacheEntry extends AbstractCache.AbstractCacheEntry {
        final String mFileName;

        protected StaticAssetsCacheEntry(String key, String fileName) {
            super(key);
            mFileName = fileName;
        }

        @Override
        public long getTimestamp() throws IOException {
            return -1L;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return getAsset(mFileName);
        }

        @Override
        public OutputStream update(long timestamp, long length)
                throws IOException {
            return null;
        }
    }

    protected String getFileName(String alias) {
        if (alias != null) {
            Matcher matcher = mPattern.matcher(alias);
            if (matcher.find()) {
                return mPath + matcher.replaceFirst("/");
            }
        }
        return null;
    }

    protected InputStream getAsset(String fileName) {
        if(fileName != null) {
            if(!mBlackList.contains(fileName)) {
                try {
                    return new BufferedInputStreamWrapper(mAssetManager.open(fileName));
                } catch (IOException e) {
                    // A failed open blacklists the path, so later requests for it return null at
                    // once without calling the AssetManager.
                    mBlackList.add(fileName);
                    Log.w(TAG, "Unable to open file from assets for " +
                            fileName);
                }
            } else {
                Log.v(TAG, fileName + " is in black list. ignore this request");
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StaticAssetsCache that = (StaticAssetsCache) o;

        // Equality uses only the pattern and path; the AssetManager and blacklist play no part.
        return mPattern.equals(that.mPattern) && mPath.equals(that.mPath);
    }

    @Override
    public int hashCode() {
        int result = mPattern.hashCode();
        result = 31 * result + mPath.hashCode();
        return result;
    }
}
