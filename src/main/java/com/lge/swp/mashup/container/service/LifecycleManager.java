/*
 * Decides when the container process should kill itself and whether an alarm should bring it back.
 * A single instance, built by getInstance on the application context, listens for trim-memory,
 * low-memory, configuration and accessibility changes plus the finish broadcast, and each of these
 * paths leads into terminate. A lock count kept by lock and unlock blocks memory- and
 * broadcast-driven exits while work is in progress, and lock also marks the process dirty so that
 * a later non-forced restart is allowed. Static flags set by setDeviceInfo control respawn
 * handling and whether the WebOS connection is force-closed on exit. The shutdown sequence runs at
 * most once: it detaches callbacks, shuts connections down on the main thread, optionally
 * schedules RespawnReceiver, then kills the process.
 */
package com.lge.swp.mashup.container.service;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.lge.swp.mashup.container.WebOSConnectionManager;
import com.lge.swp.mashup.container.util.WatchLink;

import java.util.List;

/**
 * Acts as its own broadcast receiver, component-callbacks target and accessibility listener, so
 * one object sees every trigger that can end the process.
 */
public class LifecycleManager extends BroadcastReceiver implements ComponentCallbacks2,
        AccessibilityManager.AccessibilityStateChangeListener {

    /**
     * Broadcast action that ends the process when respawn handling is on, no lock is held and the
     * app is in the background; registered in the constructor.
     */
    public static final String ACTION_FINISH = "com.lge.wman.finish";

    /**
     * These are passed by position into terminate(restart, force, delay), so
     * terminate(FORCE_RESPAWN, RESPAWN, EXIT_DELAY) means restart=false, force=true, delay 200 ms.
     */
    public static final boolean FORCE_RESPAWN = false;
    public static final boolean RESPAWN = true;

    private static String TAG = LifecycleManager.class.getSimpleName();
    /**
     * Milliseconds between the shutdown work and killProcess; the accessibility paths double it to
     * 400 ms.
     */
    private static final long EXIT_DELAY = 200;
    /**
     * Milliseconds after the kill step at which the RTC alarm fires RespawnReceiver.
     */
    private static final long RESPAWN_DELAY = 300;
    /**
     * Request code of the respawn PendingIntent; with FLAG_CANCEL_CURRENT a second schedule
     * replaces the first instead of adding another.
     */
    private static final int PENDING_INTENT_ID = 20000;

    /**
     * Equal to Long.MAX_VALUE, so terminate() skips only on a reading of exactly that value or on
     * zero or negative memory.
     */
    private static final long TERMINATE_THRESHOLD = 9223372036854775807L;
    /**
     * 1 << 29 is 536870912 bytes; terminate() requests a restart only when available memory is
     * above this.
     */
    private static final long RESTART_THRESHOLD = ((1 << 29));
    /**
     * Process names that isWanForeground counts as this app being in the foreground.
     */
    private static final String PROCESS_WM_MAIN = "com.lge.wman.main";
    private static final String PROCESS_WEBOS = "com.lge.webos";

    /**
     * Configuration changes that touch only these bits leave the process running.
     */
    private static final int CONFIG_ORIENTATION_MASK = (ActivityInfo.CONFIG_ORIENTATION
            | ActivityInfo.CONFIG_SCREEN_SIZE);

    /**
     * Set once by getInstance and never reset in this class.
     */
    private static LifecycleManager sInstance = null;

    /**
     * Respawn(restart) flag value. the default value is true.
     *
     * <p>
     * LifecycleManager respawn(restart) the container depending on this value.
     * it is determined from the device model and version passed to
     * setDeviceInfo().
     * </p>
     *
     * @see #setDeviceInfo(String, String)
     */
    private static boolean sFlagRespawn = RESPAWN;

    /**
     * When true, terminate also calls forceShutdown on the connection manager; false until
     * setDeviceInfo sets it.
     */
    private static boolean sFlagCloseConnection = false;

    private final Context mContext;
    private final Handler mHandler;
    /**
     * Private copy of the last seen configuration, diffed against each new one and then updated in
     * place.
     */
    private Configuration mConfiguration;
    /**
     * Set by lock and never cleared here; terminate refuses a non-forced restart until it is true.
     */
    private boolean mDirtyFlag = false;
    private final ActivityManager mActivityManager;
    private final AccessibilityManager mAccessibilityManager;
    /**
     * Whether a spoken or braille service was enabled at construction; onAccessibilityStateChanged
     * compares fresh checks against it.
     */
    private boolean mAccessibilityEnabled = false;
    /**
     * Number of outstanding lock calls; while above zero, trim-memory, low-memory and
     * finish-broadcast exits are skipped.
     */
    private int mLockCount = 0;
    /**
     * Set under the instance lock by the first terminate that passes the dirty check, so later
     * calls return early.
     */
    boolean mStatusTerminating = false;

    /**
     * Takes the configuration and accessibility snapshots before registering listeners, so the
     * first callbacks already have a baseline to compare against.
     */
    private LifecycleManager(Context ctx) {
        Log.i(TAG, "create LifecycleManager");
        mContext = ctx;
        mConfiguration = new Configuration(mContext.getResources().getConfiguration());
        // Main-looper handler; terminate and the accessibility retries post their work here.
        mHandler = new Handler(mContext.getMainLooper());
        mContext.registerComponentCallbacks(this);
        mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        mAccessibilityManager = (AccessibilityManager) ctx
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        mAccessibilityEnabled = checkAccessibilityIsAvailable();
        mAccessibilityManager.addAccessibilityStateChangeListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH);
        ctx.registerReceiver(this, filter);

    }

    /**
     * Synchronized so two callers cannot build two instances; the context argument is ignored
     * after the first call.
     */
    public static synchronized LifecycleManager getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new LifecycleManager(ctx.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Only model LG-W120L, or a name starting LGW120L, with version V10A to V10D or any V09
     * version turns both flags off; every other pair turns both on. Example: model LGW120L-X with
     * version V11A sets respawn and close-connection to true.
     */
    public static void setDeviceInfo(String model, String version) {
        Log.d(TAG, "model=" + model + ", version=" + version);
        if ("LG-W120L".equals(model) || model.startsWith("LGW120L")) {
            if (version.equals("V10A") || version.equals("V10B") || version.equals("V10C")
                    || version.equals("V10D") || version.startsWith("V09")) {
                sFlagRespawn = false;
                sFlagCloseConnection = false;
            } else {
                sFlagRespawn = true;
                sFlagCloseConnection = true;
            }
        } else {
            sFlagRespawn = true;
            sFlagCloseConnection = true;
        }
        Log.d(TAG, "sFlagRespawn=" + sFlagRespawn + ", sFlagCloseConnection="
                + sFlagCloseConnection);
    }

    @Override
    public synchronized void onTrimMemory(int level) {

        if (sFlagRespawn) {
            if (mLockCount <= 0) {
                // terminate on moderate or higher trim levels, except TRIM_MEMORY_COMPLETE
                if (level >= TRIM_MEMORY_MODERATE && level != TRIM_MEMORY_COMPLETE) {
                    Log.d(TAG, "Low System Memory level = " + level);
                    terminate(FORCE_RESPAWN, RESPAWN, EXIT_DELAY);
                }
            } else {
                Log.d(TAG, "the process is locked " + mLockCount);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Bit mask of the ActivityInfo.CONFIG_* fields that differ; taken before updateFrom,
        // because afterwards the copy would equal newConfig.
        int diff = newConfig.diff(mConfiguration);
        mConfiguration.updateFrom(newConfig);

        // ignore the screen orientation changes or screen size changes.
        if ((diff & CONFIG_ORIENTATION_MASK) != 0 && (diff & ~CONFIG_ORIENTATION_MASK) == 0) {
            // Example: a rotation gives diff = CONFIG_ORIENTATION | CONFIG_SCREEN_SIZE, all inside
            // the mask, so nothing happens; a locale change together with a rotation has a bit
            // outside the mask and falls through to terminate.
            return;
        }

        Log.i(TAG, "Configuration has been changed");
        // Forced restart: the dirty check is skipped and an alarm respawns the process.
        terminate(true, RESPAWN, EXIT_DELAY);
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        Log.d(TAG, "onAccessibilityStateChanged(" + enabled + "). mAccessibilityEnabled="
                + mAccessibilityEnabled);
        // Start of the roughly 3-second window that the retry runnable measures against.
        final long startTime = System.currentTimeMillis();
        if (enabled) {
            Log.i(TAG, "Accessibility state has been enabled. start Testing for Accessibility Services");

            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    boolean flag = checkAccessibilityIsAvailable();
                    Log.d(TAG, "mAccessibilityEnabled=" + mAccessibilityEnabled
                            + ", checkAccessibilityIsAvailable=" + flag);
                    if (mAccessibilityEnabled != flag) {
                        Log.i(TAG,
                                "Accessibility state has been changed. need to restart");
                        terminate(true, RESPAWN, 2 * EXIT_DELAY);
                    } else if (startTime + 3000 > System.currentTimeMillis()) { // retry
                                                                                // to
                                                                                // check
                        Log.d(TAG, "try again after 300ms");
                        // Reposts this same runnable; the 3000 ms window check above limits it to
                        // about ten attempts.
                        mHandler.postDelayed(this, 300);
                    } else {
                        Log.d(TAG, "It may not meaningful change. ignore");
                    }
                }
            }, 300);

        } else if (mAccessibilityEnabled) {
            Log.i(TAG, "Accessibility state has been disabled. need to restart");
            terminate(true, RESPAWN, 2 * EXIT_DELAY);
        }
    }

    @Override
    public void onLowMemory() {
        Log.i(TAG, "onLowMemory");

        if (mLockCount <= 0) {
            terminate(FORCE_RESPAWN, RESPAWN, EXIT_DELAY);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive action=" + action + ", lock count=" + mLockCount);
        if (sFlagRespawn) {
            if (mLockCount <= 0) {
                if (ACTION_FINISH.equals(action)) {
                    if (!isWanForeground()) {
                        // respawn, if the app is in the background
                        terminate();
                    }
                }
            }
        }
    }

    /**
     * Each call should be paired with unlock; setting the dirty flag here is what later lets a
     * memory-based restart go ahead.
     */
    public synchronized int lock() {
        mLockCount++;
        mDirtyFlag = true;
        Log.v(TAG, "Increase Lock count = " + mLockCount);
        return mLockCount;
    }

    /**
     * Unbalanced calls are tolerated: the count is clamped at zero and the zero-count check below
     * still runs.
     */
    public synchronized int unlock() {
        if (mLockCount > 0) {
            mLockCount--;
            Log.v(TAG, "decrease Lock count = " + mLockCount);
        } else {
            Log.w(TAG, "invalid Lock count = " + mLockCount + ". reset to 0");
            mLockCount = 0;
        }

        /**
         * when the last lock has been released and webview is not
         * already terminating, terminate webview.
         */
        if (mLockCount == 0) {
            if (!mStatusTerminating) { // if terminating, it will be terminated
                                       // automatically
                if (!isWanForeground()) {
                    /**
                     * if webview is not in the foreground
                     */
                    terminate();
                }
            }
        }
        return mLockCount;
    }

    /**
     * Chooses restart from available memory: 600000000 bytes is above 536870912, so restart is
     * true, while 400000000 bytes exits without respawn. Because force is false, a restart request
     * on a process that was never locked returns without exiting at all.
     */
    public void terminate() {

        long mem = getAvailableMemory();
        if (mem <= 0 || mem >= TERMINATE_THRESHOLD) {
            Log.d(TAG, "Available Memory is bigger than threshold "
                    + TERMINATE_THRESHOLD);
            return;
        }

        boolean restart = (mem > RESTART_THRESHOLD);
        terminate(restart, FORCE_RESPAWN, EXIT_DELAY);
    }

    /**
     * if restart is true, register an alarm to respawn the webos container.
     * after that, the process kills itself.
     *
     * @param restart
     * @param force
     * @param exitDelay
     */
    public void terminate(final boolean restart, final boolean force, final long exitDelay) {
        Log.d(TAG, "Terminate process restart = " + restart + ", dirty flag = " + mDirtyFlag);

        // A non-forced restart needs the dirty flag; a plain exit (restart false) or a forced one
        // skips this check.
        if (!force && restart) {
            if (!mDirtyFlag) {
                Log.d(TAG, "requested to restart but webview is not dirty. skip restart");
                return;
            }
        }

        // Check-and-set under the lock, so concurrent calls from callbacks, broadcasts and unlock
        // start only one shutdown.
        synchronized (this) {
            if (mStatusTerminating) {
                Log.w(TAG, "Already Terminating. ignore this request");
                return;
            }
            mStatusTerminating = true;
        }

        // Detached first so no more broadcasts or memory and configuration callbacks reach this
        // object while shutdown proceeds.
        mContext.unregisterReceiver(this);
        mContext.unregisterComponentCallbacks(this);

        // Shutdown runs in order on the main thread, and the kill step waits a further exitDelay
        // milliseconds after the connections are closed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WebOSConnectionManager connectionManager = WebOSConnectionManager
                        .getInstance(mContext);

                try {
                    connectionManager.cancel(null); // cancel all WebOS Service
                                                    // Request
                } catch (Exception e) {
                    // A failed cancel is logged and shutdown continues with flush.
                    Log.w(TAG, "Fail to cancel subscriptions");
                }
                connectionManager.flush();
                if (sFlagCloseConnection) {
                    connectionManager.forceShutdown();
                }

                WatchLink wl = WatchLink.getInstance(mContext);
                wl.shutdown();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (restart) {
                            Log.v(TAG, "register pendingIntent for respawn");
                            final Intent intent = new Intent(mContext, RespawnReceiver.class);
                            intent.setAction(RespawnReceiver.ACTION_START);
                            PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext,
                                    PENDING_INTENT_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager) mContext
                                    .getSystemService(Context.ALARM_SERVICE);
                            // RTC does not wake the device, so a sleeping device may deliver the
                            // broadcast later than RESPAWN_DELAY.
                            mgr.set(AlarmManager.RTC,
                                    System.currentTimeMillis()
                                            + RESPAWN_DELAY, mPendingIntent);
                        }

                        Log.i(TAG, "exit the process");
                        // The alarm is registered before this line, so it outlives the process and
                        // starts RespawnReceiver in a new one.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, exitDelay);
            }
        });
    }

    /**
     * Returns ActivityManager.MemoryInfo.availMem, in bytes.
     */
    private long getAvailableMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);

        Log.v(TAG, "availMem=" + memoryInfo.availMem);
        return memoryInfo.availMem;
    }

    /**
     * Only the first entry of getRunningAppProcesses is compared; a null or empty list counts as
     * background, which lets callers terminate.
     */
    private boolean isWanForeground() {
        boolean result = false;
        List<ActivityManager.RunningAppProcessInfo> tasks = mActivityManager
                .getRunningAppProcesses();

        if (tasks == null || tasks.size() <= 0) {
            Log.w(TAG, "no tasks");
            return result;
        }

        String current_app = tasks.get(0).processName;

        Log.v(TAG, "current_app=" + current_app);

        if (PROCESS_WM_MAIN.equals(current_app) || PROCESS_WEBOS.equals(current_app)) {
            return true;
        }
        return result;
    }

    /**
     * True only when accessibility is on and at least one spoken or braille feedback service is
     * enabled; any exception from the query yields false.
     */
    private boolean checkAccessibilityIsAvailable() {
        boolean result = false;
        if (mAccessibilityManager.isEnabled()) {
            try {
                List<AccessibilityServiceInfo> enableServiceList = mAccessibilityManager
                        .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN
                                | AccessibilityServiceInfo.FEEDBACK_BRAILLE);
                if (enableServiceList.size() > 0) {
                    result = true;
                }
            } catch (Exception e) {
                Log.w(TAG, "Unknown Exception while checking enabled accessibility service list", e);
                // ignore this exception
            }
        }
        return result;
    }
}
