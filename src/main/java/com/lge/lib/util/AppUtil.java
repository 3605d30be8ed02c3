package com.lge.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lge.lib.log.Logger;

import java.util.List;

/**
 * Opening and closing of activities, toasts and receiver lookups.
 */
public class AppUtil
{
	/**
	 * Sets the result and finishes the activity.
	 */
	public static boolean closeActivity(Activity activity, int resultCode, Intent data)
	{
		activity.setResult(resultCode, data);
		activity.finish();
		return true;
	}

	/**
	 * Starts the intent with the flags and finishes the calling activity, so that a forwarded
	 * result reaches the original caller.
	 */
	public static boolean openActivity(Activity activity, Intent intent, int flags)
	{
		try
		{
			intent.addFlags(flags);
			activity.startActivity(intent);
			activity.finish();
			return true;
		}
		catch (Exception e)
		{
			Logger.E(e);
			return false;
		}
	}

	public static void showToast(Context context, int resId)
	{
		showToast(context, context.getString(resId));
	}

	public static void showToast(final Context context, final String message)
	{
		Runnable show = new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		};

		if (Looper.myLooper() == Looper.getMainLooper())
		{
			show.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void showToast(Context context, String format, Object... args)
	{
		showToast(context, (args == null || args.length == 0) ? format : StringUtil.format(format, args));
	}

	public static List<ResolveInfo> getReceivers(Context context, String action)
	{
		return context.getPackageManager().queryBroadcastReceivers(new Intent(action), 0);
	}
}
