/*
 * Shows the user's coupon list, either fetched from a server or, when opened from
 * PayMoreCountsActivity, parsed from the static ticketJsonArray string. requestTickets posts an
 * encrypted session and decodes the reply, then passes it to parseTicketResponse and on to
 * showTickets. showTickets toggles the list and empty views and, through showTicketList, hands
 * sorted tickets to a new TicketAdapter. onResume drives the fetch, so it repeats on every return
 * to the page, except on the PayMoreCountsActivity path, where it runs only after a login. Tapping
 * a ticket returns it as the activity result, opens a payment page or starts a purchase, and
 * logged-out users get a login dialog first.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.mibelor.maid.main.model.PayUtil;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.DeviceIdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的优惠券页面
 */
public class MyTicketActivity extends BaseActivity implements View.OnClickListener, TicketAdapter.OnItemClickListener {
    /**
     * Static JSON array text read in onCreate when the page comes from PayMoreCountsActivity, and
     * reset to null in onDestroy so a later instance does not reuse it.
     */
    private static String ticketJsonArray;
    Handler handler = new Handler();
    /**
     * Set to this in onCreate; the helpers below use it for resources, prefs, dialogs and toasts.
     */
    private Context context;
    /**
     * 根布局
     */
    private View rootView;
    /**
     * 返回按钮
     */
    private View backButton;
    /**
     * 没有优惠券信息
     */
    private View emptyView;
    /**
     * 优惠券列表
     */
    private ListView ticketListView;
    /**
     * 立即使用（参加活动）按钮；有优惠券情况下才显示；
     */
    private View joinButton;
    private TicketAdapter adapter;
    /**
     * Taken from the last shown server response; useTicket sends it as the click_url extra.
     */
    private String activityUrl;
    /**
     * Server clock from the last shown response, used instead of the device clock to judge expiry
     * in onItemClick and handed to the adapter as its current time.
     */
    private long serverTime;
    /**
     * Animation resource ids looked up by name in onClick and showLoginDialog; getIdentifier
     * yields 0 when the name is absent, which means no animation.
     */
    private int enterAnim;
    private int exitAnim;
    /**
     * 来源页面
     */
    private String fromActivity;
    private Dialog loginDialog;
    /**
     * Set when the user taps login in the dialog; onItemClick then reports action 8 instead of 9
     * for a logged-in user.
     */
    private boolean loginClicked = false;
    /**
     * Set when the login page is opened from the dialog and cleared in onResume, so the
     * PayMoreCountsActivity path refetches once after coming back.
     */
    private boolean returnFromLogin;
    /**
     * Shared instance from LoadingDialog.getInstance, assigned only when the layout inflates; each
     * request path dismisses it on success, error or early exit.
     */
    private LoadingDialog loader;

