/*
 * Connects a TotpCountdownTask to OtpGeneratorActivity. Each countdown tick becomes the fraction
 * of the period left, and each new period makes fresh codes for the channels that the stored
 * preferences mark as activated.
 */
package unnamed;

import com.ixnolin.mobile.otpapp.OtpGeneratorActivity;
import com.ixnolin.mobile.otpapp.otpclock.TotpCountdownTask;

/**
 * Moves the generator screen's progress bars on each tick and makes each active channel's code
 * again when the period turns.
 */
public class CountdownTickListener implements TotpCountdownTask.Listener {

    public final OtpGeneratorActivity activity;

    public CountdownTickListener(OtpGeneratorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTotpCountdown(long millisRemaining) {
        // Remaining share of the period: 25000 ms left of a 30-second step gives 25000 / 30000.0 =
        // 0.833.
        activity.updateProgress(millisRemaining / (activity.totpCounter.getTimeStep() * 1000.0));
    }

    @Override
    public void onTotpCounterValueChanged() {
        // A channel with no stored length is skipped, so its code text keeps what it had.
        if (activity.sharedPref.isModernOtpActivated()) {
            activity.modernCodeText.setText(activity.generateOtp(activity.modernOtpDto));
        }
        if (activity.sharedPref.isCardOtpActivated()) {
            activity.cardCodeText.setText(activity.generateOtp(activity.cardOtpDto));
        }
        if (activity.sharedPref.isCardSecondOtpActivated()) {
            activity.cardSecondCodeText.setText(activity.generateOtp(activity.cardSecondOtpDto));
        }
    }
}
