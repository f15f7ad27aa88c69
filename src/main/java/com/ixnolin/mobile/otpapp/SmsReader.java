/*
 * Activity that collects a verification code on an on-screen numeric keypad and handles the
 * server's answer to an activation request. onCreate reads the scanned QR data and an optional PIN
 * from the launch intent, sizes the keypad to the screen and wires all ten digit buttons to one
 * shared KeypadTouchListener built with this activity. activationCallback handles the response: on
 * success it decrypts and stores the OTP secret for the inherited channel, hashes the PIN and
 * moves to OtpPassCodeNumActivity; on failure it shows an error dialog. The dialog field is shared
 * state: each callback path dismisses the current dialog and stores the one it shows.
 */
package com.ixnolin.mobile.otpapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobile.otpapp.cryptography.ECC;
import com.ixnolin.mobile.otpapp.exchange.dto.OtpActivationResponseDto;
import com.ixnolin.mobile.otpapp.exchange.dto.QrDto;
import com.ixnolin.mobile.otpapp.ui.component.LockScreenPasscodeNum;
import com.ixnolin.mobile.otpapp.utils.BcryptHelper;
import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;

import java.io.IOException;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.crypto.CryptoException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This Class is SMS Form Part of Activation!
 */

public class SmsReader extends ActivationActivity {

    public static final Logger logger = LoggerFactory.getLogger(SmsReader.class);
    public LockScreenPasscodeNum passcodeView;
    public MaterialDialog dialog;
    public QrDto qrDto;
    public String pinCode;

    /**
     * Static accessor for the activity's current dialog, which the callbacks below replace each
     * time they show a new one.
     */
    public static MaterialDialog getDialog(SmsReader smsReader) {
        return smsReader.dialog;
    }

