/*
 * Shows time-based one-time codes for up to three channels (modern, card, card second), whose
 * activation flags, code lengths and keys are read from OtpSharedPref. onCreate builds one
 * GenerateOtpDto per activated channel using the PIN from the launching intent, shows a first code
 * for each, and wires every slot's active and inactive layouts, tap-to-copy and reactivation
 * actions. onStart then starts a TotpCountdownTask on the TotpCounter and TotpClock created in
 * onCreate, and updateProgress posts progress work through the activity's handler. While any
 * channel is active, pausing finishes the activity and drops the PIN, so it must be launched again
 * with the PINCODE extra.
 */
package com.ixnolin.mobile.otpapp;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prisaza.ebank.aaserver.GenerateOtpDto;
import com.prisaza.ebank.aaserver.OtpGenerationException;
import com.prisaza.ebank.aaserver.OtpGenerator;
import com.prisaza.ebank.aaserver.OtpGeneratorFactory;
import com.ixnolin.mobile.otpapp.exchange.dto.ChannelNameInAAServer;
import com.ixnolin.mobile.otpapp.help.HelpPagerActivity;
import com.ixnolin.mobile.otpapp.otpclock.TotpClock;
import com.ixnolin.mobile.otpapp.otpclock.TotpCountdownTask;
import com.ixnolin.mobile.otpapp.otpclock.TotpCounter;
import com.ixnolin.mobile.otpapp.utils.OtpSharedPref;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CountdownTickListener;
import unnamed.ProgressUpdateRunnable;

public class OtpGeneratorActivity extends BaseActivity {

	/**
	 * Intent extra key under which showHelpPager passes the selected channel to HelpPagerActivity.
	 */
	public static final String CHANNEL_NAME = "CHANNEL_NAME";

	public OtpSharedPref sharedPref;

	/**
	 * Created while the activity is constructed; updateProgress posts through it so progress
	 * runnables run on that handler's thread rather than the countdown's caller.
	 */
	public Handler handler = new Handler();

	/**
	 * Comes from the "PINCODE" intent extra and is copied into every DTO built by buildOtpDto;
	 * nulled on back, destroy and pause.
	 */
	public String pinCode;

	public Intent intent;

	/**
	 * Each DTO stays null unless its channel was activated when onCreate ran.
	 */
	public GenerateOtpDto modernOtpDto;
	public GenerateOtpDto cardOtpDto;
	public GenerateOtpDto cardSecondOtpDto;

	public OtpGenerator otpGenerator;

	public ProgressBar modernProgressBar;
	public ProgressBar cardProgressBar;
	public ProgressBar cardSecondProgressBar;

	/**
	 * Only created in onCreate when at least one channel is activated; onStart checks the same
	 * condition before using them.
	 */
	public TotpClock totpClock;
	public TotpCounter totpCounter;
	public TotpCountdownTask countdownTask;

	public TextView modernCodeText;
	public TextView cardCodeText;
	public TextView cardSecondCodeText;

	public LinearLayout modernActiveLayout;
	public FrameLayout modernInactiveLayout;

	public LinearLayout cardActiveLayout;
	public FrameLayout cardInactiveLayout;

	public LinearLayout cardSecondActiveLayout;
	public FrameLayout cardSecondInactiveLayout;

    public static final Logger LOGGER = LoggerFactory.getLogger(OtpGeneratorActivity.class);

