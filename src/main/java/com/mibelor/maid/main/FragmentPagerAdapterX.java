package com.mibelor.maid.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galtenor.kxqp.stream.bean.StreamChannelBean;

import java.util.List;

/**
 * The pages of the news channel pager: one StreamChannelFragment per channel.
 */
public class FragmentPagerAdapterX extends FragmentPagerAdapter {
    private final List<StreamChannelBean> channels;

    public FragmentPagerAdapterX(FragmentManager fm, List<StreamChannelBean> channels) {
        super(fm);
        this.channels = channels;
    }

    @Override
    public Fragment getItem(int position) {
        return channels.get(position).jrttChannelFragment;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).title;
    }
}
