package com.lge.wlgaccount;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lge.lib.lgaccount.LGAccountAPI;
import com.lge.wlgaccount.config.AppSettings;
import com.lge.wlgaccount.database.io.AccountDatabase;
import com.lge.wlgaccount.provider.LGAccountProvider;
import com.lge.wlgaccount.service.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubs.account.AccountServer;

/**
 * The host of the account tests: a device creates the app's provider when its process starts, and
 * each test has a fresh app whose database the process-wide AccountDatabase must open anew.
 */
public final class AccountHost {
	public static void create() throws Exception {
		for (String field : new String[] {"database", "reader", "writer"}) {
			java.lang.reflect.Field f = AccountDatabase.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		}
		java.lang.reflect.Field instance = AccountManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Robolectric.setupContentProvider(LGAccountProvider.class, "com.lge.wlgaccount.provider");
	}

	/** Starts the stand-in server for the staging host and points the access point setting at it. */
	public static AccountServer startServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppSettings.AccessPointSetting.setAccessPoint(context, LGAccountAPI.ACCESS_POINT_ST);
		return AccountServer.start(context.getString(R.string.ST_Host));
	}

	static <T> T await(Callable<T> value) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** The browser opens the page and follows it to the app's callback address. */
	public static Uri browse(String page) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
		connection.setInstanceFollowRedirects(false);
		return Uri.parse(connection.getHeaderField("Location"));
	}

	/** Signs in as the sign-in job does, without its pages. */
	static void signedIn(Context context) throws Exception {
		AccountManager manager = AccountManager.getInstance(context);
		Intent result = manager.addAccount(browse(manager.requestAuthUrl("US")), "LGA.SETTING");
		assertTrue(result.getBooleanExtra("com.lge.wlgaccount.extra.result", false));
	}
}
