package com.lge.wman.api.r1;

import android.content.Context;
import android.net.Uri;

/**
 * Sends calls to the named service; the outcome is reported through the given ServiceCallback.
 * Unlike callWithFile, call takes no separate method name, and param is expected to be JSON text.
 */
public interface ServiceBridge {
	/**
	 * Issue a LunaCall for specific service name and method name with
	 * corresponding parameters.
	 * 
	 * @param context
	 *            context
	 * @param servicename
	 *            service name
	 * @param param
	 *            parameter(s) in JSON format
	 * @param callback
	 *            callback
	 */
	public void call(Context context, String servicename, String param, ServiceCallback callback);

	/**
	 * Issue a LunaCall for specific service name and method name with
	 * corresponding parameters.
	 * 
	 * @param context
	 *            context
	 * @param servicename
	 *            service name
	 * @param method
	 *            method name
	 * @param param
	 *            parameter(s) in JSON format
	 * @param localFile
	 *            local file
	 * @param remoteFilePath
	 *            remote file path
	 * @param callback
	 *            callback
	 */
	public void callWithFile(Context context, String servicename, String method,
			String param, Uri localFile, String remoteFilePath,
			ServiceCallback callback);
}