    /**
     * 解析网络返回请求数据
     *
     * @param result 查询数据result
     * @return 数据实体
     */
    public static TicketListResponse parseTicketResponse(String result) {
        // Any parse error, including non-numeric text in a numeric field, lands in the catch below
        // and makes the whole result null, which showTickets treats like an empty list.
        try {
            JSONObject jsonObject = new JSONObject(result);
            //activityDueTime
            String activityDueTime = orZero(jsonObject.optString("activityDueTime", "0"));
            long activityDueTimeValue = Long.parseLong(activityDueTime);
            //activityUrl
            String activityUrl = jsonObject.optString("activityUrl");

            // Server time is read before the loop because each ticket's expiry is measured against
            // it.
            String sTime = orZero(jsonObject.optString("serverCurrentTime", "0"));
            long serverTime = Long.parseLong(sTime);

            TicketListResponse ticketResponse = new TicketListResponse();
            ticketResponse.setActivityDueTime(activityDueTimeValue);
            ticketResponse.setActivityUrl(activityUrl);
            ticketResponse.setServerCurrentTime(serverTime);

            JSONArray tickets = jsonObject.optJSONArray("tickets");
            // A missing or empty tickets array still yields an empty list, so callers can take the
            // size of getTickets without a null check.
            if (tickets != null && tickets.length() > 0) {
                List<Ticket> list = new ArrayList<>();
                for (int i = 0; i < tickets.length(); i++) {
                    // A non-object entry gives null here and the next call throws, which the outer
                    // catch turns into a null result for the whole response.
                    JSONObject ticket = tickets.optJSONObject(i);
                    Ticket ticketBean = new Ticket();
                    String ticketType = ticket.optString("ticketType", "0");
                    ticketType = orZero(ticketType);
                    int tt = Integer.parseInt(ticketType);
                    ticketBean.setTicketType(tt);

                    String ticketId = ticket.optString("ticketId", "0");
                    // ticketId stays a string; only empty text is replaced by "0".
                    ticketBean.setTicketId(orZero(ticketId));

                    String ticketDiscount = ticket.optString("ticketDiscount", "0");
                    int dis = Integer.parseInt(orZero(ticketDiscount));
                    ticketBean.setTicketDiscount(dis);

                    String orderType = ticket.optString("orderType", "0");
                    int ot = Integer.parseInt(orZero(orderType));
                    ticketBean.setOrderType(ot);

                    String fixedPrice = ticket.optString("fixedPrice", "0");
                    float fp = Float.parseFloat(orZero(fixedPrice));
                    ticketBean.setFixedPrice(fp);

                    String fullPrice = ticket.optString("fullPrice", "0");
                    float d = Float.parseFloat(orZero(fullPrice));
                    ticketBean.setFullPrice(d);

                    String pri = ticket.optString("reducePrice", "0");
                    float dpri = Float.parseFloat(orZero(pri));
                    ticketBean.setReducePrice(dpri);

                    String experienceDays = ticket.optString("experienceDays", "0");
                    int exValue = Integer.parseInt(orZero(experienceDays));
                    ticketBean.setExperienceDays(exValue);

                    String stTime = ticket.optString("ticketStartTime", "0");
                    long st = Long.parseLong(orZero(stTime));
                    ticketBean.setTicketStartTime(st);

                    String edTime = ticket.optString("ticketEndTime", "0");
                    long ed = Long.parseLong(orZero(edTime));
                    ticketBean.setTicketEndTime(ed);
                    String ticketText = ticket.optString("ticketText", "");
                    ticketBean.setTicketText(ticketText);

                    // rid is read as an int directly and falls back to 0 when absent or not
                    // numeric.
                    int rid = ticket.optInt("rid", 0);
                    ticketBean.setRid(rid);

                    // A ticket ending at or before server time is marked unusable:
                    // serverCurrentTime 1000 with ticketEndTime 900 gives diff 100, and 1000 with
                    // 1000 gives 0, both setting canUse false; an end time of 1200 gives -200 and
                    // leaves canUse as Ticket sets it.
                    long diff = serverTime - ticketBean.getTicketEndTime();
                    Log.d("MyTicketActivity", "serverTime = " + serverTime + "\n" +
                            "endTime = " + ticketBean.getTicketEndTime() + ", diffTime = " + diff);
                    if (diff >= 0) {
                        ticketBean.setCanUse(false);
                    }

                    // Each entry of orderIdList is added as a string to the ticket's own list; a
                    // missing array adds nothing.
                    JSONArray orderIdList = ticket.optJSONArray("orderIdList");
                    if (orderIdList != null) {
                        for (int j = 0; j < orderIdList.length(); j++) {
                            String e = orderIdList.optString(j);
                            ticketBean.getOrderIdList().add(e);
                        }
                    }

                    Log.d("MyTicketActivity", "canUse = " + ticketBean.isCanUse());
                    list.add(ticketBean);
                }

                Log.d("MyTicketActivity", "list size = " + list.size());
                ticketResponse.setTickets(list);

            } else {
                ticketResponse.setTickets(new ArrayList<Ticket>());
            }

            return ticketResponse;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MyTicketActivity", "getResponseBean = " + e.getMessage());
            return null;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The numbers 1 and 2 given for the back and join views match the cases in onClick, which
        // parses the clicked view's tag as an int.
        ViewFinder finder = ViewFinder.from(context);
        backButton = finder.findViewWithTag(rootView, "iv_back", 1);
        backButton.setOnClickListener(this);

        emptyView = finder.findView("ll_no_info", rootView);

        // Only the list view is cast; the empty view and the buttons are used as plain views.
        ticketListView = (ListView) finder.findView("lv_ticket", rootView);

        joinButton = finder.findViewWithTag(rootView, "tv_join_for_ticket", 2);
        joinButton.setOnClickListener(this);
    }

    /**
     * 展示优惠券
     *
     * @param ticketResponse 展示优惠券数据
     */
    private void showTickets(TicketListResponse ticketResponse) {
        Log.d("MyTicketActivity", "tickets response = " + ticketResponse);
        //list 为空（size = 0）或者没有数据（无效数据）
        if (ticketResponse == null || ticketResponse.getTickets() == null || ticketResponse.getTickets().size() == 0) {
            //没有数据置空adapter
            if (adapter != null) {
                // The old adapter is kept and emptied rather than replaced, so the list view's
                // existing adapter shows nothing.
                adapter.setTickets(new ArrayList<Ticket>());
                adapter.notifyDataSetChanged();
            }

            //没有优惠券时[红包]隐藏listview
            if (ticketListView != null) {
                ticketListView.setVisibility(View.GONE);
            }

            //没有优惠券时[红包]显示没有记录
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            //有优惠券[红包]时，隐藏没有优惠券[红包]，
            // 展示优惠券[红包]列表
            if (ticketResponse != null) {
                // Both fields are set before showTicketList so the new adapter receives this
                // response's server time through setNow.
                activityUrl = ticketResponse.getActivityUrl();
                serverTime = ticketResponse.getServerCurrentTime();
                //有链接并且有效时，立即使用按钮才显示（立即参加）
                if (ticketResponse.getActivityDueTime() - serverTime > 0
                        && !TextUtils.isEmpty(activityUrl)
                        && joinButton != null) {
                    // Shown only while the activity due time is ahead of server time and a link
                    // exists: due 2000 with server 1500 gives 500, so it shows; due 1500 gives 0,
                    // and the button keeps its current state.
                    joinButton.setVisibility(View.VISIBLE);
                }

                showTicketList(ticketResponse.getTickets());
            }
        }
    }

    private void purchaseTicket(Ticket ticketBean) {
        TicketPurchaser purchase = new TicketPurchaser();
        // Without network the spinner is closed and a toast shown before any purchase starts.
        if (!DeviceIdUtils.isNetworkAvailable(context)) {
            loader.dismiss();
            ToastUtil.show(context, ResourceUtil.getString(context, "no_internet"));
            return;
        }
        // init then show is the same spinner sequence used before each requestTickets call from
        // onResume.
        loader.init(context);
        loader.show("loading3");
        purchase.setOnPurchaseListener(new TicketPurchaser.OnPurchaseListener() {
            @Override
            public void onPurchased() {
                // After a purchase completes, the list is fetched again so the page shows the
                // server's current tickets.
                requestTickets();
            }
        });
        purchase.purchase(context, ticketBean);
    }

    /**
     * 显示包含优惠券或者兑换码的列表
     *
     * @param ticketBeen 优惠券和兑换列表
     */
    private void showTicketList(List<Ticket> ticketBeen) {
        if (ticketBeen != null && ticketBeen.size() > 0) {
            // Sorting happens in place on the caller's list using Ticket's own ordering, and a new
            // adapter is built on each call rather than updating the old one.
            Collections.sort(ticketBeen);
            //有优惠券[红包]时，隐藏没有优惠券[红包]，
            if (ticketListView != null) {
                ticketListView.setVisibility(View.VISIBLE);
            }

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            adapter = new TicketAdapter(context, ticketBeen);
            adapter.setOnItemClickListener(this);

            // The adapter gets the server time that showTickets stored, so that field must be set
            // before this method runs.
            adapter.setNow(serverTime);
            if (ticketListView != null) {
                ticketListView.setAdapter(adapter);
            }

        }
    }

    /**
     * 立即使用按钮，优惠活动连接地址
     * 链接，立即使用按钮才显示
     */
    private void useTicket() {
        // Logged-out users get the login dialog and stay on this page.
        boolean isLogin = UserInfoPrefs.getInstance().isLoggedIn(context);
        if (!isLogin) {
            String loginTip = ResourceUtil.getString(context, "login_for_ticket");
            showLoginDialog(loginTip);
        } else {
            // Page 105, sub 2 matches the enter event sent from onCreate, here reported as a
            // click.
            EventTracker.getInstance().newEvent().setPageId(105).setSubId(2).asClick().report(context);
            Intent intent = new Intent();
            // The target is named by a class string and receives the activity link plus a MyTicket
            // source tag; this page then finishes.
            intent.setComponent(new ComponentName(getPackageName(), "com.mibelor.maid.icg52ewf.dbx05nn98skim"));
            intent.putExtra("click_url", activityUrl);
            intent.putExtra("from", "MyTicket");
            startActivity(intent);
            overridePendingTransition(enterAnim, exitAnim);
            finish();
        }
    }

    /**
     * 显示登录对话框
     */
    private void showLoginDialog(String notice) {
        // Animation ids are loaded here because the dialog's login button uses them for the
        // transition into the login page.
        enterAnim = context.getResources().getIdentifier("slide_left_in", "anim", context.getPackageName());
        exitAnim = context.getResources().getIdentifier("slide_left_out", "anim", context.getPackageName());

        String ok = ResourceUtil.getString(context, "user_login");

        String no = ResourceUtil.getString(context, "dialog_cancel");
        // Cancelling does not return to the list: onClickLeft also finishes this page through
        // exitPage.
        loginDialog = ConfirmDialogHelper.createNoticeDialog(context,
                notice,
                false,
                no,
                ok,
                new ConfirmDialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        exitPage();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // The login page opens only while the dialog is still showing, so a tap
                        // after it has closed does nothing; returnFromLogin then lets onResume
                        // refetch on the PayMoreCountsActivity path.
                        if (dialog != null && dialog.isShowing()) {
                            loginClicked = true;
                            Intent intent = new Intent(context, LoginActivity2.class);
                            startActivity(intent);
                            overridePendingTransition(enterAnim, exitAnim);
                            returnFromLogin = true;
                        }
                    }
                });

