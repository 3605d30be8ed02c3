/*
 * Serves canned responses for service requests from JSON files in a watched directory. The
 * constructor loads the files on the executor, and a FileObserver reloads them whenever files in
 * the directory are created, deleted or moved, replacing the shared response map in one locked
 * step. onRequest turns the url and method into a file key and picks the first entry whose
 * expression matches the request parameter. A MockRequestHandler then sends that entry's responses
 * one by one on the executor, each after its delay. Handlers are kept in a map keyed by request id
 * while responses are pending, so onCancel can find them.
 */
package com.lge.swp.mashup.connectivity.util;

import android.os.FileObserver;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.util.IOUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MockRequest implements IServiceRequest.RequestInterceptor {
	static final String TAG = "MockRequest";
	static final int THREAD_POOL = 5;
	/**
	 * Only changes to directory entries trigger a reload; writes to the contents of an existing
	 * file are not in the mask.
	 */
	static final int MASK = FileObserver.CREATE | FileObserver.DELETE
			| FileObserver.MOVED_FROM | FileObserver.MOVED_TO;

	static final String DELAY_MILLIS = "delayMillis";
	static final String RESPONSE = "response";
	static final String RESPONSES = "responses";
	static final String EXPRESSION = "expression";
	static final String INFINITE = "infinite";

	private final Map<String, JSONArray> mResponseMap = Collections
			.synchronizedMap(new HashMap<String, JSONArray>());
	/**
	 * Runs the first load and every scheduled response step; with five threads, up to five
	 * response steps can run at the same moment.
	 */
	private ScheduledExecutorService mExecutor = Executors
			.newScheduledThreadPool(THREAD_POOL);

	/**
	 * Handlers by request id, guarded by synchronizing on the map itself; entries are added in
	 * onRequest and removed by onCancel or by the handler's run when it has nothing left to send.
	 */
	HashMap<String, MockRequestHandler> mMockRequestHandlerMap = new HashMap<String, MockRequestHandler>();

	final File mRoot;
	FileObserver mFileObserver;

	public MockRequest(File root) {
		final String path = root.getPath();
		Log.d(TAG, "Startup MockRequestInterceptor " + path);
		mRoot = root;

		// The first load runs off the constructing thread, so a request arriving right after
		// construction may find no responses yet.
		mExecutor.execute(new Runnable() {
			public void run() {
				reload();
			}
		});

		// onEvent runs on the observer's own thread, so a reload can happen while a lookup is
		// running; the locked swap in reload keeps the lookup consistent.
		mFileObserver = new FileObserver(path, MASK) {
			@Override
			public void onEvent(int event, String path) {
				Log.d(TAG, "File change detected reload ");
				reload();
			}
		};
		mFileObserver.startWatching();
	}

	private void reload() {
		File[] files = mRoot.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".json");
			}
		});
		// Built privately and swapped in at the end, so parsing never leaves the shared map partly
		// filled.
		HashMap<String, JSONArray> map = new HashMap<String, JSONArray>();

		for (File f : files) {
			String name = f.getName();
			try {
				Log.d(TAG, "Loading mock service file " + name);
				// Each file must hold a JSON array of entries; a file that can't be read or parsed
				// is logged and left out without affecting the others.
				JSONArray ar = new JSONArray(IOUtil.loadString(f, "UTF-8"));
				map.put("luna:__" + name, ar);
				map.put("palm:__" + name, ar);
			} catch (JSONException e) {
				Log.w(TAG, "Invalid JSON file " + f.getName(), e);
			} catch (IOException e) {
				Log.w(TAG, "Invalid JSON file " + f.getName(), e);
			}
		}
		synchronized (mResponseMap) {
			mResponseMap.clear();
			mResponseMap.putAll(map);
		}
	}

	public void shutdown() {
		Log.d(TAG, "Shutdown MockRequestInterceptor");
		mFileObserver.stopWatching();
		mExecutor.shutdownNow();
	}

	@Override
	public String getName() {
		return "MockRequest";
	}

	@Override
	public boolean onRequest(String id, String url, String method, Object param,
			IServiceRequest.ResponseCallback callback) {
		// find responses;
		String key = url.replace('/', '_') + '_' + method.replace('/', '_');
		// Only a matching entry that carries a "responses" member is served; in every other case
		// the method returns false.
		JSONObject info = getResponses(key, param);

		if (info != null && info.has(RESPONSES)) {
			MockRequestHandler handler = new MockRequestHandler(id, info,
					param, callback);
			// The handler is registered before scheduling, so its run, which removes it when done,
			// can never execute before the put.
			synchronized (mMockRequestHandlerMap) {
				mMockRequestHandlerMap.put(id, handler);
			}
			if (handler.schedule()) {
				return true;
			}
			// Scheduling fails when the first response is not an object or has no positive
			// delayMillis; the handler is then dropped and false is returned.
			synchronized (mMockRequestHandlerMap) {
				mMockRequestHandlerMap.remove(id);
			}
			return false;
		}

		return false;
	}

	@Override
	public boolean onCancel(String id) {
		// A specific id removes and cancels one handler and returns true only if it was found.
		if (id != null) {
			MockRequestHandler h;
			synchronized (mMockRequestHandlerMap) {
				h = mMockRequestHandlerMap.remove(id);
			}
			if (h != null) {
				h.cancel();
				return true;
			}
		} else {
			// A null id cancels every handler but leaves them in the map and returns false.
			synchronized (mMockRequestHandlerMap) {
				for (MockRequestHandler h : mMockRequestHandlerMap.values())
					h.cancel();
			}
		}
		return false;
	}

	private JSONObject getResponses(String key, Object param) {
		JSONArray ar = null;
		synchronized (mResponseMap) {
			ar = mResponseMap.get(key + ".json");
		}

		if (ar != null) {

			// Expressions are matched against the parameter's string form, and String.matches
			// needs the whole string to match; e.g. "abc" matches only a trace that is exactly
			// "abc", while ".*abc.*" matches any trace containing it.
			String trace = param.toString();
			Log.d(TAG, "Found Mock Service for " + key + ", trace for " + trace);

			JSONObject res = null;
			int len = ar.length();
			for (int i = 0; i < len; i++) {
				res = ar.optJSONObject(i);

				if (res != null) {
					// Entries are tried in file order; one without an expression matches anything,
					// so placed last it acts as a fallback, and a non-object element is skipped.
					String expression = res.optString(EXPRESSION, ".*");
					try {
						if (trace.matches(expression)) {
							Log.d(TAG, "Found Mock Service " + res.toString());
							return res;
						}
					} catch (PatternSyntaxException e) {
						Log.w(TAG, "Illegal expression " + expression, e);
					}
				}
			}
			Log.d(TAG, "Not Found Mock Service for " + trace);
		}
		return null;
	}

	/**
	 * Sends one request's responses in order on the shared executor, each after its own
	 * delayMillis; each run reschedules itself for the next response while the request subscribes
	 * and entries remain.
	 */
	class MockRequestHandler implements Runnable {
		final String mId;
		final IServiceRequest.ResponseCallback mCallback;

		final JSONObject mMockResponse;
		final JSONArray mResponses;
		final int mLength;
		final boolean mSubscribe;
		/**
		 * Restarting from the first response after the last one applies only to subscriptions
		 * whose entry has "infinite": true.
		 */
		final boolean mInfinite;
		int mIndex;
		/**
		 * Future of the most recently scheduled step; it is replaced on each reschedule, so cancel
		 * targets the latest one.
		 */
		ScheduledFuture<?> mFeature;
		boolean mCanceled = false;

		MockRequestHandler(String id, JSONObject info, Object param,
				IServiceRequest.ResponseCallback callback) {
			mId = id;
			mCallback = callback;
			mMockResponse = info;
			// A single "response" value that is not an array becomes a one-element array, and a
			// missing one becomes an empty array, giving mLength 0 and nothing to schedule.
			mResponses = getResponseArray(info);
			mLength = mResponses.length();
			mSubscribe = isSubscribe(param);
			mIndex = 0;
			mInfinite = mSubscribe && info.optBoolean(INFINITE, false);
			mFeature = null;

			Log.d(TAG, mLength + " responses are ready to response for " + id);
		}

		private JSONArray getResponseArray(final JSONObject info) {
			if (info.has(RESPONSES))
				return toJSONArray(info.opt(RESPONSES));
			else if (info.has(RESPONSE))
				return toJSONArray(info.opt(RESPONSE));
			else
				return new JSONArray();
		}

		private JSONArray toJSONArray(Object obj) {
			JSONArray res = null;
			if (obj instanceof JSONArray)
				res = (JSONArray) obj;
			else {
				res = new JSONArray();
				if (obj != null)
					res.put(obj);
			}
			return res;
		}

		public void cancel() {
			// Acts only while a step is pending; cancel(false) lets a step that is already running
			// finish, and mCanceled then makes next() report no further responses, ending the
			// chain.
			if (!mCanceled && mFeature != null && !mFeature.isDone()) {
				mCanceled = true;
				mFeature.cancel(false);
			}
		}

		public boolean schedule() {
			JSONObject res = getCurrent();
			if (res != null) {
				// delayMillis must be positive; a missing, zero or negative value makes the step
				// unschedulable and schedule returns false.
				final long after = res.optLong(DELAY_MILLIS, 0);
				if (after > 0) {
					Log.d(TAG, "Schedule " + mIndex + "th (" + mId + ") after="
							+ after);
					this.mFeature = mExecutor.schedule(this, after,
							TimeUnit.MILLISECONDS);
					return true;
				} else {
					Log.w(TAG,
							"Invalid MockResponse. " + DELAY_MILLIS
									+ " is not defined or less than 0 "
									+ res.toString());
				}
			} else {
				Log.w(TAG, "Unable to find JSON Object from index " + mIndex
						+ ", length=" + mLength);
			}
			return false;
		}

		@Override
		public void run() {
			JSONObject res = getCurrent();
			if (res != null) {
				try {
					// Each entry delivers its "response" object; an entry without one is logged
					// and skipped, but the chain still advances past it.
					JSONObject response = res.getJSONObject(RESPONSE);
					Log.d(TAG, "Send response " + response.toString());
					mCallback.onResponse(mId, response, mSubscribe);
				} catch (JSONException e) {
					Log.w(TAG, "Invalid MockResponse " + res.toString(), e);
				}
				// A request that does not subscribe gets only the first response. E.g. with three
				// entries and infinite set, the index goes 0, 1, 2, 0, ... until canceled; without
				// infinite it stops after index 2.
				if (mSubscribe && next()) {
					if (schedule()) {
						return;
					}
				} else {
					Log.d(TAG, "No more responses for " + mId);
				}
			} else {
				Log.w(TAG, "Unable to find JSON Object from index " + mIndex
						+ ", length=" + mLength);
			}
			// Reached whenever nothing more will be sent, including when rescheduling fails, so
			// the finished handler no longer answers onCancel.
			synchronized (mMockRequestHandlerMap) {
				mMockRequestHandlerMap.remove(mId);
			}
		}

		private JSONObject getCurrent() {
			return mResponses != null ? mResponses.optJSONObject(mIndex) : null;
		}

		private boolean next() {
			boolean has_next = false;
			if (!mCanceled) {
				mIndex++;

				if (mInfinite && mIndex >= mLength) {
					mIndex = 0;
				}

				if (mIndex < mLength) {
					has_next = true;
				}
			}
			return has_next;
		}

		/**
		 * A true "subscribe" or "watch" flag in a JSON object parameter counts as a subscription;
		 * a parameter of any other type never does.
		 */
		private boolean isSubscribe(Object param) {
			if (param instanceof JSONObject) {
				final JSONObject p = (JSONObject) param;
				return p.optBoolean("subscribe", false)
						|| p.optBoolean("watch", false);
			}
			return false;
		}
	}
}
