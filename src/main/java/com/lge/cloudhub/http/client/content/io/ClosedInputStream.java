/*
 * Empty stream whose read always returns -1 and whose close only logs, so it can be closed
 * repeatedly.
 */
package com.lge.cloudhub.http.client.content.io;

import com.lge.cloudhub.http.client.util.HTTPClientLog;

import java.io.IOException;
import java.io.InputStream;

public class ClosedInputStream extends InputStream {
	public int read() throws IOException {
		return -1;
	}
	
	public void close() throws IOException {
		HTTPClientLog.debug("Already closed");
    }
}
