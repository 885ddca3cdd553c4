package com.evnezo.android.remotix.FT.LiveData.Tab;

import java.util.Timer;
import java.util.TimerTask;

public abstract class LDWithTimer extends LDVM {
    abstract public int getTimerDelay();

    public LDWithTimer(FileListFragmentVM vm) {
        super(vm);
    }

    public TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, hence postValue rather than setValue.
                postValue(mVM.currentProgress());
            }
        };
    }

    public void canceled() {
        setValue(new LDProgress(LDProgress.RESULT_USER_CANCELLED));
    }

    private Timer mProgressTimer;
    void startTimer() {
        mProgressTimer = new Timer();
        // First tick is immediate, then repeats every getTimerDelay() ms.
        mProgressTimer.scheduleAtFixedRate(getTimerTask(), 0, getTimerDelay());
    }

    /**
     * Synchronized with itself. The cancel status is emitted only when a timer was actually
     * running, so repeated calls emit at most once.
     */
    void cancelTimer(boolean andStatus) {
        synchronized (this) {
            if (mProgressTimer != null) {
                mProgressTimer.cancel();
                mProgressTimer = null;

                if (andStatus)
                    canceled();
            }
        }
    }

    boolean hasTimer() {
        return mProgressTimer != null;
    }
}
