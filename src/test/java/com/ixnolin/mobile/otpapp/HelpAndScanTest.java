/*
 * Robolectric tests of the activation path, driven by clicking views or by calling the activities'
 * callbacks directly. A channel button on OtpGeneratorActivity opens HelpPagerActivity for that
 * channel, and the last help page shows a scan button that asks for the camera permission when it
 * is missing. ScanQRActivity then checks the scanned text and either opens LockScreen or shows an
 * error dialog. Started activities are read back from the shadow application's queue, and the
 * helpers consume that queue in order. The last test checks QrDto.isValid on its own.
 */
package com.ixnolin.mobile.otpapp;

import static com.ixnolin.mobile.otpapp.OtpGeneratorActivity.CHANNEL_NAME;
import static com.ixnolin.mobile.otpapp.exchange.dto.ChannelNameInAAServer.CARD;
import static com.ixnolin.mobile.otpapp.exchange.dto.ChannelNameInAAServer.CARD_SECOND;
import static com.ixnolin.mobile.otpapp.exchange.dto.ChannelNameInAAServer.MODERN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.ixnolin.mobile.otpapp.exchange.dto.ChannelNameInAAServer;
import com.ixnolin.mobile.otpapp.exchange.dto.QrDto;
import com.ixnolin.mobile.otpapp.help.HelpPageFragment;
import com.ixnolin.mobile.otpapp.help.HelpPagerActivity;
import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpAndScanTest {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a DTO with every field set; with version 3 and the scanner's own channel it is
     * accepted. Tests change one field at a time to make it fail.
     */
    static QrDto qr(int version, ChannelNameInAAServer channel) {
        QrDto dto = new QrDto();
        dto.setVersion(version);
        dto.setCif("100");
        dto.setToken("tok");
        dto.setTokenGeneratedTime(1L);
        dto.setPinLength(5);
        dto.setVerificationCodeLength(6);
        dto.setChannelNameInAAServer(channel);
        return dto;
    }

    /**
     * Serialises with Gson, so onQRCodeRead receives the DTO as JSON text, the form in which a
     * scanned code arrives.
     */
    static String json(int version, ChannelNameInAAServer channel) {
        return new Gson().toJson(qr(version, channel));
    }

    /**
     * Moves the pager and idles the main looper so the adapter creates and shows the page, then
     * returns the fragment whose user-visible hint is set, or null if none is.
     */
    static HelpPageFragment page(HelpPagerActivity help, int position) {
        help.viewPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : help.getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint()) return (HelpPageFragment) f;
        return null;
    }

    /**
     * Pops the next started intent, so each call consumes one entry; a test that only peeked
     * earlier still finds that same intent here.
     */
    void assertOpened(Class<?> activity, ChannelNameInAAServer channel) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(channel, intent.getSerializableExtra(CHANNEL_NAME));
    }

    /**
     * Declares a camera feature before the scanner is built and set up, with the channel it should
     * accept passed in CHANNEL_NAME.
     */
    ScanQRActivity scanner(ChannelNameInAAServer channel) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent intent = new Intent(app, ScanQRActivity.class).putExtra(CHANNEL_NAME, channel);
        return Robolectric.buildActivity(ScanQRActivity.class, intent).setup().get();
    }

    @Test
    public void helpPagesOfTheChannelEndWithTheScanButtonAndBackStepsBack() {
        Robolectric.buildActivity(OtpGeneratorActivity.class).setup().get()
                .findViewById(R.id.card_activation_button).performClick();
        // Peeking leaves the intent queued for assertOpened to pop, while the peeked copy is used
        // to build the help activity.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertOpened(HelpPagerActivity.class, CARD);
        HelpPagerActivity help = Robolectric.buildActivity(HelpPagerActivity.class, intent).setup().get();
        assertEquals(help.getString(R.string.card_activation_title), help.getTitle().toString());
        // The page count comes from the card_help_number resource, so the test holds for any count
        // of at least two.
        int count = help.getResources().getInteger(R.integer.card_help_number);
        assertEquals(count, help.adapter.getCount());

        HelpPageFragment first = page(help, 0);
        assertEquals(View.GONE, first.scanButton.getVisibility());
        assertEquals(help.getString(R.string.help_card_1), first.textView.getText().toString());
        assertEquals(View.VISIBLE, page(help, count - 1).scanButton.getVisibility());

        // Back on a later page steps one page back, from the last page (count - 1) to count - 2;
        // on page 0 it finishes the activity.
        help.onBackPressed();
        assertEquals(count - 2, help.viewPager.getCurrentItem());
        page(help, 0);
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    @Test
    public void scanButtonAsksForTheCameraWhereNotGrantedThenOpensTheScanner() {
        Intent intent = new Intent(app, HelpPagerActivity.class).putExtra(CHANNEL_NAME, MODERN);
        HelpPagerActivity help = Robolectric.buildActivity(HelpPagerActivity.class, intent).setup().get();
        View scan = page(help, help.adapter.getCount() - 1).scanButton;
        scan.performClick();
        // Without a granted permission, the click only requests CAMERA with request code 1369.
        ShadowActivity.PermissionsRequest request = shadowOf(help).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(1369, request.requestCode);
        assertNull(shadowOf(app).getNextStartedActivity().getComponent()); // the question, not the scanner
        // Feeding a granted result back with the same request code is what opens the scanner for
        // MODERN.
        help.onRequestPermissionsResult(1369, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertOpened(ScanQRActivity.class, MODERN);

        // Once the permission is already granted, a click opens the scanner directly without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scan.performClick();
        assertOpened(ScanQRActivity.class, MODERN);
    }

    @Test
    public void validQrOfTheChannelStoresThePinLengthAndOpensTheLockScreen() {
        // A version 3 MODERN QR read by a MODERN scanner passes every check.
        scanner(MODERN).onQRCodeRead(json(3, MODERN), null);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertOpened(LockScreen.class, MODERN);
        // The parsed QrDto reaches LockScreen as the QR_SCAN_RESULT extra, and its pin length of 5
        // ends up in OtpSharedPref.
        assertEquals("tok", ((QrDto) intent.getSerializableExtra(ScanQRActivity.QR_SCAN_RESULT)).getToken());
        assertEquals(5, OtpSharedPref.getInstance().getOtpPinLength());
    }

    @Test
    public void rejectedQrShowsItsDialogAndRetryScansAgain() {
        ScanQRActivity scanner = scanner(MODERN);
        // Each row pairs a text with the message it should raise: wrong channel, version 2 (the
        // app is newer), version 4 (the app is older), and text that is no QR at all.
        Object[][] cases = {{json(3, CARD), R.string.pag_otp_setup_QR_app_different_channel_error_dialog_msg},
                {json(2, MODERN), R.string.pag_otp_setup_QR_app_is_newer_error_dialog_msg},
                {json(4, MODERN), R.string.pag_otp_setup_QR_app_is_older_error_dialog_msg},
                {"not a qr", R.string.pag_otp_setup_QR_error_dialog_msg}};
        for (Object[] c : cases) {
            scanner.onQRCodeRead((String) c[0], null);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(scanner.getString((Integer) c[1]), dialog.getContentView().getText().toString());
            // Confirming the dialog must turn scanning back on, or the next row could not be read.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            assertTrue(scanner.scanEnabled);
        }
        assertNull(shadowOf(app).getNextStartedActivity());

        // A CARD_SECOND scanner accepts a QR marked CARD, and the lock screen receives the
        // scanner's channel, not the QR's.
        scanner(CARD_SECOND).onQRCodeRead(json(3, CARD), null);
        assertOpened(LockScreen.class, CARD_SECOND);
    }

    @Test
    public void appSetCodeStoresTheServerAddress() {
        // A text with this prefix is taken as a setting rather than a QR: the part after the
        // prefix's colon is stored as the OTP service URL.
        scanner(MODERN).onQRCodeRead("+tosanappset:http://127.0.0.1:9999", null);
        assertEquals("http://127.0.0.1:9999", OtpSharedPref.getInstance().getOtpServiceUrl());
    }

    @Test
    public void qrIsValidWithAVersionAndForVersion3AllItsFields() {
        // Five invalid DTOs: version 0, then version 3 missing, one per DTO, the cif, the token,
        // the pin length or the verification code length.
        QrDto[] bad = {qr(0, MODERN), qr(3, MODERN), qr(3, MODERN), qr(3, MODERN), qr(3, MODERN)};
        bad[1].cif = null;
        bad[2].token = null;
        bad[3].pinLength = 0;
        bad[4].verificationCodeLength = 0;
        for (QrDto dto : bad)
            assertFalse(dto.toString(), dto.isValid());
        QrDto old = qr(2, MODERN);
        // A version 2 QR stays valid without a token, so the field checks are not applied to
        // version 2.
        old.token = null;
        assertTrue(old.isValid());
        assertTrue(qr(3, MODERN).isValid());
    }
}
