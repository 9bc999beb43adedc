// Stand-in for the WeChat official-account page (WeChat open SDK): without the SDK, WeChat counts as
// unavailable, so callers show their "follow the official account" hint instead; if started, the page
// closes at once.
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class OfficalAccountManagerActivity extends Activity {

    /** 0 when the page can jump to WeChat, below 0 when it cannot (always, with no WeChat SDK). */
    public static int checkWechatAvailable(Context context) {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
