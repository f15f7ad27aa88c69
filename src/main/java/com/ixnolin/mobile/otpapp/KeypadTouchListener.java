/*
 * Drives the SMS form of an SmsReader. Each released key adds its digit to the reader's passcode
 * view, and the digit that fills the view calls sendActivation. That method joins the digits and
 * builds the request from the reader's QR data and PIN. It then shows a waiting dialog in
 * reader.dialog and posts the request through Retrofit, whose answer reaches
 * reader.activationCallback.
 */
package com.ixnolin.mobile.otpapp;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobile.otpapp.exchange.OtpService;
import com.ixnolin.mobile.otpapp.exchange.RequestFactory;
import com.ixnolin.mobile.otpapp.exchange.dto.OtpActivationRequestDto;
import com.ixnolin.mobile.otpapp.ui.component.LockScreenButton;
import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;

/**
 * The SMS form's keypad: a touch lights the key, its release adds the key's number; a full row
 * sends the activation request, whose answer goes to the reader's activationCallback.
 */
public class KeypadTouchListener implements View.OnTouchListener {

    public static final Logger logger = LoggerFactory.getLogger(KeypadTouchListener.class);
    public final SmsReader reader;

    public KeypadTouchListener(SmsReader reader) {
        this.reader = reader;
    }

    /**
     * Lights the key while it is touched.
     *
     * @return true when the key is released
     */
    public static boolean isReleased(View key, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            ((LockScreenButton) key).setBackgroundAlpha(80);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ((LockScreenButton) key).setBackgroundAlpha(0);
        }
        // ACTION_CANCEL dims the key just as a release does but returns false, so a touch that
        // slides off adds no digit.
        return action == MotionEvent.ACTION_UP;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The fullness check before adding ignores keys pressed once the row is full, such as
        // while the request is under way.
        if (isReleased(v, event) && !reader.passcodeView.isFull()) {
            reader.passcodeView.addPassword(((LockScreenButton) v).getButtonNumber());
            ObjectAnimator.ofInt(reader.passcodeView, "backgroundAlpha", 0, 255).start();
            // Checked again after the digit, so only the digit that completes the row sends a
            // request.
            if (reader.passcodeView.isFull()) {
                sendActivation();
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture, its
        // ACTION_UP, coming to this listener.
        return true;
    }

    public void sendActivation() {
        StringBuilder verificationCode = new StringBuilder();
        for (Integer digit : reader.passcodeView.getPassword()) {
            verificationCode.append(digit);
        }
        try {
            OtpActivationRequestDto request = RequestFactory.createActivationRequest(reader, reader.qrDto, verificationCode.toString(), reader.pinCode);
            // Stored in reader.dialog, where the answer handling and ActivationTest find it; the
            // user cannot dismiss it.
            reader.dialog = new MaterialDialog.Builder(reader).content(R.string.wait).progress(true, 0).cancelable(false).show();
            new RestAdapter.Builder().setEndpoint(OtpSharedPref.getInstance().getOtpServiceUrl()).build()
                    .create(OtpService.class).activate(request, reader.activationCallback);
        } catch (IOException e) {
            // Reached when building the request throws IOException; the error dialog cannot be
            // dismissed, only answered through its OK button.
            logger.error("cannot read the server key", e);
            new MaterialDialog.Builder(reader).title(R.string.error).content(R.string.error_fatal)
                    .positiveText(R.string.ok).cancelable(false).onPositive(new DialogExitListener(this)).show();
        }
    }
}
