/*
 * Runs a message-center screen. initActivity inflates the layout, stores any message passed in the
 * launching intent in the push database, binds the views and loads the stored records into a
 * ListView, with buildInfo turning each record into a list entry. The corner switch toggles edit
 * mode, which slides the list and the bottom bar so rows can be selected. The bottom bar then
 * marks entries read or removes them with an animation. barState and topState are written by
 * refreshBottomState and animateBottomBar and read by onHasReadClick and onDeleteClick. Subclasses
 * supply the load hooks, the activity opened on back, the message shown when there is nothing to
 * edit, and per-type parsing through buildInfo.
 */
package com.galtenor.kxqp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airpush.PushDbHelper;
import com.android.airpush.PushDbUtil;
import com.android.airpush.PushItem;
import com.mibelor.maid.main.BaseBean;
import com.mibelor.maid.main.InformationAdapter;
import com.mibelor.maid.main.InformationItem;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.ViewFinder;
import com.galtenor.kxqp.push.callback.InfoListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InformationCenterBase implements View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Root of the inflated layout. bindViews looks up every other view inside it.
     */
    public View informationCenterView;
    /**
     * 已读
     */
    public static final int HAS_READ = 0;
    /**
     * 无已读状态
     */
    public static final int ALL_HAS_READ = 2;
    /**
     * 无可被删除状态
     */
    public static final int DEFAULT = 0;
    /**
     * 删除
     */
    public static final int DELETE = 1;
    /**
     * 返回键
     */
    private static final int BACK_KEY = 1;

    /**
     * Set first in initActivity. Layout inflation, resource lookups and the database helper all
     * depend on it, so no other method may run before that call.
     */
    public Activity activity;
    public View backView;
    //编辑
    public View editView;
    //取消
    public View cancelView;
    //全部已读
    public View hasReadView;
    public View bottomBar;  //底部栏
    /**
     * Removes the selected entries, but only while topState is DELETE.
     */
    public View deleteView;
    public View noInfoView; //没有消息
    public View listView;
    /**
     * Clickable container whose scale is animated while editView and cancelView trade places.
     */
    public View switchView; //角标
    public View listContainer; //列表外面的布局

    /**
     * Takes HAS_READ (0), 1 (some selected entries are unread) or ALL_HAS_READ. DEFAULT shares the
     * value 0 with HAS_READ, so a reset to DEFAULT makes the read button act on every entry.
     */
    public int barState = DEFAULT;
    /**
     * DEFAULT or DELETE. Only DELETE lets onDeleteClick remove entries.
     */
    public int topState = DEFAULT;

    /**
     * Created lazily and then reused, so repeated toggles retarget one animator instead of
     * building new ones.
     */
    public ObjectAnimator listAnimator;
    public ObjectAnimator bottomBarAnimator;
    /**
     * True while the bottom bar slides. toggleEditMode ignores taps during that time so the two
     * animations don't overlap.
     */
    public boolean animating;
    public boolean editMode;

    public InformationAdapter adapter;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the delayed removal in
     * markVisibleAsRead runs on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Entries built by the most recent loadInfos. onClick checks it to refuse edit mode when the
     * list is empty.
     */
    public List<InformationItem> infos;
    InfoListener listener;

    protected abstract void onBeforeLoad();
    protected abstract Class getTargetActivity();
    protected abstract void onLoaded();
    public abstract void onPushAction(Context context, String msg);
    /**
     * The message from the new intent is written to the database before the list is rebuilt, so it
     * shows up in the reload.
     */
    public void onNewIntent(Intent intent){
        handlePushIntent(intent);
        loadInfos();
    }

    /**
     * Read state 1 maps to read and anything else to unread. The payload is a JSON array whose
     * first object holds the fields, usually with a nested "msg" object for title and content. Any
     * parse failure, such as a non-array payload or a missing "msg" (optJSONObject returns null),
     * is caught and printed. The entry then keeps only the fields set before the failure. Date and
     * time are set in every case, so each record still yields an entry.
     */
    InformationItem buildInfo(BaseBean bean){
        InformationItem info = new InformationItem();
        if(bean.getReadState() == 1){
            info.setRead(true);
        }else{
            info.setRead(false);
        }
        info.setType(bean.getType());
        String data = bean.getData();
        Log.d("InformationCenter", "data = " + data + ",type = " + bean.getType());
        if(!TextUtils.isEmpty(data)){
            try {
                if(TextUtils.equals(bean.getType(), PushItem.vipType)){
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    Log.d("InformationCenter", "jsonObject = " + jsonObject.toString());
                    String remainTime = jsonObject.optString("memberShipDue");
                    JSONObject message = jsonObject.optJSONObject("msg");
                    String title = message.optString("title");
                    String content = message.optString("content");
                    info.setTitle(title);
                    // Appends the remaining membership time, formatted into the "remain_time"
                    // string resource, to the message content. This needs activity to be set.
                    String remainTimeMessage = content + String.format(ResourceUtil.getString(activity, "remain_time"), remainTime);
                    info.setContent(remainTimeMessage);
                }else if(TextUtils.equals(bean.getType(), PushItem.officialActivityType)){
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String url = jsonObject.optString("url");
                    JSONObject message = jsonObject.optJSONObject("msg");
                    String title = message.optString("title");
                    String content = message.optString("content");
                    info.setTitle(title);
                    info.setContent(content);
                    info.setUrl(url);
                    String targetActivity = jsonObject.optString("targetActivity");
                    Log.d("InformationCenter", "targetActivity = " + targetActivity);
                    info.setTargetActivity(targetActivity);
                }else if(TextUtils.equals(bean.getType(), PushItem.updateType)){
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String url = jsonObject.optString("url");
                    String size = jsonObject.optString("size");
                    String md5 = jsonObject.optString("md5");
                    String verCode = jsonObject.optString("verCode");
                    String verName = jsonObject.optString("verName");
                    info.setUrl(url);
                    info.setSize(size);
                    info.setMd5(md5);
                    info.setVerCode(verCode);
                    info.setVerName(verName);

                    JSONObject message = jsonObject.optJSONObject("msg");
                    String title = message.optString("title");
                    String content = message.optString("content");
                    info.setTitle(title);
                    info.setContent(content);
                }else if(TextUtils.equals(bean.getType(), PushItem.newsType)){
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String url = jsonObject.optString("url");
                    JSONObject message = jsonObject.optJSONObject("msg");
                    String title = message.optString("title");
                    String content = message.optString("content");
                    info.setTitle(title);
                    info.setContent(content);
                    info.setUrl(url);
                }else if(TextUtils.equals(bean.getType(), PushItem.targetType) || TextUtils.equals(bean.getType(), PushItem.batchType)){
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONObject message = jsonObject.optJSONObject("msg");
                    String title = message.optString("title");
                    String content = message.optString("content");
                    String tail = message.optString("tail");
                    info.setTitle(title);
                    info.setContent(content);
                    info.setTail(tail);
                }else if(TextUtils.equals(bean.getType(), PushItem.skipTargetType)){
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONObject message = jsonObject.optJSONObject("msg");
                    String title = message.optString("title");
                    String content = message.optString("content");
                    String targetActivity = jsonObject.optString("targetActivity");
                    Log.d("InformationCenter", "targetActivity = " + targetActivity);
                    info.setTargetActivity(targetActivity);
                    info.setTitle(title);
                    info.setContent(content);
                }else if(TextUtils.equals(bean.getType(), PushItem.pushJarType)){
                    // 推送集成的记录，直接视为已读
                    JSONArray jsonArray = new JSONArray(data);
                    // This payload has the shape that handlePushIntent writes: an array whose
                    // first element is {"msg": {"title", "content"}}.
                    JSONObject message = jsonArray.getJSONObject(0).optJSONObject("msg");
                    String title = message.optString("title");
                    String content = message.optString("content");
                    info.setTitle(title);
                    info.setContent(content);
                    info.setRead(true);
                }else{
                    Log.d("InformationCenter", "type = " + bean.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        info.setDate(formatDate("" + bean.getTime()));
        info.setTime(bean.getTime());
        return info;
    }

    /**
     * time is in seconds. Appending "000" turns it into milliseconds for Date, so "5" becomes 5000
     * ms. A non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    String formatDate(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(Long.parseLong(time + "000"));
        return sdf.format(date);
    }

    /**
     * 动画效果：列表横向移动
     *
     * @param translationY
     */
    void animateListTranslationX(float translationY, float getTranslationY) {
        // The first call fixes listView as the target. Later calls only change the start and end
        // values.
        if (listAnimator == null) {
            listAnimator = ObjectAnimator.ofFloat(listView, "translationX", translationY, getTranslationY);
        } else {
            listAnimator.setFloatValues(translationY, getTranslationY);
        }
        listAnimator.setDuration(300).start();
    }
    /**
     * 更新删除字体颜色
     *
     * @param type 状态
     */
    void updateDeleteColor(int type) {
        // Values other than DEFAULT and DELETE leave the colour unchanged. A null deleteView is
        // skipped.
        switch (type) {
            case DEFAULT:
                if (deleteView != null) {
                    ((TextView) deleteView).setTextColor(ResourceUtil.getColor(activity, "notice_center_bottom_delete_gray"));
                }
                break;
            //删除
            case DELETE:
                if (deleteView != null) {
                    ((TextView) deleteView).setTextColor(ResourceUtil.getColor(activity, "notice_center_bottom_delete_red"));
                }
                break;
        }
    }
    /**
     * 激活Activity
     *
     * @param activity
     */
    public void initActivity(Activity activity) {
        this.activity = activity;
        // The layout is looked up by resource name. If inflation yields null, binding and loading
        // are skipped below, and only the push intent is handled.
        this.informationCenterView = ResourceUtil.inflateLayout(this.activity, "activity_information_center");
        activity.setContentView(this.informationCenterView);
        Intent intent = activity.getIntent();
        // Runs before loadInfos so that a message delivered with the launching intent is already
        // stored when the list is read.
        handlePushIntent(intent);
        if (informationCenterView != null) {
            //绑定视图
            bindViews();
            loadInfos();
        }
    }
    /**
     * Only intents with from == "pushJar" are stored. The record's timestamp is the current time
     * in seconds cast to int, the same unit formatDate expects. The same type and timestamp pair
     * is then used to mark the new record both read and shown.
     */
    void handlePushIntent(Intent intent){
        if(intent == null){
            return;
        }
        String from = intent.getStringExtra("from");
        if("pushJar".equals(from)){
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            try{
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", title);
                jsonObject.put("content", content);
                JSONObject msg = new JSONObject();
                msg.put("msg", jsonObject);
                // Wraps the title and content as [{"msg": {...}}], the shape buildInfo's
                // pushJarType branch reads back.
                jsonArray.put(0, msg);
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                PushItem item = new PushItem(timestamp, jsonArray, PushItem.pushJarType);
                PushDbHelper pushDbHelper = PushDbHelper.getInstance(activity);
                pushDbHelper.writePushItem(item);
                pushDbHelper.updateShowOrRead(PushItem.pushJarType, timestamp, "read", 1);
                pushDbHelper.updateShowOrRead(PushItem.pushJarType, timestamp, "show", 1);
            }catch(JSONException exp){
                exp.printStackTrace();
            }
        }
    }
    /**
     * 从列表中动画移除元素
     *
     * @param view
     */
    void animateItemRemove(final View view) {
        // Only a visible row is animated. The row slides left by its own width while it shrinks
        // vertically and fades out, all over 400 ms, the same delay markVisibleAsRead waits before
        // it removes the data.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            ObjectAnimator listAnimator = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), view.getTranslationX() - view.getWidth());
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(listAnimator).with(scaleYAnimator).with(alphaAnimator);
            animatorSet.setDuration(400).start();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Once the row is hidden, its translation, scale and alpha are restored at
                    // once with a zero-length animation. ListView reuses row views, so a reused
                    // row must not stay shifted or invisible.
                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator listAnimator = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), view.getTranslationX() + view.getWidth());
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                    animatorSet.play(listAnimator).with(scaleYAnimator).with(alphaAnimator);
                    animatorSet.setDuration(0).start();
                }
            });
        }
    }

    /**
     * 切换标题右角文字图片
     *
     * @param gone
     * @param visibility
     */
    void switchViews(final View gone, final View visibility) {
        // Shrinks switchView to 20% in 150 ms. The visibility swap happens at the smallest size,
        // and the view then grows back over another 150 ms, so the change happens while the icon
        // is barely visible.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(switchView, "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(switchView, "scaleY", 1.0f, 0.2f);
        AnimatorSet animator1 = new AnimatorSet();
        animator1.play(scaleXAnimator).with(scaleYAnimator);
        animator1.setDuration(150).start();
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                gone.setVisibility(View.GONE);
                visibility.setVisibility(View.VISIBLE);
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(switchView, "scaleX", 0.2f, 1.0f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(switchView, "scaleY", 0.2f, 1.0f);
                AnimatorSet animator2 = new AnimatorSet();
                animator2.play(scaleXAnimator).with(scaleYAnimator);
                animator2.setDuration(150).start();
                animator2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
    }

    public void setListener(InfoListener listener) {
        this.listener = listener;
    }
    /**
     * With no listener set, a tapped entry is only marked read.
     */
    protected void dispatchInfo(InformationItem info){
        if(listener != null){
            listener.dispatchInfo(info);
        }
    }
    /**
     * 动画效果：底部栏滑入或滑出
     *
     * @param translationY
     */
    void animateBottomBar(float translationY, float getTranslationY) {
        // Counts the unread entries in the adapter, despite the counter's name. With at least one
        // unread entry the read button offers to mark all of them read (HAS_READ). Otherwise it is
        // greyed out (ALL_HAS_READ). topState is reset, so the delete button starts grey because
        // nothing is selected yet.
        if (adapter != null) {
            List<InformationItem> list = adapter.getItems();
            int hasRead = 0;
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (!list.get(i).isRead()) {
                    hasRead++;
                }
            }
            if (hasRead > 0) {
                barState = HAS_READ;
            } else {
                barState = ALL_HAS_READ;
            }
        }
        topState = DEFAULT;
        //已读显示的状态
        updateHasReadView(barState);
        //删除显示的状态
        updateDeleteColor(topState);
        if (bottomBarAnimator == null) {
            bottomBarAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", translationY, getTranslationY);
        } else {
            bottomBarAnimator.setFloatValues(translationY, getTranslationY);
        }
        bottomBarAnimator.setDuration(300).start();
        // Sets animating while the bar moves. toggleEditMode checks this flag.
        bottomBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }
        });
    }
    /**
     * 更新已读状态
     *
     * @param barState
     */
    void updateHasReadView(int barState) {
        // HAS_READ shows the "all_has_read" label, 1 shows "has_read" in the normal colour, and
        // ALL_HAS_READ shows "has_read" in grey. A null hasReadView is skipped.
        switch (barState) {
            //已读
            case HAS_READ:
                if (hasReadView != null) {
                    ((TextView) hasReadView).setText(ResourceUtil.getString(activity, "all_has_read"));
                    ((TextView) hasReadView).setTextColor(ResourceUtil.getColor(activity, "notice_center_bottom_read"));
                }
                break;
            //选中项中有未读
            case 1:
                if (hasReadView != null) {
                    ((TextView) hasReadView).setText(ResourceUtil.getString(activity, "has_read"));
                    ((TextView) hasReadView).setTextColor(ResourceUtil.getColor(activity, "notice_center_bottom_read"));
                }
                break;
            case ALL_HAS_READ:
                if (hasReadView != null) {
                    ((TextView) hasReadView).setText(ResourceUtil.getString(activity, "has_read"));
                    ((TextView) hasReadView).setTextColor(ResourceUtil.getColor(activity, "notice_center_bottom_delete_gray"));
                }
                break;
        }
    }

    /**
     * Recomputes both states from the selection. With nothing selected, both return to DEFAULT,
     * which the read button shows as mark-all. With a selection, delete turns red, and barState
     * becomes ALL_HAS_READ if every selected entry is read, or 1 if any is unread. For example,
     * three selected entries with one unread give barState 1.
     */
    void refreshBottomState(){
        if(adapter != null){
            barState = DEFAULT;
            topState = DEFAULT;
            List<InformationItem> selectedInfos = getSelectedInfos();
            if (null == selectedInfos) {
                return;
            } else if (selectedInfos.size() == 0) {
                updateHasReadView(barState);
                updateDeleteColor(topState);
                return;
            } else {
                topState = DELETE;
            }
            int unread = 0;
            for (int i = 0; i < selectedInfos.size(); i++) {
                Log.d("InformationCenter", "i = " + i + ", status = " + selectedInfos.get(i).isRead());
                if(!selectedInfos.get(i).isRead()){
                    unread++;
                }
            }
            if (unread == 0) {
                barState = ALL_HAS_READ;
            } else if (unread > 0) {
                barState = 1;
            }
            updateHasReadView(barState);
            updateDeleteColor(topState);
        }
    }

    /**
     * Returns a new list of the adapter's selected entries in display order. It returns null only
     * when there is no adapter.
     */
    List<InformationItem> getSelectedInfos(){
        if(adapter == null){
            return null;
        }
        List<InformationItem> infos = adapter.getItems();
        List<InformationItem> hasSelect = new ArrayList<InformationItem>();
        for(int i = 0; i < infos.size(); i++){
            if(infos.get(i).isSelected()){
                hasSelect.add(infos.get(i));
            }
        }
        return hasSelect;
    }

    /**
     * 加载列表信息
     */
    void loadInfos() {
        // Loading needs the bound list view. onBeforeLoad runs first, and infos is replaced before
        // the callback fills it.
        if (listView != null) {
            onBeforeLoad();
            ((ListView) listView).setOnItemClickListener(this);
            infos = new ArrayList<InformationItem>();
            PushDbUtil.getInstance().loadPushInfo(activity, new PushDbUtil.InfoCallback() {
                @Override
                public void onInfoLoaded(List<BaseBean> beans) {
                    // Records of thirdAppType never appear in the list. A new adapter is set only
                    // when the database returned records. The empty view is hidden only if at
                    // least one entry survives the filter. onLoaded runs either way.
                    if(beans != null && beans.size() > 0){
                        for(int i = 0; i < beans.size(); i++){
                            BaseBean bean = beans.get(i);
                            if(!TextUtils.equals(bean.getType(), PushItem.thirdAppType)){
                                InformationItem info = buildInfo(bean);
                                infos.add(info);
                            }
                        }
                        adapter = new InformationAdapter(activity, infos);
                        ((ListView) listView).setAdapter(adapter);
                        if(infos.size() > 0){
                            if (noInfoView != null && listContainer != null) {
                                noInfoView.setVisibility(View.GONE);
                                listContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    onLoaded();
                }
            });
        }
    }
    /**
     * 绑定View
     */
    void bindViews() {
        // Each clickable view gets the numeric tag that onClick switches on: 1 back, 4 read, 5
        // delete, 6 edit switch, 7 bottom bar.
        backView = ViewFinder.findView("iv_back", informationCenterView);
        ViewFinder.bindClick(backView, this, "1");
        editView = ViewFinder.findView("iv_edit", informationCenterView);
        cancelView = ViewFinder.findView("tv_cancel", informationCenterView);
        noInfoView = ViewFinder.findView("ll_no_info", informationCenterView);
        listView = ViewFinder.findView("lv_info", informationCenterView);
        hasReadView = ViewFinder.findView("tv_has_read", informationCenterView);
        ViewFinder.bindClick(hasReadView, this, "4");
        deleteView = ViewFinder.findView("tv_delete", informationCenterView);
        ViewFinder.bindClick(deleteView, this, "5");
        switchView = ViewFinder.findView("fl_switch", informationCenterView);
        ViewFinder.bindClick(switchView, this, "6");
        bottomBar = ViewFinder.findView("rl_bottom_bar", informationCenterView);
        ViewFinder.bindClick(bottomBar, this, "7");
        listContainer = ViewFinder.findView("sl_view", informationCenterView);
    }
    /**
     * 点击编辑按钮触发的时间
     */
    void toggleEditMode() {
        // Taps during a bottom-bar slide are ignored.
        if (animating) {
            return;
        }
        float translationY = bottomBar.getTranslationY();
        float translationX = listView.getTranslationX();
        float endTranslationY;
        float endTranslationX;
        View gone;
        View visibility;
        //编辑状态
        if (editView.getVisibility() == View.VISIBLE) {
            //编辑
            editMode = true;
            //底部栏移动
            endTranslationY = translationY - ResourceUtil.dpToPx(activity, 45f);
            //列表移动
            endTranslationX = ResourceUtil.dpToPx(activity, 40f) + translationX;
            //显示
            gone = editView;
            visibility = cancelView;
        } else {
            //非编辑
            editMode = false;
            //取消全选
            if (adapter != null) {
                adapter.unselectAll();
            }
            //底部栏移动
            endTranslationY = ResourceUtil.dpToPx(activity, 45f) + translationY;
            //列表移动
            endTranslationX = translationX - ResourceUtil.dpToPx(activity, 40f);
            //显示
            gone = cancelView;
            visibility = editView;
        }
        //切换文字
        switchViews(gone, visibility);
        //动画移动列表
        animateListTranslationX(translationX, endTranslationX);
        //动画移动底部栏
        animateBottomBar(translationY, endTranslationY);
    }
    /**
     * 底部栏删除按钮触发时间
     */
    public void onDeleteClick() {
        // Only the DELETE state acts, so the button does nothing while no entry is selected.
        switch (topState) {
            case DELETE:
                //删除
                markVisibleAsRead();
                break;
        }
    }
    /**
     * 底部栏已读点击事件
     */
    void onHasReadClick() {
        // HAS_READ marks every entry read and state 1 marks only the selected ones. Both then
        // leave edit mode. ALL_HAS_READ returns without leaving edit mode.
        switch (barState) {
            //设置为已读
            case HAS_READ:
                if (adapter != null) {
                    adapter.markAllRead();
                }
                break;
            case 1:
                //选中项设置为已读
                if (adapter != null) {
                    adapter.markSelectedRead();
                }
                break;
            default:
                return;
        }
        toggleEditMode();
    }
    /**
     * Despite its name, this removes the selected entries. Only rows between the first and last
     * visible positions have views, so only those are animated. getChildAt uses the offset from
     * the first visible position, so with first = 3, entry 5 is child 2.
     */
    void markVisibleAsRead(){
        if(adapter != null && listView != null){
            int first = ((ListView)listView).getFirstVisiblePosition();
            int last = ((ListView)listView).getLastVisiblePosition();
            Log.d("InformationCenter", "first = " + first + ", last = " + last);
            List<InformationItem> infos = adapter.getItems();
            for(int i = 0; i < infos.size(); i++){
                Log.d("InformationCenter", "list = " + i + ", __" + infos.get(i).isSelected());
                if(i >= first && i <= last){
                    if(infos.get(i).isSelected()){
                        Log.d("InformationCenter", "first = " + first + ", last = " + last + ", i = " + i);
                        View childView = ((ListView)listView).getChildAt(i - first);
                        if(childView != null && childView.getVisibility() == View.VISIBLE){
                            animateItemRemove(childView);
                        }
                    }
                }
            }
            if(adapter != null){
                // Waits 400 ms, the length of the row animation, before it removes the selected
                // data, leaves edit mode and shows the empty view if no entries remain.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeSelected();
                        toggleEditMode();
                        if(adapter.getItems().size() == 0){
                            if (noInfoView != null && listContainer != null) {
                                noInfoView.setVisibility(View.VISIBLE);
                                listContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 400);
            }
        }
    }

    /**
     * 返回上一页
     */
    public void onBackClick() {
        // When the screen was opened through a pushJar intent while the app was not in the
        // foreground, the subclass's target activity is started before this screen exits.
        Intent intent = activity.getIntent();
        if(intent != null){
            String from = intent.getStringExtra("from");
            if("pushJar".equals(from)){
                boolean foreground = intent.getBooleanExtra("foreground", false);
                if(!foreground){
                    Intent target = new Intent(activity, getTargetActivity());
                    activity.startActivity(target);
                }
            }
        }
        exitPage();
    }

    void exitPage(){
        // A hidden edit icon means edit mode is on, so back leaves edit mode instead of closing
        // the activity.
        if (editView != null && editView.getVisibility() == View.GONE) {
            toggleEditMode();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is stored under ViewFinder's key and parsed as an integer. The numbers match the
        // ones passed to ViewFinder.bindClick in bindViews.
        int tag = Integer.parseInt(v.getTag(ViewFinder.getTagKey()).toString());
        switch (tag) {
            //返回键
            case BACK_KEY:
                activity.getIntent();
                onBackClick();
                break;
            case 4:
                //全部已读键
                onHasReadClick();
                break;
            case 5:
                //删除键
                onDeleteClick();
                break;
            case 6:
                // With an empty list, edit mode is refused and the subclass shows the
                // "current_no_informations_for_edit" message instead.
                if(infos != null && infos.size() == 0){
                    onPushAction(activity, ResourceUtil.getString(activity, "current_no_informations_for_edit"));
                    return;
                }
                //编辑键
                toggleEditMode();
                break;
            // Clicks on the bottom bar background are consumed with no action.
            case 7:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap flips the row's checkbox against the entry's current selected flag
        // and then recomputes the bottom bar. Otherwise the entry is handed to the listener and
        // marked read by its type and time, the same pair the database uses to find the record.
        if (editMode) {
            if(adapter != null){
                CheckBox cbBox = (CheckBox) view.findViewById(ResourceUtil.getId(activity, "cb_box"));
                cbBox.setChecked(!adapter.getItems().get(position).isSelected());
                refreshBottomState();
            }
        } else {
            if(adapter != null){
                List<InformationItem> infos = adapter.getItems();
                // Guards against a position past the adapter's items, such as a header or footer
                // row.
                if(position < infos.size()){
                    InformationItem info = infos.get(position);
                    dispatchInfo(info);
                    adapter.markRead(info.getType(), info.getTime());
                }
            }
        }
    }
}
