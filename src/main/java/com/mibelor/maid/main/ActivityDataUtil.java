package com.mibelor.maid.main;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.PushDbHelper;
import com.android.airpush.PushItem;
import com.mibelor.maid.dispatch.callback.OfficialActivityCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityDataUtil {

    //读取官方活动数据并回调结果
    public static void loadActivityBeans(Context context, OfficialActivityCallback activityCallback) {

        Log.d("OfficalActivityUtil", "getActivityBean start");
        ActivityBean bean = null;
        Cursor cursor = null;
        try {
            // 查询官方活动数据
            cursor = PushDbHelper.getInstance(context).queryLatestByType(PushItem.officialActivityType);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String activityDataString = cursor.getString(cursor.getColumnIndex("data"));
                    int index = cursor.getInt(cursor.getColumnIndex("index_"));
                    int show = cursor.getInt(cursor.getColumnIndex("show"));
                    int read = cursor.getInt(cursor.getColumnIndex("read"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    bean = parseActivityBean(activityCallback, activityDataString, index, show, read, type);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (activityCallback != null) {
                try {
                    activityCallback.onOfficial(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("OfficalActivityUtil", "getActivityBean = " + e.getMessage());
            if (activityCallback != null) {
                activityCallback.onFailed(e.getMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d("OfficalActivityUtil", "getActivityBean end");
    }



    //解析当前 官方活动数据
    public static ActivityBean parseActivityBean(OfficialActivityCallback activityCallback, String activityDataString, int index, int show, int read, String type) {
        Log.d("OfficalActivityUtil", "data = " + activityDataString + ", index_ = " +
                index + ", show = " + show + ", read = " + read + ", type = " + type);
        ActivityBean bean = null;
        if (!TextUtils.isEmpty(activityDataString)) {
            bean = new ActivityBean();
            bean.setIndex(index);
            bean.setShow(show);
            bean.setRead(read);
            bean.setType(type);
            ArrayList<ActivityBean.ActivityItem> items = new ArrayList<>();
            try {
                JSONArray data = new JSONArray(activityDataString);

                ActivityBean.ActivityItem activityItem = new ActivityBean.ActivityItem();
                JSONObject item = data.getJSONObject(0);
                activityItem.setPeriod(item.optString("period"));
                activityItem.setNetwork(item.optString("network"));
                activityItem.setId(Integer.parseInt(item.optString("id")));
                activityItem.setUrl(item.optString("url"));
                activityItem.setTargetActivity(item.optString("targetActivity"));
                activityItem.setWeb(item.optInt("web"));
                activityItem.setWx(item.optInt("wx"));

                ActivityBean.ActivityItem.ActivityMessage msg = new ActivityBean.ActivityItem.ActivityMessage();
                msg.setTitle(item.optJSONObject("msg").optString("title"));
                msg.setContent(item.optJSONObject("msg").optString("content"));

                activityItem.setMsg(msg);

                items.add(activityItem);

                bean.setItems(items);
            } catch (Exception e) {
                Log.d("OfficalActivityUtil", "exception = " + e.getMessage());
                e.printStackTrace();
                if (activityCallback != null) {
                    activityCallback.onFailed(e.getMessage());
                }
            }
        }
        return bean;
    }


}