	@Override
	public void onBackPressed() {
		LOGGER.debug("onBackPressed");
		super.onBackPressed();
        pinCode = null;
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LOGGER.debug("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOGGER.debug("onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// Forces right-to-left layout on the whole window on API 17 and above; older devices keep
		// the default direction.
		forceRtlIfSupported();

        otpGenerator = OtpGeneratorFactory.getInstance();
		sharedPref = OtpSharedPref.getInstance();

		intent = getIntent();

		// Null when the intent carries no PINCODE extra, in which case each DTO gets a null PIN.
		pinCode = intent.getStringExtra("PINCODE");

		modernCodeText = (TextView) findViewById(R.id.ib_generated_code);
		cardCodeText = (TextView) findViewById(R.id.card_generated_code);
		cardSecondCodeText = (TextView) findViewById(R.id.card_second_generated_code);

		// Each activated channel gets one code generated against the current time; channels that
		// are not activated leave their text unchanged.
		if (sharedPref.isModernOtpActivated()) {
			modernOtpDto = buildOtpDto(sharedPref.getModernOtpLength(), sharedPref.getModernOtpSecretkey());
			modernCodeText.setText(generateOtp(modernOtpDto));
		}
		if (sharedPref.isCardOtpActivated()) {
			cardOtpDto = buildOtpDto(sharedPref.getCardOtpLength(), sharedPref.getCardOtpSecretkey());
			cardCodeText.setText(generateOtp(cardOtpDto));
		}
		if (sharedPref.isCardSecondOtpActivated()) {
			cardSecondOtpDto = buildOtpDto(sharedPref.getCardSecondOtpLength(), sharedPref.getCardOtpSecretkey());
			cardSecondCodeText.setText(generateOtp(cardSecondOtpDto));
		}

		if (sharedPref.isModernOtpActivated() || sharedPref.isCardOtpActivated() || sharedPref.isCardSecondOtpActivated()) {
			// The refresh period is divided by 1000 here, e.g. 30000 becomes 30, while buildOtpDto
			// hands the undivided value to each DTO.
			totpCounter = new TotpCounter(sharedPref.getRefreshPeriod() / 1000);
			totpClock = new TotpClock(this);
		}

		modernCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyToClipboard(OtpGeneratorActivity.this, modernCodeText.getText().toString());
			}
		});

		cardCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyToClipboard(OtpGeneratorActivity.this, cardCodeText.getText().toString());
			}
		});

		cardSecondCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyToClipboard(OtpGeneratorActivity.this, cardSecondCodeText.getText().toString());
			}
		});

		modernProgressBar = (ProgressBar) findViewById(R.id.ib_progressbar);
		// A maximum of 10000 gives the bar fine steps; the same maximum is set on all three bars.
		modernProgressBar.setMax(10000);
		modernActiveLayout = (LinearLayout) findViewById(R.id.ib_active_layout);
		modernInactiveLayout = (FrameLayout) findViewById(R.id.ib_inactive_layout);
		((Button) findViewById(R.id.ib_activation_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchHelp(OtpGeneratorActivity.this, ChannelNameInAAServer.MODERN);
			}
		});
		((LinearLayout) findViewById(R.id.ib_reactive)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startReactivation(OtpGeneratorActivity.this, ChannelNameInAAServer.MODERN);
			}
		});

		// Must run after the layouts above are looked up, since it toggles them.
		updateModernVisibility();

		cardProgressBar = (ProgressBar) findViewById(R.id.card_progressbar);
		cardProgressBar.setMax(10000);
		cardActiveLayout = (LinearLayout) findViewById(R.id.card_active_layout);
		cardInactiveLayout = (FrameLayout) findViewById(R.id.card_inactive_layout);
		((Button) findViewById(R.id.card_activation_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchHelp(OtpGeneratorActivity.this, ChannelNameInAAServer.CARD);
			}
		});
		((LinearLayout) findViewById(R.id.card_reactive)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startReactivation(OtpGeneratorActivity.this, ChannelNameInAAServer.CARD);
			}
		});

		updateCardVisibility();

        // Resource flag that hides the whole card section regardless of whether that channel is
        // activated; the same pattern follows for card second and modern.
        if (!(getResources().getBoolean(R.bool.card_layout_is_visible)))
            findViewById(R.id.card_active_main_layout).setVisibility(View.GONE);

		cardSecondProgressBar = (ProgressBar) findViewById(R.id.card_second_progressbar);
		cardSecondProgressBar.setMax(10000);
		cardSecondActiveLayout = (LinearLayout) findViewById(R.id.card_second_active_layout);
		cardSecondInactiveLayout = (FrameLayout) findViewById(R.id.card_second_inactive_layout);
		((Button) findViewById(R.id.card_second_activation_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchHelp(OtpGeneratorActivity.this, ChannelNameInAAServer.CARD_SECOND);
			}
		});
		((LinearLayout) findViewById(R.id.card_second_reactive)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startReactivation(OtpGeneratorActivity.this, ChannelNameInAAServer.CARD_SECOND);
			}
		});

		updateCardSecondVisibility();

        if (!(getResources().getBoolean(R.bool.card_second_layout_is_visible)))
            findViewById(R.id.card_second_active_main_layout).setVisibility(View.GONE);

        if (!(getResources().getBoolean(R.bool.modern_layout_is_visible)))
            findViewById(R.id.modern_active_main_layout).setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		LOGGER.debug("onDestroy");
		super.onDestroy();
        pinCode = null;
		// The countdown exists only if onStart created it, hence the null check.
		if (countdownTask != null)
			countdownTask.stop();
	}

	@Override
	public void onPause() {
		LOGGER.debug("onPause");
		super.onPause();

		// When no channel is active the screen stays open so the activation buttons remain usable;
		// otherwise leaving it discards the PIN and closes it.
		if (sharedPref.isModernOtpActivated() || sharedPref.isCardOtpActivated() || sharedPref.isCardSecondOtpActivated()) {
            pinCode = null;
			finish();
		}
	}

	@Override
	public void onResume() {
		LOGGER.debug("onResume");
		super.onResume();

	}

	@Override
	public void onStart() {
		LOGGER.debug("onStart");
		super.onStart();

		if (sharedPref.isModernOtpActivated() || sharedPref.isCardOtpActivated() || sharedPref.isCardSecondOtpActivated()) {
			// Any earlier task is stopped before replacement so two countdowns never run against
			// the same views after a restart.
			if (countdownTask != null) {
				countdownTask.stop();
				countdownTask = null;
			}
			countdownTask = new TotpCountdownTask(totpCounter, totpClock, 10);
			countdownTask.setListener(new CountdownTickListener(this));
			countdownTask.startAndNotifyListener();
		}
	}

	/**
	 * Places the code on the clipboard as plain text with an empty label, then confirms with a
	 * short toast shown through the application context.
	 */
	public static void copyToClipboard(OtpGeneratorActivity generatorActivity, String pass) {
		ClipboardManager clipboard = (ClipboardManager) generatorActivity.getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("", pass);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(generatorActivity.getApplication(),
				generatorActivity.getResources().getString(R.string.pass_copy_clip_board), Toast.LENGTH_SHORT).show();
	}

	public static void launchHelp(OtpGeneratorActivity generatorActivity, ChannelNameInAAServer channel) {
		generatorActivity.showHelpPager(channel);
	}

    public static void startReactivation(OtpGeneratorActivity generatorActivity, ChannelNameInAAServer channel) {
        generatorActivity.showReactivationDialog(channel);
    }

	/**
	 * Combines the raw refresh period, the channel's length and key, and the current PIN; the
	 * current time is stamped later by generateOtp.
	 */
	public final GenerateOtpDto buildOtpDto(int otpLen, String secretKey) {
		GenerateOtpDto otpDto = new GenerateOtpDto();
		otpDto.setTimePeriod(sharedPref.getRefreshPeriod());
		otpDto.setOtpLength(otpLen);
		otpDto.setPin(pinCode);
		otpDto.setSecretKey(secretKey);
		return otpDto;
	}

	public final void showHelpPager(ChannelNameInAAServer channelName) {
		Intent intent = new Intent(this, HelpPagerActivity.class);
		intent.putExtra(CHANNEL_NAME, channelName);
		startActivity(intent);
	}

	/**
	 * Posting keeps progress work off the caller's thread; ProgressUpdateRunnable receives this
	 * activity and the step value.
	 */
	public final void updateProgress(double step) {
		handler.post(new ProgressUpdateRunnable(this, step));
	}

	/**
	 * Exactly one of the two layouts is visible: the active one when the channel is activated, the
	 * inactive one otherwise.
	 */
	public final void updateModernVisibility() {
		modernActiveLayout.setVisibility(sharedPref.isModernOtpActivated() ? View.VISIBLE : View.GONE);
		modernInactiveLayout.setVisibility(sharedPref.isModernOtpActivated() ? View.GONE : View.VISIBLE);
	}

	public final void updateCardVisibility() {
		cardActiveLayout.setVisibility(sharedPref.isCardOtpActivated() ? View.VISIBLE : View.GONE);
		cardInactiveLayout.setVisibility(sharedPref.isCardOtpActivated() ? View.GONE : View.VISIBLE);
	}

	public final void updateCardSecondVisibility() {
		cardSecondActiveLayout.setVisibility(sharedPref.isCardSecondOtpActivated() ? View.VISIBLE : View.GONE);
		cardSecondInactiveLayout.setVisibility(sharedPref.isCardSecondOtpActivated() ? View.GONE : View.VISIBLE);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public final void forceRtlIfSupported() {
		LOGGER.debug("forceRTLIfSupported");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}

	/**
	 * The dialog cannot be dismissed by tapping outside; on confirm the stored data for the chosen
	 * channel is cleared and its visibility refreshed so the inactive layout with the activation
	 * button shows. Any channel other than MODERN or CARD falls into the card-second branch.
	 */
	public final void showReactivationDialog(final ChannelNameInAAServer channel) {
		LOGGER.debug("reactive channel '{}'", channel);
		new MaterialDialog.Builder(this)
				.typeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)),
						Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontName)))
				.title(R.string.reactive).content(R.string.time_sync_content).cancelable(false)
				.positiveText(R.string.time_sync_positive).negativeText(R.string.time_sync_negative)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						LOGGER.debug("Re-config application.");
						if (ChannelNameInAAServer.MODERN == channel) {
							OtpSharedPref.getInstance().clearModernData();
							updateModernVisibility();
						} else if (ChannelNameInAAServer.CARD == channel) {
							OtpSharedPref.getInstance().clearCardData();
							updateCardVisibility();
						} else {
							OtpSharedPref.getInstance().clearCardSecondData();
							updateCardSecondVisibility();
						}
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Stamping the time on every call makes each result match the moment of the call; generation
	 * failures return a localized message string that is shown in place of the code.
	 */
	public final String generateOtp(GenerateOtpDto generateOtpDto) {
		generateOtpDto.setCurrentTime(System.currentTimeMillis());
		try {
			return otpGenerator.generateOtp(generateOtpDto);
		} catch (OtpGenerationException e) {
            LOGGER.warn("Otp generation exception occurred.", e);
			return getResources().getString(R.string.otp_generation_exception);
		} catch (Exception e) {
            LOGGER.warn("Unknown exception occurred.", e);
			return getResources().getString(R.string.otp_generation_unknown_exception);
		}
	}
}
