/*
 * Builds and sends one HTTP request through HttpURLConnection, collecting a method, URI, timeout,
 * headers and an optional body before any network work starts. open() creates the connection, then
 * setupConnection applies timeouts and the method, copies headers with defaults, logs them, and
 * either streams the body or connects directly. The result is wrapped in an HTTPResponse, which
 * reads the reply from the same connection. The connection field is shared by open() and close(),
 * so close() does something only after open() has run. The body must be set before open(), because
 * it is written during setup.
 */
package com.lge.cloudhub.http.client;

import com.lge.cloudhub.http.client.content.entity.IHttpEntity;
import com.lge.cloudhub.http.client.content.entity.InputStreamEntity;
import com.lge.cloudhub.http.client.content.entity.StringEntity;
import com.lge.cloudhub.http.client.content.entity.UrlEncodedFormEntity;
import com.lge.cloudhub.http.client.header.HTTPEntry;
import com.lge.cloudhub.http.client.header.HTTPHeader;
import com.lge.cloudhub.http.client.header.HTTPMethod;
import com.lge.cloudhub.http.client.header.HTTPVersion;
import com.lge.cloudhub.http.client.iface.IHTTPRequest;
import com.lge.cloudhub.http.client.iface.IHTTPResponse;
import com.lge.cloudhub.http.client.util.HTTPClientLog;
import com.lge.lib.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class HTTPRequest implements IHTTPRequest {

    private HTTPMethod method = null;
    private HTTPHeader headers = null;
    private String uri = null;
    /**
     * Milliseconds, applied to both the connect timeout and the read timeout.
     */
    private long timeout = 0;

    /**
     * Null until open() assigns it; setup and close() both work on this instance.
     */
    private HttpURLConnection connection = null;

    /**
     * The last setContent call replaces any earlier body; null means nothing is written and the
     * connection is opened directly.
     */
    private IHttpEntity content = null;

    /**
     * Constructor
     */
    public HTTPRequest() {
        // Defaults are GET, an empty header set and a 30-second timeout (30 * 1000 ms).
        method = HTTPMethod.GET;
        headers = new HTTPHeader();
        timeout = 30 * 1000;
    }

    public HTTPRequest(String uri) throws IOException {
        this();
        this.uri = uri;
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#setMethod(com.lge.cloudhub.http.client.header.HTTPMethod)
     */
    @Override
    public void setMethod(HTTPMethod method) {
        // Null is ignored, so the previous method stays in place.
        if (method != null) {
            this.method = method;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#setVersion(com.lge.cloudhub.http.client.header.HTTPVersion)
     * UNSUPPORTED
     */
    @Override
    public void setVersion(HTTPVersion version) {}

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#setUri(java.lang.String)
     */
    @Override
    public void setUri(String uri) {
        if (uri != null) {
            this.uri = uri;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#setTimeout(long)
     */
    @Override
    public void setTimeout(long timeout) {
        // Zero or negative values are ignored, keeping the previous or default timeout.
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#addHeader(java.lang.String, java.lang.String)
     */
    @Override
    public boolean addHeader(String key, String value) {
        if (key == null || value == null)
            return false;

        return headers.add(key, value);
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#removeHeader(java.lang.String)
     */
    @Override
    public boolean removeHeader(String key) {
        if (key == null)
            return false;

        return headers.remove(key);
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#clearHeader()
     */
    @Override
    public void clearHeader() {
        headers.clear();
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#setContentType(java.lang.String)
     */
    @Override
    public void setContentType(String value) {
        if (!StringUtil.empty(value)) {
            // Stored as an ordinary header, which makes setupHeaders skip the entity's own
            // Content-Type and Content-Encoding.
            headers.add("Content-Type", value);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#setContentEncoding(java.lang.String)
     */
    @Override
    public void setContentEncoding(String value) {
        if (!StringUtil.empty(value)) {
            headers.add("Content-Encoding", value);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#setContent(java.util.Vector)
     */
    @Override
    public void setContent(Vector<HTTPEntry<String, String>> param) throws Exception {
        if (param == null)
            throw new NullPointerException("Invalid paramVector");

        // Each HTTPEntry is taken as a Map.Entry and copied in Vector order into the raw list that
        // UrlEncodedFormEntity accepts.
        List<Map.Entry> paramList = new ArrayList<>();
        for (Map.Entry<String, String> p : param) {
            paramList.add(p);
        }

        content = new UrlEncodedFormEntity(paramList);
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#setContent(java.lang.String)
     */
    @Override
    public void setContent(String param) throws Exception {
        // Null or empty text is rejected with an exception, while the stream overload quietly
        // ignores a null stream.
        if (StringUtil.empty(param))
            throw new IllegalArgumentException("Invalid stringContent");

        content = new StringEntity(param);
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#setContent(java.io.InputStream, long)
     */
    @Override
    public void setContent(InputStream param, long length) {
        // A null stream leaves any earlier content in place.
        if (param != null)
            content = new InputStreamEntity(param, length);
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#open()
     */
    @Override
    public IHTTPResponse open() throws Exception {
        // There is no default URI, so open() fails unless a constructor or setUri supplied one.
        if (uri == null)
            throw new IllegalArgumentException("Invalid uri");

        URL url = new URL(uri);
        // The cast holds for http and https URLs; another scheme yields a different connection
        // type and a ClassCastException.
        connection = (HttpURLConnection) url.openConnection();

        setupConnection();

        // The response reads header fields while it is constructed, which completes the exchange
        // if setup has not already done so.
        return new HTTPResponse(connection);
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#open(com.lge.cloudhub.http.client.header.HTTPMethod, java.lang.String)
     */
    @Override
    public IHTTPResponse open(HTTPMethod method, String uri) throws Exception {
        // Null arguments are ignored by the setters, so earlier values are reused.
        setMethod(method);
        setUri(uri);

        return open();
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#open(java.lang.String, long)
     */
    @Override
    public IHTTPResponse open(String uri, long timeout) throws Exception {
        setUri(uri);
        setTimeout(timeout);

        return open();
    }

    /*
     * (non-Javadoc)
     * @see com.lge.cloudhub.http.client.iface.IHTTPRequest#close()
     */
    @Override
    public boolean close() {
        // True only when open() has created a connection; a second call disconnects again and
        // still returns true.
        boolean result = false;

        if (connection != null) {
            connection.disconnect();

            result = true;
        }

        return result;
    }

    /**
     * Properties and headers must be applied before connect() or getOutputStream(), because
     * HttpURLConnection rejects such changes once connected.
     */
    private void setupConnection() throws IOException {
        if (connection == null)
            throw new IllegalStateException("HttpURLConnection is not ready");

        /*
         * set up HttpURLConnection properties
         */
        setupProperties();
        /*
         * set up HttpURLConnection header
         */
        setupHeaders();

        // Logging runs before connecting, since getRequestProperties is refused on a connected
        // HttpURLConnection.
        debugRequestHeader();

        if (content != null) {
            // With a body, getOutputStream inside setupContent opens the connection implicitly.
            setupContent();
        } else {
            /*
             * if content is null, we can pre-connect
             */
            connection.connect();
        }
    }

    private void setupProperties() throws ProtocolException {
        /*
         * set connect timeout property
         */
        connection.setConnectTimeout((int) timeout);
        /*
         * set read timeout property
         */
        connection.setReadTimeout((int) timeout);
        /*
         * it asks connection to supply an input stream
         */
        connection.setDoInput(true);
        /*
         * no output stream unless the method has a request body
         */
        connection.setDoOutput(false);
        /*
         * set request method
         */
        connection.setRequestMethod(method.toString());

        // Only methods whose hasRequestBody is true allow an output stream to be requested later.
        if (method.hasRequestBody()) {
            connection.setDoOutput(true);
        }
    }

    private void setupHeaders() {
        // Defaults apply only when the caller gave none; "identity" asks the server for an
        // uncompressed reply.
        if (!headers.contains("Accept-Encoding")) {
            connection.setRequestProperty("Accept-Encoding", "identity");
        }
        if (!headers.contains("User-Agent")) {
            connection.setRequestProperty("User-Agent", "LGE LGAccount/3.0");
        }

        /*
         * set up headers
         */
        Vector<HTTPEntry<String, String>> HTTPHeaders = headers.getAll();
        for (HTTPEntry<String, String> entry : HTTPHeaders) {
            // addRequestProperty appends, so a key added twice is sent with both values instead of
            // the later one replacing the first.
            connection.addRequestProperty(entry.getKey(), entry.getValue());
        }

        // A caller-supplied Content-Type wins over the entity, and in that case the entity's
        // Content-Encoding is skipped as well.
        if (!headers.contains("Content-Type")) {
            // clear the Content-Type header for DELETE and PUT
            if (HTTPMethod.DELETE.equals(method) || HTTPMethod.PUT.equals(method)) {
                // The empty value stays when there is no body; if content exists, the block below
                // overwrites it with the entity's type.
                connection.setRequestProperty("Content-Type", "");
            }

            /*
             * content-type and content-encoding
             */
            if (content != null) {
                String contentType = content.getContentType();
                String contentEncoding = content.getContentEncoding();
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                if (contentEncoding != null) {
                    connection.setRequestProperty("Content-Encoding", contentEncoding);
                }
            }
        }
    }

    private void setupContent() throws IOException {
        if (content != null) {

            // single parted content length
            if (content.getContentLength() > 0) {
                // A known length streams the body directly, for example 5 bytes with a fixed
                // length of 5; zero or unknown (negative) lengths keep the default mode, which
                // buffers the whole body first.
                connection.setFixedLengthStreamingMode(content.getContentLength());
            }

            BufferedOutputStream outStream = new BufferedOutputStream(connection.getOutputStream());

            content.writeTo(outStream);
            // The stream is flushed but not closed here.
            outStream.flush();
        }
    }

    private void debugRequestHeader() {
        if (connection != null) {
            StringBuffer buf = new StringBuffer();

            // Reads the method, URL and properties back from the connection, so defaults added in
            // setupHeaders appear too.
            buf.append(connection.getRequestMethod() + " " + connection.getURL().toString() + "\n");
            Set<String> keySet = connection.getRequestProperties().keySet();
            for (String key : keySet) {
                buf.append(key + ":" + connection.getRequestProperty(key) + "\n");
            }

            HTTPClientLog.debug("\n<<<<<Http Request header>>>>>\n" + buf.toString());
        }
    }

}
