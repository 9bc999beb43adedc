package com.mibelor.maid.main.model;

import android.app.Activity;
import android.os.Bundle;

/**
 * An empty see-through page that finishes at once; starting it with the slide-out transition lets
 * the screen that started it leave with that animation.
 */
public class SlideOutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
