/*
 * Wraps one private SharedPreferences file: each setter writes a single key with apply, and each
 * getter reads it back with a default. getInstance(Context) builds a new wrapper over the
 * application context and stores it in the static instance. The no-argument getInstance returns
 * that stored instance, so it gives null until the first getInstance(Context) call. Each channel's
 * entries are removed by its own clear method.
 */
package com.ixnolin.mobile.otpapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixnolin.mobile.otpapp.R;
import com.ixnolin.mobile.otpapp.exchange.dto.QrDto;

import java.nio.charset.Charset;

/**
 * The app's stored settings and channel data. A channel reads activated once its activation
 * stored its OTP length; the refresh period is stored in seconds and read in milliseconds.
 */
public class OtpSharedPref {

    /**
     * Set by every getInstance(Context) call and read by getInstance().
     */
    public static OtpSharedPref instance;

    public final Context context;
    public final SharedPreferences preferences;

    public OtpSharedPref(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file to this app's user id.
        preferences = context.getSharedPreferences("otp_preferences", Context.MODE_PRIVATE);
    }

    public static OtpSharedPref getInstance(Context context) {
        // Builds a new wrapper on each call, over the application context so that no activity is
        // held.
        instance = new OtpSharedPref(context.getApplicationContext());
        return instance;
    }

    public static OtpSharedPref getInstance() {
        return instance;
    }

    public String getClientID() {
        return preferences.getString("clientID", null);
    }

    public void setClientID(String clientID) {
        preferences.edit().putString("clientID", clientID).apply();
    }

    public String getLogFolder() {
        return "OtpLogs";
    }

    public String getLogLevel() {
        return "INFO";
    }

    public int getLaunchCount() {
        return preferences.getInt("launchCount", 0);
    }

    public void setLaunchCount(int launchCount) {
        preferences.edit().putInt("launchCount", launchCount).apply();
    }

    /**
     * 0 when the channel was never activated; isModernOtpActivated tells the two apart by whether
     * the key is present, not by its value.
     */
    public int getModernOtpLength() {
        return preferences.getInt("modernOtpLength", 0);
    }

    public void setModernOtpLength(int length) {
        preferences.edit().putInt("modernOtpLength", length).apply();
    }

    public String getModernOtpSecretkey() {
        return preferences.getString("modernOtpSecretKey", null);
    }

    public void setModernOtpSecretKey(String secretKey) {
        preferences.edit().putString("modernOtpSecretKey", secretKey).apply();
    }

    public int getCardOtpLength() {
        return preferences.getInt("cardOtpLength", 0);
    }

    public void setCardOtpLength(int length) {
        preferences.edit().putInt("cardOtpLength", length).apply();
    }

    public String getCardOtpSecretkey() {
        return preferences.getString("cardOtpSecretKey", null);
    }

    public void setCardOtpSecretKey(String secretKey) {
        preferences.edit().putString("cardOtpSecretKey", secretKey).apply();
    }

    public int getCardSecondOtpLength() {
        return preferences.getInt("cardSecondOtpLength", 0);
    }

    public void setCardSecondOtpLength(int length) {
        preferences.edit().putInt("cardSecondOtpLength", length).apply();
    }

    /**
     * Tests presence only, so a stored length of 0 still counts as activated.
     */
    public boolean isModernOtpActivated() {
        return preferences.contains("modernOtpLength");
    }

    public boolean isCardOtpActivated() {
        return preferences.contains("cardOtpLength");
    }

    public boolean isCardSecondOtpActivated() {
        return preferences.contains("cardSecondOtpLength");
    }

    /**
     * Removing the length key is what makes the channel read as not activated.
     */
    public void clearModernData() {
        preferences.edit().remove("modernOtpLength").remove("modernOtpSecretKey").apply();
    }

    public void clearCardData() {
        preferences.edit().remove("cardOtpLength").remove("cardOtpSecretKey").apply();
    }

    /**
     * Only the length is removed; this class keeps no secret key entry for this channel.
     */
    public void clearCardSecondData() {
        preferences.edit().remove("cardSecondOtpLength").apply();
    }

    /**
     * @return the period in milliseconds
     */
    public int getRefreshPeriod() {
        // The stored value is in seconds: the default 30 reads as 30000.
        return preferences.getInt("refreshPeriodSeconds", 30) * 1000;
    }

    /**
     * @param seconds the period as the server gives it, in seconds
     */
    public void setRefreshPeriod(int seconds) {
        preferences.edit().putInt("refreshPeriodSeconds", seconds).apply();
    }

    /**
     * @return the bcrypt hash of the PIN, or null when none is stored
     */
    public String getPin() {
        return preferences.getString("pin", null);
    }

    public void setPasscode(byte[] hashedPasscode) {
        // bcrypt output is ASCII, so UTF-8 turns it into a string that getPin returns unchanged
        // for BcryptHelper.verify.
        preferences.edit().putString("pin", new String(hashedPasscode, Charset.forName("UTF-8"))).apply();
    }

    public int getOtpPinLength() {
        // 4 digits unless a length was stored; LockScreen sizes its passcode view with it.
        return preferences.getInt("otpPinLength", 4);
    }

    public void setOtpPinLength(int length) {
        preferences.edit().putInt("otpPinLength", length).apply();
    }

    public void setQRObject(QrDto qrDto) {
        // Stored as Gson JSON; no getter in this class reads it back.
        preferences.edit().putString("qrObject", new Gson().toJson(qrDto)).apply();
    }

    /**
     * @return the OTP service address; the default from the resources when none is stored
     */
    public String getOtpServiceUrl() {
        // The resource default is looked up on each read, and a stored address takes precedence
        // over it.
        return preferences.getString("otpServiceUrl", context.getString(R.string.otp_service_url));
    }

    /**
     * @param url the OTP service address; null returns to the default
     */
    public void setMessageBankUrl(String url) {
        // Removing the key, rather than storing null, lets getOtpServiceUrl fall back to the
        // resource default; ActivationTest points it at its local server.
        if (url == null) {
            preferences.edit().remove("otpServiceUrl").apply();
        } else {
            preferences.edit().putString("otpServiceUrl", url).apply();
        }
    }
}
