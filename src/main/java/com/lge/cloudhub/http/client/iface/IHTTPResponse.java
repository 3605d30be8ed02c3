/*
 * Declares read access to a received HTTP response. It exposes the status code and phrase, the
 * body as a stream or a string, the content type, length and multipart boundary, and the headers,
 * either as an IHTTPHeader or through per-name helpers that can also edit or clear them.
 */
package com.lge.cloudhub.http.client.iface;

import com.lge.cloudhub.http.client.header.HTTPEntry;
import com.lge.cloudhub.http.client.header.HTTPStatus;

import java.io.InputStream;
import java.util.Vector;

public interface IHTTPResponse
{
    String getStatusPhrase();

    HTTPStatus getStatusCode();

    InputStream getContent() throws Exception;

    long getContentLength();

    String getMultipartBoundary();

    String getContentType();

    String getContentString() throws Exception;

    IHTTPHeader getHeader();

    Vector<HTTPEntry<String, String>> getAllHeader();

    String getHeader(String name);

    String getHeaderString();

    boolean addHeader(String name, String value);

    boolean removeHeader(String name);

    boolean containsHeader(String name);

    void resetContent();

    void clearHeader();
}
