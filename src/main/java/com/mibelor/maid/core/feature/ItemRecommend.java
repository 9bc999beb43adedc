package com.mibelor.maid.core.feature;

import com.mibelor.maid.main.AddAppActivity;

/**
 * The recommended-items page a web page opens (JS startAppUI(4)): the apps of this phone that can get a second copy,
 * as the add-app picker lists them; tapping one adds its clone.
 */
public class ItemRecommend extends AddAppActivity {
}
