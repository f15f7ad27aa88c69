/*
 * Robolectric test of where LauncherActivity sends the user. It opens OtpGeneratorActivity when no
 * channel is set and LockScreen once a channel has a length. When the build tags hold test-keys it
 * opens RootDetectedActivity, whose content view shows the root_detected text.
 */
package com.ixnolin.mobile.otpapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Sets up a fresh launcher and returns the class name of the activity it starts, popping that
     * intent from the queue.
     */
    static String launch() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesToGeneratorLockScreenOrRootWarning() {
        assertEquals(OtpGeneratorActivity.class.getName(), launch());

        OtpSharedPref.getInstance().setCardSecondOtpLength(6);
        assertEquals(LockScreen.class.getName(), launch());

        ShadowBuild.setTags("test-keys");
        assertEquals(RootDetectedActivity.class.getName(), launch());
        RootDetectedActivity warning = Robolectric.setupActivity(RootDetectedActivity.class);
        TextView message = (TextView) ((ViewGroup) warning.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(warning.getString(R.string.root_detected), message.getText().toString());
    }
}
