/*
 * Robolectric tests of what App.onCreate does at each start: it keeps one client id in
 * OtpSharedPref, counts launches and writes a log under OtpLogs/<id>. It also clears the activated
 * OTP channels when no passcode is stored or when the build tags mark a rooted device.
 */
package com.ixnolin.mobile.otpapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startLogsToTheClientFolderKeepsTheIdAndCountsLaunches() {
        App app = (App) RuntimeEnvironment.getApplication();
        String clientId = OtpSharedPref.getInstance().getClientID();
        assertNotNull(clientId);
        // Robolectric runs onCreate once before the test body, so the count is already 1 before
        // the explicit call below.
        assertEquals(1, OtpSharedPref.getInstance().getLaunchCount());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "OtpLogs/" + clientId + "/otp.log").length() > 0);

        app.onCreate();
        assertEquals(clientId, OtpSharedPref.getInstance().getClientID());
        assertEquals(2, OtpSharedPref.getInstance().getLaunchCount());
    }

    @Test
    public void channelDataIsWipedWithoutPinOrOnARootedDevice() {
        App app = (App) RuntimeEnvironment.getApplication();
        OtpSharedPref pref = OtpSharedPref.getInstance();
        pref.setModernOtpLength(6);
        pref.setCardOtpLength(6);
        // No passcode is stored yet, so both channels come out inactive despite the lengths set
        // just above.
        app.onCreate();
        assertFalse(pref.isModernOtpActivated() || pref.isCardOtpActivated());

        pref.setPasscode("$2a$10$hash".getBytes());
        pref.setModernOtpLength(6);
        app.onCreate();
        assertTrue(pref.isModernOtpActivated());

        // With test-keys in the build tags, the stored PIN no longer keeps the channel.
        ShadowBuild.setTags("test-keys");
        app.onCreate();
        assertFalse(pref.isModernOtpActivated());
    }
}
