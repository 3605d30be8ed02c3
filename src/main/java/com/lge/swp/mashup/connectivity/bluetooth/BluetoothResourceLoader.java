/*
 * Fetches single resources and file archives from a connected Bluetooth peer, and delivers each
 * one as a JSON status plus an InputStream. Each request is posted as a Runnable to the connection
 * manager, which opens a connection and sends a "get" or "collect" command. The response callback
 * wraps the body bytes that follow in an IOStreamAdapter. The caller then gets the response and
 * stream on a fresh thread. Resource requests check an ICache first and send its timestamp as
 * ifModifiedSince. The blocking overloads wrap the callback forms and wait on an Exchanger for the
 * stream.
 */
package com.lge.swp.mashup.connectivity.bluetooth;

import android.net.Uri;
import android.util.Log;

import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.connectivity.cache.DummyCache;
import com.lge.swp.mashup.connectivity.cache.ICache;
import com.lge.swp.mashup.connectivity.util.ErrorResponse;
import com.lge.swp.mashup.connectivity.util.HandedOverStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Exchanger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothResourceLoader implements IResourceLoader {

	private static final String TAG = "SocketResourceLoader";

	public static final String COMMAND_GET = "get";
	public static final String COMMAND_COLLECT = "collect";

	public static final String PARAM_GET_IF_MODIFIED = "ifModifiedSince";

	public static final String PARAM_FILES = "files";
	public static final String PARAM_BASE_PATH = "basePath";

	private final BluetoothConnectionManager mConnectionManager;

	/**
	 * Package-private: instances are made inside this package with the manager that supplies
	 * connections, message ids and runs posted requests.
	 */
	BluetoothResourceLoader(BluetoothConnectionManager connectionManager) {
		mConnectionManager = connectionManager;
	}

	@Override
	public void release() {
	}

	@Override
	public InputStream getResource(String resourceName) throws IOException,
			JSONException {
		return getResource(resourceName, (ICache) null);
	}

	@Override
	public InputStream getResource(String resourceName,
			final ICache cache) throws IOException, JSONException {
		// Blocks the caller until the callback hands over the stream: the callback's exchange
		// pairs with exchange(null) below, so the stream given to onReady becomes returnStream,
		// which is null for error responses.
		final Exchanger<InputStream> mExchanger = new Exchanger<InputStream>();
		InputStream returnStream = null;
		getResource(resourceName, cache, new ResourceCallback() {
			@Override
			public void onReady(JSONObject response, InputStream is) {
				try {
					mExchanger.exchange(is);
				} catch (InterruptedException e) {
					Log.e(TAG, "Interrupted", e);
				}
			}
		});
		try {
			// If this wait is interrupted, the interrupt flag is restored, null is returned, and
			// the exchanger is passed to HandedOverStreams.closeStreamHandedOverLater.
			returnStream = mExchanger.exchange(null);
		} catch (InterruptedException e) {
			Log.e(TAG, "Interrupted", e);
			Thread.currentThread().interrupt();
			HandedOverStreams.closeStreamHandedOverLater(mExchanger);
		}
		return returnStream;
	}

	@Override
	public void getResource(String resourceName, ResourceCallback callback)
			throws IOException, JSONException {
		getResource(resourceName, null, callback);
	}

	@Override
	public void getResource(String resourceName, final ICache cache,
			final ResourceCallback callback) throws IOException, JSONException {

		// Percent-escapes are decoded once here, e.g. "a%20b.js" becomes "a b.js"; the decoded
		// name is both the cache key and the name sent to the peer.
		final String uriDecoded = Uri.decode(resourceName);
		Log.v(TAG, "getResource " + uriDecoded);
		mConnectionManager.postRunnable(new Runnable() {

			@Override
			public void run() {
				executeGetResource(uriDecoded, cache, callback);
			}
		});
	}
	
	@Override
	public InputStream getArchive(String basePath, String[] files)
			throws IOException, JSONException {
		final Exchanger<InputStream> mExchanger = new Exchanger<InputStream>();
		InputStream returnStream = null;
		getArchive(basePath, files, new ResourceCallback() {
			@Override
			public void onReady(JSONObject response, InputStream is) {
				try {
					mExchanger.exchange(is);
				} catch (InterruptedException e) {
					Log.e(TAG, "Interrupted", e);
				}
			}
		});
		try {
			returnStream = mExchanger.exchange(null);
		} catch (InterruptedException e) {
			Log.e(TAG, "Interrupted", e);
			Thread.currentThread().interrupt();
			HandedOverStreams.closeStreamHandedOverLater(mExchanger);
		}
		return returnStream;

	}

	@Override
	public void getArchive(String basePath, String[] files,
			final ResourceCallback callback) throws IOException, JSONException {
		// Converted on the calling thread, so later changes to the files array do not affect the
		// request; files must be non-null, and an empty array sends [].
		final JSONArray fileArray = toJSONArray(files);
		mConnectionManager.postRunnable(new Runnable() {

			@Override
			public void run() {
				executeGetArchive(basePath, fileArray, callback);
			}
		});

	}

	/**
	 * Copies the names in order, e.g. {"a.js", "b.css"} becomes ["a.js","b.css"].
	 */
	private JSONArray toJSONArray(String[] files) {
		JSONArray result = new JSONArray();
		for (String f : files) {
			result.put(f);
		}
		return result;
	}

	private void executeGetResource(final String urlDecoded, final ICache currentCache,
			final ResourceCallback callback) {
		// A null cache is replaced by DummyCache.sInstance, so the lookup and put calls below need
		// no null checks.
		ICache cache;
		if (currentCache == null)
			cache = DummyCache.sInstance;
		else
			cache = currentCache;
		try {
			final ICache.ICacheEntry entry = cache.getCacheEntry(urlDecoded);

			// No entry yields 0 as ifModifiedSince; otherwise the entry's timestamp is sent, so
			// the peer can answer 304 and the stored copy is used.
			long ifModifiedSince = entry == null ? 0 : entry.getTimestamp();

			// a timestamp of -1 means the cached entry is served without asking the peer
			if (ifModifiedSince==-1) {
				Log.v(TAG, "found " + urlDecoded + " from " + entry.getCacheName());
				
				InputStream is = entry.getInputStream();

				// The cached stream is delivered with a locally built status 200, directly on this
				// thread rather than through sendReady.
				JSONObject cachedResponse = new JSONObject();
				cachedResponse.put("status", 200);

				callback.onReady(cachedResponse, is);
			} else {

				BluetoothConnection connection = mConnectionManager.open();
				try {
					JSONObject param = new JSONObject();
					param.put(PARAM_GET_IF_MODIFIED, ifModifiedSince);

					final ICache cache1 = cache;
					// Each branch of the callback sets is and/or replaces response, and every
					// path, including exceptions, ends in sendReady.
					connection.send(mConnectionManager.generateId(),
							COMMAND_GET, urlDecoded, null, param,
							new BluetoothConnection.SendResultCallback() {

								@Override
								public void onResponse(
										BluetoothConnection connection,
										String messageId,
										JSONObject response,
										boolean isSubscribe) {
									InputStream is = null;
									try {
										int responseCode = response
												.getInt("status");
										if (responseCode == 200) {
											OutputStream chain = null;
											// contentLength is read with getInt, so it must fit an
											// int; it bounds how many following bytes
											// IOStreamAdapter accepts from the connection.
											long contentsLength = response
													.getInt("contentLength");

											if (response
													.has("lastModified")) {
												long lastModified = response
														.getLong("lastModified");

												// Caching only happens when lastModified is present.
												// An existing entry is asked for an update stream
												// first, and a new put is made when there is no
												// entry or update returns null. Without
												// lastModified, chain stays null and the body is
												// only buffered.
												if (entry != null) {
													chain = entry.update(
															lastModified,
															contentsLength);
												} 
												
												if (chain == null) {
													Log.v(TAG,
															"put " + urlDecoded
																	+ " into cache");
													chain = cache1.put(
															urlDecoded,
															lastModified,
															contentsLength);
												} else {
													Log.v(TAG,
														"update " + urlDecoded
																+ " into " 
																+ entry.getCacheName());													
												}
											}

											is = new IOStreamAdapter(
													urlDecoded,
													connection,
													contentsLength, chain);
										} else if (responseCode == 304) {
											// unmodified
											if (entry != null) {
												// On 304 the stored copy is returned; with no entry
												// (ifModifiedSince 0 was sent), the cache is queried
												// again by name.
												Log.v(TAG,
														"found unmodified. load "
																+ urlDecoded
																+ " from the cache "
																+ entry.getCacheName());
												is = entry.getInputStream();
												
											} else {
												Log.w(TAG,
														"Cache Entry is null. trying to find from the cache again.");
												is = cache1.get(urlDecoded);
											}
										} else if (responseCode == 404) {
											// file not found
											Log.w(TAG,
													"unable to find the resource "
															+ urlDecoded);
											// Error responses carry no stream, so is stays null.
											response = ErrorResponse
													.createErrorResponse(404);
										} else {
											Log.w(TAG,
													"Unknown response code "
															+ responseCode);
											// Any other status is reported as 500, unlike
											// archives, where the peer's code is passed through.
											response = ErrorResponse
													.createErrorResponse(500);
										}

									} catch (Exception e) {

										// A missing status or contentLength, or a failing cache or
										// stream setup, ends here with a null stream.
										response = ErrorResponse
												.createErrorResponse(e);
									}

									sendReady(response, is, callback);
								}
							});
				} finally {
					connection.close();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "Unknown Expected Exception ", e);
			// Failures in the cache lookup, opening the connection or sending reach the caller as
			// a client error, invoked directly on this thread with no stream.
			JSONObject response = ErrorResponse.createClientErrorResponse(e);
			callback.onReady(response, null);
		}
	}

	private void executeGetArchive(final String basePath,
			final JSONArray fileArray, final ResourceCallback callback) {
		try {
			BluetoothConnection connection = mConnectionManager.open();
			try {
				JSONObject param = new JSONObject();
				param.put(PARAM_BASE_PATH, basePath);
				param.put(PARAM_FILES, fileArray);
				// Archive requests carry 60 * 1000 = 60000 under a reserved timeout key, alongside
				// basePath and files.
				param.put("__mashup_timeout", 60 * 1000);

				connection.send(mConnectionManager.generateId(),
						COMMAND_COLLECT, null, null, param,
						new BluetoothConnection.SendResultCallback() {

							@Override
							public void onResponse(
									BluetoothConnection connection,
									String messageId, JSONObject response,
									boolean isSubscribe) {
								InputStream is = null;
								try {
									int responseCode = response
											.getInt("status");
									// On 200 the archive bytes are streamed without caching; any
									// other status becomes an error response with that same code,
									// e.g. 404 stays 404.
									if (responseCode == 200) {
										// 200 OK
										long contentsLength = response
												.getInt("contentLength");

										is = new IOStreamAdapter(basePath,
												connection, contentsLength);

									} else {
										Log.w(TAG, "Unknown response code "
												+ responseCode);
										response = ErrorResponse
												.createErrorResponse(responseCode);
									}

								} catch (Exception e) {
									response = ErrorResponse
											.createErrorResponse(e);
								}

								sendReady(response, is, callback);
							}
						});
			} finally {
				connection.close();
			}
		} catch (Exception e) {
			JSONObject response = ErrorResponse.createClientErrorResponse(e);
			callback.onReady(response, null);
		}
	}

	private void sendReady(final JSONObject response, final InputStream is,
			final ResourceCallback callback) {
		// Each delivery runs on a new thread, so a blocking callback, such as the Exchanger one in
		// the synchronous overloads, does not hold up the thread that ran onResponse; throwables
		// from the callback are only logged.
		new Thread() {
			public void run() {
				try {
					callback.onReady(response, is);
				} catch (Throwable t) {
					Log.w(TAG,
							"unexpected exception while invoking callback", t);
				}
			}
		}.start();
	}

}
