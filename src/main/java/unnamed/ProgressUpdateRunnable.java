package unnamed;

import com.ixnolin.mobile.otpapp.OtpGeneratorActivity;

/**
 * Sets the three progress bars (max 10000) to the fraction of the period that remains.
 */
public class ProgressUpdateRunnable implements Runnable {

    public final OtpGeneratorActivity activity;
    public final double step;

    public ProgressUpdateRunnable(OtpGeneratorActivity activity, double step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void run() {
        int progress = (int) (step * 10000);
        activity.modernProgressBar.setProgress(progress);
        activity.cardProgressBar.setProgress(progress);
        activity.cardSecondProgressBar.setProgress(progress);
    }
}
