/*
 * Indexes the web apps and libraries bundled in the APK assets under one root directory, and hands
 * out asset-backed caches for them. One instance exists per root path: getInstance creates it
 * lazily, and it stays in a static map until clear is called. The constructor lists the root's
 * entries once into a name set. Later lookups match either <id>_<version> (library layout) or a
 * bare <id> (app layout) against that set. If the default enyo bundle entry is present, its cache
 * is built once up front and shared.
 */
package com.lge.swp.mashup.container.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.lge.swp.mashup.connectivity.cache.ICache;
import com.lge.swp.mashup.connectivity.cache.StaticAssetsCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * manages the web apps which are preloaded in assets directory.
 * <p/>
 * <b>Usage</b>
 * <p/>
 * to integrate preloaded web apps, put the files in {assets}/${SRC_DIR_ROOT}
 * <ul>
 * <li>${ID} assumes the layout of an app(${ID}/*)</li>
 * <li>${ID}_${VERSION} assumes the layout of a library(${ID}_${VERSION}/*)</li>
 * </ul>
 */
public class PreloadedCacheManager {
    private static final String TAG = "PreloadedCacheManager";

    public static final String DEFAULT_ENYO_BUNDLE = "enyo-bundle_1.0-alpha-3";
    public static final String DEFAULT_BASE_PATH = "file:///usr/palm/frameworks/enyo-bundle/1.0-alpha-3";

    public static final String LIB_ID_ENYO_BUNDLE = "enyo-bundle";

    /**
     * Maps each root path to its instance, guarded by the map's own monitor.
     */
    private static final HashMap<String, PreloadedCacheManager> sInstances = new HashMap<String, PreloadedCacheManager>();
    private final HashSet<String> mFiles = new HashSet<String>();

    private final AssetManager mAssetManager;
    private final String mRootPath;

    private StaticAssetsCache mDefaultLibCache = null;

    /**
     * A null AssetManager, or an IOException from list, leaves the name set empty. contains then
     * returns false and getAssetCache returns null.
     */
    private PreloadedCacheManager(AssetManager am, String rootPath) {
        this.mAssetManager = am;
        this.mRootPath = rootPath;
        if (am != null) {
            try {
                String[] list = am.list(rootPath);
                if (list != null) {
                    for (String f : list) {
                        Log.d(TAG, "found " + f + " from " + rootPath);
                        mFiles.add(f);
                        if (DEFAULT_ENYO_BUNDLE.equals(f)) {
                            // The shared bundle cache is given a pattern anchored at
                            // DEFAULT_BASE_PATH rather than at any caller's basePath.
                            this.mDefaultLibCache = new StaticAssetsCache(this.mAssetManager, this.mRootPath + "/" + DEFAULT_ENYO_BUNDLE, "^" + DEFAULT_BASE_PATH + "/*");
                        }
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, "No preloaded apps in " + rootPath);
            }
        }
    }

    /**
     * The first call for a location fixes the AssetManager taken from that ctx. Later calls with
     * other contexts reuse it.
     */
    public static PreloadedCacheManager getInstance(Context ctx, String location) {
        PreloadedCacheManager instance;
        synchronized (sInstances) {
            instance = sInstances.get(location);
            if (instance == null) {
                instance = new PreloadedCacheManager(ctx.getAssets(), location);
                sInstances.put(location, instance);
            }
        }
        return instance;
    }

    public static void clear() {
        synchronized (sInstances) {
            sInstances.clear();
        }
    }

    public boolean contains(String id, String version) {
        // Accepts either layout. For example, contains("enyo-bundle", "1.0-alpha-3") first checks
        // enyo-bundle_1.0-alpha-3, then enyo-bundle.
        return this.mFiles.contains(getKey(id, version)) || this.mFiles.contains(id);
    }

    public ICache getDefaultEnyoBundleCache() {
        return this.mDefaultLibCache;
    }

    /**
     * The versioned entry wins over the bare id. The default enyo bundle key returns the shared
     * cache (null if it was absent at startup), whatever basePath is given. Other matches get a
     * new cache on each call, with a pattern anchored at basePath.
     */
    public ICache getAssetCache(String id, String version, String basePath) {
        ICache cache = null;
        if (this.mAssetManager != null) {
            String key = getKey(id, version);
            if (DEFAULT_ENYO_BUNDLE.equals(key)) {
                cache = this.mDefaultLibCache;
            } else if (this.mFiles.contains(key)) {
                Log.d(TAG, "load cache from " + this.mRootPath + "/" + key);
                cache = new StaticAssetsCache(this.mAssetManager, this.mRootPath + "/" + key, "^" + basePath + "/*");
            } else if (this.mFiles.contains(id)) {
                Log.d(TAG, "load cache from " + this.mRootPath + "/" + id);
                cache = new StaticAssetsCache(this.mAssetManager, this.mRootPath + "/" + id, "^" + basePath + "/*");
            }
        }
        return cache;
    }

    private static String getKey(String id, String version) {
        return id + "_" + version;
    }
}
