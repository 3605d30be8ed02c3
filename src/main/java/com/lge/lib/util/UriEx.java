/*
 * Keeps a URL with its parsed form and reads its host and last path segment, giving null for a
 * null URL.
 */
package com.lge.lib.util;

import android.net.Uri;

public class UriEx {

	//private data
	private String url = null;
	private Uri uri = null;

	//constructor
	public UriEx(String url) {

		this.url = url;
		this.uri = (url != null ? Uri.parse(url) : null);

	}

	//getter method
	public String getUrl() {

		return url;

	}

	public String getHost() {

		return (uri != null ? uri.getHost() : null);

	}

	public String getFileName() {

		return (uri != null ? uri.getLastPathSegment() : null);

	}


	//operation method
	public boolean isHostMatches(String regularExpression) {

		String host = (uri != null ? uri.getHost() : null);

		return (host == null || regularExpression == null ? false : host.matches(regularExpression));

	}

}
