package com.ixnolin.mobile.otpapp;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Tells the user that the device is rooted; the app goes no further.
 */
public class RootDetectedActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.root_detected);
        message.setPadding(48, 48, 48, 48);
        setContentView(message);
    }
}
