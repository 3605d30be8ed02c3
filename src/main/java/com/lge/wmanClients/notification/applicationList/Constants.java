/*
 * Shared string identifiers: the app id used to activate the watch link, an originating app id
 * key, broadcast actions for unread sends and launch or remove callbacks, and the listener
 * component key and settings action.
 */
package com.lge.wmanClients.notification.applicationList;

public class Constants {
	public static final String KEY_ORIGINATING_APP_ID = "com.lge.service.remotenotification";
	public static final String MY_APP_ID = "com.lge.app.remotenotification";

	public static final String ACTION_SEND_UNREAD = "com.lge.p2pclients.notification.send.unread";
	public static final String CALLBACK_ACTION_LAUNCH = "com.lge.p2pclients.notification.launch";
	public static final String CALLBACK_ACTION_REMOVE = "com.lge.p2pclients.notification.remove";

	public static final String WATCH_COMMON = "com.lge.watch.WATCH_COMMON_ACTION";

	/**
	 * Component name in package/class form identifying the notification listener service.
	 */
	public static final String NLS_SETTINGS_KEY = "com.lge.wman/com.lge.wmanClients.notification.service.NotificationService";
	public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
}
