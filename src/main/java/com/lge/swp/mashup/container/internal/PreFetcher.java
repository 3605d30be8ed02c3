/*
 * Downloads sets of resources over the webOS connection, saves each set as one zip archive in an
 * app or library cache directory, and runs every job on one background thread. The constructor
 * queues a job that deletes leftover .tmp files. fetchApp queues a job that reads the app's
 * cache-info JSON, and that job then queues a download job for the file list under "app".
 * fetchLibs queues a download job directly. Because the executor has one thread, jobs run in the
 * order they are queued, so the cleanup finishes before any download starts. Two synchronized name
 * sets record what is scheduled or downloading.
 */
package com.lge.swp.mashup.container.internal;

import android.util.Log;

import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.container.AppInfo;
import com.lge.swp.mashup.container.WebOSConnectionManager;
import com.lge.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fetches the resources (multiple files) via the webOS(Luna) connection and saves them as a zip archive in a local file system.
 * <p/>
 * This class doesn't determine when and what to download. The target and configuration of the resources is given by the caller.
 * Also it doesn't guarantee that the target resources have been completed downloading when {@link #fetchApp(org.json.JSONObject, com.lge.swp.mashup.container.internal.PreFetcher.FetchCallback)} returns.
 * <p/>
 * The download job is added to ExecutorService which utilizes the only one thread for all of the download job.
 * <p/>
 */
public class PreFetcher {
    private static final String TAG = "WebAppPreFetcher";
    private static final String LIB_NAME = "framework";
    private static final String APP_CACHE_FILES = "app";
    private final ArrayList<ProgressListener> mProgressListeners = new ArrayList<ProgressListener>();
    /**
     * Names of DownloadJobs that have been created but have not finished running. For app jobs the
     * name is the app id, and for library jobs it is "framework". The name is added on the
     * caller's thread and removed on the executor thread, which is why the set is synchronized.
     */
    private final Set<String> mDownloadingScheduled = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Holds the ids of apps whose FetchApp job is queued; each id is removed when that job's
     * callback completes, or when the job or its download ends without one.
     */
    private final Set<String> mScheduled = Collections.synchronizedSet(new HashSet<String>());

    public static interface FetchCallback {
        public void onCompleted(String name, String version, String basePath, File zipFile);
    }

    public static interface ProgressListener {
        public void onScheduled(String name, String version);

        public void onStartDownloading(String name, String version, long contentsLength);

        public void onProgressDownloading(String name, String version, long totalDownLoadedByte, long contentsLength);

        public void onCompleteDownloading(String name, String version);
    }

    /**
     * One worker thread, so the jobs of this instance run one at a time and in the order they were
     * submitted.
     */
    private ExecutorService mService = Executors.newSingleThreadExecutor();
    private final WebOSConnectionManager mConnectionManager;
    private final File mAppCacheDir;
    private final File mLibCacheDir;

    /**
     * @param conn,         a WebOS(Luna) connection manager
     * @param appCacheDir,  where the downloaded app archives are saved
     * @param libCacheDir,  where the downloaded library archives are saved
     */
    public PreFetcher(WebOSConnectionManager conn, File appCacheDir, File libCacheDir) {
        super();
        this.mConnectionManager = conn;
        this.mAppCacheDir = appCacheDir;
        this.mLibCacheDir = libCacheDir;
        // Queued first, so .tmp files (the names downloadInto gives to partial downloads) are
        // deleted before any download this instance queues can create new ones.
        this.mService.execute(new CleanJob());
    }

    /**
     * schedule to find essential resource-list and to fetch the resources.
     *
     * @param appInfo,  the information of an web app. cacheHint must contain the path of the resource-list (i.e. cacheInfo.json) relative to the app path
     * @param callback, a callback that will be called when all resources in the list of cacheInfo.json have been downloaded
     * @return true if the schedule succeeds otherwise false.
     */
    public boolean fetchApp(final JSONObject appInfo, final FetchCallback callback) {
        boolean result = false;
        // Only apps that have a cacheHint are queued; without one, nothing is scheduled and false
        // is returned. The FetchApp constructor adds the id to mScheduled on this calling thread,
        // so isScheduled is already true when this returns true.
        if (appInfo.has("cacheHint")) {
            mService.execute(new FetchApp(appInfo, callback));
            result = true;
        }
        return result;
    }

