package com.lge.wlgaccount.config;

import android.content.Context;

import com.lge.lib.lgaccount.LGAccountAPI;
import com.lge.wlgaccount.R;

/**
 * Keys and host of the account server chosen by the access point setting.
 */
public class OAuthConfig {
	/** Application key, sent as lgcloud-x-app-key */
	public String clientId = null;
	/** OAuth consumer key */
	public String appCode = null;
	/** OAuth consumer secret */
	public String apiKey = null;
	/** Host of the OAuth server */
	public String oauthHost = null;

	public static OAuthConfig create(Context context) {
		OAuthConfig config = new OAuthConfig();
		switch (AppSettings.AccessPointSetting.getAccessPoint(context)) {
		case LGAccountAPI.ACCESS_POINT_QA:
			config.set(context, R.string.QA_Host, R.string.QA_Index, R.string.QA_Key, R.string.QA_Secret);
			break;
		case LGAccountAPI.ACCESS_POINT_ST:
			config.set(context, R.string.ST_Host, R.string.ST_Index, R.string.ST_Key, R.string.ST_Secret);
			break;
		default:
			config.set(context, R.string.OP_Host, R.string.OP_Index, R.string.OP_Key, R.string.OP_Secret);
			break;
		}
		return config;
	}

	private void set(Context context, int host, int index, int key, int secret) {
		oauthHost = context.getString(host);
		clientId = context.getString(index);
		appCode = context.getString(key);
		apiKey = context.getString(secret);
	}
}
