/*
 * Shows one page of the help walkthrough for a channel: an image and a text looked up by a
 * generated resource name, plus a scan button on the final page. newInstance packs the channel,
 * page number and page count into the arguments bundle, and onCreate reads them back. onCreateView
 * then builds the resource name from those values, so the fields hold real values only after
 * onCreate has run with arguments.
 */
package com.ixnolin.mobile.otpapp.help;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnolin.mobile.otpapp.App;
import com.ixnolin.mobile.otpapp.R;
import com.ixnolin.mobile.otpapp.exchange.dto.ChannelNameInAAServer;

import unnamed.ScanButtonClickListener;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public class HelpPageFragment extends Fragment {

    // Bundle keys shared by newInstance and onCreate; both sides must use the same keys, or the
    // page reads default values.
    private static final String ARG_POSITION = "ARG_POSITION";
    private static final String ARG_COUNT = "ARG_COUNT";
    private static final String ARG_CHANNEL_NAME = "ARG_CHANNEL_NAME";

    public int position;
    public int count;
    public ChannelNameInAAServer channelName;

    public Button scanButton;
    public TextView textView;
    public ImageView imageView;

    public HelpPageFragment() {
    }

    // newInstance constructor for creating fragment with arguments
    public static HelpPageFragment newInstance(ChannelNameInAAServer channelNameInAAServer, int position, int count) {
        HelpPageFragment fragment = new HelpPageFragment();
        Bundle args = new Bundle();
        // The enum is stored by its name and restored with valueOf in onCreate.
        args.putString(ARG_CHANNEL_NAME, channelNameInAAServer.name());
        // The stored position is 1-based: adapter position 0 becomes page 1. With count 3, the
        // last adapter position, 2, is stored as 3 and equals count.
        args.putInt(ARG_POSITION, position + 1);
        args.putInt(ARG_COUNT, count);
        fragment.setArguments(args);
        return fragment;
    }

    // Builds names such as help_modern_2 or help_card_second_1 from the channel and the 1-based
    // position.
    public final String getHelpTextName() {
        switch (channelName) {
            case MODERN:
                return "help_modern_" + position;
            case CARD:
                return "help_card_" + position;
            case CARD_SECOND:
                return "help_card_second_" + position;
            default:
                return "";
        }
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            channelName = ChannelNameInAAServer.valueOf(getArguments().getString(ARG_CHANNEL_NAME));
            position = getArguments().getInt(ARG_POSITION);
            count = getArguments().getInt(ARG_COUNT);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.help_fragment, container, false);
        textView = (TextView) view.findViewById(R.id.help_text_view);
        imageView = (ImageView) view.findViewById(R.id.help_image_view);

        scanButton = (Button) view.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new ScanButtonClickListener(this));

        // the scan button shows only on the last page
        if (count == position) {
            scanButton.setVisibility(View.VISIBLE);
        }

        // getIdentifier resolves the same generated name at runtime, once as a string and once as
        // a drawable in the app's package. Each channel and page therefore needs both resources
        // under that exact name.
        textView.setText(getResources().getIdentifier(getHelpTextName(), "string", App.getInstance().getPackageName()));
        imageView.setImageResource(getResources().getIdentifier(getHelpTextName(), "drawable", App.getInstance().getPackageName()));
        return view;
    }
}
