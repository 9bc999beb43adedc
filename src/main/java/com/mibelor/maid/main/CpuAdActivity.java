package com.mibelor.maid.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mibelor.maid.main.model.ChannelInfo;

/**
 * Host of a content-ad ("CPU") channel page: CpuIconListAd opens it by the action "show_cpuad"
 * with the page url (cpu_url) and the channel name (channel); the page is a CpuAdFragment.
 */
public class CpuAdActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channel = getIntent().getStringExtra("channel");
        setTitle(channel);
        if (savedInstanceState == null) {
            CpuAdFragment page = CpuAdFragment.newInstance(
                    new ChannelInfo(null, 0, 0, channel, 0, 0, 0, getIntent().getStringExtra("cpu_url")));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
            page.setUserVisibleHint(true);
        }
    }
}
