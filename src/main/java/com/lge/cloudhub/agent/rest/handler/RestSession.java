/*
 * Runs one REST call per sendRequest and returns a numeric status. The loader maps an API id to a
 * handler, which prepares the request, builds the URL and parses the response into outparams. The
 * request, response and handler live in fields, so each call replaces what the previous call left
 * there. setApiLoader must be called before sendRequest or getApiURI. cancelRequest raises a
 * shared flag that later steps check.
 */
package com.lge.cloudhub.agent.rest.handler;

import android.net.ParseException;

import com.lge.cloudhub.agent.rest.IRestHandlerListener;
import com.lge.cloudhub.agent.rest.IRestSession;
import com.lge.cloudhub.http.client.HTTPRequest;
import com.lge.cloudhub.http.client.iface.IHTTPRequest;
import com.lge.cloudhub.http.client.iface.IHTTPResponse;
import com.lge.lib.log.Logger;

import java.io.IOException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class RestSession implements IRestSession {

	private IHTTPRequest m_httpRequest = null;
	private IHTTPResponse m_httpResponse = null;
	private ApiLoader m_apiLoader = null;
	private ApiHandler m_apiHandler = null;
	private AtomicBoolean m_isCancelled = new AtomicBoolean(false);

	/*
	 * Sends the request of the given API and parses its response into
	 * outparams. The connection is closed afterwards unless it is kept alive.
	 */
	@Override
	public int sendRequest(int api_id, HashMap<String, Object> inparams,
			HashMap<String, Object> outparams, IRestHandlerListener pHandler,
			boolean ap_usePersistentConnection) {
		// Assigned once, from prepareRequest; 101 lets the call go on, and any other value is
		// returned as is.
		final int status;

		try {
			if (m_httpRequest != null) {
				// Each call opens a fresh request, so the previous one is closed first.
				m_httpRequest.close();
			}
			m_httpRequest = new HTTPRequest();
			m_apiHandler = m_apiLoader.getApiHandler(api_id);
			if (m_apiHandler == null) {
				return 104;
			}
			// Cancellation is checked between steps, so a cancel from another thread stops the
			// call before its next network step.
			if (m_isCancelled.get()) {
				return 103;
			}

			status = m_apiHandler.prepareRequest(inparams, m_httpRequest, this);
			if (status != 101) {
				return status;
			}

			String apiURI = m_apiHandler.generateURL(inparams);
			if (apiURI == null) {
				return 102;
			}
			if (m_isCancelled.get()) {
				return 103;
			}
			m_httpResponse = m_httpRequest.open(m_apiHandler.getHttpMethod(),
					apiURI);
			if (m_isCancelled.get()) {
				return 103;
			}
			return m_apiHandler.parseResponse(m_httpResponse, outparams,
					pHandler, this);
		} catch (IOException e) {
			Logger.E("Error on processing HTTP");
			Logger.E(e.getMessage());
			// Only the IOException subtypes listed here get their own codes; any other IOException
			// falls through to 307.
			if (e instanceof SocketTimeoutException) {
				return 302;
			} else if (e instanceof SocketException) {
				return 303;
			} else if (e instanceof UnknownHostException) {
				return 303;
			} else if (e instanceof HttpRetryException) {
				return 306;
			} else if (e instanceof MalformedURLException) {
				return 306;
			} else if (e instanceof UnknownServiceException) {
				return 306;
			}
		} catch (Exception e) {
			Logger.E("Error on HTTP and others");
			Logger.E(e);
			if (e instanceof ParseException) {
				return 306;
			} else if (e instanceof URISyntaxException) {
				return 303;
			}
		} finally {
			// The finally block also runs on the early returns above, so a non-persistent call
			// always closes its request.
			if( !ap_usePersistentConnection ) {
				m_httpRequest.close();
			}
		}
		return 307;
	}

	@Override
	public void cancelRequest() {
		// The flag is never cleared here, so after a cancel every later sendRequest on this
		// session returns 103.
		m_isCancelled.set(true);
		if (m_httpRequest != null) {
			m_httpRequest.close();
		}
	}

	@Override
	public void closeConnection() {
		if (m_httpRequest != null) {
			m_httpRequest.close();
		}
	}

	public void setApiLoader(ApiLoader apiLoader) {
		if (apiLoader != null) {
			m_apiLoader = apiLoader;
		}
	}

	@Override
	public boolean isCancel() {
		return m_isCancelled.get();
	}

	@Override
	public String getApiURI(int api_id, HashMap<String, Object> inParams) {
		// This overwrites the handler field that sendRequest also uses.
		m_apiHandler = m_apiLoader.getApiHandler(api_id);
		if( null == m_apiHandler ) return null;
		return m_apiHandler.m_ApiInfo.getApiURI( inParams );
	}
	
	
}
