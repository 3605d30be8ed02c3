/*
 * Keeps the host service's ongoing foreground notification in step with the peer connection, and
 * posts a separate, dismissable notice when the user turns the pairing off. Bus events drive it:
 * an on StateChanged event supplies the Service, and connection, availability, setup and timeout
 * events rebuild the notification through start, startConnecting or startUserCloudOff. All three
 * reuse one notification ID, so each call replaces the previous notification. startConnecting
 * shows a blinking icon and schedules a BlinkTimeout 30 seconds later, which falls back to the
 * steady state. Until a Service is known, no foreground notification is posted.
 */
package com.lge.wman.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lge.p2p.RuntimePermissionUtil;
import com.lge.p2p.connection.IConnection;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.P2pEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.module.Modules;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;
import com.lge.p2p.utils.LooperEventBus;
import com.lge.wman.builtInNotificationProperty.NotificationPreference;
import com.lge.wman.main.R;
import com.lge.wman.ui.utils.UIEvent;

import de.greenrobot.event.EventBus;

public class Notifier {
  private Context mContext;
  /**
   * Owner of the foreground notification. It is null until an on StateChanged event arrives and
   * again after an off event or stop, and each posting method does nothing while it is null.
   */
  private Service mService;

  Notifier(Context context) {
    this.mContext = context;

    // mService is still null here, so this only arms the blink timeout; the icon appears once the
    // Service is known.
    startConnecting();
  }

  public void onEvent(P2pEvent.StateChanged event) {
    Logging.d(event);
    if (event.on) {
      // Only the first on event supplies the Service; later ones keep the existing one and just
      // restart the blinking state.
      if (mService == null)
        mService = (Service) event.context;
      startConnecting();
    } else {
      // Clearing the reference makes every later event post nothing until the next on event.
      mService = null;
    }
  }

  public void onEvent(ConnectionEvent.Connected event) {
    Logging.d(event);
    start();
  }

  public void onEvent(ConnectionEvent.Disconnected event) {
    Logging.d(event);
    start();
  }

  public void onEvent(ConnectionEvent.AvailabilityChanged event) {
    Logging.d(event);
    // Only a change from unavailable to available restarts the blinking connecting state; any
    // other availability change just refreshes the steady notification.
    if (!event.wasAvailable && event.available)
      startConnecting();
    else
      start();
  }
  
  public void onEvent(P2pEvent.InitialSettingComplete event) {
    Logging.d(event);
    start();
  }

  /**
   * Arrives TIME_TO_BLINK after the last startConnecting; rebuilding with blink false replaces the
   * blinking icon with the state-based one.
   */
  public void onEvent(BlinkTimeout event) {
    Logging.d(event);
    start();
  }
  
  public void onEvent(UIEvent.UserOffCloudLink event) {
    Logging.d(event);
    startUserCloudOff();
  }

  public void onEvent(PeerServiceEvent.QPairOffByUser event) {
    Logging.d(event);
    // doReset only withdraws the user-disconnect notice; otherwise the notice is posted and the
    // cloud link preference is turned off.
    if(event.doReset) {
      Logging.d("doReset");
      cancelNotifyForUserDisconnect(mContext);
    } else {
      notifyForUserDisconnect(mContext);
    }
  }
  
  static final private int NOTIFICATION_ID = 466;
  static final private int TIME_TO_BLINK = 30*1000;
  /**
   * One below the foreground ID, so the user-disconnect notice can be posted or cancelled
   * independently of the ongoing notification.
   */
  static final private int USER_DISCONNECT_NOTIFICATION_ID = NOTIFICATION_ID - 1;

  // Posted once the blinking "connecting" icon has been shown long enough
  private static class BlinkTimeout {
  }
  
  /**
   * Each start variant first cancels the user-disconnect notice, since the fresh foreground state
   * supersedes it.
   */
  void start() {
    Logging.d();
    if(mService != null) {
      cancelNotifyForUserDisconnect(mContext);
      mService.startForeground(NOTIFICATION_ID, getNotification(false, false));
      Logging.d("startForeground");
    } 
  }

