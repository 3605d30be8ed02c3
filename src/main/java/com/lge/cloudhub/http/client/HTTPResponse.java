/*
 * Wraps an HttpURLConnection whose request has been sent and exposes its status, headers and body.
 * The constructor copies the response headers into a local HTTPHeader, so header getters and
 * mutators work on that copy, while status and content calls go back to the connection. Body
 * readers choose the input stream for successful statuses and the error stream otherwise.
 * getContentString and resetContent disconnect the connection, so the response is finished after
 * they run.
 */
package com.lge.cloudhub.http.client;

import com.lge.cloudhub.http.client.constant.HTTP;
import com.lge.cloudhub.http.client.content.io.AutoCloseInputStream;
import com.lge.cloudhub.http.client.header.HTTPEntry;
import com.lge.cloudhub.http.client.header.HTTPHeader;
import com.lge.cloudhub.http.client.header.HTTPStatus;
import com.lge.cloudhub.http.client.iface.IHTTPHeader;
import com.lge.cloudhub.http.client.iface.IHTTPResponse;
import com.lge.cloudhub.http.client.util.HTTPClientLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HTTPResponse implements IHTTPResponse {

    private HttpURLConnection connection = null;
    private HTTPHeader headers = null;

    /**
     * Constructor
     * 
     * @param connection
     *            - java.net.HttpURLConnection
     * @exception NullPointerException
     */
    public HTTPResponse(HttpURLConnection connection) {
        if (connection == null) {
            throw new NullPointerException("Invalid connection");
        }

        this.connection = connection;
        headers = new HTTPHeader();

        // Reading the header fields here completes the exchange if the request side did not
        // already connect.
        initHeaders();
    }

    @Override
    public HTTPStatus getStatusCode() {
        // UNDEFINED is returned when the code cannot be read, for example after a connection
        // failure; the error is logged, not thrown.
        HTTPStatus returnValue = HTTPStatus.UNDEFINED;

        try {
            if (connection != null) {
                returnValue = HTTPStatus.valueOf(connection.getResponseCode());
            }
        } catch (IOException error) {
            HTTPClientLog.error(error);
        }

        return returnValue;
    }

    @Override
    public String getStatusPhrase() {
        // "Unknown" is used only when reading fails; a null message from the connection is passed
        // through.
        String returnPhrase = "Unknown";

        try {
            if (connection != null) {
                returnPhrase = connection.getResponseMessage();
            }
        } catch (IOException error) {
            HTTPClientLog.error(error);
        }

        return returnPhrase;
    }

    @Override
    public boolean addHeader(String key, String value) {
        if (key == null || value == null)
            return false;

        // Changes affect only the local copy, never the connection.
        return headers.add(key, value);
    }

    @Override
    public boolean removeHeader(String key) {
        if (key == null)
            return false;

        return headers.remove(key);
    }

    @Override
    public void clearHeader() {
        if (headers != null) {
            headers.clear();
        }
    }

    @Override
    public IHTTPHeader getHeader() {
        return headers;
    }

    @Override
    public String getHeader(String key) {
        return key != null ? headers.get(key) : null;
    }

    @Override
    public boolean containsHeader(String key) {
        return key != null ? headers.contains(key) : false;
    }

    @Override
    public Vector<HTTPEntry<String, String>> getAllHeader() {
        return headers.getAll();
    }

    @Override
    public String getHeaderString() {
        StringBuffer resultBuffer = new StringBuffer();
        // The prefix is always HTTP/1.1 whatever the server sent, and whitespace is removed from
        // the phrase, so "Not Found" becomes "NotFound".
        resultBuffer.append("HTTP/1.1 ")
            .append(getStatusCode().getCode() + " ")
            .append(
                getStatusPhrase().replaceAll("\\s", "") + "\r\n").append(headers.getHeaderString());

        return resultBuffer.toString();
    }

    @Override
    public long getContentLength() {
        // -1 means the length is unknown, matching what HttpURLConnection itself reports.
        return connection != null ? connection.getContentLength() : -1;
    }

    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    @Override
    public String getMultipartBoundary() {
        int returnIndex = -1;
        String boundaryID = new String("boundary=");
        String contentType = getContentType();

        if (contentType != null) {
            // Matching ignores case, so "multipart/mixed; Boundary=abc" gives "abc"; everything
            // after the marker is returned, including later parameters or quotes.
            returnIndex = contentType.toLowerCase().indexOf(boundaryID);
        }

        return ((returnIndex > -1) ? contentType.substring(returnIndex + boundaryID.length()) : null);
    }

    @Override
    public InputStream getContent() throws Exception {
        HTTPClientLog.debug("\n<<<<<HTTP RESPONSE Body>>>>>\n=======InputStream=========");
        try {
            // Any status that is not successful reads the error stream, which the connection may
            // report as null.
            return isSuccessful() ? new AutoCloseInputStream(connection.getInputStream())
                : new AutoCloseInputStream(connection.getErrorStream());
        } catch (IOException error) {
            HTTPClientLog.error(error);
            throw error;
        }
    }

    @Override
    public String getContentString() throws Exception {
        String stringContent = null;
        // UTF-8 is used when no charset parameter is present.
        Charset charSet = HTTP.CharSets.UTF_8;
        String contentType = connection.getContentType();

        if (contentType != null) {
            // A parameter counts only if, ignoring surrounding spaces, it starts with "charset", e.g.
            // "text/plain;charset=ISO-8859-1" selects ISO-8859-1; otherwise UTF-8 is used. An
            // unknown charset name makes Charset.forName throw.
            String[] contentTypeValues = contentType.split(";");
            for (String value : contentTypeValues) {
                if (value.trim().startsWith("charset")) {
                    // If several charset parameters appear, the last one wins.
                    charSet = Charset.forName(value.split("=")[1].trim());
                }
            }
        }

        BufferedReader bufferedReader = null;
        try {
            StringBuffer buffer = new StringBuffer();
            InputStream inputStream = isSuccessful() ? connection.getInputStream() : connection.getErrorStream();
            // A missing stream, such as an error status without a body, produces an empty string
            // rather than null.
            if (inputStream == null)
                inputStream = new ByteArrayInputStream(new byte[0]);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charSet));

            int length = -1;
            char[] recvBuffer = new char[1024];

            // Reads in 1024-char chunks until end of stream, appending only the chars actually
            // read.
            while ((length = bufferedReader.read(recvBuffer)) != -1) {
                buffer.append(recvBuffer, 0, length);
            }

            HTTPClientLog.debug("\n<<<<<HTTP RESPONSE Body>>>>>\n" + buffer.toString());
            stringContent = buffer.toString();

        } catch (IOException error) {
            HTTPClientLog.error(error);
            throw error;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    HTTPClientLog.error(e);
                }
            }

            // Runs even when reading fails, so the connection is released on both paths.
            connection.disconnect();
        }

        return stringContent;
    }

    @Override
    public void resetContent() {
        // Clears the local header copy as well as dropping the connection.
        if (headers != null) {
            headers.clear();
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Copies the response headers of the connection as they are.
     */
    private void initHeaders() {
        if (connection != null) {
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            Iterator<String> keyIterator = headerFields.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                // the status line is stored under a null key; skip it
                if (key != null) {
                    Iterator<String> valueIterator = headerFields.get(key).iterator();
                    StringBuffer strBuffer = new StringBuffer();
                    // Multiple values are joined with ", ", e.g. "a=1" and "b=2" become
                    // "a=1, b=2".
                    while (valueIterator.hasNext())
                        strBuffer.append(strBuffer.length() > 0 ? ", " : "").append(valueIterator.next());
                    headers.add(key, strBuffer.toString());
                }
            }

            // Building this string also queries the status code and phrase from the connection.
            HTTPClientLog.debug("\n<<<<<HTTP RESPONSE Header>>>>>\n" + getHeaderString());
        }
    }

    public boolean isSuccessful() {
        // Status comes from the connection on every call, so a read failure gives UNDEFINED and
        // its own isSuccessful result picks the stream.
        return getStatusCode().isSuccessful();
    }
}
