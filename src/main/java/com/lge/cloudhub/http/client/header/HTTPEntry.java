package com.lge.cloudhub.http.client.header;

import com.lge.lib.util.KVP;

/**
 * One name and value pair of a header or form.
 */
public class HTTPEntry<K, V> extends KVP<K, V> {

	public HTTPEntry(K key, V value) {
		super(key, value);
	}
}
