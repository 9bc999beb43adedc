/*
 * FragmentActivity with a public enabled flag that starts true.
 */
package com.galtenor.kxqp.ui;

import android.support.v4.app.FragmentActivity;

public class ZmFragmentActivity extends FragmentActivity {
	public boolean enabled = true;
}
