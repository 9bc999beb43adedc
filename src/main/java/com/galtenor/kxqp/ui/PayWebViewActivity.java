package com.galtenor.kxqp.ui;

import com.mibelor.maid.core.AliWebViewActivity;

/**
 * The web screen under the name the pay pages and notifications start (AliWebViewActivity tells
 * itself apart by this type).
 */
public class PayWebViewActivity extends AliWebViewActivity {
}
