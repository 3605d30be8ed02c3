/*
 * Sends a method call with params to a service URL and returns a message id; answers arrive at the
 * ResponseCallback under that id, and the subscribed flag marks replies to a subscription. The
 * Bluetooth manager asks registered RequestInterceptors about each request and each cancel, newest
 * first, and a true return claims it.
 */
package com.lge.swp.mashup.connectivity;

import java.io.IOException;

import org.json.JSONException;

public interface IServiceRequest {

	String PARAM_SUBSCRIBE = "subscribe";
	String RESPONSE_MESSAGE = "message";
	String RESPONSE_STATUS = "status";
	String RESPONSE_ID = "id";
	String RESPONSE_COMPRESS = "compress";
	String RESPONSE_LAST_MODIFIED = "lastModified";
	String RESPONSE_CONTENT_LENGTH = "contentLength";

	String RESPONSE_COMPRESS_NONE = "none";
	String RESPONSE_COMPRESS_GZIP = "gzip";

	/**
	 * The leading underscore separates these request parameter keys from the response keys above.
	 */
	String _PARAM_COMPRESS = "__mashup_compress";
	String _PARAM_TIMEOUT = "__mashup_timeout";

	String PARAM_WATCH = "watch";
	String METHOD_WATCH = "watch";
	String URL_DB = "com.palm.db";
	String URL_DB_LUNA = "luna://com.palm.db";
	String URL_DB_PALM = "palm://com.palm.db";

	/**
	 * These values match the HTTP status codes of the same names.
	 */
	int STATUS_OK = 200;
	int STATUS_NOT_MODIFIED = 304;
	int STATUS_BAD_REQUEST = 400;
	int STATUS_FORBIDDEN = 403;
	int STATUS_NOT_FOUND = 404;
	int STATUS_REQUEST_TIMEOUT = 408;
	int STATUS_NOT_ACCEPTABLE = 406;
	int STATUS_SERVER_ERROR = 500;

	/**
	 * A shared zero-length array, so code with no interceptors can return one without allocating.
	 */
	RequestInterceptor[] EMPTY_INTERCEPTORS = new RequestInterceptor[0];

	interface ResponseCallback {
		void onResponse(String messageId, Object response, boolean subscribed);
	}

	interface RequestInterceptor {
		boolean onRequest(String messageId, String serviceUrl, String method, Object params, ResponseCallback callback);

		boolean onCancel(String messageId);

		String getName();
	}

	String serviceRequest(String url, String method, Object params, ResponseCallback callback) throws IOException,
			JSONException;

	boolean cancel(String messageId) throws IOException, JSONException;

	void release();
}
