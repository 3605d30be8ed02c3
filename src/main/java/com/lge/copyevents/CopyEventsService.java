/*
 * A service that copies calendar events through a watch link. onCreate starts a private
 * HandlerThread driving a CopyEventsHandler and activates a Watch link client with a connection
 * listener. onStart stores the debug extras in fields and posts the intent with its startId to
 * that handler. onHandleIntent registers the cancel receiver, sets the status to IN_PROGRESS,
 * broadcasts it and posts a message with what 100. The package-private send and result methods are
 * reached by the handler and the callbacks built with this service. They share context, notifier
 * and the wake lock, so onCreate must run first.
 */
package com.lge.copyevents;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

import java.io.File;

public class CopyEventsService extends IntentService {
    /**
     * Computed once at class load; all vcs files of this service live under "<external
     * storage>/Calendar".
     */
    public static final String storageRoot = Environment.getExternalStorageDirectory().toString();
    public static final String calendarDir = storageRoot + "/Calendar";

    /**
     * Looper of the private worker thread created in onCreate; quitting it in onDestroy stops the
     * handler.
     */
    private volatile Looper looper;
    volatile CopyEventsHandler workerHandler;
    // PeerForWatchManager client
    PeerForWatchManagerClient watchClient;
    static int sequence = 0;
    Context context;

    private boolean useTestVcsFile;
    private boolean disableDeleteVcsFile;
    long delayWhenGenVcsTime;
    boolean failGenVcs;
    private long importingTimeoutTime;

    boolean cancelled = false;

    //for receiving peer app messages.
    PeerApp.MessageListener messageListener = new PeerMessageHandler(this);
    private PeerLink.ConnectionChangeListener connectionChangeListener = new ConnectionHandler(this);

    private PowerManager.WakeLock wakeLock;
    private CopyNotification notifier;

    private String threadName;
    private Handler mainHandler;

    private BroadcastReceiver cancelReceiver = new CancelReceiver(this);

