package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * "Contact us" from the About page (layout activity_contact): the service phone number, which
 * opens the dialer, and the QQ group, which opens QQ. Values saved in appsConfig ("tel", "qg") win
 * over the bundled strings "telephone" and "qq_group", as on the feedback page.
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener {
    private String telNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = ResourceUtil.getLayout(this, "activity_contact");
        setContentView(root);
        SharedPreferences sp = getSharedPreferences("appsConfig",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        ViewFinder finder = ViewFinder.from(this);
        View back = finder.findView(root, "iv_back", 1);
        back.setOnClickListener(this);

        telNumber = configured(sp, "tel", "telephone");
        TextView tel = finder.findView(root, "tv_tel", 2);
        tel.setText(Html.fromHtml(String.format(ResourceUtil.getString(this, "tx_tel"), "<u>" + telNumber + "</u>")));
        tel.setOnClickListener(this);

        String qqGroup = configured(sp, "qg", "qq_group");
        TextView qg = finder.findView(root, "tv_qg", 3);
        qg.setText(Html.fromHtml(String.format(ResourceUtil.getString(this, "tx_qg"), "<u>" + qqGroup + "</u>")));
        qg.setOnClickListener(this);
    }

    private String configured(SharedPreferences sp, String key, String stringName) {
        String value = sp.getString(key, null);
        return TextUtils.isEmpty(value) ? ResourceUtil.getString(this, stringName) : value;
    }

    @Override
    public void onClick(View v) {
        switch (Integer.parseInt(String.valueOf(v.getTag()))) {
            case 1:
                finish();
                break;
            case 2:
                // only fills in the number; the user places the call
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber)));
                break;
            case 3:
                openQq();
                break;
            default:
                break;
        }
    }

    // full QQ first, then QQ Lite; with neither installed the tap does nothing
    private void openQq() {
        String[] packages = {"com.tencent.mobileqq", "com.tencent.qqlite"};
        for (String pkg : packages) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch != null) {
                startActivity(launch);
                return;
            }
        }
    }
}
