/*
 * Asks the host, through TaskInterface, to check system UI visibility every 3000 ms while the host
 * is not paused. startTask stores the interface and posts the first check. Each run removes
 * itself, checks, then reposts through sendCheckRunnable, so the loop ends once the host reports
 * paused or stopTask clears the interface.
 */
package com.lge.camera.util;

import android.app.Activity;

public class CheckSystemUiVisibilityTask {
    private static final long CHECK_DURATION = 3000;
    private Runnable mCheckRunnable = new HandlerRunnable() {
        @Override
        public void removeRunnable() {
            if (mIf != null) {
                mIf.removePostRunnable(this);
            }
        }

        @Override
        public void handleRun() {
            if (mIf != null) {
                mIf.checkSystemUiVisibility();
                // Reposting after every check is what makes the check repeat; once the host is
                // paused, sendCheckRunnable removes the runnable instead of posting it.
                sendCheckRunnable();
            }
        }
    };
    private TaskInterface mIf = null;

    public interface TaskInterface {
        Activity getActivity();

        boolean isPaused();

        /** @see HandlerRunnable#removeRunnable() */
        void removePostRunnable(Object runnable);

        /** @see HandlerRunnable#run() */
        void postOnUiThread(Object runnable, long delayMillis);

        boolean checkSystemUiVisibility();
    }

    /**
     * Start task with delay.
     */
    public void startTask(TaskInterface i) {
        mIf = i;
        if (mIf != null) {
            sendCheckRunnable();
        }
    }

    /**
     * Stop task
     */
    public void stopTask() {
        if (mIf != null) {
            if (mIf.isPaused()) {
                mIf.removePostRunnable(mCheckRunnable);
            }
            // With the interface cleared, a run that is already posted does nothing and does not
            // reschedule, because handleRun checks it for null first.
            mIf = null;
        }
    }

    public void sendCheckRunnable() {
        if (mIf != null) {
            if (mIf.isPaused()) {
                mIf.removePostRunnable(mCheckRunnable);
            } else {
                mIf.postOnUiThread(mCheckRunnable, CHECK_DURATION);
            }
        }
    }

}
