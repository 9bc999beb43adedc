// Stand-in for the news SDK's news screen (com.galtenor.kxqp.stream.JrttContentActivity). The
// stand-in feed is empty, so the screen shows an empty news list.
package com.mibelor.maid.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.galtenor.kxqp.stream.bean.JrttStreamBean;

import java.util.ArrayList;

public class JrttNewsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setAdapter(new NewsStreamAdapter(this, new ArrayList<JrttStreamBean.DataBean>(), 1));
        setContentView(listView);
    }
}
