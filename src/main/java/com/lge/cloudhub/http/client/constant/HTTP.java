package com.lge.cloudhub.http.client.constant;

import java.nio.charset.Charset;

/**
 * Constants of the HTTP client.
 */
public class HTTP {
	public static class CharSets {
		public static final Charset UTF_8 = Charset.forName("UTF-8");
	}
}
