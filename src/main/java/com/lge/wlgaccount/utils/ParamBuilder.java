package com.lge.wlgaccount.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a page address, in the order they were put. Null values are left out.
 */
public class ParamBuilder {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String name, String value) {
		params.put(name, value);
	}

	public String get(String name) {
		return params.get(name);
	}

	/**
	 * Appends the parameters to the address, after its own query if it has one.
	 */
	public String toUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(url);
		char separator = url.contains("?") ? '&' : '?';
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) {
				builder.append(separator).append(param.getKey()).append('=').append(encode(param.getValue()));
				separator = '&';
			}
		}
		return builder.toString();
	}

	public String buildUrl(String url) {
		return toUrl(url);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