    public CopyEventsService() {
        super("CopyEventsService");
        Log.e("CopyEventsService", "CopyEventsService:construct");
        threadName = "CopyEventsService";
        // With redelivery on, the system restarts the service with the same intent if the process
        // dies before it is done.
        setIntentRedelivery(true);
        // Bound to the main looper, so ToastRunnable posts from the worker thread run on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sends the JSON {"status": "GeneratingVcs"} to the peer service, with a
     * GenVcsProgressCallback for the reply.
     */
    final void onVcsSkipTimer(final Context mContext) {
        Log.d("CopyEventsService", "sendGenVCSProgressToWatch");
        String uri = "luna://com.lge.service.copycontact/notifyPeerServiceStatus";
        StringBuilder sb = new StringBuilder();
        sb.append("{\"").append("status").append("\": \"")
                .append("GeneratingVcs").append("\"}");
        String params = sb.toString();

        GenVcsProgressCallback callback = new GenVcsProgressCallback(this);
        Watch.PalmServiceBridge.call(mContext, uri, params, callback);
    }

    /**
     * Uses the context field set in onCreate. The vcs file is attached under the key "fileName"
     * with the given destination, and EventCallback receives the result.
     */
    final void sendCopyEventToWatch(Uri uriFile) {
        Log.i("CopyEventsService", "sendCopyEventToWatch:  FILE PATH uri: " + uriFile.toString());
        String uri = "palm://com.lge.service.copycontact/copyEvent";
        String params = "{}";
        String keyFile = "fileName";
        String destination = "system://Calendar";

        EventCallback callback = new EventCallback(this);

        Watch.PalmServiceBridge.callWithFile(context, uri, params,
                keyFile, uriFile, destination, callback);
    }

    /**
     * Takes a string resource ID; the message is shown by a ToastRunnable on the main thread.
     */
    private void postResultCode(final int resultStringId) {
        mainHandler.post(new ToastRunnable(this, resultStringId));
    }

    final void sendCopyIsStartingToWatch(Context context) {
        Log.d("CopyEventsService", "sendCopyIsStartingToWatch");
        String uri = "luna://com.lge.service.copycontact/startCopyEvent";
        String params = "{}";
        StartCallback callback = new StartCallback(this);

        Watch.PalmServiceBridge.call(context, uri, params, callback);
    }

    final void cancelSending() {
        notifier.dismiss();
        postResultCode(R.string.sending_canceled);
    }

    final void sendCopyIsStoppedToWatch(final Context mContext) {
        Log.d("CopyEventsService", "sendCopyIsStoppedToWatch");
        String uri = "luna://com.lge.service.copycontact/stopCopyEvent";
        String params = "{}";
        StopCallback callback = new StopCallback(this);

        Watch.PalmServiceBridge.call(mContext, uri, params, callback);
    }

    final void showNotification() {
        notifier.showProgress();
    }

    /**
     * True when the directory already exists or mkdirs creates it; false only when creation fails.
     */
    final boolean ensureCalendarDir() {
        File dirFile = new File(calendarDir);
        if (!dirFile.exists()) {
           return dirFile.mkdirs();
        }

        return true;
    }

    /**
     * Deletes only events.vcs, so the debug test file is never removed here. The debug flag skips
     * deletion entirely, leaving the generated file for inspection.
     */
    final void deleteTempFile() {
        Log.i("CopyEventsService", "del temp file");
        if (!disableDeleteVcsFile) {
            String mFileName = calendarDir + "/events.vcs";
            File newFile = new File(mFileName);
            if (newFile.exists() && newFile.isFile()) {
                if (!newFile.delete()) {
                    Log.e("CopyEventsService", "Error: delete vcs file with same name : ");
                }
            }
        }
    }

    /**
     * Order: status broadcast, CALENDAR_FAIL broadcast, failure notification, then wake-lock
     * release. acquireWakeLock must have run earlier or the release finds no lock.
     */
    final void onFailure() {
        CopyEventsUtils.broadcastStatus(context);
        sendFailBroadcast();
        notifier.showFailure();
        releaseWakeLock();
    }

    private void sendFailBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.lge.WatchManager.intent.action.CALENDAR_FAIL");
        context.sendBroadcast(intent);
    }

