package com.lge.wlgaccount;

import android.content.Context;

import com.lge.lib.lgaccount.LGAccountAPI;
import com.lge.wlgaccount.config.AppSettings;
import com.lge.wlgaccount.database.io.AccountDatabase;
import com.lge.wlgaccount.provider.LGAccountProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.account.AccountServer;

/**
 * The host of the account tests: a device creates the app's provider when its process starts, and
 * each test has a fresh app whose database the process-wide AccountDatabase must open anew.
 */
final class AccountHost {
	static void create() throws Exception {
		for (String field : new String[] {"database", "reader", "writer"}) {
			java.lang.reflect.Field f = AccountDatabase.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		}
		java.lang.reflect.Field instance = com.lge.wlgaccount.service.AccountManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Robolectric.setupContentProvider(LGAccountProvider.class, "com.lge.wlgaccount.provider");
	}

	/** Starts the stand-in server for the staging host and points the access point setting at it. */
	static AccountServer startServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppSettings.AccessPointSetting.setAccessPoint(context, LGAccountAPI.ACCESS_POINT_ST);
		return AccountServer.start(context.getString(R.string.ST_Host));
	}
}
