/*
 * Request body contract: a content stream, its type, encoding and length, and writeTo, which
 * streams the body into an output.
 */
package com.lge.cloudhub.http.client.content.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IHttpEntity {
	public InputStream getContent() ;
    public String getContentType();
    public String getContentEncoding();
    public void writeTo(final OutputStream outstream) throws IOException; 
	public long getContentLength() ;
}
