package com.mibelor.maid.main.model;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibelor.maid.ShareActivity;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.ViewFinder;

/**
 * "Share for a prize" (invite friends) page: shows its layout; its share button opens the share
 * page with the invite-coupon text (from = client_share).
 */
public class SharePrizeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResourceUtil.inflateLayout(this, "activity_share_prize");
        if (rootView == null) {
            finish();
            return;
        }
        setContentView(rootView);
        ViewFinder finder = ViewFinder.getInstance(this);
        View back = finder.findView(rootView, "iv_back", 0);
        View share = finder.findView(rootView, "tv_share", 1);
        if (back != null) {
            back.setOnClickListener(this);
        }
        if (share != null) {
            share.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if ("1".equals(v.getTag().toString())) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("from", "client_share");
            startActivity(intent);
        } else {
            finish();
        }
    }
}
