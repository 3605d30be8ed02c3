package com.lge.p2p.setup;

import android.content.Context;

import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

/**
 * Runs a sequence of phases and posts each phase it reaches on the EventBus.
 */
public class PhaseDriver<P> {
    /**
     * The work behind the phases; it reports each phase it reaches through {@link PhaseDriver#post}.
     */
    public interface Sequence<P> {
        void start(PhaseDriver<P> driver);

        void proceed(PhaseDriver<P> driver);

        void stop(PhaseDriver<P> driver);
    }

    private final Context mContext;
    private final Sequence<P> mSequence;
    private boolean mStarted = false;

    public PhaseDriver(Context context, Sequence<P> sequence) {
        mContext = context.getApplicationContext();
        mSequence = sequence;
    }

    public Context getContext() {
        return mContext;
    }

    public synchronized void start() {
        mStarted = true;
        mSequence.start(this);
    }

    /**
     * Goes on from where the sequence stands; a driver that has ended starts again.
     */
    public synchronized void proceed() {
        if (mStarted) {
            mSequence.proceed(this);
        } else {
            start();
        }
    }

    public synchronized void stop() {
        if (mStarted) {
            mSequence.stop(this);
        }
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }

    /**
     * Reports a phase; a failure or the last phase ends the run.
     */
    public void post(P phase, boolean ends) {
        Logging.d(phase);
        synchronized (this) {
            if (ends) {
                mStarted = false;
            }
        }
        EventBus.getDefault().post(phase);
    }
}
