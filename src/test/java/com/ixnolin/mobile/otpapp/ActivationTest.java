/*
 * Runs the activation flow inside Robolectric against a local ActivationServer: scanning a QR,
 * typing the PIN and the SMS code, storing the answer and unlocking the generator. Each test
 * starts its own server and points the stored OTP service address at it, so the app's Retrofit
 * calls reach it. Helpers type digits as touch events and open the next activity from the recorded
 * start intent. While waiting for Retrofit's answer they also run the main looper, since the
 * activities handle that answer only when the looper runs.
 */
package com.ixnolin.mobile.otpapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import bank.ActivationServer;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.ixnolin.mobile.otpapp.exchange.dto.ChannelNameInAAServer;
import com.ixnolin.mobile.otpapp.exchange.dto.OtpActivationResponseDto;
import com.ixnolin.mobile.otpapp.exchange.dto.QrDto;
import com.ixnolin.mobile.otpapp.utils.BcryptHelper;
import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;
import com.prisaza.ebank.aaserver.GenerateOtpDto;
import com.prisaza.ebank.aaserver.StandardOtpGenerator;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    ActivationServer server;
    OtpSharedPref pref;

    @Before
    public void startServer() throws IOException {
        server = new ActivationServer(0);
        server.start();
        // The no-argument getInstance returns the instance made by an earlier getInstance(Context)
        // call; the test needs one to exist before it starts.
        pref = OtpSharedPref.getInstance();
        pref.setMessageBankUrl("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Maps a digit onto KEYS: '1' gives (1 + 9) % 10 = 0, the first key, and '0' gives 9,
            // the zero key.
            View key = activity.findViewById(LockScreen.KEYS[(digit - '0' + 9) % 10]);
            long now = SystemClock.uptimeMillis();
            // A DOWN followed by an UP is one press for isReleased; the UP adds the digit.
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    static <T extends Activity> T next(Class<T> type) {
        // Pops the next recorded start intent, checks its target class and builds that activity
        // from it, as the system would.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for Retrofit's answer, which arrives on the main looper, over the waiting dialog. */
    static String awaitDialogText(SmsReader reader) throws InterruptedException {
        MaterialDialog waiting = reader.dialog;
        // Up to 100 rounds of 50 ms, about five seconds, until the answer replaces the waiting
        // dialog in reader.dialog.
        for (int i = 0; i < 100 && reader.dialog == waiting; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The waiting dialog must be gone before the new dialog's text is read.
        assertFalse(waiting.isShowing());
        return reader.dialog.getContentView().getText().toString();
    }

    /** Draws a row of the keypad's digits, once its latest one has faded in, on a canvas of its own size. */
    static Bitmap drawn(View row) {
        // Running one second of main-looper time finishes the backgroundAlpha fade that the last
        // key press started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        return bitmap;
    }

    SmsReader smsReader(QrDto qr) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsReader.class)
                .putExtra(ScanQRActivity.QR_SCAN_RESULT, qr).putExtra("CHANNEL_NAME", ChannelNameInAAServer.MODERN)
                .putExtra("PINCODE", "1234");
        return Robolectric.buildActivity(SmsReader.class, intent).setup().get();
    }

    QrDto issue(int ttlSeconds) {
        // issue returns the QR as JSON text, and Gson turns it into the QrDto that SmsReader takes
        // from its intent.
        return new Gson().fromJson(server.issue("MODERN", "123", ttlSeconds).qr, QrDto.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void activationStoresTheSecretAndThePinThenUnlocksTheCodes() throws Exception {
        ActivationServer.Issued issued = server.issue("MODERN", "123", 600);
        // Reports a camera to the package manager before ScanQRActivity is set up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanQRActivity.class).putExtra("CHANNEL_NAME", ChannelNameInAAServer.MODERN);
        // Feeds the issued QR text straight to the scan handler instead of through a camera frame.
        Robolectric.buildActivity(ScanQRActivity.class, intent).setup().get().onQRCodeRead(issued.qr, null);
        LockScreen pin = next(LockScreen.class);
        type(pin, "1");
        int dot = pin.passcodeView.getHeight() / 2;
        // After one digit, the point half the view's height in from its top-left corner, inside
        // the first dot, must be drawn in the keypad colour.
        assertEquals(pin.getResources().getColor(R.color.keypad), drawn(pin.passcodeView).getPixel(dot, dot));
        // Completes the PIN 1234, which passes because no PIN hash is stored yet.
        type(pin, "234");

        SmsReader reader = next(SmsReader.class);
        type(reader, issued.smsCode.substring(0, 1));
        Bitmap digits = drawn(reader.passcodeView);
        int cell = digits.getHeight();
        int[] firstCell = new int[cell * cell];
        // Copies the square first cell, whose side equals the view's height; its most opaque pixel
        // must be fully opaque once the fade has ended.
        digits.getPixels(firstCell, 0, cell, 0, 0, cell, cell);
        int drawnAlpha = 0;
        for (int pixel : firstCell) {
            drawnAlpha = Math.max(drawnAlpha, pixel >>> 24);
        }
        assertEquals(255, drawnAlpha);
        type(reader, issued.smsCode.substring(1));
        // Polls for up to about five seconds for the next activity start, running the main looper
        // so that Retrofit's answer is handled.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        next(OtpPassCodeNumActivity.class);
        assertEquals(server.secretOf("123"), pref.getModernOtpSecretkey());
        assertEquals(6, pref.getModernOtpLength());
        assertEquals(30000, pref.getRefreshPeriod());
        assertTrue(BcryptHelper.verify("1234", pref.getPin()));

        Robolectric.buildActivity(LauncherActivity.class).setup();
        LockScreen lock = next(LockScreen.class);
        type(lock, "9999");
        assertEquals(lock.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        // A wrong PIN clears the view, so the next four digits start from empty.
        assertEquals("", lock.passcodeView.getPassword());
        type(lock, "1234");
        OtpGeneratorActivity generator = next(OtpGeneratorActivity.class);
        // Rebuilds the code with StandardOtpGenerator from the same time, period, length, secret
        // and PIN; the screen must show exactly that code.
        GenerateOtpDto dto = new GenerateOtpDto();
        dto.setCurrentTime(generator.modernOtpDto.getCurrentTime());
        dto.setTimePeriod(30000);
        dto.setOtpLength(6);
        dto.setSecretKey(server.secretOf("123"));
        dto.setPin("1234");
        assertEquals(new StandardOtpGenerator().generateOtp(dto), generator.modernCodeText.getText().toString());
    }

    @Test
    public void wrongCodeStoppedServerAndExpiredQrShowTheirMessages() throws Exception {
        ActivationServer.Issued issued = server.issue("MODERN", "123", 600);
        SmsReader reader = smsReader(new Gson().fromJson(issued.qr, QrDto.class));
        // Any code other than the issued one: 000000, or 111111 if the server happened to issue
        // 000000.
        type(reader, issued.smsCode.equals("000000") ? "111111" : "000000");
        assertEquals(reader.getString(R.string.error_invalid_credential), awaitDialogText(reader));
        assertTrue(reader.passcodeView.getPassword().isEmpty());

        // A QR that lives 0 seconds; the 20 ms pause puts the code's arrival after its expiry.
        reader = smsReader(issue(0));
        Thread.sleep(20);
        type(reader, "123456");
        assertEquals(reader.getString(R.string.error_all_the_rest), awaitDialogText(reader));

        // With the server stopped, the request cannot connect and gives the network message, and
        // no PIN is stored after any of these failures.
        server.stop();
        reader = smsReader(issue(600));
        type(reader, "123456");
        assertEquals(reader.getString(R.string.error_network), awaitDialogText(reader));
        assertNull(pref.getPin());
    }

    @Test
    public void callbackShowsEachOtherErrorKindAndCode() {
        SmsReader reader = smsReader(issue(600));
        String url = pref.getOtpServiceUrl();
        Response response = new Response(url, 500, "error", Collections.emptyList(), null);
        RetrofitError[] errors = {RetrofitError.conversionError(url, response, null, null, new ConversionException("bad")),
                RetrofitError.httpError(url, response, null, null), RetrofitError.unexpectedError(url, new RuntimeException())};
        int[] messages = {R.string.error_conversion, R.string.error_http, R.string.error_unexpected};
        for (int i = 0; i < errors.length; i++) {
            // A fresh dialog before each call, since each call leaves its message in
            // reader.dialog.
            reader.dialog = new MaterialDialog.Builder(reader).build();
            reader.activationCallback.failure(errors[i]);
            assertEquals(reader.getString(messages[i]), reader.dialog.getContentView().getText().toString());
        }

        OtpActivationResponseDto answer = new OtpActivationResponseDto();
        // A success that carries this error code must still show the physical-token message.
        answer.setErrorCode("PhysicalTokenAlreadyExistException");
        reader.activationCallback.success(answer, response);
        assertEquals(reader.getString(R.string.error_physical_token), reader.dialog.getContentView().getText().toString());

        answer.setErrorCode(null);
        // A secret key that the answer handling cannot decrypt must end in the encryption message
        // and store no PIN.
        answer.setSecretKey("bm55WUThB4C1mDMcDP==");
        reader.activationCallback.success(answer, response);
        assertEquals(reader.getString(R.string.error_encryption), reader.dialog.getContentView().getText().toString());
        assertNull(pref.getPin());
    }
}
