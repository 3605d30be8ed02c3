/*
 * Keeps JSON objects keyed by the value of one field, mKey, and persists them as a JSON array in a
 * file under a root directory. mMap gives lookup by key while mList keeps the objects in insertion
 * order for toJSONArray and values; writes to both happen under the mMap lock. Changes call touch
 * to set mDirty, load clears it, and save writes only when it is set; load runs first, since it
 * records the file name that save writes to.
 */
package com.lge.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONStorage<T> implements Map<T, JSONObject> {
	private static final String TAG = "JSONStorage";
	private static final String DEFAULT_ENCODING = "UTF-8";

	private final HashMap<T, JSONObject> mMap = new HashMap<T, JSONObject>();
	private final ArrayList<JSONObject> mList = new ArrayList<JSONObject>();
	private final File mRootDir;
	private final String mKey;
	private final String mEncoding;
	/**
	 * Set by load and used by save; clear resets it to null.
	 */
	private String mFileName;
	private boolean mDirty = false;

	public JSONStorage(File rootDir, String key, String encoding) {
		Log.d(TAG, "Creating JSONStorage " + rootDir.getAbsolutePath()
				+ ", key=" + key);
		mRootDir = rootDir;
		mKey = key;
		mEncoding = encoding;
	}

	public JSONStorage(File rootDir, String key) {
		this(rootDir, key, DEFAULT_ENCODING);
	}

	/**
	 * The list is copied under the lock and the JSON array is filled from the copy after the lock
	 * is released; order is insertion order.
	 */
	public JSONArray toJSONArray() {
		JSONArray jsonArray = new JSONArray();
		JSONObject[] elementArray;
		synchronized (mMap) {
			elementArray = mList.toArray(new JSONObject[mList.size()]);
		}

		for (JSONObject element : elementArray) {
			jsonArray.put(element);
		}

		return jsonArray;
	}

	/**
	 * Replaces all content; each element must hold mKey, otherwise get throws JSONException part
	 * way, after the earlier elements are already stored.
	 */
	public void fromJSONArray(JSONArray jsonArray) throws JSONException {
		final int length = jsonArray.length();
		synchronized (mMap) {
			mMap.clear();
			mList.clear();

			for (int i = 0; i < length; i++) {
				JSONObject value = jsonArray.getJSONObject(i);
				Object key = value.get(mKey);
				try {
					mMap.put((T) key, value);
					mList.add(value);
				} catch (ClassCastException e) {
					Log.w(TAG, "Fail to case key " + key + ", value="
							+ value.toString(), e);
				}
			}
			touch();
		}
	}

	/**
	 * Returns false and leaves the content unchanged when the file does not exist. Otherwise the
	 * whole file is parsed as one JSON array; fromJSONArray marks the storage dirty, so the flag
	 * is cleared afterwards because memory now matches the file.
	 */
	public boolean load(String fileName) throws IOException, JSONException {
		mFileName = fileName;
		File file = new File(mRootDir, fileName);

		boolean loaded = false;
		if (file.exists()) {
			final FileInputStream is = new FileInputStream(file);
			try {
				final String str = IOUtil.loadString(is, mEncoding);
				JSONArray array = new JSONArray(str);

				Log.v(TAG,
						array.length() + " items are loaded from "
								+ file.getAbsolutePath());

				fromJSONArray(array);
				mDirty = false;
				loaded = true;
			} finally {
				is.close();
			}
		}
		return loaded;
	}

	/**
	 * Failures are only logged, and the caller gets no signal when loading ends.
	 */
	public void loadAsync(final String fileName) {

		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					load(fileName);
				} catch (IOException | JSONException e) {
					Log.w(TAG, "Unexpected Exception while loading "
							+ fileName + " asynchronously", e);
				}
			}
		});

		loadThread.start();
	}

	public void save() throws IOException {
		if (mDirty) {

			// The temp file sits in the same directory as the target and uses mFileName as its
			// prefix; after writing, the target is deleted and the temp file renamed to it.
			final File tempFile = File.createTempFile(mFileName, null, mRootDir);
			// The flag is cleared with the snapshot under the lock, so a change made while the file
			// is written marks the storage dirty again for the next save.
			JSONArray jsonArray;
			synchronized (mMap) {
				jsonArray = toJSONArray();
				mDirty = false;
			}
			Log.v(TAG, jsonArray.length() + " items will be saved into "
					+ tempFile.getAbsolutePath());

			try {
				FileOutputStream out = new FileOutputStream(tempFile);
				IOUtil.saveString(jsonArray.toString(), out, mEncoding);
				File targetFile = new File(mRootDir, mFileName);
				if (targetFile.exists()) {
					Log.v(TAG, "The target file "
							+ targetFile.getAbsolutePath()
							+ " exists. remove the file");
					targetFile.delete();
				}

				Log.v(TAG, "Rename " + tempFile.getAbsolutePath() + " to "
						+ targetFile.getAbsolutePath());
				tempFile.renameTo(targetFile);
			} catch (IOException e) {
				// A failed write removes the temp file and rethrows with mDirty set again, so a
				// later save writes again.
				mDirty = true;
				Log.w(TAG, "IOException while writing jsons into " + mFileName);
				if (tempFile.exists()) {
					Log.v(TAG,
							"Remove the temp file "
									+ tempFile.getAbsolutePath());
					tempFile.delete();
				}
				throw e;
			}

		}
	}

	/**
	 * The dirty check happens before a thread starts and save checks again, so a clean storage
	 * starts no thread.
	 */
	public void saveAsync() {
		if (mDirty) {
			Thread saveThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						save();
					} catch (IOException e) {
						Log.w(TAG,
								"Unexpected IOException while saving "
										+ mFileName + " asynchronously", e);
					}
				}
			});
			saveThread.start();
		}
	}

	@Override
	public int size() {
		return mMap.size();
	}

	@Override
	public boolean isEmpty() {
		return mMap.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return mMap.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return mMap.containsValue(value);
	}

	@Override
	public JSONObject get(Object key) {
		return mMap.get(key);
	}

	@Override
	public JSONObject put(T key, JSONObject value) {
		JSONObject old;
		synchronized (mMap) {
			old = mMap.put(key, value);

			if (old == null) {
				mList.add(value);
			} else {
				int index = mList.indexOf(old);
				if (index != -1) {
					mList.set(index, value);
				} else {
					mList.add(value);
				}
			}
			touch();
		}
		return old;
	}

	/**
	 * The key comes from the object's mKey field; a missing field makes get throw JSONException.
	 */
	public JSONObject put(JSONObject value) throws JSONException {
		Object key = value.get(mKey);
		try {
			return put((T) key, value);
		} catch (ClassCastException e) {
			Log.w(TAG, "Fail to case " + key + " value=" + value.toString(), e);
			throw new JSONException("Invalid key type " + key);
		}
	}

	@Override
	public JSONObject remove(Object key) {
		JSONObject old;
		synchronized (mMap) {
			old = mMap.remove(key);
			if (old != null) {
				mList.remove(old);
				touch();
			}
		}
		return old;
	}

	@Override
	public void putAll(Map<? extends T, ? extends JSONObject> m) {
		for (Entry<? extends T, ? extends JSONObject> e : m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public void clear() {
		mFileName = null;
		synchronized (mMap) {
			mMap.clear();
			mList.clear();
		}
	}

	@Override
	public Set<T> keySet() {
		return mMap.keySet();
	}

	/**
	 * Returns the live list in insertion order, not the map's values.
	 */
	@Override
	public Collection<JSONObject> values() {
		return mList;
	}

	@Override
	public Set<java.util.Map.Entry<T, JSONObject>> entrySet() {
		return mMap.entrySet();
	}

	public void touch() {
		mDirty = true;
	}

	public boolean isDirty() {
		return mDirty;
	}
}
