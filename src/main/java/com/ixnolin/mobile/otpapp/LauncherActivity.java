/*
 * Chooses the first real screen at launch and then finishes, so the launcher does not stay on the
 * back stack. A rooted device goes to RootDetectedActivity. If any of the three OTP types is
 * activated the user goes to LockScreen, and otherwise to OtpGeneratorActivity. The lifecycle
 * overrides only log at debug level.
 */
package com.ixnolin.mobile.otpapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;
import com.ixnolin.mobile.otpapp.utils.RootDetector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LauncherActivity extends AppCompatActivity {


    public static final Logger LOG = LoggerFactory.getLogger(LauncherActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate");
        super.onCreate(savedInstanceState);
        OtpSharedPref prefs = OtpSharedPref.getInstance(this);
        // The root check runs before the activation check, so a rooted device never reaches the
        // lock screen or the generator.
        if (RootDetector.isDeviceRooted(this)) {
            Intent intent = new Intent(this, RootDetectedActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Any single activated channel is enough to require the lock screen.
            if (prefs.isModernOtpActivated() || prefs.isCardOtpActivated() || prefs.isCardSecondOtpActivated()) {
                Intent intent = new Intent(this, LockScreen.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, OtpGeneratorActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        LOG.debug("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        LOG.debug("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        LOG.debug("onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        LOG.debug("onStart");
        super.onStart();
    }
}