  /**
   * userCloudOff true forces the non-cloud wording even when the cloud link preference is enabled.
   */
  void startUserCloudOff() {
    Logging.d();
    if(mService != null) {
      cancelNotifyForUserDisconnect(mContext);
      mService.startForeground(NOTIFICATION_ID, getNotification(false, true));
      Logging.d("startForeground");
    }
  }
  
  void startConnecting() {
    Logging.d();
    if(mService != null) {
      cancelNotifyForUserDisconnect(mContext);
      mService.startForeground(NOTIFICATION_ID, getNotification(true, false));
      Logging.d("startForeground");
    }
    // Removing any pending timeout first keeps a single countdown, so repeated calls restart the
    // 30 second blink instead of stacking timeouts.
    LooperEventBus.getDefault().removeDelayedPost(BlinkTimeout.class);
    LooperEventBus.getDefault().postDelayed(new BlinkTimeout(), TIME_TO_BLINK);
  }
  
  void stop() {
    LooperEventBus.getDefault().removeDelayedPost(BlinkTimeout.class);
    if(mService != null) {
      // Passing true also removes the notification from the status bar.
      mService.stopForeground(true);
    }
    mService = null;
  }
  
  public void cancelNotifyForUserDisconnect(Context context) {
    Logging.d();
    NotificationManagerCompat.from(context).cancel(USER_DISCONNECT_NOTIFICATION_ID);
  }
  
  public void notifyForUserDisconnect(Context context) {
    Logging.d();
    // The preference is turned off before posting, so later foreground rebuilds see the cloud link
    // as disabled.
    NotificationPreference.getInstance().disableCloudLinkOnUserDisconnected(context);
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    notificationManager.notify(USER_DISCONNECT_NOTIFICATION_ID, getUserDisconnectNotification());
  }
  
  private Notification getNotification(boolean blink, boolean userCloudOff) {
    PendingIntent goMainIntent = makeOpenWmanIntent(mContext);
    PendingIntent disconnectIntent = makeDisconnectWmanIntent(mContext);
    NotificationCompat.Builder builder = buildNotification(mContext, goMainIntent, disconnectIntent, blink, userCloudOff);
    return builder.build();
  }

