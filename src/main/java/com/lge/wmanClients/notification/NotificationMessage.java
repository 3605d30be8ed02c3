/*
 * Turns Android notifications into Bundle messages keyed by string field names. A shared singleton
 * holds the caller's context, the posting app's package context and the last ranking, so each make
 * call sets these fields first and the private fill helpers then read them. Launch messages
 * collect identity, texts, an alert flag, icons and actions. If the notification carries wearable
 * pages, the main bundle is copied once per page and each copy is overwritten with that page's
 * texts and actions. Remove messages carry mostly identity fields.
 */
package com.lge.wmanClients.notification;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.lge.wmanClients.notification.applicationList.AppsList;
import com.lge.wmanClients.notification.utils.CommonUtils;
import com.lge.wmanClients.notification.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationMessage {
	private static final String TAG = "NotificationMessage";
	private static final boolean DEBUG = true;

	/**
	 * Created eagerly; context and ranking set by one call stay in these fields until a later call
	 * replaces them.
	 */
	private static NotificationMessage mNotificationMessage = new NotificationMessage();

	private Context mContext; //  SystemUI/Context
	private Context mOrgContext;  //  Original Application / Context  : call createPackageContext()
	/**
	 * Read only by getAlert on Android O and later; stays null until setRanking is called.
	 */
	private NotificationListenerService.Ranking mRanking;

	public static NotificationMessage getInstance() {
		return mNotificationMessage;
	}


	public void setRanking(NotificationListenerService.Ranking ranking) {
		mRanking = ranking;
	}

	/**
	 * Every message starts from this bundle, and the action key is what tells launch messages
	 * apart from remove messages.
	 */
	private Bundle getBaseBundle(String msgKey) {
		Bundle basicInfo = new Bundle();
		basicInfo.putString("com.lge.wman.CALLBACK_KEY_ACTION", msgKey);
		basicInfo.putString("com.lge.wman.KEY_ORIGINATING_APP_ID", "com.lge.service.remotenotification");

		return basicInfo;
	}

	/**
	 * Returns null when context is null or the package is not found, which makes
	 * makeNotificationMessage return null instead of a list.
	 */
	private Context getOrgContext(Context context, String packageName) {
		Context orgContext = null;
		try {
			orgContext = context == null ? null : context.createPackageContext(packageName,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return orgContext;
	}

	/**
	 * Sets mContext but not mOrgContext, so the appName written by fromNotification comes from
	 * whatever package context an earlier launch call left, or is null if none was set.
	 */
	public Bundle makeRemoveNotificationMessage(Context context, StatusBarNotification sbn) {
		Bundle msg;

		mContext = context;
		msg = getBaseBundle("com.lge.p2pclients.notification.remove");

		fromStatusBarNotification(msg, sbn);
		fromNotification(msg, sbn.getNotification());

		return msg;
	}

	/**
	 * Returns null when either context is missing; otherwise one bundle, or 1 + N bundles when the
	 * notification has N wearable pages. fromStatusBarNotification must run before
	 * setIconFromNotification, because the icon step reads "packageName" back from msg.
	 */
	public List<Bundle> makeNotificationMessage(Context context, StatusBarNotification sbn) {
		List<Bundle> msgList = null;
		mContext = context;
		mOrgContext = getOrgContext(context, sbn.getPackageName());

		if (mContext != null && mOrgContext != null) {
			debugNotification(sbn);

			msgList = new ArrayList<Bundle>();

			Bundle msg = getBaseBundle("com.lge.p2pclients.notification.launch");

			fromStatusBarNotification(msg, sbn);
			fromNotification(msg, sbn.getNotification());
			setIconFromNotification(msg, sbn.getNotification());

			// Only the main message skips actions for the platform MMS package; pages still get
			// their own actions in fromPageNotification.
			if (!"com.android.mms".equals(sbn.getPackageName())) {
				setActionFromNotification(msg, sbn.getNotification());
			} else {
				Log.i(TAG, "Skip action of mms");
			}

			// Below Lollipop getPages returns an empty list, so a single message is sent.
			List<android.app.Notification> pages = getPages(sbn.getNotification());
			if (pages != null && pages.size() > 0) {
				msgList = pageMessage(pages, msg);
			} else {
				msgList.add(msg);
			}
		}

		return msgList;
	}

	// Notification/StatusBarNotification
	private void fromStatusBarNotification(Bundle msg, StatusBarNotification sbn) {
		// For one package, getPackageName appends the small icon id: icon 2130837504 yields
		// "<package>.2130837504".
		msg.putString("packageName", getPackageName(sbn));
		msg.putInt("notificationId", sbn.getId());
		msg.putInt("userId", sbn.getUserId());
		msg.putLong("postTime", sbn.getPostTime());
		msg.putString("tag", sbn.getTag());

		// getKey is only called on KitKat Watch and later, so older versions send no cancelKey.
		if (Utils.COMMON.isKitkatWatchAndOver()) {
			msg.putString("cancelKey", sbn.getKey());
		}

		Log.d(TAG, "notificationId : " + sbn.getId());
	}

	// Notification
	private String getPackageName(StatusBarNotification sbn) {
		String packageName = sbn.getPackageName();

		if ("com.lgcns.mobileoffice".equals(packageName)) {
			packageName += "." + sbn.getNotification().icon;
		}

		return packageName;
	}

	// Notification
	private void fromNotification(Bundle msg, Notification n) {
		// Used as ticker text only when the notification has no tickerText of its own.
		String newMessage = mContext.getString(R.string.wm_notification_new_message);

		// classify "normal"/"pages"
		msg.putString("notificationType", "normal");

		// Reads mOrgContext, so the caller must have set it before this runs.
		msg.putString("appName", getAppName(mOrgContext));

		msg.putString("tickerText", getTickerText(n, newMessage));
		msg.putString("title", getTitle(n));
		msg.putString("message", getText(n));
		msg.putString("subText", getSubText(n));
		msg.putString("summaryText", getSummaryText(n));
		msg.putInt("number", n.number);

		msg.putString("groupId", getGroupKey(n));
		msg.putString("resultKey", getRemoteInputResultKey(n)); // for wear
																// reply.

		msg.putBoolean("alert", getAlert(n));
	}

	private void setIconFromNotification(Bundle msg, Notification n) {
		// bigIcon is left out when there is no large icon, while smallIcon is always written.
		if (n.largeIcon != null) {
			msg.putByteArray("bigIcon", Utils.IMAGE.BitmapToByteArray(n.largeIcon));
		}

		// The name read here may carry the suffix added by getPackageName, in which case
		// getSmallIcon's lookup fails and the notification's own icon id is used.
		int resId = getSmallIcon(msg.getString("packageName"), n.icon);

		msg.putByteArray("smallIcon", Utils.IMAGE.BitmapToByteArray(mOrgContext, resId));
	}

	private void setActionFromNotification(Bundle msg, Notification n) {
		if (n.actions != null) {
			putActions(mOrgContext, msg, n);
		}
	}

	/**
	 * The page bundle already holds every main field, including the main's action keys. putActions
	 * overwrites action1..actionN, but if a page has fewer actions than the main, the
	 * higher-numbered keys from the main remain.
	 */
	private void fromPageNotification(Bundle msg, Notification n) {
		String newMessage = mContext.getString(R.string.wm_notification_new_message);

		// Other fields are copied from the main message.

		msg.putString("tickerText", getTickerText(n, newMessage));
		msg.putString("title", getTitle(n));

		String text = getText(n);
		// getText returns null only when extras are absent, and otherwise at least " ", so the
		// RemoteViews fallback runs only for notifications without extras.
		if (text != null && text.length() > 0) {
			msg.putString("message", text);
		} else {
			msg.putString("message", getTextFromContentView(n));
		}

		msg.putString("subText", getSubText(n));
		msg.putString("summaryText", getSummaryText(n));

		if (n.actions != null) {
			putActions(mOrgContext, msg, n);
		}
	}

	/**
	 * Returns the application's icon id unless the package is in the built-in icon list, in which
	 * case the notification's own small icon id is returned. It also falls back to iconId when the
	 * package is not installed.
	 */
	private int getSmallIcon(String packageName, int iconId) {
		Log.i(TAG, "packageName : " + packageName);

		if (!AppsList.sUseNotificationBuiltInIconPackagesList.contains(packageName)) {

			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo ai;
			try {
				ai = pm.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return iconId;
			}
			Log.i(TAG, "ai.icon : " + ai.icon);
			Log.i(TAG, "defaultId : " + iconId);
			return ai.icon;
		}

		return iconId;
	}

	/**
	 * Keys are numbered from 1 while each key value is the zero-based index: the second action
	 * gives "action2_key" = "1". Icons are resolved through the given context because action.icon
	 * is a resource id of the posting app.
	 */
	private void putActions(Context context, Bundle msg, Notification n) {
		int actionIndex = 1;
		for (Notification.Action action : n.actions) {
			Log.i(TAG, "put action" + actionIndex);
			msg.putString("action" + actionIndex + "_key", Integer.toString(actionIndex - 1));
			msg.putString("action" + actionIndex + "_text", action.title.toString());

			byte bs[] = Utils.IMAGE.BitmapToByteArray(context, action.icon);
			msg.putByteArray("action" + actionIndex + "_icon", bs);
			actionIndex++;
		}
	}

	/**
	 * The main bundle is changed in place to type "pages" and page 0 before any copy is made, so
	 * every page copy inherits "pages". Three pages yield four bundles numbered 0 to 3.
	 */
	private List<Bundle> pageMessage(List<android.app.Notification> pages, Bundle mainMsgBundle) {
		Log.e(TAG, ">>>>>>>>>>>>>>>>>>>> " + pages.size() + " page message!!!!!");

		List<Bundle> msgList = new ArrayList<Bundle>();

		// classify "normal"/"pages"
		mainMsgBundle.putString("notificationType", "pages");
		mainMsgBundle.putInt("pageNumber", 0);
		msgList.add(mainMsgBundle);

		int pageNumber = 1;
		for (android.app.Notification page : pages) {
			// Copies the main bundle's mappings, so the page-specific puts below leave the main
			// bundle's own entries untouched.
			Bundle msg = new Bundle(mainMsgBundle);
			msg.putInt("pageNumber", pageNumber++);

			fromPageNotification(msg, page);
			msgList.add(msg);
		}

		return msgList;
	}

	/**
	 * Builds a remove message from explicit identity without reading any notification or context.
	 */
	public Bundle makeRemoveNotificationMessage(boolean removeAll, String tag, int id, String pkg) {
		Bundle msg;

		msg = getBaseBundle("com.lge.p2pclients.notification.remove");

		fromSideNotification(msg, tag, id, pkg);

		return msg;
	}

	/**
	 * Identity comes from the arguments, and the package name comes from origContext. Returns null
	 * if either context or the notification is null.
	 */
	public List<Bundle> makeSideNotificationMessage(Context context, Context origContext, String tag, int id,
			Notification n) {
		List<Bundle> msgList = null;

		mContext = context;
		mOrgContext = origContext;

		if (mContext != null && mOrgContext != null && n != null) {
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>> sideMessage!!!!!");
			msgList = new ArrayList<Bundle>();

			Bundle msg = getBaseBundle("com.lge.p2pclients.notification.launch");

			fromSideNotification(msg, tag, id, origContext.getPackageName());

			fromNotification(msg, n);

			setIconFromNotification(msg, n);

			setActionFromNotification(msg, n);

			List<android.app.Notification> pages = getPages(n);
			if (pages != null && pages.size() > 0) {
				msgList = pageMessage(pages, msg);
			} else {
				msgList.add(msg);
			}
		}

		return msgList;
	}

	private void fromSideNotification(Bundle msg, String tag, int id, String packageName) {
		msg.putString("packageName", packageName);
		msg.putInt("notificationId", id);
		// userId is fixed at 0, and postTime is the build time rather than the notification's post
		// time.
		msg.putInt("userId", 0); // default UserHandle.USER_OWNER

		msg.putLong("postTime", System.currentTimeMillis());
		msg.putString("tag", tag);

		Log.e(TAG, "packageName : " + packageName);
		Log.e(TAG, "notificationId : " + id);
	}

	// Notification
	private String getTitle(Notification n) {
		// Returns null when there are no extras or no title.
		String title = null;

		Bundle extras = NotificationCompat.getExtras(n);
		if (extras != null) {
			CharSequence titleCS = extras.getCharSequence(Notification.EXTRA_TITLE);
			Log.i(TAG, "EXTRA_TITLE: " + titleCS);
			if (titleCS != null) {
				title = titleCS.toString();
			}
		}

		return title;
	}

	// Notification
	private String getText(Notification n) {
		// Precedence is text lines, then big text, then plain text. Each line gets a trailing
		// newline, so ["a","b"] gives "a"+NL+"b"+NL. An empty result becomes a single space, so
		// the result is null only when extras are absent.
		String message;
		Bundle extras = NotificationCompat.getExtras(n);
		if (extras == null) {
			message = null;
		} else {
			CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
			CharSequence bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);

			message = "";

			if (lines != null && (lines.length > 0)) {
				// include InboxStyle
				Log.d(TAG, "EXTRA_TEXT_LINES >>>>> ");
				int cnt = 0;
				for (CharSequence cs : lines) {
					Log.i(TAG, "EXTRA_TEXT_LINES[" + (cnt++) + "] = " + cs);
					message += cs.toString() + CommonUtils.NEWLINE;
				}
			} else if (bigText != null && bigText.length() > 0) {
				// include BigTextStyle
				Log.d(TAG, "EXTRA_BIG_TEXT >>>>> ");
				message = bigText.toString();

			} else {
				Log.d(TAG, "EXTRA_TEXT >>>>> ");
				CharSequence cs = extras.getCharSequence(Notification.EXTRA_TEXT);
				if (cs != null && cs.length() > 0) {
					message = cs.toString();
				}
			}

			Log.i(TAG, "getText: " + message);

			if (message.length() == 0) {
				message = " ";
			}
		}

		return message;
	}

	// Notification
	private String getSubText(Notification n) {
		String text = null;

		Bundle extras = NotificationCompat.getExtras(n);
		if (extras != null) {
			CharSequence textCS = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
			Log.i(TAG, "EXTRA_SUB_TEXT: " + textCS);
			if (textCS != null) {
				text = textCS.toString();
			}
		}

		return text;
	}

	// Notification
	private String getSummaryText(Notification n) {
		String text = null;

		Bundle extras = NotificationCompat.getExtras(n);
		if (extras != null) {
			CharSequence textCS = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
			Log.i(TAG, "EXTRA_SUMMARY_TEXT: " + textCS);
			if (textCS != null) {
				text = textCS.toString();
			}
		}

		return text;
	}

	/**
	 * Returns null for a null context and "Unknown" when there is no ApplicationInfo; the label is
	 * cast to String.
	 */
	private String getAppName(Context context) {
		String appName = null;

		if (context == null) {
			return appName;
		}

		final PackageManager pm = context.getPackageManager();
		final ApplicationInfo appInfo = context.getApplicationInfo();
		appName = (String) ((appInfo != null) ? pm.getApplicationLabel(appInfo) : "Unknown");

		return appName;
	}

	private String getTickerText(android.app.Notification n, String newValue) {
		return (n.tickerText != null) ? n.tickerText.toString() : newValue;
	}

	/**
	 * Reads the support library's group key directly from extras; null when it is not set.
	 */
	private String getGroupKey(Notification notification) {
		Bundle extras = NotificationCompat.getExtras(notification);
		String groupKey = extras.getString("android.support.groupKey", null);
		boolean isGroupSummary = extras.getBoolean("android.support.isGroupSummary", false);
		Log.e(TAG, "isGroupSummary = " + isGroupSummary);
		Log.e(TAG, "groupKey = " + groupKey);

		return groupKey;
	}

	/**
	 * Pages come from the wearable extender only on Lollipop and later; older versions get an
	 * empty list, never null.
	 */
	private List<android.app.Notification> getPages(android.app.Notification n) {
		List<android.app.Notification> pages = null;
		if (Utils.COMMON.isLollipopAndOver()) {
			NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(n);
			pages = wearableExtender.getPages();
		} else {
			pages = new ArrayList<android.app.Notification>();
		}

		return pages;
	}

	// Reads the text set on the RemoteViews by parsing its private action list.
	private String getTextFromContentView(Notification n) {
		// The expanded view is preferred when present; null is returned only when neither view
		// exists.
		RemoteViews views = (n.bigContentView != null) ? n.bigContentView : n.contentView;
		if (views == null) {
			return null;
		}

		String contentText = "";
		try {
			// Reads RemoteViews' private action list by reflection. Any exception is caught and
			// logged, keeping whatever text was collected so far.
			Field f = views.getClass().getDeclaredField("mActions");

			f.setAccessible(true);

			ArrayList<Parcelable> actions = (ArrayList<Parcelable>) f.get(views);
			for (Parcelable p : actions) {
				Parcel parcel = Parcel.obtain();
				try {
					p.writeToParcel(parcel, 0);
					parcel.setDataPosition(0);

					// Only entries whose leading int is 2 are read further, then a view id and a
					// method name. For "setText", one int is skipped before the CharSequence is
					// read.
					int tag = parcel.readInt();
					if (tag != 2)
						continue;

					parcel.readInt(); // view id
					String methodName = parcel.readString();
					if (methodName == null) {
						continue;
					} else if (methodName.equals("setText")) {
						parcel.readInt(); // value type
						CharSequence contentCs = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
						if (contentCs != null && contentCs.length() > 0) {
							contentText += contentCs.toString() + CommonUtils.NEWLINE;
						}
					}
				} finally {
					// Recycled in finally so the pooled parcel is returned even when the loop
					// continues early.
					parcel.recycle();
				}
			}
		} catch (Exception e) {
			Log.e("NotificationClassifier", e.toString());
		}

		Log.e(TAG, "getTextFromContentView : " + contentText);
		// Like getText, empty output becomes a single space.
		if (contentText.length() == 0) {
			contentText = " ";
		}

		return contentText;
	}

	/**
	 * Returns "<resultKey>,<action index>" for the first remote input of the last wearable action
	 * that has inputs, or the default with index -1. For actions [open, reply] where reply's input
	 * key is "r", the result is "r,1". The loop never breaks, so later actions win.
	 */
	private String getRemoteInputResultKey(Notification n) {
		String resultKey = "extra_voice_reply,-1";
		// mainly used by interactive notification(when reply notification via wearable)

		// get RemoteInputs from WearableExtender

		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(n);
		List<NotificationCompat.Action> actions = wearableExtender.getActions();
		if (actions == null) {
			Log.e(TAG, "wearableExtender actions is null");
			return resultKey;
		}

		for (int i = 0; i < actions.size(); i++) {
			NotificationCompat.Action action = actions.get(i);

			if (action.getRemoteInputs() == null) {
				continue;
			}

			RemoteInput[] r = action.getRemoteInputs();
			if (0 < r.length) {
				resultKey = r[0].getResultKey() + "," + i;

				Log.i(TAG, "getRemoteInputs : getResultKey = " + resultKey);
				Log.i(TAG, "getRemoteInputs : getLabel = " + r[0].getLabel());
				Log.i(TAG, "getRemoteInputs : getAllowFreeFormInput = " + r[0].getAllowFreeFormInput());
				Log.i(TAG, "getRemoteInputs : getChoices = " + Arrays.toString(r[0].getChoices()));

			}
		}

		return resultKey;
	}

	/**
	 * Alerts if any of default sound, default vibrate, custom sound or custom vibrate is set. On O
	 * and later, when the ranking's channel matches the notification's channel, the channel sound
	 * replaces the notification sound: n.sound set with a silent channel gives customSound false.
	 */
	private boolean getAlert(android.app.Notification n) {
		boolean defaultSound = ((n.defaults & android.app.Notification.DEFAULT_SOUND) != 0);
		boolean defaultVibrate = ((n.defaults & android.app.Notification.DEFAULT_VIBRATE) != 0);
		boolean customSound = (n.sound != null);

		Log.i(TAG, "android.os.Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.i(TAG, "notification.getChannelId() : " + n.getChannelId());
			if (n.getChannelId() != null && mRanking != null && mRanking.getChannel() != null &&
					mRanking.getChannel().getId().equals(n.getChannelId())) {
				Log.i(TAG, "mRanking.getChannel().getId() : " + mRanking.getChannel().getId());
				customSound = (mRanking.getChannel().getSound() != null);
			}
		}
		boolean customVibrate = (n.vibrate != null);
		Log.i(TAG, "alert : " + defaultSound +" || " + defaultVibrate + " || " + customSound + " || " + customVibrate);
		return defaultSound || defaultVibrate || customSound || customVibrate;
	}

	/**
	 * Logs group summary state and group key through the compat helpers.
	 */
	private void logExtra(Notification n) {
		Log.d(TAG, "isGroupSummary = " + NotificationCompat.isGroupSummary(n));
		Log.d(TAG, "groupKey = " + NotificationCompat.getGroup(n));
	}

	/**
	 * Called only on the StatusBarNotification launch path, before any message is built; it only
	 * logs.
	 */
	private void debugNotification(StatusBarNotification sbn) {
		Log.e(TAG, "%%%%% > " + sbn.toString());

		Notification n = sbn.getNotification();
		Log.e(TAG, "***** > " + n.toString());

		Bundle extras = NotificationCompat.getExtras(n);

		Log.e(TAG, "***** priority > " + n.priority);

		boolean isGroupSummary = extras.getBoolean("android.support.isGroupSummary", false);
		String groupKey = extras.getString("android.support.groupKey", null);
		Log.e(TAG, "***** group key > " + groupKey);
		Log.e(TAG, "***** group summary > " + isGroupSummary);
		Log.e(TAG, "***** sort key > " + extras.getString("android.support.sortKey", null));
		Log.e(TAG, "***** local only > " + extras.getBoolean("android.support.localOnly", false));

		boolean DEFAULT_SOUND = (n.defaults & Notification.DEFAULT_SOUND) != 0;
		Log.e(TAG, "***** default sound > " + DEFAULT_SOUND);
		boolean DEFAULT_VIBRATE = (n.defaults & Notification.DEFAULT_VIBRATE) != 0;
		Log.e(TAG, "***** default vibrate > " + DEFAULT_VIBRATE);
		boolean DEFAULT_LIGHT = (n.defaults & Notification.DEFAULT_LIGHTS) != 0;
		Log.e(TAG, "***** default light > " + DEFAULT_LIGHT);
		boolean DEFAULT_ALL = (n.defaults & Notification.DEFAULT_ALL) != 0;
		Log.e(TAG, "***** default all > " + DEFAULT_ALL);

		int ii = n.number;
		Log.e(TAG, "***** number > " + ii);

		if (n.vibrate != null) {
			Log.e(TAG, "***** vibrate > " + n.vibrate.toString());
		}

		if (n.sound != null) {
			Log.e(TAG, "***** sound > " + n.sound.toString());
		} else {
			Log.e(TAG, "***** > n.sound is NULL!!!!!!!!!!!!");
		}

		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender(n);
		List<NotificationCompat.Action> actions = wearableExtender.getActions();
		List<Notification> pages = wearableExtender.getPages();

		Log.e(TAG, "$$$$$ > " + wearableExtender.toString());
		Log.e(TAG, "$$$$$ > pages = " + pages.toString());
		Log.e(TAG, "$$$$$ > pages total # = " + pages.size());

		for (Notification page : pages) {
			Log.e(TAG, "$$$$$ > pages # >>> " + page.toString());
		}

		if (actions != null) {
			for (NotificationCompat.Action action : actions) {
				if (action.getRemoteInputs() != null) {
					RemoteInput[] rs = action.getRemoteInputs();
					for (RemoteInput r : rs) {
						Log.i(TAG, "$$$$$ > getResultKey = " + r.getResultKey());
						Log.i(TAG, "$$$$$ > getLabel = " + r.getLabel());
						Log.i(TAG, "$$$$$ > getAllowFreeFormInput = " + r.getAllowFreeFormInput());
						Log.i(TAG, "$$$$$ > getChoices = " + Arrays.toString(r.getChoices()));
					}
				}
			}
		}

	}
}
