/*
 * Activates a channel by scanning a QR code with the camera; the target channel is the inherited
 * channelName. A decoded text is handled only while scanEnabled is true: a JSON payload is parsed
 * into a QrDto, checked against the channel and QrDto.CURRENT_VERSION, and on a match the PIN
 * length is stored and LockScreen is started with the payload and channel. Text carrying the
 * app-set marker instead updates the stored service URL and keeps scanning. Rejected scans show
 * the rescan dialog, whose dismissal paths rearm scanning.
 */
package com.ixnolin.mobile.otpapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixnolin.mobile.otpapp.exchange.dto.ChannelNameInAAServer;
import com.ixnolin.mobile.otpapp.exchange.dto.QrDto;
import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanQRActivity extends ActivationActivity
		implements QRCodeReaderView.OnQRCodeReadListener {

	/**
	 * Holds the last parsed payload; it is what gets passed to LockScreen on success.
	 */
	public QrDto qrDto;
	public static String QR_SCAN_RESULT = "QR_SCAN_RESULT";
	/**
	 * Gate that lets one decoded code be handled at a time; it is turned off on each accepted read
	 * and back on only by the dialog exits or the URL branch.
	 */
	public boolean scanEnabled = true;

	public OtpSharedPref sharedPref;

	public QRCodeReaderView qrCodeReaderView;
	public TextView cameraMessageView;
	public ImageView redLineImage;

	public MaterialDialog.Builder rescanDialogBuilder;
	public MaterialDialog.Builder restartDialogBuilder;

    public static final Logger LOGGER = LoggerFactory.getLogger(ScanQRActivity.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOGGER.debug("onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qr_reader_layout);

		qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		qrCodeReaderView.setOnQRCodeReadListener(this);
		qrCodeReaderView.setAutofocusInterval(2000L);

		redLineImage = (ImageView) findViewById(R.id.red_line_image);

		// Moves the red line from the top of its parent down to half the parent's height over 1000
		// ms, reversing and repeating without end.
		TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		redLineImage.setAnimation(mAnimation);

		rescanDialogBuilder = new MaterialDialog.Builder(this);

		// Back key, cancel and the retry button each set scanEnabled back to true; showErrorDialog
		// reuses this builder with different content.
		rescanDialogBuilder.positiveText(R.string.pag_otp_setup_QR_error_dialog_retry).cancelable(false)
				.keyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							scanEnabled = true;
							dialog.dismiss();
                            LOGGER.debug("dialog key back pressed!!");
							return true;
						} else
							return false;
					}
				}).cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				scanEnabled = true;
                LOGGER.debug("dialog back pressed!");
				dialog.dismiss();
			}
		}).onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				scanEnabled = true;
			}
		}).typeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)),
				Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)));

		restartDialogBuilder = new MaterialDialog.Builder(this);

		// Back key, cancel and the positive button each leave the scanner for OtpGeneratorActivity
		// instead of rearming the scan.
		restartDialogBuilder.positiveText(R.string.pag_otp_setup_QR_error_dialog_retry).cancelable(false)
				.keyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
                            LOGGER.debug("restart dialog on KEYCODE_BACK!");
							openOtpGeneratorActivity();
							return true;
						} else
							return false;
					}
				}).cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				scanEnabled = true;
                LOGGER.debug("restart onCancel!");
				dialog.dismiss();
				openOtpGeneratorActivity();
			}
		}).onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				goToOtpGenerator(ScanQRActivity.this);
			}
		}).typeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)),
				Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)));

		cameraMessageView = (TextView) findViewById(R.id.camMsg);
	}

	@Override
	public void onDestroy() {
        LOGGER.debug("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
        LOGGER.debug("onPause");
		super.onPause();
		// The camera is released on pause and started again in onResume.
		qrCodeReaderView.stopCamera();
	}

	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		if (!scanEnabled)
			return;
		// Cleared before any parsing so further callbacks are ignored while a dialog or the next
		// screen is shown.
		scanEnabled = false;
        LOGGER.info("QR body is '{}'", text);

        boolean isJsonValid = false;

		try {
			Gson gson = new Gson();
			qrDto = gson.fromJson(text, QrDto.class);
            // Gson returns null for empty input, so the call on qrDto throws and the general catch
            // leaves isJsonValid false.
            isJsonValid = qrDto.isValid();
        } catch (JsonSyntaxException jse) {
            LOGGER.info("JsonSyntaxException in parse qrDto", jse);
		} catch (Exception e) {
            LOGGER.info("Exception in parse qrDto", e);
		}

        if (isJsonValid) {
			LOGGER.debug("Camera Read JSON");
            LOGGER.info("The qrDto is '{}'", qrDto);
			// A payload for a different channel than the one being activated is rejected with its
			// own message.
			boolean valid = false;
			switch (channelName) {
			case MODERN:
				if (qrDto.getChannelNameInAAServer() == ChannelNameInAAServer.MODERN)
					valid = true;
				break;
			case CARD:
				if (qrDto.getChannelNameInAAServer() == ChannelNameInAAServer.CARD)
					valid = true;
				break;
			case CARD_SECOND:
				if (qrDto.getChannelNameInAAServer() == ChannelNameInAAServer.CARD)
					valid = true;
			}

			if (!valid) {
				showErrorDialog(R.string.pag_otp_setup_QR_app_different_channel_error_dialog_msg);
			} else if (QrDto.CURRENT_VERSION == qrDto.getVersion()) {
				sharedPref = OtpSharedPref.getInstance(getApplication());
				sharedPref.setOtpPinLength(qrDto.getPinLength());
				Intent intent = new Intent(this, LockScreen.class);
				intent.putExtra(QR_SCAN_RESULT, qrDto);
				intent.putExtra("CHANNEL_NAME", channelName);
				startActivity(intent);
				finish();
			} else if (QrDto.CURRENT_VERSION > qrDto.getVersion()) {
                LOGGER.warn("The app version ({}) is newer than IB/ATM version ({})", QrDto.CURRENT_VERSION,
                        qrDto.getVersion());
				showErrorDialog(R.string.pag_otp_setup_QR_app_is_newer_error_dialog_msg);
			} else if (QrDto.CURRENT_VERSION < qrDto.getVersion()) {
                LOGGER.warn("The app version ({}) is older than IB/ATM version ({})", QrDto.CURRENT_VERSION,
                        qrDto.getVersion());
				showErrorDialog(R.string.pag_otp_setup_QR_app_is_older_error_dialog_msg);
			}
		} else {
            // Any non-JSON text containing the app-set marker is treated as a server address
            // update rather than an activation.
            if (isAppSetCode(text)) {
                sharedPref = OtpSharedPref.getInstance(getApplication());
                LOGGER.debug("old URL: {}", sharedPref.getOtpServiceUrl());
                sharedPref.setMessageBankUrl(extractUrl(text));
                LOGGER.info("Camera Read URL: {}", sharedPref.getOtpServiceUrl());
                Toast.makeText(getApplication(), "Read ServerURL", Toast.LENGTH_LONG).show();
                // Re-enabled immediately so the user can go on to scan an activation code.
                scanEnabled = true;
            } else {
                LOGGER.warn("Camera Error");
                showErrorDialog(R.string.pag_otp_setup_QR_error_dialog_msg);
            }
		}
	}

	@Override
	public void onResume() {
        LOGGER.debug("onResume");
		super.onResume();
		switch (channelName) {
		case MODERN:
			cameraMessageView.setText(R.string.pag_otp_setup_QR_Cam_msg_modern);
			break;
		case CARD:
			cameraMessageView.setText(R.string.pag_otp_setup_QR_Cam_msg_card);
			break;
		case CARD_SECOND:
			cameraMessageView.setText(R.string.camera_scanner_second_qr_card_help);
			break;
		}
		qrCodeReaderView.startCamera();
	}

	@Override
	public void onStart() {
        LOGGER.debug("onStart");
		super.onStart();
	}

	/**
	 * Sets the message on the shared builder before each build, so the dialog always shows the
	 * latest content.
	 */
	public final void showErrorDialog(int id) {
		rescanDialogBuilder.content(id).build().show();
	}

	public final void openOtpGeneratorActivity() {
		Intent intent = new Intent(this, OtpGeneratorActivity.class);
		// Clearing the task makes the generator the only activity in the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	public static void goToOtpGenerator(ScanQRActivity scanQRActivity) {
		scanQRActivity.openOtpGeneratorActivity();
	}


	public String extractUrl(String qrCodeText) {

        String url;
        if (qrCodeText.toLowerCase().contains("http:")) {
            url = qrCodeText.substring(qrCodeText.toLowerCase().indexOf("http:"), qrCodeText.length()).trim();
        } else if (qrCodeText.toLowerCase().contains("https:")) {
            url = qrCodeText.substring(qrCodeText.toLowerCase().indexOf("https:"), qrCodeText.length()).trim();
        } else {
            url = null;
            LOGGER.error("url does not contain http or https! default url will be used.");
        }

		return url;

	}

	/**
	 * Case-insensitive check for the marker anywhere in the text.
	 */
	public boolean isAppSetCode(String qrCodeText) {

        return qrCodeText.toLowerCase().contains("+tosanappset:");

	}
}
