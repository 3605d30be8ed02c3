/*
 * Declares a header store keyed by name. Entries can be added, removed, checked and looked up,
 * listed as name/value pairs, rendered as one string, or cleared.
 */
package com.lge.cloudhub.http.client.iface;

import com.lge.cloudhub.http.client.header.HTTPEntry;

import java.util.Vector;

public interface IHTTPHeader
{
    boolean add(String name, String value);

    boolean remove(String name);

    String get(String name);

    String getHeaderString();

    Vector<HTTPEntry<String, String>> getAll();

    void clear();
    
    boolean contains(String key);
}