    public void fetchLibs(String libVersion, String basePath, String[] fileList, File targetFile, FetchCallback callback) throws IOException, JSONException {
        // The job uses the fixed name "framework", so isDownloading("framework") reports library
        // downloads. The target file comes from the caller, typically via getLibCacheFile.
        mService.execute(new DownloadJob(LIB_NAME, libVersion, basePath, fileList, targetFile, callback));
    }

    public void close() {
        // Jobs already queued still run. After this call, execute rejects new jobs with
        // RejectedExecutionException, so later fetchApp or fetchLibs calls throw.
        mService.shutdown();
    }


    /**
     * Returns the array under key as Strings, in order, or an empty array when the key is absent.
     * For example, {"app":["a.js","b.css"]} with key "app" gives {"a.js","b.css"}. A key whose
     * value is not an array makes getJSONArray throw JSONException.
     */
    public static String[] getStrings(JSONObject json, String key) throws JSONException {
        if (json.has(key)) {
            JSONArray array = json.getJSONArray(key);
            int count = array.length();
            String[] results = new String[count];
            for (int i = 0; i < count; i++) {
                String value = array.getString(i);
                results[i] = value;
            }
            return results;
        } else {
            return new String[0];
        }
    }

    public File getLibCacheFile(String libVersion) {
        // Follows the same naming scheme as app archives: version "1.2" gives framework_1.2.zip
        // inside the library cache directory.
        return new File(mLibCacheDir, LIB_NAME + "_" + libVersion + ".zip");
    }

    public void registerProgressListener(ProgressListener l) {
        // The listener list is guarded by its own monitor, so listeners can be registered or
        // removed from any thread.
        synchronized (mProgressListeners) {
            mProgressListeners.add(l);
        }
    }

    public void unRegisterProgressListener(ProgressListener l) {
        synchronized (mProgressListeners) {
            mProgressListeners.remove(l);
        }
    }

    private void notifyScheduled(String name, String version) {
        synchronized (mProgressListeners) {
            for (ProgressListener l : mProgressListeners) {
                try {
                    l.onScheduled(name, version);
                } catch (Throwable e) {
                    Log.w(TAG, "Unexpected Throwable while notifying notifyScheduled " + name + ", " + version);
                }
            }
        }
    }

    private void notifyStartDownloading(String name, String version, long contentsLength) {
        synchronized (mProgressListeners) {
            for (ProgressListener l : mProgressListeners) {
                try {
                    l.onStartDownloading(name, version, contentsLength);
                } catch (Throwable e) {
                    Log.w(TAG, "Unexpected Throwable while notifying onStartDownloading " + name + ", " + version);
                }
            }
        }
    }

    private void notifyProgressDownloading(String name, String version, long totalDownLoadedByte, long contentsLength) {
        synchronized (mProgressListeners) {
            for (ProgressListener l : mProgressListeners) {
                try {
                    l.onProgressDownloading(name, version, totalDownLoadedByte, contentsLength);
                } catch (Throwable e) {
                    Log.w(TAG, "Unexpected Throwable while notifying onProgressDownloading " + name + ", " + version);
                }
            }
        }
    }

    private void notifyCompleteDownloading(String name, String version) {
        synchronized (mProgressListeners) {
            for (ProgressListener l : mProgressListeners) {
                try {
                    l.onCompleteDownloading(name, version);
                } catch (Throwable e) {
                    Log.w(TAG, "Unexpected Throwable while notifying notifyCompleteDownloading " + name + ", " + version);
                }
            }
        }
    }

    public boolean isDownloading(String id) {
        // True from DownloadJob construction until that job's run ends on any path. The id is an
        // app id, or "framework" for library jobs.
        return mDownloadingScheduled.contains(id);
    }

    public boolean isScheduled(String id) {
        // True from FetchApp construction until its callback completes, or until its job or
        // download ends without a callback.
        return mScheduled.contains(id);
    }

    /**
     * Deletes every .tmp file directly inside both cache directories. A failed delete is only
     * logged, and the remaining files are still processed. The class serves as its own filter, so
     * listFiles returns only .tmp names.
     */
    class CleanJob implements Runnable, FilenameFilter {
        @Override
        public void run() {
            clean(mLibCacheDir);
            clean(mAppCacheDir);
        }

