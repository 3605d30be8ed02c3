package com.lge.wlgaccount.config;

import android.content.Context;

/**
 * Addresses of the account server's web pages, on the host chosen by the access point setting.
 * Every country is served by the same pages; the country goes with the page parameters.
 */
public class UrlConfig {
	/** Page of the server's own settings, which the sign-in view must not open */
	public String configUrl = null;
	/** Page that adds one service to the signed-in account */
	public String addEachServiceUrl = null;
	/** Page that asks the user to agree to updated terms */
	public String termsUpdateUrl = null;
	/** Page that shows the terms of a service */
	public String serviceTermsUrl = null;

	public static UrlConfig create(Context context, String country) {
		String base = "http://" + OAuthConfig.create(context).oauthHost;
		UrlConfig config = new UrlConfig();
		config.configUrl = base + "/config";
		config.addEachServiceUrl = base + "/services/add";
		config.termsUpdateUrl = base + "/terms/update";
		config.serviceTermsUrl = base + "/terms/service";
		return config;
	}
}
