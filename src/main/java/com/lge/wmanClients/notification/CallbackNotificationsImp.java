/*
 * Carries out requests from message bundles against local notifications. launchTarget sends an
 * action PendingIntent, a voice reply through a wearable action with RemoteInput results, or the
 * content intent. If none of these is sent, it opens the package's launch activity.
 * cancelNotification removes a notification through the NotificationListenerService passed as the
 * context: by key on Lollipop and later, by package, tag and id before that.
 */
package com.lge.wmanClients.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import com.lge.wmanClients.notification.utils.Utils;

import java.util.List;

public class CallbackNotificationsImp implements CallbackNotifications {

	private static final String T = "CallbackNotifications";

	@Override
	public void launchTarget(Context ctx, Bundle message, Notification notification) {

		if (message != null) {
			boolean isSuccess = false;
			String packageName = message.getString("packageName");
			// The default result key names extra_voice_reply with action index -1, which selects
			// the content intent.
			String voiceReply = message.getString("voiceReply", null);
			String resultKey = message.getString("resultKey",
					"extra_voice_reply,-1");

			Log.i(T, "packageName = " + packageName);
			Log.e(T, "voiceReply = " + voiceReply);
			Log.e(T, "resultKey = " + resultKey);

			// The index arrives as a string; a non-numeric value throws NumberFormatException out
			// of this method.
			int actionIndex = Integer.parseInt(message.getString("com.lge.wman.CALLBACK_KEY",
					"-1"));
			// An explicit action index wins, then a voice reply, then the content intent. E.g.
			// CALLBACK_KEY "1" fires notification.actions[1] even when voiceReply is set.
			if (actionIndex != -1) {
				isSuccess = launchPendingIntent(ctx, notification, actionIndex);
			} else if (voiceReply != null && voiceReply.length() > 0) {
				isSuccess = launchVoiceReply(ctx, notification, voiceReply, resultKey);
			} else {
				// actionIndex is -1 here, so this sends the content intent.
				isSuccess = launchPendingIntent(ctx, notification, actionIndex);
			}

			// A bad index, a null intent or a cancelled one all fall back to opening the app's
			// launch activity.
			if (!isSuccess) {
				Intent in = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
				if (in != null) {
					try {
						ctx.startActivity(in);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private boolean launchVoiceReply(Context ctx, Notification notification, String voiceReply,
			String resultKey) {
		boolean isSuccess = false;
		if (notification != null) {
			// E.g. "extra_voice_reply,1" splits into ["extra_voice_reply", "1"], so the reply goes
			// to wearable action 1 under result key extra_voice_reply; a key with no comma uses
			// the content intent.
			String keys[] = resultKey.trim().split(",");
			int actionIndex = keys.length > 1 ? Integer.parseInt(keys[1]) : -1;
			Log.e(T, voiceReply);
			Log.e(T, actionIndex + "");
			PendingIntent pendingIntent = null;
			if (actionIndex != -1) {
				pendingIntent = getWearableActionIntent(notification, actionIndex);
			} else {
				pendingIntent = notification.contentIntent;
			}

			if (pendingIntent != null) {
				try {
					Intent intent = new Intent();
					// The reply travels as RemoteInput results on a fresh fill-in intent.
					addVoiceReply(intent, keys[0], voiceReply);
					pendingIntent.send(ctx, 0, intent);
					isSuccess = true;
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(T, "PandingIntent is null.");
			}
		}
		return isSuccess;
	}

	private boolean launchPendingIntent(Context ctx, Notification notification, int cbKey) {
		boolean isSuccess = false;
		if (notification != null) {
			PendingIntent pendingIntent = null;
			// The index is bounds-checked against notification.actions; -1 selects the content
			// intent instead.
			if (cbKey != -1) {
				if (notification.actions != null && cbKey >= 0
						&& cbKey < notification.actions.length
						&& notification.actions[cbKey] != null) {
					pendingIntent = notification.actions[cbKey].actionIntent;
				} else {
					Log.e(T, "Invalid action index : " + cbKey);
				}
			} else {
				pendingIntent = notification.contentIntent;
			}

			if (pendingIntent != null) {
				try {
					Intent intent = new Intent();
					// An empty fill-in intent adds nothing, so the PendingIntent is sent as built.
					pendingIntent.send(ctx, 0, intent);
					isSuccess = true;
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(T, "PandingIntent is null.");
			}
		}
		return isSuccess;
	}

	@Override
	public void cancelNotification(Context context, Bundle message) {
		if (message == null) {
			Log.e(T, "cancelNotification::message is null!!!");
			return;
		}

		int notificationId = message.getInt("notificationId", -1);
		String packageName = message.
				getString("packageName", null);
		String tag = message.getString("tag", null);
		String cancelKey = message.getString("cancelKey", null);

		Log.i(T, "cancelNotification::notificationId is " + notificationId);
		Log.i(T, "cancelNotification::packageName is " + packageName);
		Log.i(T, "cancelNotification::cancelKey is " + cancelKey);

		// context must be the NotificationListenerService itself, or the casts below throw
		// ClassCastException.
		if (Utils.COMMON.isLollipopAndOver()) {
			cancelLocalNotification((NotificationListenerService) context, cancelKey);
		} else {
			cancelLocalNotification((NotificationListenerService) context, packageName, tag,
					notificationId);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void cancelLocalNotification(NotificationListenerService nls, String cancelKey) {
		nls.cancelNotification(cancelKey);
	}

	@SuppressWarnings("deprecation")
	private void cancelLocalNotification(NotificationListenerService nls, String packageName,
			String tag, int notificationId) {
		nls.cancelNotification(packageName, tag, notificationId);
	}

	private void addVoiceReply(Intent intent, String extra, String voiceReplyText) {
		RemoteInput remoteInput = new RemoteInput.Builder(extra).build();
		RemoteInput[] remoteInputs = new RemoteInput[] {
				remoteInput
		};
		Bundle results = new Bundle();
		// The result is stored under the RemoteInput's result key, which is the extra name passed
		// in.
		results.putCharSequence(remoteInput.getResultKey(), voiceReplyText);
		RemoteInput.addResultsToIntent(remoteInputs, intent, results);
	}

	private PendingIntent getWearableActionIntent(Notification messageNotif, int actionIndex) {
		// Actions come from the wearable extension, not notification.actions, so the index here
		// counts wearable actions.
		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(
				messageNotif);
		List<NotificationCompat.Action> actions = wearableExtender.getActions();
		if (actions == null) {
			Log.e(T, "wearableExtender actions is null");
			return null;
		}
		int openActionIndex = actionIndex; // nth action
		if (openActionIndex < 0 || openActionIndex >= actions.size()
				|| actions.get(openActionIndex) == null) {
			Log.e(T, "Invalid wearable action index : " + openActionIndex);
			return null;
		}
		PendingIntent pendingIntent = actions.get(openActionIndex).actionIntent;
		return pendingIntent;
	}
}