    /**
     * callback for the activation request
     */
    public Callback<OtpActivationResponseDto> activationCallback = new Callback<OtpActivationResponseDto>() {

        @Override
        public void failure(RetrofitError retrofitError) {
            MaterialDialog.Builder builder;

            // Both callbacks dismiss dialog first, so it must already hold a dialog when the
            // response arrives; a null field would throw here.
            dialog.dismiss();
            String msg;
            String msg2;
            // Only the user-facing message depends on the error kind; msg2 gets the same text in
            // every branch, so the log line always just names the kind. Example: a lost connection
            // reports Kind.NETWORK and shows error_network.
            if (RetrofitError.Kind.NETWORK.equals(retrofitError.getKind())) {
                msg = getResources().getString(R.string.error_network);
                msg2 = "error Type is: " + retrofitError.getKind();
            } else if (RetrofitError.Kind.CONVERSION.equals(retrofitError.getKind())) {
                msg = getResources().getString(R.string.error_conversion);
                msg2 = "error Type is: " + retrofitError.getKind();
            } else if (RetrofitError.Kind.HTTP.equals(retrofitError.getKind())) {
                msg = getResources().getString(R.string.error_http);
                msg2 = "error Type is: " + retrofitError.getKind();
            } else {
                msg = getResources().getString(R.string.error_unexpected);
                msg2 = "error Type is: " + retrofitError.getKind();
            }
            logger.warn("failure: {}", msg2);
            // Clears the entered digits so the user can type the code again; on this path the
            // activity stays open for a retry.
            passcodeView.clear();
            builder = new MaterialDialog
                    .Builder(SmsReader.this)
                    .title(getResources().getString(R.string.error))
                    .content(msg)
                    .positiveText(getResources().getString(R.string.error_confirm))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Confirming clears the keypad again and only closes the dialog,
                            // leaving the user on this screen.
                            passcodeView.clear();
                            dialog.dismiss();
                        }
                    })
                    .typeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)), Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)));
            // Storing the shown dialog keeps the field pointing at what is on screen, so the next
            // callback dismisses this one.
            dialog = builder.show();
        }

        @Override
        public void success(OtpActivationResponseDto otpActivationResponseDto, Response response) {
            logger.info("success");
            MaterialDialog.Builder builder;

            dialog.dismiss();
            // A null error code is the only case treated as a successful activation; any non-null
            // code takes the error branch below.
            if (otpActivationResponseDto.getErrorCode() == null) {
                try {
                    // channelName comes from ActivationActivity; each case stores an OTP length
                    // under that channel's own length key and a secret decrypted with the ECC
                    // shared key and read as UTF-8 text. ECC.getCurrent can throw IOException and
                    // decryptSymmetric CryptoException, both handled below.
                    switch (channelName) {
                        case CARD:
                            OtpSharedPref.getInstance().setCardOtpLength(otpActivationResponseDto.getOtpLength());
                            OtpSharedPref.getInstance().setCardOtpSecretKey(new String(ECC.getCurrent(SmsReader.this).decryptSymmetric(otpActivationResponseDto.getSecretKey()), Charset.forName("UTF-8")));
                            break;
                        case MODERN:
                            OtpSharedPref.getInstance().setModernOtpLength(otpActivationResponseDto.getOtpLength());
                            OtpSharedPref.getInstance().setModernOtpSecretKey(new String(ECC.getCurrent(SmsReader.this).decryptSymmetric(otpActivationResponseDto.getSecretKey()), Charset.forName("UTF-8")));
                            break;
                        case CARD_SECOND:
                            OtpSharedPref.getInstance().setCardSecondOtpLength(otpActivationResponseDto.getOtpLength());
                            OtpSharedPref.getInstance().setCardOtpSecretKey(new String(ECC.getCurrent(SmsReader.this).decryptSymmetric(otpActivationResponseDto.getSecretKey()), Charset.forName("UTF-8")));
                            break;
                    }
                    // The refresh period has a single setter with no channel, so it is written
                    // once after the switch.
                    OtpSharedPref.getInstance().setRefreshPeriod(otpActivationResponseDto.getOtpGenerationPeriodInSeconds());
                    BcryptHelper bcryptHelper = new BcryptHelper();
                    // The PIN hash comes back through a callback; saving the passcode and QR data
                    // and leaving this screen happen only when onHashComplete runs, after the
                    // secret and lengths are already stored.
                    bcryptHelper.doHash(pinCode, new BcryptHelper.Callback() {
                        @Override
                        public void onHashComplete(byte[] hashedPasscode) {

                            OtpSharedPref.getInstance().setPasscode(hashedPasscode);
                            OtpSharedPref.getInstance().setQRObject(qrDto);
                            Intent intent = new Intent(SmsReader.this, OtpPassCodeNumActivity.class);
                            startActivity(intent);
                            // finish() removes this activity, so Back from the passcode screen
                            // does not return to code entry.
                            finish();
                        }
                    });
                } catch (IOException e) {
                    // An IOException comes from ECC.getCurrent reading its key asset; here the
                    // dialog's OK finishes the activity instead of allowing another attempt.
                    logger.warn("IOException occurred!!!", e);
                    builder = new MaterialDialog.Builder(SmsReader.this)
                            .title(getResources().getString(R.string.error))
                            .content(getResources().getString(R.string.error_fatal))
                            .positiveText(getResources().getString(R.string.ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .typeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)), Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)));
                    dialog = builder.show();

                } catch (CryptoException e) {
                    // A CryptoException comes from decryptSymmetric failing on the returned secret
                    // key; here OK only clears the keypad, so the user may submit the code again.
                    logger.warn("CryptoException occurred!!!", e);
                    builder = new MaterialDialog
                            .Builder(SmsReader.this)
                            .title(getResources().getString(R.string.error))
                            .content(getResources().getString(R.string.error_encryption))
                            .positiveText(getResources().getString(R.string.error_confirm))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    passcodeView.clear();
                                }
                            })
                            .typeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)), Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)));
                    dialog = builder.show();
                }

            // Activation Error
            } else {
                logger.warn("Activation Error Occured!");
                // The server answered with a named error, so the typed code is discarded before
                // the message is shown.
                passcodeView.clear();
                String msg;
                // Error codes are compared case-insensitively against two known names; any other
                // code falls back to error_all_the_rest.
                if (otpActivationResponseDto.getErrorCode().equalsIgnoreCase("PhysicalTokenAlreadyExistException")) {
                    logger.warn("physicalTokenExist");
                    msg = getResources().getString(R.string.error_physical_token);
                } else if (otpActivationResponseDto.getErrorCode().equalsIgnoreCase("InvalidCredentialsException")) {
                    logger.warn("CredentialException");
                    msg = getResources().getString(R.string.error_invalid_credential);
                } else {
                    msg = getResources().getString(R.string.error_all_the_rest);
                }
                builder = new MaterialDialog.Builder(SmsReader.this)
                        .title(getResources().getString(R.string.error))
                        .content(msg)
                        .positiveText(getResources().getString(R.string.error_confirm))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Unlike the network-failure path, confirming here finishes the
                                // activity rather than allowing another attempt.
                                finish();
                            }
                        })
                        .typeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)), Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)));
                dialog = builder.show();
            }
        }

    };

    /**
     * on create in life cycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate");
        super.onCreate(savedInstanceState);
        // The launch intent must carry a QrDto under ScanQRActivity.QR_SCAN_RESULT: setPinSize
        // below dereferences it, and the success path saves it.
        qrDto = (QrDto) getIntent().getSerializableExtra(ScanQRActivity.QR_SCAN_RESULT);
        setContentView(R.layout.activity_add_account_sms);

        // PINCODE is optional; when absent pinCode stays null, and that null is what the success
        // path later passes to BcryptHelper.
        if (getIntent().hasExtra("PINCODE"))
            pinCode = getIntent().getStringExtra("PINCODE");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int length;
        int width = dm.widthPixels;
        float xdpi = dm.xdpi;
        // Dividing pixels by xdpi gives the width in inches. Example: 1080 px at 480 xdpi is 2.25,
        // between the limits, so length is 1.8 × 480 = 864 px; 720 px at 400 xdpi is 1.8, below
        // 2.1, so the keypad takes the full 720 px; 1440 px at 500 xdpi is 2.88, above 2.6, giving
        // 2.1 × 500 = 1050 px.
        double widthdp = width / xdpi;
        if (widthdp < 2.1) {
            length = width;
        } else if (widthdp > 2.6) {
            length = (int) (2.1 * xdpi);
        } else {
            length = (int) (1.8 * xdpi);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.lockScreenKeypad);
        ViewGroup.LayoutParams lockScreenParam = layout.getLayoutParams();
        lockScreenParam.width = length;
        // Height is 1.2 times the width, e.g. 864 px wide gives (int) 1036.8 = 1036 px high;
        // requestLayout makes the changed params take effect.
        lockScreenParam.height = (int) (1.2 * length);
        layout.requestLayout();

        passcodeView = (LockScreenPasscodeNum) findViewById(R.id.lockScreenPasscodeNum);
        // The passcode view is sized to the QR data's verification code length, so it expects that
        // many digits.
        passcodeView.setPinSize(qrDto.getVerificationCodeLength());

        // One listener instance, constructed with this activity, serves every digit button.
        KeypadTouchListener keypadListener = new KeypadTouchListener(this);
        findViewById(R.id.firstButton).setOnTouchListener(keypadListener);
        findViewById(R.id.secondButton).setOnTouchListener(keypadListener);
        findViewById(R.id.thirdButton).setOnTouchListener(keypadListener);
        findViewById(R.id.fourthButton).setOnTouchListener(keypadListener);
        findViewById(R.id.fifthButton).setOnTouchListener(keypadListener);
        findViewById(R.id.sixthButton).setOnTouchListener(keypadListener);
        findViewById(R.id.seventhButton).setOnTouchListener(keypadListener);
        findViewById(R.id.eighthButton).setOnTouchListener(keypadListener);
        findViewById(R.id.ninthButton).setOnTouchListener(keypadListener);
        findViewById(R.id.zeroButton).setOnTouchListener(keypadListener);

        // Delete uses a click listener rather than the keypad's touch listener and leaves the
        // removal to passcodeView.
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passcodeView.delete();
            }
        });
    }

    /**
     * on onDestroy in life cycle
     */
    @Override
    public void onDestroy() {
        // This and the lifecycle overrides below only log the event and defer to the superclass.
        logger.debug("onDestroy");
        super.onDestroy();
    }

    /**
     * on onPause in life cycle
     */
    @Override
    public void onPause() {
        logger.debug("onPause");
        super.onPause();
    }

    /**
     * on onResume in life cycle
     */
    @Override
    public void onResume() {
        logger.debug("onResume");
        super.onResume();
    }

    /**
     * on onStart in life cycle
     */
    @Override
    public void onStart() {
        logger.debug("onStart");
        super.onStart();
    }


}
