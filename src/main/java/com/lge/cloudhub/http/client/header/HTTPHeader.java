/*
 * Stores headers in insertion order with case-insensitive names. Every lookup goes through find,
 * which scans the entries for a name that matches regardless of case and returns the stored
 * spelling used as the map key. parse builds an instance from raw text, and getHeaderString writes
 * it back as lines.
 */
package com.lge.cloudhub.http.client.header;

import com.lge.cloudhub.http.client.iface.IHTTPHeader;
import com.lge.lib.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class HTTPHeader implements IHTTPHeader{
	private LinkedHashMap<String, String> headers = null;

	public HTTPHeader() {
		headers = new LinkedHashMap<String, String>();
	}
	
	public static IHTTPHeader parse(String header) {
		HTTPHeader httpHeader = new HTTPHeader();
		final String[] lines = null != header ? header.split("\\n") : new String[0];
		for(final String line : lines) {
			// Only the first colon splits the line, so "Host: a:8080" gives the name "Host" and
			// the value " a:8080", keeping the leading space. Lines without a colon are dropped.
			final String[] pair = null != line ? line.split(":", 2) : null;
			if(pair!=null && pair.length == 2) {
				httpHeader.add(pair[0], pair[1]);
			}
		}
		return httpHeader;
	}

	public boolean add(String key, String value) {
		boolean ret = false;
		if (!StringUtil.empty(key)) {
			String oldKey = find(key);
			if (oldKey != null) {
				// Removing first means that adding "host" after "Host" replaces the old entry,
				// takes the new spelling and moves it to the end of the order.
				remove(key);
			}
			ret = (headers.put(key, value) != null);
		}
		return ret;
	}

	public boolean remove(String key) {
		return headers.remove(find(key)) != null;
	}

	public void clear() {
		headers.clear();
	}

	public boolean contains(String key) {
		return find(key) != null;
	}

	public String get(String key) {
		return headers.get(find(key));
	}
	
	public Vector<HTTPEntry<String, String>> getAll() {
		final Vector<HTTPEntry<String, String>> headerVector = new Vector<HTTPEntry<String, String>>();
		for(final Map.Entry<String, String> entry : headers.entrySet()) {
			headerVector.add(new HTTPEntry<String, String>(entry.getKey(), entry.getValue()));
		}
		return headerVector;
	}
	

	public String getHeaderString() {
		final StringBuffer header = new StringBuffer();

		for(final Map.Entry<String, String> entry : headers.entrySet()) {
			header.append(entry.getKey() + ": " + entry.getValue() + "\r\n");
		}
		return header.toString();
	}
	
    private String find(final String key) {
        for (final Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
