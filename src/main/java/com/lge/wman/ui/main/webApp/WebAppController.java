/*
 * A Handler that sends the start and finish broadcasts for the web app. After a delayed check, it
 * finishes the web app if this app's package is no longer the top one. checkAndCallFinish queues
 * the check and handleMessage runs it. If another package is on top, it broadcasts finish and sets
 * mIsNeed2Restart, and restart later broadcasts start again only when that flag is set. restart
 * and finish both drop any check still queued.
 */
package com.lge.wman.ui.main.webApp;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.lge.p2p.utils.Logging;

import java.lang.reflect.Field;
import java.util.List;

public class WebAppController extends Handler {

    private static final String ACTION_WMAN_START = "com.lge.wman.start";
    private static final String ACTION_WMAN_FINISH = "com.lge.wman.finish";

    private Context mContext;
    /**
     * Set only by handleMessage after it broadcast finish; restart reads and clears it.
     */
    private boolean mIsNeed2Restart = false;

    public WebAppController(Context context) {
        mContext = context;
    }

    /**
     * Runs for every message on this handler, whatever its what value. Any mismatch between the
     * top package and ours, including when no top package is found, broadcasts finish.
     */
    @Override
    public void handleMessage(Message msg) {
        if (!getTopProcess().equals(mContext.getPackageName())) {
            sendBroadcast(ACTION_WMAN_FINISH);
            mIsNeed2Restart = true;
        }
    }

    public void start() {
        sendBroadcast(ACTION_WMAN_START);
    }

    public void restart() {
        // Dropping queued messages first stops a pending top-app check from broadcasting finish
        // after the restart.
        removeCallbacksAndMessages(null);
        if (mIsNeed2Restart) {
            start();
            mIsNeed2Restart = false;
        }
    }

    public void finish() {
        removeCallbacksAndMessages(null);
        sendBroadcast(ACTION_WMAN_FINISH);
    }

    public void checkAndCallFinish() {
        // Posts message 124 to run 3000 ms later; calling this again before then queues a second
        // check.
        sendEmptyMessageDelayed(124, 3000);
    }

    private final void sendBroadcast(String action) {
        Logging.i("sendBroadcast(context, " + action + ")");
        Intent i = new Intent(action);
        mContext.sendBroadcast(i);
    }

    private String getTopProcess() {

        // Level 21 and above use the process-state lookup, and older levels read the running task
        // list.
        if (Build.VERSION.SDK_INT >= 21) {
            return getProcessNew();
        } else {
            return getProcessOld();
        }
    }

    private String getProcessNew() {
        Field processStateField = null;
        try {
            Class  clazz = android.app.ActivityManager.RunningAppProcessInfo.class;
            // processState is read through reflection; if the field is absent the task-list lookup
            // is used instead.
            processStateField = clazz.getDeclaredField("processState");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return getProcessOld();
        }
        ActivityManager am = (ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        for (RunningAppProcessInfo app : apps) {
            if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && app.importanceReasonCode == 0) {
                Integer state = null;
                try {
                    // If the read fails, state stays null and this process is skipped.
                    state = processStateField.getInt(app);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (state != null && state == 2) {
                    // ok so this process was
                    // PROCESS_STATE_TOP
                    return app.pkgList[0];
                }
            }
        }
        return "";
    }

    private String getProcessOld() {
        String topPackage = "";
        ActivityManager mActivityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is requested; its top activity's package is returned, or an empty
        // string when the list is null or empty.
        List<RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            topPackage = componentInfo.getPackageName();
        }
        return topPackage;
    }
}
