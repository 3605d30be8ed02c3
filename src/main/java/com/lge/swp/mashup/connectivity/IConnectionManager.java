/*
 * Contract for one connection to a remote peer. It hands out resource loaders and service
 * requesters, keeps request interceptors and status listeners, and offers cancel, flush, shutdown
 * and task posting.
 */
package com.lge.swp.mashup.connectivity;

import java.io.IOException;

import org.json.JSONException;

public interface IConnectionManager {

	String MASTER_KEY = "com.lge.swp.mashup";

	public interface ConnectionStatusListener {
		/**
		 * In the Bluetooth implementation this fires once for each connect pass that opens at
		 * least one link, not once per link.
		 */
		void onConnected(IConnectionManager connectionManager);

		void onDisconnected(IConnectionManager connectionManager);

		String getName();
	}

	String getId();

	String getName();

	IResourceLoader getResourceLoader(String code);

	IServiceRequest getServiceRequest(String code);

	boolean cancel(String messageId) throws IOException, JSONException;

	void shutdown();

	void addRequestInterceptor(IServiceRequest.RequestInterceptor interceptor);

	void removeRequestInterceptor(IServiceRequest.RequestInterceptor interceptor);

	void addConnectionStatusListener(ConnectionStatusListener listener);

	void removeConnectionStatusListener(ConnectionStatusListener listener);

	boolean isConnected();

	boolean isTerminated();

	void flush();

	void post(Runnable r, boolean synchronous);
}
