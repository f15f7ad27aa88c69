/*
 * Returns the device time shifted by a whole-minute correction stored in the default shared
 * preferences under "timeCorrectionMinutes". The correction is cached under a lock. The change
 * listener registered in the constructor and the setter both clear the cache, so the next read
 * reloads it.
 */
package com.ixnolin.mobile.otpapp.otpclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TotpClock
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SharedPreferences preferences;

    /**
     * Null means not yet loaded; any change to the key resets it to null.
     */
    public Integer cachedTimeCorrectionMinutes;

    public final Object lock = new Object();

    public TotpClock(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public long currentTimeMillis() {
        // A correction of -2 minutes subtracts 120000 ms from the device clock.
        // convert to ms and add current time correction
        return System.currentTimeMillis() + getTimeCorrectionMinutes() * 60000L;
    }


    public int getTimeCorrectionMinutes() {
        synchronized (lock) {
            if (cachedTimeCorrectionMinutes == null) {
                try {
                    // Defaults to 0 when the key is absent; a stored string that is not a number
                    // makes Integer.valueOf below throw NumberFormatException.
                    cachedTimeCorrectionMinutes = preferences.getInt("timeCorrectionMinutes", 0);
                } catch (ClassCastException e) {
                    // value stored as a string
                    cachedTimeCorrectionMinutes = Integer.valueOf(preferences.getString("timeCorrectionMinutes", "0"));
                }
            }
            return cachedTimeCorrectionMinutes;
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // The reset takes the lock too; the next getTimeCorrectionMinutes call reloads the value.
        if (key.equals("timeCorrectionMinutes"))
            synchronized (lock) {
                cachedTimeCorrectionMinutes = null;
            }
    }

    public void setTimeCorrectionMinutes(int correctionMinutes) {
        synchronized (lock) {
            // commit writes synchronously, so the new value is stored before the cache is cleared
            // and the next read reloads it.
            preferences.edit().putInt("timeCorrectionMinutes", correctionMinutes).commit();
            cachedTimeCorrectionMinutes = null;
        }
    }
}
