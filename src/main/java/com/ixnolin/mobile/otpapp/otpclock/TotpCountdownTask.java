/*
 * run does one tick: it reads the clock, finds the current period through the counter, reports a
 * change of period and the time left, then posts itself again. startAndNotifyListener runs the
 * first tick at once. stop ends the cycle for good, since nothing clears shouldStop.
 */
package com.ixnolin.mobile.otpapp.otpclock;

import android.os.Handler;

/**
 * On the main thread, every remainingTimeNotificationPeriod milliseconds, tells the listener how
 * long the current period has left, and tells it when the counter moves to the next period.
 */
public class TotpCountdownTask implements Runnable {

    public interface Listener {

        void onTotpCountdown(long millisRemaining);

        void onTotpCounterValueChanged();
    }

    public final TotpCounter counter;
    public final TotpClock clock;
    public final long remainingTimeNotificationPeriod;
    /**
     * Bound to the looper of the thread that builds the task, so it must be built on the main
     * thread for the ticks to land there.
     */
    public final Handler handler = new Handler();
    public Listener listener;
    /**
     * Long.MIN_VALUE matches no real period, so the first tick always reports a change.
     */
    public long lastSeenCounterValue = Long.MIN_VALUE;
    public boolean shouldStop;

    public TotpCountdownTask(TotpCounter counter, TotpClock clock, long remainingTimeNotificationPeriod) {
        this.counter = counter;
        this.clock = clock;
        this.remainingTimeNotificationPeriod = remainingTimeNotificationPeriod;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startAndNotifyListener() {
        run();
    }

    public void stop() {
        shouldStop = true;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (shouldStop) {
            return;
        }
        long now = clock.currentTimeMillis();
        long counterValue = counter.getValueAtTime(now / 1000);
        if (counterValue != lastSeenCounterValue) {
            lastSeenCounterValue = counterValue;
            if (listener != null) {
                listener.onTotpCounterValueChanged();
            }
        }
        if (listener != null) {
            // Time to the start of the next period. With a 30-second step at 65000 ms, the time
            // falls in period 2, which ends at 90 s, leaving 25000 ms.
            listener.onTotpCountdown(counter.getValueStartTime(counterValue + 1) * 1000L - now);
        }
        handler.postDelayed(this, remainingTimeNotificationPeriod);
    }
}
