/*
 * Click handler that passes the adapter's current checked-item map to
 * GuideAddUtil.addSelectedApps.
 */
package com.mibelor.maid.main;

import android.view.View;

class AddAppsClickListener implements View.OnClickListener {
    GuideAddUtil guideAddUtil;

    @Override
    public void onClick(View view) {
        guideAddUtil.addSelectedApps(guideAddUtil.adapter.getCheckedMap());
    }
}
