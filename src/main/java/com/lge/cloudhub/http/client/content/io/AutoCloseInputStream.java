/*
 * Wraps a stream so that it closes itself as soon as a read reports end of stream. After that,
 * reads come from a ClosedInputStream and return -1.
 */
package com.lge.cloudhub.http.client.content.io;

import com.lge.cloudhub.http.client.util.HTTPClientLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoCloseInputStream extends ProxyInputStream{
	private AtomicBoolean isClosed = new AtomicBoolean(false);
	
	public AutoCloseInputStream(InputStream inputStream)
	{
		super(inputStream);
	}
	
	protected void afterRead(int n) throws IOException {
		if (n == -1) {
			HTTPClientLog.debug("afterRead, n = %d, InputStream will be closed automatically.", n);
			close();
		}
	}

	public void close() throws IOException {
		// The flag lets close run only once: the underlying stream is closed on the first call,
		// and later calls only log. These later calls include those from reads at end of stream
		// and from finalize.
		if (!isClosed.get())
		{
			in.close();
			in = new ClosedInputStream(); //inputstream을 null이 아닌것으로 처리
			isClosed.set(true);
		}
		else
		{
			HTTPClientLog.debug("Already closed");
		}
	}

	protected void finalize() throws Throwable {
		//InputStream이 제대로 close되지 않았을 경우를 대비해 InputStream을 close한다.
		close();
		super.finalize();
	}
}
