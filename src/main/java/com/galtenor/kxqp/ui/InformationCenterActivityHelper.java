/*
 * Builds list entries for records of the official-activity type, adding the web and wx flags to
 * the usual title, content, URL and target activity, and leaves every other record to the base
 * class's buildInfo. The load, push and target-activity hooks do nothing here.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.PushItem;
import com.mibelor.maid.main.ActivityInformationItem;
import com.mibelor.maid.main.BaseBean;
import com.mibelor.maid.main.InformationItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationCenterActivityHelper extends InformationCenterBase{
    @Override
    protected void onBeforeLoad() {

    }

    @Override
    protected void onLoaded() {

    }

    @Override
    public void onPushAction(Context context, String msg) {

    }

    @Override
    protected Class getTargetActivity() {
        Class targetClass = null;
        return targetClass;
    }


    @Override
    InformationItem buildInfo(BaseBean bean) {
        String data = bean.getData();
        Log.d("InformationCenterActivityHelperImpl", "data = " + data + ",type = " + bean.getType());
        // Only a non-empty payload of the official-activity type is parsed here. Everything else,
        // including a payload that fails to parse (for example a missing "msg" object, which makes
        // msg null), ends at the super call, where the base class parses the record again by its
        // own rules.
        if(!TextUtils.isEmpty(data)){
            if(TextUtils.equals(bean.getType(), PushItem.officialActivityType)){
                try {
                    ActivityInformationItem info = new ActivityInformationItem();
                    if(bean.getReadState() == 1){
                        info.setRead(true);
                    }else{
                        info.setRead(false);
                    }
                    info.setType(bean.getType());
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String url = jsonObject.optString("url");
                    // optInt returns 0 when the key is missing or not a number, so a payload
                    // without "web" or "wx" yields 0 for both.
                    int web = jsonObject.optInt("web");
                    info.setWeb(web);
                    int wx = jsonObject.optInt("wx");
                    info.setWx(wx);
                    JSONObject msg = jsonObject.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    info.setTitle(title);
                    info.setContent(content);
                    info.setUrl(url);
                    String targetActivity = jsonObject.optString("targetActivity");
                    Log.d("InformationCenterActivityHelperImpl", "targetActivity = " + targetActivity);
                    info.setTargetActivity(targetActivity);
                    info.setDate(formatDate("" + bean.getTime()));
                    info.setTime(bean.getTime());
                    return info;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The base class also sets the date and time, so fallback entries still sort and display
        // like the others.
        return super.buildInfo(bean);
    }
}
