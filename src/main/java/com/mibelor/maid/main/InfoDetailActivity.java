/*
 * Shows one message whose title, content and tail come from the launching intent, and hides any
 * part that is empty. It can exit with a slide-out animation or open the feedback screen. When
 * launched from a push notification with a positive index, it reports that to the push statistics.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.airpush.PushItem;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.model.ResourceUtil;

public class InfoDetailActivity extends BaseActivity
    implements
    View.OnClickListener {
    private View rootView;
    private TextView titleText;

    private TextView contentText;

    private TextView tailText;

    private View backButton;

    private View feedButton;

    private Handler handler = new Handler();

    private Context context;

    /**
     * Each view is null-checked, so a layout without one of these text views just skips that part.
     */
    private void bindMessage() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("message_title");
        String content = intent.getStringExtra("message_content");
        String tail = intent.getStringExtra("message_tail");
        if (titleText != null) {
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
        if (contentText != null) {
            if (!TextUtils.isEmpty(content)) {
                contentText.setText(content);
                contentText.setVisibility(View.VISIBLE);
            } else {
                contentText.setVisibility(View.GONE);
            }
        }
        if (tailText != null) {
            if (!TextUtils.isEmpty(tail)) {
                tailText.setVisibility(View.VISIBLE);
                tailText.setText(tail);
            } else {
                tailText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The back and feedback buttons are tagged 1 and 2, and onClick switches on those numbers.
     */
    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        backButton = finder.findTaggedView(rootView, "iv_back", 1);
        backButton.setOnClickListener(this);
        feedButton = finder.findTaggedView(rootView, "iv_go_feed", 2);
        feedButton.setOnClickListener(this);
        titleText = (TextView) finder.findView("tv_message_title", rootView);
        contentText = (TextView) finder.findView("tv_message_content", rootView);
        tailText = (TextView) finder.findView("tv_message_tail", rootView);
    }

    private void finishWithAnimation() {
        finish();
        int id = getResources().getIdentifier("slide_right_out",
            "anim", getPackageName());
        // Runs after finish so the slide-out plays as this activity closes.
        overridePendingTransition(0, id);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    @Override
    public void onClick(View v) {
        // The tag's string form must parse as an integer, and only tags 1 and 2 are handled.
        int id = Integer.parseInt(v.getTag().toString());
        switch (id) {
            case 1:
                finishWithAnimation();
                break;
            case 2:
                Intent intent = new Intent("show_feedback");
                // Limits the action to this app's own package from API 4, where setPackage exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    intent.setPackage(getPackageName());
                }
                // Opens the feedback screen with FLAG_ACTIVITY_NEW_TASK and plays a slide-left
                // transition.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                int id1 = getResources().getIdentifier("slide_left_in",
                    "anim", getPackageName());
                int id2 = getResources().getIdentifier("slide_left_out",
                    "anim", getPackageName());
                overridePendingTransition(id1, id2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = InfoDetailActivity.this;
        rootView = ResourceUtil.inflateLayout(context, "activity_info_detail");
        setContentView(rootView);
        // If the layout cannot be inflated, views and message binding are skipped, but the push
        // report below still runs.
        if (rootView != null) {
            initViews();
            bindMessage();
        }

        String notification = getIntent().getStringExtra("notification");
        int index = getIntent().getIntExtra("index", 0);
        Log.d("InfoDetailActivity", "notification = " + notification + ", index = " + index);
        // Reports only when the "notification" extra matches targetType or batchType and the index
        // is positive. The default index of 0 never reports.
        if(TextUtils.equals(notification, PushItem.targetType) && index > 0) {
        	ApkInfoHelper.notificationPushStat(context, PushItem.targetType, index);
        } else if(TextUtils.equals(notification, PushItem.batchType) && index > 0) {
        	ApkInfoHelper.notificationPushStat(context, PushItem.batchType, index);
        }
    }
}
