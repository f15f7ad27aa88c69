/*
 * Sets the activity title from a ChannelNameInAAServer value passed in the "CHANNEL_NAME" intent
 * extra. The value is read when the activity is created and replaced whenever a new intent
 * arrives, and the title is applied on each resume.
 */
package com.ixnolin.mobile.otpapp;

import android.content.Intent;
import android.os.Bundle;

import com.ixnolin.mobile.otpapp.exchange.dto.ChannelNameInAAServer;

public class ActivationActivity extends BaseActivity {

    /**
     * Set only from the "CHANNEL_NAME" extra, so it is null if the launching intent lacks that
     * extra.
     */
    public ChannelNameInAAServer channelName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelName = (ChannelNameInAAServer) getIntent().getSerializableExtra("CHANNEL_NAME");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored channel, so the next onResume sets the title for the new channel.
        channelName = (ChannelNameInAAServer) intent.getSerializableExtra("CHANNEL_NAME");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The channel selects the activation title
        switch (channelName) {
            case MODERN:
                setTitle(R.string.modern_activation_title);
                break;
            case CARD:
                setTitle(R.string.card_activation_title);
                break;
            case CARD_SECOND:
                setTitle(R.string.card_second_activation_title);
                break;
        }
    }
}
