/*
 * Fetches resources by URL. Each fetch either pushes the stream and a JSON description of the
 * resource to a ResourceCallback, or returns the InputStream directly. The ICache overloads let
 * the caller supply a cache, and getArchive asks one URL for a set of resource ids.
 */
package com.lge.swp.mashup.connectivity;

import com.lge.swp.mashup.connectivity.cache.ICache;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public interface IResourceLoader {

	void getResource(String url, ICache cache, ResourceCallback callback) throws IOException, JSONException;

	void getResource(String url, ResourceCallback callback) throws IOException, JSONException;

	InputStream getResource(String url, ICache cache) throws IOException, JSONException;

	InputStream getResource(String url) throws IOException, JSONException;

	void getArchive(String url, String[] resourceIds, ResourceCallback callback) throws IOException, JSONException;

	InputStream getArchive(String url, String[] resourceIds) throws IOException, JSONException;

	void release();

	public interface ResourceCallback {
		void onReady(JSONObject resourceInfo, InputStream is);
	}
}
