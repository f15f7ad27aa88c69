/*
 * Supplies one HelpPageFragment per page for a single channel, creating each one on demand from
 * its 0-based position and the fixed total count.
 */
package com.ixnolin.mobile.otpapp.help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixnolin.mobile.otpapp.exchange.dto.ChannelNameInAAServer;

@SuppressWarnings("WeakerAccess")
public class HelpPagerAdapter extends FragmentStatePagerAdapter {

    public int count;

    public ChannelNameInAAServer channelName;

    public HelpPagerAdapter(FragmentManager fm, int count, ChannelNameInAAServer channelName) {
        super(fm);
        this.count = count;
        this.channelName = channelName;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        // Passes the 0-based position; the fragment stores it as position + 1 so that the last
        // page matches count.
        return HelpPageFragment.newInstance(channelName, position, count);
    }
}
