/*
 * Receives a service call's outcome: return flag, JSON response, error code and error text.
 */
package com.lge.wman.api.r1;

public interface ServiceCallback {

	public void onServiceCallback(boolean returnValue, String jsonResponse,
			int errorCode, String errorText);

}