        private void clean(File dir) {
            File[] list = dir.listFiles(this);
            // listFiles returns null when the directory does not exist or cannot be read. In that
            // case there is nothing to clean.
            if (list != null) {
                for (File f : list) {
                    Log.d(TAG, "found temp file " + f.getAbsolutePath() + ". delete it.");
                    if (!f.delete()) {
                        Log.w(TAG, "fail to delete the file " + f.getAbsolutePath());
                    }
                }
            }
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".tmp");
        }
    }

    /**
     * Reads an app's cache-info file and turns its file list into a DownloadJob, or reports an
     * existing archive at once. The id enters mScheduled at construction. It leaves either through
     * the wrapped callback or on each failure path in run and in fetchApp.
     */
    class FetchApp implements Runnable {
        private final JSONObject mAppInfo;
        private final String mAppId;
        private final FetchCallback mCallback;

        FetchApp(JSONObject appInfo, FetchCallback callback) {
            this.mAppInfo = appInfo;
            this.mAppId = AppInfo.getString(appInfo, "id");
            // Wraps the caller's callback so the id leaves mScheduled once the callback returns or
            // throws. This wrapper, not the caller's callback, is what gets passed on to
            // DownloadJob.
            this.mCallback = new FetchCallback() {
                @Override
                public void onCompleted(String appId, String version, String basePath, File zipFile) {
                    try {
                        callback.onCompleted(appId, version, basePath, zipFile);
                    } finally {
                        mScheduled.remove(mAppId);
                    }
                }
            };
            mScheduled.add(mAppId);
        }

        @Override
        public void run() {
            final String appId = AppInfo.getString(mAppInfo, "id");
            String version = AppInfo.getFetchVersion(mAppInfo);
            String basePath = "file://" + AppInfo.getAppPath(mAppInfo);
            // The archive is named <id>_<version>.zip; for example, id "news" with version "2"
            // gives news_2.zip in the app cache directory. If the file already exists, both the
            // cache-info read and the download are skipped.
            File appCacheFile = new File(mAppCacheDir, appId + "_" + version + ".zip");
            if (!appCacheFile.exists()) {
                final IResourceLoader loader = mConnectionManager.getResourceLoader();
                try {
                    String path = getCacheInfoPath();
                    InputStream is = loader.getResource(path);
                    // A null stream means no cache info was obtained. The id is dropped from
                    // mScheduled and no callback is made.
                    if (is != null) {
                        try {
                            String buf = IOUtil.loadString(is, "UTF-8");
                            Log.v(TAG, mAppId + " cache info =" + buf);
                            // This only queues a DownloadJob on the same single thread, and that
                            // job runs after this one ends, so the archive has not been written
                            // when this returns.
                            fetchApp(appCacheFile, appId, version, basePath, new JSONObject(buf));
                        } catch (Exception e) {
                            Log.w(TAG, "Unexpected Exception while handing response ", e);
                            mScheduled.remove(mAppId);
                        }
                    } else {
                        mScheduled.remove(mAppId);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "fail to get cache info from " + this.mAppInfo.toString(), e);
                    mScheduled.remove(mAppId);
                } finally {
                    loader.release();
                }
            } else {
                Log.d(TAG, "The target file " + appCacheFile.getAbsolutePath() + " already exists. skip download job");
                try {
                    // Goes through the wrapper, so the id leaves mScheduled even if the caller's
                    // callback throws. The throw is logged here.
                    mCallback.onCompleted(appId, version, basePath, appCacheFile);
                } catch (Throwable t) {
                    Log.w(TAG, "unexpected exception while invoking the callback", t);
                }
            }
        }

        /**
         * An empty or absent "app" list completes with a null zip file, so callbacks must accept
         * null. A value under "app" that is not an array falls into the catch and drops the id
         * without any callback.
         */
        private void fetchApp(File targetFile, String appId, String version, String basePath, JSONObject cacheInfo) {
            try {
                String[] fileList = getStrings(cacheInfo, APP_CACHE_FILES);
                if (fileList.length > 0) {
                    mService.execute(new DownloadJob(appId, version, basePath, fileList, targetFile, this.mCallback));
                } else {
                    Log.w(TAG, "no files defined in cacheinfo file. skip downloading");
                    try {
                        this.mCallback.onCompleted(appId, version, basePath, null);
                    } catch (Throwable t) {
                        Log.w(TAG, "unexpected exception while invoking the callback", t);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "fail to fetch the app " + appId, e);
                mScheduled.remove(mAppId);
            }
        }


        private String getCacheInfoPath() throws JSONException {
            String path = AppInfo.getAppPath(this.mAppInfo);
            String cacheInfo = this.mAppInfo.getString("cacheHint");
            return "file://" + path + "/" + cacheInfo;
        }


    }

    /**
     * Fetches one archive of the listed files (relative to basePath) into a temp file beside the
     * target, then renames it onto the target. This way the target path appears only once the copy
     * has completed. The name leaves mDownloadingScheduled on every path through run.
     */
    class DownloadJob implements Runnable {
        private final String mName;
        private final String mVersion;
        private final String mBasePath;
        private final String[] mFiles;
        private final File mTargetFile;
        private final FetchCallback mCallback;

        DownloadJob(String name, String version, String basePath, String[] files, File targetFile, FetchCallback callback) {
            this.mName = name;
            this.mVersion = version;
            this.mBasePath = basePath;
            this.mFiles = files;
            this.mTargetFile = targetFile;
            this.mCallback = callback;
            mDownloadingScheduled.add(mName);
        }

        @Override
        public void run() {
            // An existing target is reported through the callback with no network use.
            if (mTargetFile.exists()) {
                Log.d(TAG, "The target file " + mTargetFile.getAbsolutePath() + " already exists. skip download job");
                try {
                    this.mCallback.onCompleted(mName, mVersion, this.mBasePath, this.mTargetFile);
                } catch (Throwable t) {
                    Log.w(TAG, "unexpected exception while invoking the callback", t);
                }
                mDownloadingScheduled.remove(mName);
                return;
            }
            // Without a connection the job ends without a callback, and the name is cleared from
            // both sets.
            if (mConnectionManager.isConnected()) {
                Log.d(TAG, "start downloading " + mTargetFile.getAbsolutePath());
                IResourceLoader loader = mConnectionManager.getResourceLoader();
                try {
                    InputStream is = loader.getArchive(mBasePath, mFiles);
                    // A null archive stream also ends without a callback; the finally block still
                    // clears the names.
                    if (is != null) {
                        File parent = mTargetFile.getParentFile();
                        // A failed mkdirs is only logged. createTempFile then throws IOException
                        // in the missing directory, which the catch below logs.
                        if (!parent.exists() && !parent.mkdirs()) {
                            Log.w(TAG, "fail to create parent path of " + mTargetFile.getAbsolutePath());
                        }
                        // Writes into the target's own directory, so the rename stays inside one
                        // directory. A temp file left behind here is deleted by the next CleanJob.
                        File tempFile = downloadInto(is, parent);
                        // Any existing target is removed before the temp file is renamed onto it.
                        if (mTargetFile.exists() && !mTargetFile.delete()) {
                            Log.w(TAG, "fail to delete the target file " + mTargetFile.getAbsolutePath());
                        }
                        if (tempFile.renameTo(mTargetFile)) {
                            Log.d(TAG, "Successfully downloaded " + mTargetFile.getAbsolutePath());
                            try {
                                this.mCallback.onCompleted(mName, mVersion, this.mBasePath, mTargetFile);
                            } catch (Throwable t) {
                                Log.w(TAG, "unexpected exception while invoking the callback", t);
                            }
                        } else {
                            // A failed rename gets no callback. The temp file stays in place until
                            // a later CleanJob deletes it.
                            Log.w(TAG, "unable to rename " + tempFile.getAbsolutePath() + " to " + mTargetFile.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "fail to download archive for " + mName, e);
                } finally {
                    // The loader is released and the names cleared even when the download throws.
                    loader.release();
                    mDownloadingScheduled.remove(mName);
                    // For app jobs the name is the app id, so this also clears mScheduled. On
                    // success the wrapped callback has already done the same.
                    mScheduled.remove(mName);
                }
            } else {
                mDownloadingScheduled.remove(mName);
                mScheduled.remove(mName);
            }
        }

        /**
         * Copies the whole stream into a new, uniquely named .tmp file in targetDir and returns
         * that file for renaming. The output stream is closed even if the copy throws.
         */
        private File downloadInto(InputStream is, File targetDir) throws IOException {
            File tmp = File.createTempFile("WebAppPreFetcher", ".tmp", targetDir);
            FileOutputStream fos = new FileOutputStream(tmp);
            try {
                IOUtil.copy(is, fos);
            } finally {
                fos.close();
            }

            return tmp;
        }
    }
}
