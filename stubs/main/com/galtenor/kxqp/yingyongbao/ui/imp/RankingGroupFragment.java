// Stand-in for the Tencent app-store ("yingyongbao") ranking page SDK fragment. The store content
// comes from outside the app; this page shows nothing.
package com.galtenor.kxqp.yingyongbao.ui.imp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RankingGroupFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
