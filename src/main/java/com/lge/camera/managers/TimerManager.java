package com.lge.camera.managers;

import com.lge.camera.util.CamLog;
import com.lge.camera.util.HandlerRunnable;

/**
 * The self-timer: counts down a second at a time with a tone and a count message, then asks the
 * module for the picture. The countdown still shows as running while the picture is asked for.
 */
public class TimerManager extends ManagerInterfaceImpl {
    private int mCount = 0;
    private int mReason = 0;
    private boolean mCountdown = false;
    private final HandlerRunnable mTick = new HandlerRunnable() {
        public void removeRunnable() {
            mGet.removePostRunnable(this);
        }

        public void handleRun() {
            tick();
        }
    };

    public TimerManager(ModuleInterface moduleInterface) {
        super(moduleInterface);
    }

    public boolean isTimerShotCountdown() {
        return mCountdown;
    }

    public void startTimerShot(int reason, int seconds) {
        CamLog.d("CameraApp", "startTimerShot : " + seconds);
        mReason = reason;
        mCount = seconds;
        mCountdown = true;
        tick();
    }

    private void tick() {
        if (!mCountdown) {
            return;
        }
        if (mCount > 0) {
            mGet.sendCountDown(mCount);
            mGet.playSound(3, mCount);
            mCount--;
            mGet.postOnUiThread(mTick, 1000);
            return;
        }
        mGet.takePictureForSelfTimer(mReason);
        mCountdown = false;
    }

    public void stopTimerShot() {
        mCountdown = false;
        mGet.removePostRunnable(mTick);
    }

    @Override
    public void onPauseBefore() {
        stopTimerShot();
    }
}
