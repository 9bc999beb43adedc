/*
 * Subclass of HelloActivity that leaves all behavior to it and only writes a debug line, tagged
 * "UpdateActivity", after each overridden lifecycle call. This makes it easy to follow the
 * activity's lifecycle in the log.
 */
package com.galtenor.kxqp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mibelor.maid.main.HelloActivity;

public class UpdateActivity extends HelloActivity {

    @Override
    public void finish() {
        // super.finish() only asks for the activity to close; onDestroy logs later.
        super.finish();
        Log.d("UpdateActivity", "finish: ");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("UpdateActivity", "onBackPressed: ");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("UpdateActivity", "onCreate: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("UpdateActivity", "onDestroy: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("UpdateActivity", "onNewIntent: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("UpdateActivity", "onPause: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("UpdateActivity", "onResume: ");
    }
}
