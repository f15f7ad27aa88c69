package com.ixnolin.mobile.otpapp.otpclock;

/**
 * Counts the periods of timeStep seconds since the epoch: period n starts at n * timeStep.
 */
public class TotpCounter {

    public final long timeStep;

    public TotpCounter(long timeStep) {
        this.timeStep = timeStep;
    }

    public long getTimeStep() {
        return timeStep;
    }

    /**
     * @param time seconds since the epoch
     */
    public long getValueAtTime(long time) {
        return time / timeStep;
    }

    /**
     * @return the second at which the given period starts
     */
    public long getValueStartTime(long value) {
        return value * timeStep;
    }
}