    final void sendFinishBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.lge.WatchManager.intent.action.CALENDAR_FINISH");
        context.sendBroadcast(intent);
    }

    final void acquireWakeLock() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "CopyEvents");
        // Not reference counted, so one release frees the lock however many times it was acquired.
        wakeLock.setReferenceCounted(false);
        Log.i("CopyEventsService", "acquire wakelock");
        // 2 × 60 × 1000 = 120000 ms; the lock frees itself after that even if release is never
        // reached.
        wakeLock.acquire(2 * 60 * 1000L /*2 minutes*/);
    }

    /**
     * After the timeout isHeld is false, so release is skipped rather than called on a lock that
     * is no longer held.
     */
    final void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            Log.i("CopyEventsService", "release wakelock");
            wakeLock.release();
        }
    }

    /**
     * The debug extra switches to test_vcs_file.vcs and shows a toast saying so; otherwise
     * events.vcs is used.
     */
    final String getVcsFilePath() {
        String vcsFilePath;

        if (useTestVcsFile) {
            vcsFilePath = calendarDir + "/test_vcs_file.vcs";
            Toast.makeText(context, "use test vcs file", Toast.LENGTH_SHORT).show();
        } else {
            vcsFilePath = calendarDir + "/events.vcs";
        }

        return vcsFilePath;
    }

    /**
     * Order: progress notification removed, success message, CALENDAR_FINISH broadcast, status
     * broadcast, wake-lock release.
     */
    final void onSendSuccess() {
        notifier.cancel();
        postResultCode(R.string.events_sent);
        sendFinishBroadcast();
        CopyEventsUtils.broadcastStatus(context);
        releaseWakeLock();
    }

    /**
     * Example: with the extra absent the field is -1, giving 30000 ms; an extra of 5000 gives
     * 5000; an extra of 0 also counts as set and gives 0.
     */
    final long getImportingTimeout() {
        long time;

        if (importingTimeoutTime > -1) {
            Log.d("CopyEventsService", "DEBUG SET:" + importingTimeoutTime);
            time = importingTimeoutTime;
        } else {
            Log.d("CopyEventsService", "DEFAULT SET");
            time = 30000L;
        }

        return time;
    }

    /**
     * Sets a static flag on CalendarHelper, so it affects every caller in the process.
     */
    public void enableTestMode() {
        com.android.calendar.vcalendar.CalendarHelper.testMode = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("CopyEventsService", "onCreate");

        // The thread is named "IntentService[CopyEventsService]".
        HandlerThread thread = new HandlerThread("IntentService[" + threadName + "]");
        thread.start();

        looper = thread.getLooper();
        workerHandler = new CopyEventsHandler(this, looper);

        context = getApplicationContext();
        notifier = new CopyNotification(this.context);
        // Each new service instance starts from NOT_STARTED before any intent arrives.
        CopyEventsUtils.setStatus(CopyServiceStatus.NOT_STARTED);
        watchClient = Watch.Link.activateForWebOs(getApplication().getApplicationContext(),
                  "com.lge.copyevents", new ActivationHandler(this));
        watchClient.Link.addConnectionChangeListener(connectionChangeListener);
    }

    @Override
    public void onDestroy() {
        Log.d("CopyEventsService", "onDestroy");
        // Quitting the looper first drops any worker messages still queued.
        looper.quit();

        // Each cleanup step has its own try, so one failure (e.g. the receiver never registered)
        // does not skip the rest.
        try {
            context.unregisterReceiver(cancelReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.d("CopyEventsService", "onDestroy:removeConnectionChangeListener(mConnectionChangeListener)");
            watchClient.Link.removeConnectionChangeListener(connectionChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d("CopyEventsService", "onDestroy:removeMessageListener(mMessageListener)");
            watchClient.App.removeMessageListener(messageListener);
            watchClient.Link.deactivate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("CopyEventsService", "onHandleIntent.....");

        // The receiver is registered on every handled intent and unregistered only in onDestroy.
        IntentFilter following = new IntentFilter();
        following.addAction("com.lge.WatchManager.intent.action.EVENTS_SEND_CANCEL");
        context.registerReceiver(cancelReceiver, following);

        CopyEventsUtils.setStatus(CopyServiceStatus.IN_PROGRESS);
        CopyEventsUtils.broadcastStatus(context);

        // what 100 with the intent as obj, unlike the onStart message, which uses what 0 and
        // carries the startId.
        Message msg = workerHandler.obtainMessage(100, intent);
        workerHandler.sendMessage(msg);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.e("CopyEventsService", "start:" + startId + ":" + intent.getAction());
        // super.onStart is not called, so each start reaches only workerHandler. Its debug extras
        // overwrite the fields left by any earlier start.
        useTestVcsFile = intent.getBooleanExtra("DEBUG_USE_TEST_VCS_FILE", false);
        delayWhenGenVcsTime = intent
                .getLongExtra("DEBUG_SET_DELAY_WHEN_GEN_VCS_TIME", -1);
        failGenVcs = intent.getBooleanExtra("DEBUG_FAIL_GEN_VCS", false);
        disableDeleteVcsFile = intent
                .getBooleanExtra("DEBUG_DISABLE_DEL_VCS_FILE", false);
        importingTimeoutTime = intent
                .getLongExtra("DEBUG_SET_IMPORTING_TIMEOUT_TIME", -1);


        // obtainMessage() leaves what at 0; arg1 carries the startId.
        Message msg = workerHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        workerHandler.sendMessage(msg);
    }
}