        // Touches outside do nothing; cancel and the back key close the dialog and exit the page,
        // while the login button leaves it open until onResume dismisses it.
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The repeat count check acts only on the first back event of a press, and
                // returning true consumes it so the dialog's own back handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    loginDialog.dismiss();
                    exitPage();
                    return true;
                }
                return false;
            }
        });
        if (loginDialog != null && !loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    private static String orZero(String s) {
        // Maps null or empty to "0" and returns other text unchanged, so "" becomes "0" while
        // "abc" still reaches the parser and throws.
        return TextUtils.isEmpty(s) ? "0" : s;
    }

    /**
     * 请求网络数据
     */
    private void requestTickets() {
        // Each early exit closes the spinner that onResume or purchaseTicket showed before calling
        // here.
        if (!DeviceIdUtils.isNetworkAvailable(context)) {
            loader.dismiss();
            ToastUtil.show(context, ResourceUtil.getString(context, "no_internet"));
            return;
        }
        String str = "https://folder.example/commodity_activity_ticket.php";
        String userInfo = "USERINFO";
        // MODE_MULTI_PROCESS exists from API 11, so older systems use MODE_PRIVATE; from 11 on,
        // changes made by other processes are picked up.
        SharedPreferences sp = getSharedPreferences(userInfo, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE :
                Context.MODE_MULTI_PROCESS);
        String session = RequestParamsBuilder.getInstance().buildSessionJson(sp, context);
        // An empty session means nothing is sent: the spinner closes and a server error toast is
        // shown.
        if (TextUtils.isEmpty(session)) {
            loader.dismiss();
            String en = ResourceUtil.getString(context, "server_exception");
            ToastUtil.show(context, en);
        } else {
            // The session JSON is AES-encrypted with the default key and sent as the raw post
            // body.
            String encryptSession = AesCrypto.encryptWithDefaultKey(session);
            HttpRequester.getInstance().post(str, encryptSession, new HttpRequester.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    loader.dismiss();
                    Log.d("MyTicketActivity", "response = " + result);
                    // An empty body leaves the list as it was, with no toast.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            // The reply is decoded by PayUtil.xorBase64Decode with
                            // UserPrefKeys.KEY as UTF-8; an empty decoded string also leaves the
                            // page unchanged.
                            String decodeResult = PayUtil.xorBase64Decode(result, UserPrefKeys.KEY, "utf-8");
                            if (!TextUtils.isEmpty(decodeResult)) {
                                //解析返回数据
                                TicketListResponse ticketListResponse = parseTicketResponse(decodeResult);
                                //显示列表
                                showTickets(ticketListResponse);
                            }
                        } catch (Exception e) {
                            // Only decode failures reach this toast; parse failures are caught
                            // inside parseTicketResponse, which returns null and makes showTickets
                            // show the empty view.
                            e.printStackTrace();
                            Log.d("MyTicketActivity", "exception = " + e.getMessage());
                            ToastUtil.show(context, ResourceUtil.getString(context, "server_exception"));
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    Log.d("MyTicketActivity", "onfalied = " + error);
                    loader.dismiss();
                    String en = ResourceUtil.getString(context, "server_exception");
                    ToastUtil.show(context, en);
                }
            });
        }
    }

    /**
     * 退出当前页面
     */
    private void exitPage() {
        finish();
        // Called right after finish, as Android expects, so the slide-out applies to this page
        // closing; enter animation 0 means none.
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }

    @Override
    public void onItemClick(int postion) {
        // Login state is read once and used for both the tracking event and the branch below.
        boolean logged = UserInfoPrefs.getInstance().isLoggedIn(context);
        if (adapter != null) {
            Ticket ticketBean = adapter.getTickets().get(postion);
            // Expired tickets ignore the tap, judged by the stored server time: endTime 900 with
            // serverTime 1000 gives -100, so the method returns.
            if (ticketBean.getTicketEndTime() - serverTime <= 0) {
                return;
            }

            int type = ticketBean.getTicketType();
            if (Ticket.isCouponOrTrial(type)) {
                // Action code: 7 when logged out, 8 when logged in after tapping login in this
                // page's dialog, 9 when logged in otherwise.
                int where = 0;
                if (logged) {
                    if (loginClicked) {
                        where = 8;
                    } else {
                        where = 9;
                    }
                } else {
                    where = 7;
                }
                if (where > 0) {
                    EventTracker.getInstance()
                            .newEvent()
                            .setDescription("一元抢购点击优惠券或试用券")
                            .setSubId(57000)
                            .setAction(where)
                            .setType(ticketBean.getOrderType())
                            .asCustom()
                            .setExtra("" + ticketBean.getTrackingValue())
                            .send(context);
                }
            }
        }

        if (!logged) {
            String tip = ResourceUtil.getString(context, "login_for_see_ticket");
            showLoginDialog(tip);
        } else {
            if (adapter != null) {
                Ticket ticketBean = adapter.getTickets().get(postion);
                if (ticketBean.getTicketEndTime() - serverTime <= 0) {
                    return;
                }

                // The ticket's rid is compared as text with the stored user id, and a mismatch
                // stops with a toast: rid 42 passes only when getUserId returns "42".
                int ticketId = ticketBean.getRid();

                String userId = UserInfoPrefs.getInstance().getUserId(context);
                Log.d("MyTicketActivity", "onItemClick: " + ticketId + ", " + userId);
                if (!userId.equals(ticketId + "")) {
                    ToastUtil.show(context, ResourceUtil.getString(context, "bind_ticket_only_once_for_one_persion"));
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("ticketBean", ticketBean);
                Log.d("MyTicketActivity", "mActivityFrom = " + fromActivity);
                // From PayMoreCountsActivity the chosen ticket goes back as the activity result
                // under ticketBean instead of opening a new page.
                if (TextUtils.equals(fromActivity, "PayMoreCountsActivity")) {

                    setResult(Activity.RESULT_OK, intent);

                    exitPage();
                } else {
                    // Order type 4 is bought in place through purchaseTicket; any other type opens
                    // a payment screen with the ticket attached, and this page closes.
                    if (ticketBean.getOrderType() != 4) {
                        EventTracker.getInstance().trackTicketStep(context, 2);
                        // When the config check holds, the main screen opens on tab 2; otherwise
                        // VipPayActivity opens directly.
                        if (GlobalConfig.isStyle146Except117(context)) {
                            intent.setComponent(new ComponentName(context, MainActivity.class));
                            intent.putExtra("tab_type", 2);
                        } else {
                            intent.setComponent(new ComponentName(context, VipPayActivity.class));
                        }
                        intent.putExtra("from", "MyTicketActivity");
                        startActivity(intent);
                        overridePendingTransition(
                                getResources().getIdentifier("slide_left_in", "anim", getPackageName()),
                                getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
                        finish();
                    } else {
                        purchaseTicket(ticketBean);
                    }

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes the page with the slide-out animation instead of the default
        // transition.
        exitPage();
    }

    @Override
    public void onClick(View v) {
        // The tag must hold an integer string; only 1 (back) and 2 (join) act, and other values
        // fall through the switch.
        int viewId = Integer.parseInt(v.getTag().toString());

        // Animation ids are fetched on each click so useTicket has them before it starts its
        // activity.
        enterAnim = context.getResources().getIdentifier("slide_left_in", "anim", context.getPackageName());
        exitAnim = context.getResources().getIdentifier("slide_left_out", "anim", context.getPackageName());

        switch (viewId) {
            case 1:
                // The back button finishes without the slide-out animation that exitPage adds.
                finish();
                break;
            case 2:
                //immediate join(or use for after)
                useTicket();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context must be set before inflation and initViews, which both read it.
        context = this;

        Intent intent = this.getIntent();
        // fromActivity decides both the data source below and whether onResume fetches from the
        // server.
        fromActivity = intent.getStringExtra("from");
        Log.d("MyTicketActivity", "onCreate mActivityFrom = " + fromActivity);

        rootView = DefaultComponent.inflateLayout(context, "activity_my_ticket");
        // If the layout cannot be inflated the page finishes and loader stays unset.
        if (rootView != null) {
            EventTracker.getInstance().newEvent()
                    .setPageId(105)
                    .setSubId(2)
                    .asEnter()
                    .report(context);

            setContentView(rootView);

            initViews();

            loader = LoadingDialog.getInstance();

        } else {
            finish();
        }

        // This step event is sent whether or not the layout inflated.
        EventTracker.getInstance().trackTicketStep(context, 1);

        //处理从PayMoreCountsActivity进来的
        if (TextUtils.equals(fromActivity, "PayMoreCountsActivity")) {
            // This string is parsed with typed opt calls instead of the text rules of
            // parseTicketResponse, and no expiry check runs, so canUse comes straight from the
            // JSON.
            String json = ticketJsonArray;
            Log.d("MyTicketActivity", "ticketJsonArray = " + json);
            if (!TextUtils.isEmpty(json)) {
                TicketListResponse ticketResponse = new TicketListResponse();
                try {
                    JSONArray array = new JSONArray(json);
                    List<Ticket> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        Ticket ticket = new Ticket();

                        boolean canUse = object.optBoolean("canUse", false);
                        ticket.setCanUse(canUse);

                        String ticketId = object.optString("ticketId", "");
                        ticket.setTicketId(ticketId);

                        int ticketType = object.optInt("ticketType");
                        ticket.setTicketType(ticketType);

                        // Defaults differ from the server parser: orderType is -1 and
                        // ticketDiscount is 10 when absent.
                        int orderType = object.optInt("orderType", -1);
                        ticket.setOrderType(orderType);

                        int ticketDiscount = object.optInt("ticketDiscount", 10);
                        ticket.setTicketDiscount(ticketDiscount);

                        // optDouble gives NaN for a missing or non-numeric key, and the float cast
                        // keeps it NaN.
                        double fixedPrice = object.optDouble("fixedPrice");
                        ticket.setFixedPrice((float) fixedPrice);

                        double fullPrice = object.optDouble("fullPrice");
                        ticket.setFullPrice((float)fullPrice);

                        double reducePrice = object.optDouble("reducePrice");
                        ticket.setReducePrice((float)reducePrice);

                        int experienceDays = object.optInt("experienceDays");
                        ticket.setExperienceDays(experienceDays);

                        long ticketStartTime = object.optLong("ticketStartTime");
                        ticket.setTicketStartTime(ticketStartTime);

                        long ticketEndTime = object.optLong("ticketEndTime");
                        ticket.setTicketEndTime(ticketEndTime);

                        String ticketText = object.optString("ticketText");
                        ticket.setTicketText(ticketText);

                        int rid = object.optInt("rid");
                        ticket.setRid(rid);

                        JSONArray orderIdList = object.optJSONArray("orderIdList");
                        Log.d("MyTicketActivity", "orderIdList = " + orderIdList);
                        if (orderIdList != null) {
                            for (int j = 0; j < orderIdList.length(); j++) {
                                String e = orderIdList.optString(j);
                                Log.d("MyTicketActivity", "e = " + e);
                                ticket.getOrderIdList().add(e);
                            }
                        }

                        list.add(ticket);
                    }

                    // No server time or activity fields are set here, so showTickets uses whatever
                    // TicketListResponse returns for them.
                    ticketResponse.setTickets(list);

                    showTickets(ticketResponse);
                } catch (Exception e) {
                    // A malformed string is only logged; the page keeps its current state and
                    // shows no toast.
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static here keeps a later instance from showing this instance's tickets.
        ticketJsonArray = null;
        if (loader != null) {
            loader.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MyTicketActivity", "onResume");
        boolean loginStatus = UserInfoPrefs.getInstance().isLoggedIn(context);
        // The PayMoreCountsActivity path has already shown the passed-in tickets, so it fetches
        // only after coming back logged in from the login page; every other entry fetches on each
        // resume, including the first.
        if (TextUtils.equals(fromActivity, "PayMoreCountsActivity")) {
            if (returnFromLogin) {
                returnFromLogin = false;
                if (loginStatus) {
                    loader.init(context);
                    loader.show("loading3");
                    requestTickets();
                }
            }

        } else {
            loader.init(context);
            loader.show("loading3");
            requestTickets();
        }
        // Any login dialog still open is closed on return, including after the login button, which
        // does not close it itself.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

}
