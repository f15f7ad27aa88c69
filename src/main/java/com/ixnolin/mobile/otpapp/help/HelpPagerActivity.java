/*
 * Hosts the swipeable help walkthrough for the channel in channelName, which is inherited from
 * ActivationActivity. onCreate reads that channel's page count from an integer resource and hands
 * it to a HelpPagerAdapter, whose pages are HelpPageFragment instances, and the circle indicator
 * follows the pager. Back steps to the previous page before leaving the activity. A granted
 * permission result for request code 1369 opens the QR scanner for the same channel.
 */
package com.ixnolin.mobile.otpapp.help;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixnolin.mobile.otpapp.ActivationActivity;
import com.ixnolin.mobile.otpapp.R;
import com.ixnolin.mobile.otpapp.ScanQRActivity;

import me.relex.circleindicator.CircleIndicator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpPagerActivity extends ActivationActivity {
    public static final Logger logger = LoggerFactory.getLogger(HelpPagerActivity.class);

    public ViewPager viewPager;
    public PagerAdapter adapter;

    public CircleIndicator indicator;

    public void openScanQrActivity() {
        Intent intent = new Intent(this, ScanQRActivity.class);
        // The channel of this walkthrough is passed on under the extra key CHANNEL_NAME.
        intent.putExtra("CHANNEL_NAME", channelName);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("HelpPagerActivity created.");
        setContentView(R.layout.help_activity);

        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = (ViewPager) findViewById(R.id.help_view_pager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);

        // the number of ViewPager pages
        int count = 0;

        // Each channel reads its page count from its own integer resource, and the fragments then
        // expect that many numbered help resources.
        switch (channelName) {
            case MODERN:
                count = getResources().getInteger(R.integer.modern_help_number);
                break;
            case CARD:
                count = getResources().getInteger(R.integer.card_help_number);
                break;
            case CARD_SECOND:
                count = getResources().getInteger(R.integer.card_second_help_number);
                break;
        }

        adapter = new HelpPagerAdapter(getSupportFragmentManager(), count, channelName);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.debug("HelpPagerActivity Paused.");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 1369 is handled here, and the scanner opens only when the first
            // result is PERMISSION_GRANTED. Any other code goes to the superclass.
            case 1369: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScanQrActivity();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("HelpPagerActivity Resumed.");
    }
}
