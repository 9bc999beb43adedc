package com.mibelor.maid.main.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.DefaultComponent;
import com.mibelor.maid.core.AliWebViewActivity;

/**
 * Shows two detail images and three other click targets. Each clickable view carries an Integer
 * tag that onClick switches on.
 */
public class VipDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView downloadText;
    private ImageView backButton;
    private ImageView contentImage;
    private TextView openUpText;
    private ImageView miguImage;
    private Context activityContext;

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any broadcast with this package-scoped action closes the screen.
            if ((context.getPackageName() + ".action.finish.selectpay").equals(action)) {
                finish();
            }
        }

    };


    private void initViews() {
        backButton = (ImageView) findViewById(ResourceUtil.getId(activityContext, "iv_back"));
        // Tags: 1 back, 2 download link, 3 open-up text, 4 second image.
        backButton.setTag(1);
        backButton.setOnClickListener(this);

        contentImage = (ImageView) findViewById(ResourceUtil.getId(activityContext, "iv_content"));
        Drawable drawable = getResources().getDrawable(ResourceUtil.getDrawableId(activityContext, "vip_details"));
        float height = drawable.getIntrinsicHeight();
        float width = drawable.getIntrinsicWidth();
        float rate = height / width;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The image keeps its aspect ratio at full screen width, e.g. a 720x1440 drawable gives
        // rate 2.0 and, on a 1080 px wide screen, a height of 2160 px.
        int contentHeight = (int) (rate * dm.widthPixels);
        contentImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight));

        miguImage = (ImageView) findViewById(ResourceUtil.getId(activityContext, "iv_migu_content"));

        Drawable mDrawable = getResources().getDrawable(ResourceUtil.getDrawableId(activityContext, "migu_vip_details"));
        float mHeight = mDrawable.getIntrinsicHeight();
        float mWidth = mDrawable.getIntrinsicWidth();
        float mRate = mHeight / mWidth;
        int mContentHeight = (int) (mRate * dm.widthPixels);
        miguImage.setOnClickListener(this);
        miguImage.setTag(4);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mContentHeight);
        // 8 dp top margin converted to pixels; at density 3.0 that is 24 px.
        mParams.setMargins(0, (int) (8 * dm.density), 0, 0);
        miguImage.setLayoutParams(mParams);

        downloadText = (TextView) findViewById(ResourceUtil.getId(activityContext, "tv_download"));
        downloadText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        downloadText.setTag(2);
        downloadText.setOnClickListener(this);

        openUpText = (TextView) findViewById(ResourceUtil.getId(activityContext, "tv_open_up"));
        openUpText.setTag(3);
        openUpText.setOnClickListener(this);
    }

    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter(activityContext.getPackageName() + ".action.finish.selectpay");
        registerReceiver(finishReceiver, intentFilter);

    }

    @Override
    public void onClick(View v) {
        // Every view using this listener must carry an Integer tag, or the unboxing throws.
        int tag = (Integer) v.getTag();
        switch (tag) {
            case 1:
                finish();
                break;

            case 2:
                Intent intent2VipDownload = new Intent(activityContext,
                        AliWebViewActivity.class);
                intent2VipDownload.putExtra("click_url", "http://apk.miguvideo.com/apk/MiguVideo-miguhuyusp6238.apk");
                intent2VipDownload.putExtra("type", "apk");
                startActivity(intent2VipDownload);
                break;
            case 3:
                Intent intent2VipOpenUp = new Intent(activityContext,
                        AliWebViewActivity.class);
                intent2VipOpenUp.putExtra("click_url", "http://pay.example/thirdpay/mipay/mipay.php");
                intent2VipOpenUp.putExtra("from", "PayByMG");
                startActivity(intent2VipOpenUp);
                // getIdentifier returns 0 when the named animation is absent.
                overridePendingTransition(getResources().getIdentifier("slide_left_in", "anim", getPackageName()), getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
                break;
            case 4:
                Intent intent = new Intent(activityContext, AliWebViewActivity.class);
                intent.putExtra("click_url", "http://g.10086.cn/miguplay/html/vipdownload/index.html?channel=40392040200");
                startActivity(intent);
                overridePendingTransition(getResources().getIdentifier("slide_left_in", "anim", getPackageName()), getResources().getIdentifier("slide_left_out", "anim", getPackageName()));

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        View content = DefaultComponent.inflateLayout(activityContext, "activity_mg_detial");
        if (content != null) {
            setContentView(content);
        }
        initViews();
        // Registered for the activity's lifetime and unregistered in onDestroy to pair with this
        // call.
        registerFinishReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

}
