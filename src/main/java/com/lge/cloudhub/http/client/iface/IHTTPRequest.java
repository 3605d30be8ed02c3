/*
 * Declares an HTTP request that is set up through setters for URI, method, version, timeout,
 * content type and encoding, headers and body. It is then sent through one of the open overloads,
 * each of which returns the response, and close releases it afterward. The overloads that take a
 * method and URI, or a URI and timeout, let one call both configure and send.
 */
package com.lge.cloudhub.http.client.iface;

import com.lge.cloudhub.http.client.header.HTTPEntry;
import com.lge.cloudhub.http.client.header.HTTPMethod;
import com.lge.cloudhub.http.client.header.HTTPVersion;

import java.io.InputStream;
import java.util.Vector;

public interface IHTTPRequest
{
    IHTTPResponse open() throws Exception;

    IHTTPResponse open(HTTPMethod method, String uri) throws Exception;
    
    IHTTPResponse open(String uri, long timeoutMS) throws Exception;

    boolean close();

    void setUri(String uri);

    void setMethod(HTTPMethod method);

    void setVersion(HTTPVersion version);

    void setTimeout(long ms);

    void setContentType(String type);

    void setContentEncoding(String type);

    /**
     * The stream form carries the body length separately, since a stream cannot report it; the
     * string and parameter-list forms build the body themselves and may throw.
     */
    void setContent(InputStream in, long size);

    void setContent(String body) throws Exception;

    void setContent(Vector<HTTPEntry<String, String>> params) throws Exception;

    boolean addHeader(String name, String value);

    boolean removeHeader(String name);

    void clearHeader();
}
