/*
 * Wraps a string as a request body by encoding it to bytes once, at construction; the length, the
 * content stream and writeTo all work from those same bytes.
 */
package com.lge.cloudhub.http.client.content.entity;

import com.lge.cloudhub.http.client.constant.HTTP;
import com.lge.cloudhub.http.client.util.HTTPClientLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringEntity extends HttpEntity{
	/** HttpContent으로 사용할 문자열 */
    private final byte[] content;

	public StringEntity(final String str) {
		this(str, HTTP.CharSets.UTF_8, "text/plain");
	}
	
	public StringEntity(final String str, final Charset charset) {
		this(str, charset, "text/plain");
	}
	
	public StringEntity(final String str, final Charset charset, final String contentType) {
		super();
		
		if (str == null)
			throw new IllegalArgumentException("Invalid string");
		
		// A null charset falls back to UTF-8; the length reported later is this byte count, not
		// the string's character count.
		this.content = str.getBytes(charset == null ? HTTP.CharSets.UTF_8 : charset);
		
		if (contentType != null)
			mContentType = contentType;
	}

	public long getContentLength() {
		return content != null ? content.length : -1;
	}

	public InputStream getContent() {
		// Each call returns a fresh stream over the same bytes, so the content can be read more
		// than once.
		return new ByteArrayInputStream(content);
	}
	
	public void writeTo(OutputStream outStream) throws IOException {
		if (outStream != null) {
			outStream.write(content);
			outStream.flush();
		}
	    if (content  != null) {
	    	HTTPClientLog.debug("\n<<<<<Http Request Body>>>>>\n" + new String(content,"utf-8"));
	    }
	}
	
}
