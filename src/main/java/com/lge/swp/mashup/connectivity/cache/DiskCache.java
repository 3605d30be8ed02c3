/*
 * Maps URIs to files under one cache directory: getFileName passes the URI through replaceAlias
 * and then strips the first match of the prefix pattern, and getFile resolves the result under
 * mPath, rejecting any name whose canonical path falls outside it. Reads open buffered file
 * streams. Writes go through putFile into a ".tmp" sibling via DiskCacheOutputStream, which on
 * close replaces the target only when the byte count fits the expected length. A static set of
 * in-progress target paths, shared by every instance, sends a concurrent second writer for the
 * same path a DummyOutputStream instead. The iterator walks the whole directory tree once, when it
 * is created.
 */
package com.lge.swp.mashup.connectivity.cache;

import android.util.Log;

import com.lge.swp.mashup.connectivity.util.DummyOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DiskCache is an implementation of {@link ICache} that reads from and writes
 * to the file system. Each cache entry is stored in a directory set by
 * {@link #mPath}.
 * 
 */
public class DiskCache extends AbstractCache implements Iterable<ICache.ICacheEntry> {

	private static final String TAG = "DiskCache";

	/**
	 * Root directory; every file this cache reads, writes or deletes must resolve canonically
	 * beneath it (see isUnderCacheDir).
	 */
	protected final File mPath;

	/**
	 * Compiled from the prefix argument and used as a regular expression, so characters such as
	 * '.' or '?' in the prefix act as regex operators.
	 */
	protected final Pattern mPattern;

	private static final int DISK_OUT_BUFFER_SIZE = 1024 * 32; // 32KBytes

	private static final int DISK_IN_BUFFER_SIZE = 1024 * 8; // 8KBytes

	/**
	 * List of path which is under downloading, which will be used from
	 * {@link #putFile(String, long, long)} and {@link DiskCacheOutputStream}
	 */
	private final static HashSet<String> sWorking = new HashSet<String>();

	public DiskCache(File path, String srcPrefix) {
		this(path, srcPrefix, false);
	}

	public DiskCache(File path, String prefix, boolean readOnly) {
		super(readOnly);
		mPath = path;
		mPattern = Pattern.compile(prefix);

		// the path is created if not.
		if (!path.exists()) {
			// If creation fails, get and remove later find mPath missing and return null or false.
			path.mkdirs();
		}
	}

	@Override
	public ICacheEntry getCacheEntry(String uri) throws IOException {
		String name = getFileName(uri);
		File file = getFile(name);
		// Null covers three cases: the URI does not match the prefix, the name escapes the
		// directory, or no file exists yet.
		return file != null && file.exists() ? new DiskCacheEntry(uri, name, file) : null;
	}

	@Override
	public long getTimestamp(String uri) throws IOException {
		String name = getFileName(uri);
		File file = getFile(name);
		// A missing or rejected file gives 0, the "invalid timestamp" value defined by ICache.
		return getTimestamp(file);
	}

	private long getTimestamp(File file) {
		return file != null && file.exists() ? file.lastModified() : 0;
	}

	@Override
	public InputStream get(String uri) throws IOException {
		InputStream is = null;
		if (mPath.exists()) {
			String name = getFileName(uri);
			File file = getFile(name);
			is = get(file);
		}
		return is;
	}

	private InputStream get(File file) throws FileNotFoundException {
		// A missing file yields null instead of letting FileInputStream throw
		// FileNotFoundException.
		return file != null && file.exists() ? new BufferedInputStreamWrapper(
				new FileInputStream(file), DISK_IN_BUFFER_SIZE) : null;
	}

	/**
	 * If this cache is read-only or the uri does not match the filter pattern,
	 * then this just returns null to the caller.
	 * 
	 * @param uri
	 *            key to write
	 */
	@Override
	public OutputStream put(String uri, long lastModified, long length) throws IOException {
		OutputStream os = null;
		if (!mReadOnly) {
			String name = getFileName(uri);
			// The filter is checked against the stripped file name, not the full URI.
			if (name != null && match(name, false)) {
				os = putFile(name, lastModified, length);
			}
		}
		return os;
	}

	@Override
	public boolean remove(String uri) {
		if (mPath.exists()) {
			String name = getFileName(uri);
			File file = getFile(name);
			if (file != null && file.exists()) {
				// Only the finished file is deleted; a ".tmp" working file for the same name is
				// left in place.
				return file.delete();
			}
		}
		return false;
	}

	@Override
	public void close() {
		// Nothing to do.
	}

	@Override
	public String getName() {
		return "DiskCache";
	}

	@Override
	public Iterator<ICacheEntry> iterator() {
		return new DiskCacheIterator();
	}

	protected File getFile(String name) {
		if (name == null) {
			return null;
		}
		File file = new File(mPath, name);
		// Rejects names that climb out of the directory, such as "../x".
		return isUnderCacheDir(file) ? file : null;
	}

	private boolean isUnderCacheDir(File file) {
		try {
			String base = mPath.getCanonicalPath();
			// The trailing separator stops a sibling like "/cache2/x" from passing as inside
			// "/cache". It also rejects the root itself: an empty name resolves to "/cache", which
			// lacks the separator.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// If a canonical path cannot be computed, the file is treated as outside the
			// directory.
			return false;
		}
	}

	protected String getFileName(String uri) {
		String name = null;
		if (uri != null) {
			uri = replaceAlias(uri);
			Matcher m = mPattern.matcher(uri);
			name = m.find() ? m.replaceFirst("") : null;
		}
		return name;
	}

	protected OutputStream putFile(String name, long lastModified, long length) throws IOException {
		OutputStream os = null;
		// target file of the new cache entry
		File oldfile = getFile(name);
		// getFile rejected the name, so null is returned.
		if (oldfile != null) {

			// get absolute path for this file
			String path = oldfile.getAbsolutePath();

			// The file is not being downloaded by the other worker.
			synchronized (sWorking) {
				// The check here and the add in the DiskCacheOutputStream constructor both run
				// under the sWorking lock, which is reentrant, so two callers cannot both start
				// writing the same path.
				if (!sWorking.contains(path)) {
					File parent = oldfile.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}

					// Open an output stream (DiskCacheOutputStream)
					File tmpfile = new File(mPath, name + ".tmp");
					// Closing this BufferedOutputStream flushes it and then closes the
					// DiskCacheOutputStream, which performs the commit.
					os = new BufferedOutputStream(new DiskCacheOutputStream(tmpfile, path,
							lastModified, length), DISK_OUT_BUFFER_SIZE);
				} else {
					os = new DummyOutputStream();
				}
			}
		}
		return os;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		DiskCache cacheObj = (DiskCache) o;
		// Only the directory is compared, so two instances on the same path with different
		// prefixes or read-only flags are equal.
		return mPath.equals(cacheObj.mPath);
	}

	@Override
	public int hashCode() {
		return mPath.hashCode();
	}

	/**
	 * Counts the bytes written to the working file and commits it to the target path on the first
	 * close.
	 */
	protected static class DiskCacheOutputStream extends FileOutputStream {
		private final File mWorkingFile;

		private final String mTargetFileName;

		private final long mTimestamp;

		private boolean mClosed = false;

		private long mStoredFileSize;

		private final long mTargetFileSize;

		public DiskCacheOutputStream(File workingFile, String targetFileName, long timestamp,
				long targetFileSize) throws FileNotFoundException {
			// The working file is opened and truncated before the path is registered; if that
			// fails, nothing is added to sWorking.
			super(workingFile, false);
			synchronized (sWorking) {
				sWorking.add(targetFileName);
			}
			mWorkingFile = workingFile;
			mTargetFileName = targetFileName;
			mTimestamp = timestamp;
			mTargetFileSize = targetFileSize;
		}

		@Override
		public synchronized void close() throws IOException {
			try {
				if (!mClosed) {
					mClosed = true;
					super.close();

					// -1 means the length is unknown. For any other mismatch, e.g. 1000 expected
					// but 800 written, the target stays untouched and the .tmp file remains.
					if (mTargetFileSize == -1 || mTargetFileSize == mStoredFileSize) {
						// the expected size has been written
						if (removeOldFile()) {
							renameWorkingFile();
						}
					} else {
						Log.w(TAG, "Invalid file size " + mStoredFileSize + ", but expected "
								+ mTargetFileSize);
					}
				}

			} finally {
				// mTargetFileName is released regardless of error
				synchronized (sWorking) {
					// Runs even when super.close throws, so the path is always freed for later
					// writers.
					sWorking.remove(mTargetFileName);
				}
			}
		}

		private void renameWorkingFile() {
			File targetFile = new File(mTargetFileName);
			if (mWorkingFile.renameTo(targetFile)) {
				// Sets the time to the lastModified passed to put, so getTimestamp reports that
				// value and not the time of writing.
				if (!targetFile.setLastModified(mTimestamp)) {
					Log.w(TAG,
							"fail to update the last modified time of "
									+ targetFile.getAbsolutePath());
				}
			} else {
				Log.w(TAG, "fail to rename " + mWorkingFile.getAbsolutePath() + " to "
						+ targetFile.getAbsolutePath());
			}
		}

		private boolean removeOldFile() {
			File oldfile = new File(mTargetFileName);
			return oldfile.exists() ? oldfile.delete() : true;
		}

		@Override
		public synchronized void write(byte[] buffer, int offset, int count) throws IOException {
			mStoredFileSize += count;
			super.write(buffer, offset, count);
		}

		@Override
		public synchronized void write(int oneByte) throws IOException {
			mStoredFileSize++;
			super.write(oneByte);
		}
	}

	/**
	 * Collects keys at construction; files added or deleted later are not reflected.
	 */
	protected class DiskCacheIterator implements Iterator<ICacheEntry> {
		private final ArrayList<String> mKey = new ArrayList<String>();

		private int mIndex = 0;

		public DiskCacheIterator() {
			scan(mPath);
		}

		@Override
		public boolean hasNext() {
			return mIndex < mKey.size();
		}

		@Override
		public ICacheEntry next() {
			// Keys are absolute file paths, not URIs. If the prefix pattern does not match such a
			// path, name and file are null, and the entry reports timestamp 0 and a null stream.
			String key = mKey.get(mIndex++);
			String name = getFileName(key);
			File file = getFile(name);
			return new DiskCacheEntry(key, name, file);
		}

		@Override
		public void remove() {
			Log.w(TAG, "remove is not supported ");
			throw new UnsupportedOperationException("setValue is not supported ");
		}

		protected void scan(File path) {
			if (path.isDirectory()) {
				// Every regular file is collected, including ".tmp" working files.
				File[] list = path.listFiles();
				for (File element : list) {
					scan(element);
				}
			} else {
				String uri = path.getAbsolutePath();
				mKey.add(uri);
			}
		}
	}

	/**
	 * Keeps the name and file resolved at creation; reads go to that file later even if it was
	 * deleted, which yields 0 or null.
	 */
	protected class DiskCacheEntry extends AbstractCacheEntry {

		final File mFile;

		final String mFileName;

		DiskCacheEntry(String uri, String name, File file) {
			super(uri);
			mFileName = name;
			mFile = file;
		}

		@Override
		public long getTimestamp() throws IOException {
			return DiskCache.this.getTimestamp(mFile);
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return DiskCache.this.get(mFile);
		}

		@Override
		public OutputStream update(long lastModified, long size) throws IOException {
			// Applies the same read-only and filter checks as put, using the stored name instead
			// of deriving it from a URI.
			return !DiskCache.this.mReadOnly && DiskCache.this.match(mFileName, false)
					? DiskCache.this.putFile(mFileName, lastModified, size) : null;
		}
	}
}
