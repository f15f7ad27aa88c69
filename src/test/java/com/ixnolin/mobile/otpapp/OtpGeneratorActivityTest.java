/*
 * Robolectric tests of OtpGeneratorActivity with only the modern channel activated. Setup stores
 * the channel's key, a length of 6 and a refresh period of 1, then starts the activity with a
 * PINCODE extra. The tests check the shown code against StandardOtpGenerator, its refresh and
 * countdown, copying by tap, and the reactivation dialog, which clears the channel only on the
 * positive button.
 */
package com.ixnolin.mobile.otpapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobile.otpapp.otpclock.TotpCountdownTask;
import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;
import com.prisaza.ebank.aaserver.GenerateOtpDto;
import com.prisaza.ebank.aaserver.StandardOtpGenerator;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtpGeneratorActivityTest {

    static final String SECRET = "31323334353637383930313233343536373839";

    /**
     * Kept so that a test can drive later lifecycle steps such as pause, stop and destroy.
     */
    ActivityController<OtpGeneratorActivity> controller;
    OtpGeneratorActivity activity;

    @Before
    public void activateModern() throws Exception {
        OtpSharedPref pref = OtpSharedPref.getInstance();
        pref.setModernOtpSecretKey(SECRET);
        pref.setModernOtpLength(6);
        pref.setRefreshPeriod(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtpGeneratorActivity.class).putExtra("PINCODE", "30");
        controller = Robolectric.buildActivity(OtpGeneratorActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Computes the expected code with the same key, length of 6 and PIN as the activity; the tests
     * expect a 1000 ms period here to agree with the refresh period of 1 set in setup.
     */
    static String code(long time) throws Exception {
        GenerateOtpDto dto = new GenerateOtpDto();
        dto.setCurrentTime(time);
        dto.setTimePeriod(1000);
        dto.setOtpLength(6);
        dto.setSecretKey(SECRET);
        dto.setPin("30");
        return new StandardOtpGenerator().generateOtp(dto);
    }

    @Test
    public void activeChannelShowsItsCodeRefreshedEachPeriodAndLeavingFinishes() throws Exception {
        assertEquals(View.VISIBLE, activity.modernActiveLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.cardInactiveLayout.getVisibility());
        // The time the activity used for its code, so the expected value is computed for exactly
        // that moment.
        long made = activity.modernOtpDto.getCurrentTime();
        String first = activity.modernCodeText.getText().toString();
        assertEquals(code(made), first);

        // 200 ms into a later period of one second
        Thread.sleep(1200 - System.currentTimeMillis() % 1000);
        // The sleep ends 200 ms into a later second: from x.700 s it sleeps 500 ms to (x+1).200 s.
        // Idling the looper then runs the countdown task's due callbacks, which remake the code
        // for the new second.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        long remade = activity.modernOtpDto.getCurrentTime();
        // Comparing whole seconds shows that the new code belongs to a later period than the
        // first.
        assertTrue(remade / 1000 > made / 1000);
        assertEquals(code(remade), activity.modernCodeText.getText().toString());
        assertNotEquals(first, activity.modernCodeText.getText().toString());

        int progress = activity.modernProgressBar.getProgress();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // 300 ms later in the same second the progress bar has dropped, since it counts the rest
        // of the period down.
        assertTrue(activity.modernProgressBar.getProgress() < progress);

        // Pausing alone finishes the activity, yet the countdown task stays posted on its handler
        // until stop and destroy remove it.
        controller.pause();
        assertTrue(activity.isFinishing());
        TotpCountdownTask task = activity.countdownTask;
        assertTrue(task.handler.hasCallbacks(task));
        controller.stop().destroy();
        assertFalse(task.handler.hasCallbacks(task));
    }

    @Test
    public void tappingACodeCopiesIt() {
        // A tap copies the shown code to the clipboard and confirms the copy with a toast.
        activity.modernCodeText.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.modernCodeText.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.pass_copy_clip_board), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reactivationAsksAndOnlyYesClearsTheChannel() {
        activity.findViewById(R.id.ib_reactive).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button leaves the channel active.
        assertEquals(View.VISIBLE, activity.modernActiveLayout.getVisibility());

        activity.findViewById(R.id.ib_reactive).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button swaps to the inactive layout and clears the channel in
        // OtpSharedPref.
        assertEquals(View.VISIBLE, activity.modernInactiveLayout.getVisibility());
        assertEquals(View.GONE, activity.modernActiveLayout.getVisibility());
        assertTrue(!OtpSharedPref.getInstance().isModernOtpActivated());
    }
}
