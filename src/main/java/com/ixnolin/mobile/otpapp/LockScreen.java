/*
 * Collects a PIN on its keypad and, once the passcode view is full, checks it against the stored
 * bcrypt hash. A matching PIN, or any PIN while no hash is stored, is forwarded in the PINCODE
 * extra. It goes to SmsReader with the QR and channel name when the intent brought a QR, and to
 * OtpGeneratorActivity otherwise. The lock screen then finishes, so Back does not return to it.
 */
package com.ixnolin.mobile.otpapp;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ixnolin.mobile.otpapp.exchange.dto.QrDto;
import com.ixnolin.mobile.otpapp.ui.component.LockScreenButton;
import com.ixnolin.mobile.otpapp.ui.component.LockScreenPasscode;
import com.ixnolin.mobile.otpapp.utils.BcryptHelper;
import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;

/**
 * The PIN screen. With a scanned QR in its intent it takes the PIN of this activation and goes on
 * to the SMS form; without one it unlocks the generator. Where a PIN is stored, only that PIN
 * passes, since every channel's code is made from it.
 */
public class LockScreen extends BaseActivity implements View.OnTouchListener {

    /**
     * Index i holds the key for digit i + 1 and the last entry holds zero, the order that
     * ActivationTest.type maps digits onto.
     */
    public static final int[] KEYS = {R.id.firstButton, R.id.secondButton, R.id.thirdButton, R.id.fourthButton,
            R.id.fifthButton, R.id.sixthButton, R.id.seventhButton, R.id.eighthButton, R.id.ninthButton, R.id.zeroButton};

    public LockScreenPasscode passcodeView;
    public QrDto qrDto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen);
        setTitle(R.string.enter_pin);
        // Null when the intent carries no scanned QR, which selects the unlock path in
        // onPinEntered.
        qrDto = (QrDto) getIntent().getSerializableExtra(ScanQRActivity.QR_SCAN_RESULT);

        passcodeView = (LockScreenPasscode) findViewById(R.id.lockScreenPasscode);
        // The number of digits that makes the view full: 4 unless another length is stored.
        passcodeView.setPinSize(OtpSharedPref.getInstance(this).getOtpPinLength());
        for (int key : KEYS) {
            findViewById(key).setOnTouchListener(this);
        }
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passcodeView.delete();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (KeypadTouchListener.isReleased(v, event)) {
            passcodeView.addPassword(((LockScreenButton) v).getButtonNumber());
            ObjectAnimator.ofInt(passcodeView, "backgroundAlpha", 0, 255).start();
            if (passcodeView.isFull()) {
                onPinEntered(passcodeView.getPassword());
            }
        }
        return true;
    }

    public void onPinEntered(String pin) {
        String hashedPin = OtpSharedPref.getInstance().getPin();
        // With no hash stored, every PIN is let through.
        if (hashedPin != null && !BcryptHelper.verify(pin, hashedPin)) {
            Toast.makeText(getApplication(), R.string.wrong_pin, Toast.LENGTH_SHORT).show();
            // Emptying the view lets the user type the whole PIN again.
            passcodeView.clear();
            return;
        }
        Intent intent;
        if (qrDto != null) {
            intent = new Intent(this, SmsReader.class);
            intent.putExtra(ScanQRActivity.QR_SCAN_RESULT, qrDto);
            intent.putExtra("CHANNEL_NAME", getIntent().getSerializableExtra("CHANNEL_NAME"));
        } else {
            intent = new Intent(this, OtpGeneratorActivity.class);
        }
        intent.putExtra("PINCODE", pin);
        startActivity(intent);
        finish();
    }
}
