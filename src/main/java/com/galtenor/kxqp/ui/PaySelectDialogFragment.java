/*
 * Shows a bottom-anchored payment picker whose price, discount, notice and renewal rows are filled
 * from a string map and a notice string. onCreateDialog builds the window, then bindViews finds
 * each view by resource name and tags the clickable ones 1 to 5, and bindPriceViews fills them
 * from the map. onClick turns a tag into a pay code for PayOptionListener, stores an outcome in
 * result and dismisses; onDismiss then sends a tracking event only for outcomes that were not
 * tracked at click time. setListener, setNotice and setParams must be called before the dialog is
 * created, because the views are filled only once, there.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.pay.PayType;

import java.util.Map;

public class PaySelectDialogFragment extends DialogFragment implements View.OnClickListener{
    /**
     * Built in onCreateDialog; bindViews searches this dialog, so it must exist before bindViews
     * runs.
     */
    private Dialog dialog;

    // 0 未操作, 1 关闭, 2 返回键, 3 支付宝, 4 微信, 5 支付宝续费
    private int result = 0;

    /**
     * Receives the pay code chosen by a click; once it is null, the pay rows no longer dismiss the
     * dialog.
     */
    private PayOptionListener listener;

    private String notice;
    /**
     * Keys read are needPayMoney, favourableMoney, random_coupon, discount and tips; when null,
     * every price row is left as laid out and only the notice may show.
     */
    private Map<String, String> params;
    private View closeView;
    private TextView preferentialPriceView;
    private TextView priceView;
    private View alipayView;
    private View wechatView;
    private View alipayContinueLayout;
    private View alipayContinueView;
    private TextView tipsView;
    private TextView noticeView;

    /**
     * Installs a back-key handler that records outcome 2, so onDismiss sends the back-key event;
     * with no dialog yet the back key keeps its default handling.
     */
    private void initKeyListener(){
        Log.d("PaySelectDialogFragment", "initListener " + getDialog());
        if(getDialog() == null){
            return;
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.d("PaySelectDialogFragment", "onKey " + keyCode);
                //如果返回键按下就取消
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    //取消对话框
                    PaySelectDialogFragment.this.dismiss();
                    result = 2;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The discount line uses the random-discount format only when random_coupon is "1" and
     * discount is non-empty: favourableMoney "5", random_coupon "1", discount "8" fills
     * pay_random_discount with ("8", "5"), while random_coupon "0" fills pay_favorable_money with
     * "5" alone. An empty favourableMoney hides the line.
     */
    private void bindPriceViews(){
        if(params != null){
            String price = params.get("needPayMoney");
            String preferentialPrice = params.get("favourableMoney");
            if(preferentialPriceView != null){
                if(!TextUtils.isEmpty(preferentialPrice)){
                    boolean randomCoupon = TextUtils.equals(params.get("random_coupon"),"1");
                    String discount = params.get("discount");
                    if(randomCoupon && !TextUtils.isEmpty(discount)){
                        preferentialPriceView.setText(String.format(ResourceUtil.getString(getActivity(), "pay_random_discount"), discount, preferentialPrice));
                    }else{
                        preferentialPriceView.setText(String.format(ResourceUtil.getString(getActivity(), "pay_favorable_money"), preferentialPrice));
                    }
                    preferentialPriceView.setVisibility(View.VISIBLE);
                }else{
                    preferentialPriceView.setVisibility(View.GONE);
                }
            }
            if(priceView != null){
                priceView.setText("￥"+price);
            }
            String tips = params.get("tips");
            Log.d("PaySelectDialogFragment", "tips = " + tips);
            // The renewal row and its button are shown or hidden together, shown only when tips
            // are enabled for the app and the tips text is non-empty.
            if(alipayContinueLayout != null && alipayContinueView != null){
                if(canShowTips() && !TextUtils.isEmpty(tips)){
                    alipayContinueLayout.setVisibility(View.VISIBLE);
                    if(tipsView != null){
                        tipsView.setText(tips);
                    }
                    alipayContinueView.setVisibility(View.VISIBLE);
                }else{
                    alipayContinueLayout.setVisibility(View.GONE);
                    alipayContinueView.setVisibility(View.GONE);
                }
            }
        }
        // The notice takes the discount line's place, so it is shown only when that line is
        // missing or hidden; otherwise its visibility stays as laid out.
        if((preferentialPriceView == null || preferentialPriceView.getVisibility() == View.GONE) && !TextUtils.isEmpty(notice) && noticeView != null){
            noticeView.setText(notice);
            noticeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean canShowTips(){
        return ApkInfoHelper.isTipsEnabled(getActivity());
    }

    /**
     * A zero id means the layout has no view of that name, and the field stays null, which
     * bindPriceViews checks for. The tags set here are the values onClick switches on.
     */
    private void bindViews(){
        int id = ResourceUtil.getId(getActivity(), "iv_close");
        if(id != 0){
            closeView = dialog.findViewById(id);
            closeView.setTag(1);
            closeView.setOnClickListener(this);
        }
        id = ResourceUtil.getId(getActivity(), "tv_order_preferential_price");
        if(id != 0){
            preferentialPriceView = (TextView) dialog.findViewById(id);
        }
        id = ResourceUtil.getId(getActivity(), "tv_order_price");
        if(id != 0){
            priceView = (TextView) dialog.findViewById(id);
        }
        id = ResourceUtil.getId(getActivity(), "ll_pay_alipay");
        if(id != 0){
            alipayView = dialog.findViewById(id);
            alipayView.setTag(2);
            alipayView.setOnClickListener(this);
        }
        id = ResourceUtil.getId(getActivity(), "ll_pay_wechat");
        if(id != 0){
            wechatView = dialog.findViewById(id);
            wechatView.setTag(3);
            wechatView.setOnClickListener(this);
            // The WeChat row is hidden when isWechatPayAvailable is false, so that choice cannot
            // be clicked.
            if(isWechatPayAvailable()){
                wechatView.setVisibility(View.VISIBLE);
            }else{
                wechatView.setVisibility(View.GONE);
            }
        }

        id = ResourceUtil.getId(getActivity(), "ll_pay_alipay_continue");
        if(id != 0){
            alipayContinueLayout = dialog.findViewById(id);
            alipayContinueLayout.setTag(4);
            alipayContinueLayout.setOnClickListener(this);
        }
        id = ResourceUtil.getId(getActivity(), "tv_tips");
        if(id != 0){
            tipsView = (TextView) dialog.findViewById(id);
        }
        id = ResourceUtil.getId(getActivity(), "tv_alipay_continue");
        if(id != 0){
            alipayContinueView = dialog.findViewById(id);
            if(alipayContinueView != null){
                alipayContinueView.setTag(5);
                alipayContinueView.setOnClickListener(this);
            }
        }
        id = ResourceUtil.getId(getActivity(), "tv_notice_text");
        if(id != 0){
            noticeView = (TextView) dialog.findViewById(id);
        }
    }

    /**
     * Builds and shows a full-width, centred explanation dialog for the renewal option, dismissed
     * by its fl_close view. Returns null without showing anything when the layout cannot be loaded
     * or the activity is finishing; onClick ignores the return value.
     */
    private Dialog showContinueDialog() {
        View adView = ResourceUtil.getLayout(getActivity(), "dialog_custom_alipay_continue_ly");
        if (adView == null) {
            return null;
        }
        int style = ResourceUtil.getStyle(getActivity(), "pop_custom_dialog_theme");
        final Dialog continueDialog = new Dialog(getActivity(), style);
        // Checked before any content is attached, so a finishing activity never gets this window
        // shown.
        if(getActivity().isFinishing()){
            Log.d("PaySelectDialogFragment", "activity is finish");
            return null;
        }
        continueDialog.setContentView(adView);

        Window window = continueDialog.getWindow();
        int color = getActivity().getResources().getIdentifier("dialog_bg_color", "color", getActivity().getPackageName());
        window.setBackgroundDrawableResource(color);
        WindowManager.LayoutParams lp;
        lp = window.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitting the
        // content.
        int width = -1;
        lp.width = width;
        lp.height = -2;
        // 设置对话框显示基线
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        View flCloseView = continueDialog.findViewById(ResourceUtil.getId(getActivity(), "fl_close"));
        if (null != flCloseView) {
            flCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != continueDialog && continueDialog.isShowing()) {
                        continueDialog.dismiss();
                    }
                }
            });
        }

        if(!continueDialog.isShowing()){
            continueDialog.show();
        }

        return continueDialog;
    }

    public void setListener(PayOptionListener listener) {
        this.listener = listener;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Counts as available when PayType returns a handler for type 2.
     */
    public boolean isWechatPayAvailable() {
        return PayType.getPayByType(getActivity(), 2) != null;
    }

    /**
     * Tags 2, 3 and 4 pass pay codes 1000, 1001 and 1002 to the listener, and tags 1, 2 and 3 also
     * send a page-132 event. Pay tags do nothing without a listener, tag 5 opens the renewal
     * explanation and keeps this dialog open, and the other handled tags end in dismiss.
     */
    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        // The tags are the Integers set in bindViews; String.valueOf followed by parseInt turns
        // them back into ints.
        int tag = Integer.parseInt(String.valueOf(object));
        switch (tag){
            case 1:
                result = 1;
                EventTracker.getInstance().newEvent().setPage(132).setAction(3).build().send(getActivity());
                break;
            case 2:
                if(listener != null){
                    EventTracker.getInstance().newEvent().setPage(132).setAction(6).build().send(getActivity());
                    listener.onPayOption(1000);
                    result = 3;
                }else{
                    return;
                }
                break;
            case 3:
                if (listener != null){
                    EventTracker.getInstance().newEvent().setPage(132).setAction(10).build().send(getActivity());
                    listener.onPayOption(1001);
                    result = 4;
                }else{
                    return;
                }
                break;
            case 4:
                if (listener != null){
                    listener.onPayOption(1002);
                    result = 5;
                }else{
                    return;
                }
                break;
            case 5:
                //显示alipaycontinue对话框
                showContinueDialog();
                return;
            default:
                return;
        }
        // Reached for tags 1 to 4 after result is set, so onDismiss sees a click outcome and skips
        // its own event.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), ResourceUtil.getStyle(getActivity(), "remove_ad_dialog_theme"));
        dialog.setContentView(ResourceUtil.getLayout(getActivity(), "dialog_fragment_for_pay_select"));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if(window != null){
            // 去除黑框
            window.setBackgroundDrawableResource(ResourceUtil.getColorId(getActivity(), "transparent"));
            // 设置对话框显示基线
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp;
            lp = window.getAttributes();
            int dialogWidth = -1;
            lp.width = dialogWidth;
            lp.height = -2;
            lp.gravity= Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        // Must come first, because bindPriceViews writes to the fields that bindViews sets.
        bindViews();
        bindPriceViews();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The key listener needs the dialog from onCreateDialog, so it is attached here and not in
        // onCreate.
        initKeyListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        params = null;
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d("PaySelectDialogFragment", "onDismiss = " + result);
        EventTracker eventTracker;
        int action;
        switch (result){
            case 0:
                eventTracker = EventTracker.getInstance().newEvent().setPage(132);
                action = 4;
                break;
            case 2:
                eventTracker = EventTracker.getInstance().newEvent().setPage(132);
                action = 5;
                break;
            default:
                return;
        }
        eventTracker.setAction(action).build().send(getActivity());
    }


    /**
     * Gets the chosen pay code; onClick passes 1000, 1001 or 1002.
     */
    public interface PayOptionListener{
        void onPayOption(int payType);
    }
}