  /**
   * Unlike the foreground notification, this one is not ongoing and has no disconnect action, so
   * the user can dismiss it. The peer name is read fresh from peer properties, falling back to the
   * unknown label.
   */
  private Notification getUserDisconnectNotification() {
    SharedPreferences prefPeer = Properties.fromPeer(mContext);
    String peerName = prefPeer.getString("device_name",
        mContext.getString(R.string.wman_unknown_SHORT));
    String appName = mContext.getString(mContext.getApplicationInfo().labelRes);

    int notificationIcon = R.drawable.indi_noti_watchmanager_inactive;

    String statusStr = String.format(getUserDisconnectNotificationText(), peerName);

    PendingIntent goMainIntent = makeOpenWmanIntent(mContext);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext.getApplicationContext())
        .setContentTitle(String.format(mContext.getString(R.string.noti_title_SHORT),appName))
        .setContentIntent(goMainIntent)
        .setLocalOnly(true)
        .setSmallIcon(notificationIcon)
        .setPriority(Notification.PRIORITY_MIN)
        .setContentText(statusStr)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(statusStr));
    return builder.build();
  }

  private static PendingIntent makeOpenWmanIntent(Context context) {
    Intent callP2pIntent = new Intent("com.lge.wman.action_start_main");
    callP2pIntent.putExtra("call_main", true);
    callP2pIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // Both PendingIntents use request code 0 but different actions, so they stay distinct.
    // FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
    return PendingIntent.getActivity(context.getApplicationContext(), 0,
        callP2pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private static PendingIntent makeDisconnectWmanIntent(Context context) {
    Intent disconnectIntent = new Intent("com.lge.wman.ACTION_DISCONNECT_WMAN_NOTI");
    disconnectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return PendingIntent.getActivity(context.getApplicationContext(), 0,
        disconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Picks the icon and text in priority order. Connected gives the connected text, active icon and
   * disconnect action. Otherwise blink gives the animated icon with the disconnect action.
   * Otherwise, when cloud link and notifications are both enabled and userCloudOff is false, the
   * cloud icon and cloud-linked text apply; failing all of these, the inactive icon and
   * disconnected text remain. Example: disconnected, blink false and both preferences on gives the
   * cloud icon, but the same state from startUserCloudOff gives the inactive one.
   */
  private static NotificationCompat.Builder buildNotification(Context context, PendingIntent goMainIntent, PendingIntent disconnectIntent, boolean blink, boolean userCloudOff) {
    SharedPreferences prefPeer = Properties.fromPeer(context);
    String peerName = prefPeer.getString("device_name",
        context.getString(R.string.wman_unknown_SHORT));
    String appName = context.getString(context.getApplicationInfo().labelRes);
    boolean isCouldOn = NotificationPreference.getInstance().isEnableCloudLink(context) && !userCloudOff && NotificationPreference.getInstance().isEnableNotification(context);
    int notificationIcon = R.drawable.indi_noti_watchmanager_inactive;
    String statusStr = String.format(context.getString(R.string.disconnected_description), peerName);
    String wmanDisconnectStr = context.getString(R.string.disconnect);

    Logging.d("blink:" + blink);
    Logging.d("isCouldOn:" + isCouldOn);
    Logging.d("userCloudOff:" + userCloudOff);
    // Availability is only logged and does not change the result.
    Logging.d("isConnectionAvailable():" + isConnectionAvailable());
    Logging.d("isConnected():" + isConnected(context));

    NotificationCompat.Builder builder = getBuilder(context, goMainIntent, appName);

    builder.setPriority(Notification.PRIORITY_MIN);
    if (isConnected(context)) {
      statusStr = String.format(context.getString(R.string.wman_connected_with), peerName);
      notificationIcon = R.drawable.indi_noti_watchmanager;
      builder.addAction(R.drawable.indi_noti_end, wmanDisconnectStr, disconnectIntent);
    } else if (blink) {
      notificationIcon = R.drawable.notification_blink_icons;
      builder.addAction(R.drawable.indi_noti_end, wmanDisconnectStr, disconnectIntent);
    }
    // The blink and isConnected checks keep the cloud branch from overriding the two states chosen
    // above.
    if (isCouldOn && !blink && !isConnected(context)) {
      statusStr = String.format(context.getString(R.string.cloudlinked_description), peerName);
      notificationIcon = R.drawable.indi_noti_watchcloud;
    }

    builder.setSmallIcon(notificationIcon);
    builder.setContentText(statusStr);
    return builder;
  }

  private static NotificationCompat.Builder getBuilder(Context context, PendingIntent goMainIntent, String appName) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
        .setContentTitle(String.format(context.getString(R.string.noti_title_SHORT), appName))
        .setContentIntent(goMainIntent)
        .setOngoing(true);

    return builder;
  }

  private static boolean isConnected(Context context) {
    // Queries the connection module on each call rather than caching the answer.
    return Modules.getModuleInterface(context, IConnection.class).isConnected();
  }

  private static boolean isConnectionAvailable() {
    ConnectionEvent.AvailabilityChanged event = EventBus.getDefault().getStickyEvent(ConnectionEvent.AvailabilityChanged.class);
    // Reads the last sticky AvailabilityChanged; false when none has been posted yet.
    return event != null && event.available;
  }

  private String getUserDisconnectNotificationText() {
    String res = mContext.getString(R.string.disconnected_description);
    // On Marshmallow and later, a missing runtime permission swaps in the permission wording;
    // either string is then used as the format pattern for the peer name.
    if (RuntimePermissionUtil.overMarshmallow() && !RuntimePermissionUtil.hasAllSelfPermissions(mContext)) {
      res = mContext.getString(R.string.disconnected_no_permission_description);
    }
    return res;
  }

}
