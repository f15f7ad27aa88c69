package com.ixnolin.mobile.otpapp;

import android.content.Intent;
import android.os.Bundle;

import com.ixnolin.mobile.otpapp.exchange.dto.ChannelNameInAAServer;

public class ActivationActivity extends BaseActivity {

    public ChannelNameInAAServer channelName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a ChannelNameInAAServer, because onResume dereferences it without
        // a null check.
        channelName = (ChannelNameInAAServer) getIntent().getSerializableExtra("CHANNEL_NAME");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaced here so the following onResume titles the screen for the newest intent.
        channelName = (ChannelNameInAAServer) intent.getSerializableExtra("CHANNEL_NAME");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The channel's position in its enum selects the activation title
        switch (channelName.ordinal()) {
            // Ordinals other than 0 to 2 leave the title unchanged.
            case 0:
                setTitle(R.string.modern_activation_title);
                break;
            case 1:
                setTitle(R.string.card_activation_title);
                break;
            case 2:
                setTitle(R.string.card_second_activation_title);
                break;
        }
    }
}
