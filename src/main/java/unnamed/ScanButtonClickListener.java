package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ixnolin.mobile.otpapp.help.HelpPageFragment;
import com.ixnolin.mobile.otpapp.help.HelpPagerActivity;

/**
 * The last help page's scan button: opens the scanner, asking first for the camera permission
 * (request code 1369, answered in HelpPagerActivity.onRequestPermissionsResult) where it is not
 * granted.
 */
public class ScanButtonClickListener implements View.OnClickListener {

    public final HelpPageFragment fragment;

    public ScanButtonClickListener(HelpPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        HelpPagerActivity activity = (HelpPagerActivity) fragment.getActivity();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            activity.openScanQrActivity();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1369);
        }
    }
}
