/*
 * Shows a paywall with a yearly and a monthly subscription plan, loads their prices and any
 * existing purchases through BillingHelper, and launches the purchase flow for the selected plan.
 * onCreate builds the views, creates the helper and calls startSetup. When setup succeeds, it
 * registers a receiver for purchase updates and queries the inventory; the inventory listener then
 * fills in the price text and the ownership and subscription flags. Setup and inventory failures
 * with response code 2 or 6 are retried through messageHandler after 2 seconds, sharing one
 * retryCount. A finished subscription purchase stores the plan type in shared preferences and, two
 * seconds later, opens the target activity and closes this one.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.main.model.BillingHelper;
import com.mibelor.maid.main.model.BillingResult;
import com.mibelor.maid.main.model.Inventory;
import com.mibelor.maid.main.model.Purchase;
import com.mibelor.maid.main.model.PurchasesUpdatedReceiver;
import com.mibelor.maid.main.model.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Class of the pay navigation.
 */
public class PayNavActivity extends Activity implements View.OnClickListener, PurchasesUpdatedReceiver.Listener {
    /* Image View of this activity. */
    private ImageView backImage;
    private RadioButton yearRadio;
    private RadioButton monthRadio;
    private Button payButton;
    private TextView yearTab;
    private TextView monthTab;
    /* Linear Layout which contains information of pay navigation. */
    private LinearLayout infoLayout;
    private ImageView checkImage1;
    private ImageView checkImage2;
    private ImageView checkImage3;
    /** Price-off badge that scales in and out with the plan selection. */
    private ImageView animImage;
    private TextView yearPriceView;
    private TextView monthPriceView;
    private RadioGroup payRadioGroup;

    private String packageName;
    private Context context;
    private Animation currentAnimation;
    /**
     * Class name of the activity to open after a purchase. It is static, so message 3 can fall
     * back to the value stored by an earlier onCreate when the current intent has no extra.
     */
    private static String targetActivity;
    private BillingHelper billingHelper;

    PurchasesUpdatedReceiver purchaseReceiver;

    /**
     * Set by the inventory listener when a subscription purchase is found and passes
     * verifyPurchase; while true, launchPurchase does nothing.
     */
    boolean alreadyOwned = false;
    /**
     * True when either subscription SKU has a verified purchase, whether it came from the
     * inventory or from a finished purchase flow.
     */
    boolean subscribed = false;
    boolean infiniteGas = false;
    String purchasedSku = "";
    String extraText1 = "";
    String extraText2 = "";
    String extraText3 = "";
    private static final String TAG = "PayNavActivity";

    private String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    BillingHelper.ConsumeFinishedListener noopListener = new BillingHelper.ConsumeFinishedListener(){
    };

    /**
     * Counts attempts for the current stage, setup or inventory. startSetup increments it before
     * each setup call, and the inventory listener increments it on each result. Both reset it to 0
     * on success. A code 2 failure retries at counts 1 and 2 and shows the network toast at 3, so
     * each stage gets three tries.
     */
    private int retryCount = 0;

    /**
     * Built on the thread that creates the activity, so startSetup, queryInventory and the
     * activity launch all run there. what=1 reruns setup, what=2 reruns the inventory query, and
     * what=3 opens the target activity and finishes this one.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    startSetup();
                    break;
                case 2:
                    queryInventory();
                    break;
                case 3:
                    // The extra on the current intent wins; the static value from onCreate is used
                    // only when that extra is absent.
                    String targetActivity = getIntent().getStringExtra("targetActivity");
                    if (targetActivity == null) {
                        targetActivity = PayNavActivity.targetActivity;
                    }
                    if (targetActivity != null) {
                        // If starting the target fails, for example because no such activity
                        // exists, the error is dropped and the page still finishes below.
                        try {
                            Intent intent = new Intent();
                            ComponentName component = new ComponentName(context.getPackageName(), targetActivity);
                            intent.setComponent(component);
                            intent.setPackage(context.getPackageName());
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                    finish();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Receives each inventory result. On failure it chooses a toast or a retry; on success it
     * updates the price labels, the ownership flags and purchasedSku.
     */
    BillingHelper.InventoryQueryListener inventoryListener = new BillingHelper.InventoryQueryListener(){
        @Override
        public void onInventoryQueried(BillingResult result, Inventory inventory) {
            // Counted before the null and failure checks so that every result, failed or not,
            // moves the retry limit forward.
            ++retryCount;

            if (billingHelper == null) {
                return;
            }

            if (result.isFailure()) {
                Log.d(TAG, "Failed to query: " + result.getResponse());
                int toast = 0; // failure message id
                int responseCode = result.getResponse();
                // Code 3 and code 4 each show a fixed message with no retry. Codes 2 and 6 are
                // retried below, and any other failure code shows nothing.
                if (responseCode == 3) {
                    toast = context.getResources().getIdentifier("billing_unavailable", "string", packageName);
                } else if (responseCode == 4) {
                    toast = context.getResources().getIdentifier("billing_item_unavailable", "string", packageName);
                }

                // Example: with retryCount at 2 after this result, the query is rescheduled as
                // message 2 in 2 s. The next failure makes it 3, which shows check_network
                // instead. removeMessages keeps only one retry pending.
                if (responseCode == 2 || responseCode == 6) {

                    if (retryCount < 3) {
                        messageHandler.removeMessages(2);
                        android.os.Message msg = messageHandler.obtainMessage(2);
                        messageHandler.sendMessageDelayed(msg, 2000);
                    } else {
                        toast = context.getResources().getIdentifier("check_network", "string", packageName);
                    }
                }

                if (toast != 0) {
                    Toast.makeText(context, context.getResources().getString(toast), Toast.LENGTH_LONG).show();
                }

                return;
            }
            retryCount = 0;

            // Either subscription SKU counts as owned; product0 is checked first.
            Purchase vipPurchase = inventory.getPurchase("com.galtenor.multiaccount.product0");
            if (vipPurchase == null) {
                vipPurchase = inventory.getPurchase("com.galtenor.multiaccount.product1");
            }
            SkuDetails monthVip = inventory.getSkuDetails("com.galtenor.multiaccount.product0");
            SkuDetails yearVip = inventory.getSkuDetails("com.galtenor.multiaccount.product1");

            alreadyOwned = vipPurchase != null && verifyPurchase(vipPurchase);
            if (alreadyOwned) {
                int toast = context.getResources().getIdentifier("billing_item_already_owned", "string", packageName);
                if (toast != 0) {
                    Toast.makeText(context, context.getResources().getString(toast), Toast.LENGTH_SHORT).show();
                }
            }

            if (monthVip != null) {
                int resId = context.getResources().getIdentifier("pay_nav_month_price", "string", context.getPackageName());
                monthVip.getPriceAmountMicros();
                String monthStr = String.format(context.getResources().getString(resId), monthVip.getPrice());
                monthPriceView.setText(monthStr);
                monthPriceView.setVisibility(View.VISIBLE);
            }
            if (yearVip != null) {
                int resId = context.getResources().getIdentifier("pay_nav_year_price", "string", context.getPackageName());
                // Monthly equivalent of the yearly price, rounded down to cents.
                float price = (float) yearVip.getPriceAmountMicros();
                // Example: 23,990,000 micros gives 23.99 / 12 = 1.99917; subtracting 0.005 gives
                // 1.99417, which "%.2f" prints as "1.99" rather than rounding up to "2.00".
                price = price / 1000000f / 12f;
                price -= 0.005f;
                String monthPrice = String.format("%.2f", price);
                // Removes everything but digits and dots, so "$23.99" leaves "23.99". That number
                // is then used as a regex to swap in the monthly figure, turning "$23.99" into
                // "$1.99" and keeping the currency symbol in place.
                String currency = yearVip.getPrice().replaceAll("[^0-9\\.]", "");
                String yearPrice = yearVip.getPrice().replaceAll(currency, monthPrice);
                String yearStr = String.format(context.getResources().getString(resId), yearPrice);
                yearPriceView.setText(yearStr);
                yearPriceView.setVisibility(View.VISIBLE);
            }

            Purchase product0 = inventory.getPurchase("com.galtenor.multiaccount.product0");
            Purchase product1 = inventory.getPurchase("com.galtenor.multiaccount.product1");
            // Only an auto-renewing purchase sets infiniteGas. When both SKUs auto-renew, the
            // monthly product0 takes precedence.
            if (product0 != null && product0.isAutoRenewing()) {
                purchasedSku = "infinite_gas_monthly";
                infiniteGas = true;
            } else if (product1 != null && product1.isAutoRenewing()) {
                purchasedSku = "infinite_gas_yearly";
                infiniteGas = true;
            } else {
                purchasedSku = "";
                infiniteGas = false;
            }
            boolean vip = alreadyOwned;
            subscribed = (product0 != null && verifyPurchase(product0)) || (product1 != null && verifyPurchase(product1));
            if (subscribed) {
                purchaseType = 4;
            }

            // A verified purchase under the SKU "gas" ends the listener here, so updateUi and
            // setButtonsEnabled are skipped for it.
            Purchase gasPurchase = inventory.getPurchase("gas");
            if (gasPurchase != null && verifyPurchase(gasPurchase)) {
                return;
            }
            updateUi();

            setButtonsEnabled(false);
        }
    };

    int purchaseType;
    /**
     * Handles the end of a purchase flow started by launchPurchase. Failures, and purchases that
     * fail verifyPurchase, are only logged. A purchase of either subscription SKU updates the
     * flags, saves the plan type and schedules the exit to the target activity.
     */
    BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener(){

        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (billingHelper == null) {
                return;
            }

            if (result.isFailure()) {
                logBillingError("Error purchasing: " + result.getResponse());
                setButtonsEnabled(false);
                return;
            }
            if (!verifyPurchase(purchase)) {
                logBillingError("Error purchasing. Authenticity verification failed.");
                setButtonsEnabled(false);
                return;
            }
            if (purchase.getSku().equals("com.galtenor.multiaccount.product0") || purchase.getSku().equals("com.galtenor.multiaccount.product1")) {
                subscribed = true;
                infiniteGas = purchase.isAutoRenewing();
                purchasedSku = purchase.getSku();
                purchaseType = 4;
                updateUi();
                // The saved type is 1 for the monthly product0 and 2 for the yearly product1.
                int type = purchase.getSku().equals("com.galtenor.multiaccount.product0") ? 1 : 2;
                saveBillingType(type);
                setButtonsEnabled(false);

                // Removing any pending message 3 first means repeated callbacks start the target
                // activity only once, 2 s after the last one.
                messageHandler.removeMessages(3);
                android.os.Message msg = messageHandler.obtainMessage(3);
                messageHandler.sendMessageDelayed(msg, 2000);
            }
        }
    };

    /**
     * Intializes the Views of activity.
     */
    private void initViews() {
        // Every view and resource is looked up by name with getIdentifier against packageName, so
        // onCreate must set packageName and context before calling this method.
        backImage = (ImageView) findViewById(getResources().getIdentifier("pay_nav_back", "id", packageName));
        int backNormal = getResources().getIdentifier("button_back_normal", "drawable", packageName);
        backImage.setImageResource(backNormal);
        backImage.setOnClickListener(this);
        // The tags set here are what onClick compares to tell the clickable views apart.
        backImage.setTag("payNavBack");

        yearRadio = (RadioButton) findViewById(getResources().getIdentifier("pay_nav_rb1", "id", packageName));
        monthRadio = (RadioButton) findViewById(getResources().getIdentifier("pay_nav_rb2", "id", packageName));
        int radioResId = getResources().getIdentifier("radiobt_selector", "drawable", packageName);
        yearRadio.setButtonDrawable(radioResId);
        monthRadio.setButtonDrawable(radioResId);
        // The yearly plan is checked before the group listener is attached below, so the badge
        // animation does not run at startup.
        yearRadio.setChecked(true);

        payButton = (Button) findViewById(getResources().getIdentifier("pay_now_bt", "id", packageName));
        payButton.setOnClickListener(this);
        payButton.setTag("upgradeVip");

        yearTab = (TextView) findViewById(getResources().getIdentifier("pay_nav_year", "id", packageName));
        yearTab.setOnClickListener(this);
        yearTab.setTag("pay_year_tv");

        monthTab = (TextView) findViewById(getResources().getIdentifier("pay_nav_month", "id", packageName));
        monthTab.setOnClickListener(this);
        monthTab.setTag("pay_month_tv");

        infoLayout = (LinearLayout) findViewById(getResources().getIdentifier("pay_nav_info_ll", "id", packageName));
        checkImage1 = (ImageView) findViewById(getResources().getIdentifier("pay_checked", "id", packageName));
        checkImage2 = (ImageView) findViewById(getResources().getIdentifier("pay_checked2", "id", packageName));
        checkImage3 = (ImageView) findViewById(getResources().getIdentifier("pay_checked3", "id", packageName));
        int tickResId = getResources().getIdentifier("tick", "drawable", packageName);
        checkImage1.setImageResource(tickResId);
        checkImage2.setImageResource(tickResId);
        checkImage3.setImageResource(tickResId);

        animImage = (ImageView) findViewById(getResources().getIdentifier("anim_img", "id", packageName));
        int flashResId = getResources().getIdentifier("priceoff", "drawable", packageName);
        animImage.setImageResource(flashResId);

        yearPriceView = (TextView) findViewById(getResources().getIdentifier("annual_price", "id", packageName));
        int yearId = context.getResources().getIdentifier("pay_nav_year_price", "string", context.getPackageName());
        // Fixed default prices shown until a successful inventory query replaces them with the
        // store's prices.
        String yearPrice = "US$1.99";
        String yearStr = String.format(context.getResources().getString(yearId), yearPrice);
        yearPriceView.setText(yearStr);
        monthPriceView = (TextView) findViewById(getResources().getIdentifier("monthly_price", "id", packageName));
        int monthId = context.getResources().getIdentifier("pay_nav_month_price", "string", context.getPackageName());
        String monthPrice = "US$3.99";
        String monthStr = String.format(context.getResources().getString(monthId), monthPrice);
        monthPriceView.setText(monthStr);

        payRadioGroup = (RadioGroup) findViewById(getResources().getIdentifier("pay_nav_radiogroup", "id", packageName));
        payRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing yearly grows the badge from zero to full size around its centre with an
                // overshoot. Choosing monthly shrinks it to zero with an anticipate motion, and
                // any other id leaves the animation untouched.
                if (checkedId == yearRadio.getId()) {
                    animImage.clearAnimation();
                    currentAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    currentAnimation.setInterpolator(new OvershootInterpolator(3f));
                }
                else if (checkedId == monthRadio.getId()) {
                    animImage.clearAnimation();
                    currentAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    currentAnimation.setInterpolator(new AnticipateInterpolator(3f));
                }
                else {
                    return;
                }

                currentAnimation.setDuration(300);
                // fillAfter keeps the end scale, so the badge stays hidden while monthly is
                // selected instead of snapping back to full size.
                currentAnimation.setFillAfter(true);
                animImage.startAnimation(currentAnimation);
            }
        });
    }

    void saveBillingType(int type) {
        // On API 11 and later, MODE_MULTI_PROCESS is used so that other processes reading
        // "extractInfo" reload the stored value.
        SharedPreferences share = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Writes only when the stored type differs, so repeated purchases of the same plan skip
        // the disk write. commit writes synchronously on this thread.
        if (share.getInt("gameCenterBillingType", -1) != type) {
            share.edit().putInt("gameCenterBillingType", type).commit();
        }
    }

    void logBillingError(String msg) {
        Log.e(TAG, "**** Billing Error: " + msg);
    }

    void setButtonsEnabled(boolean enabled) {
    }

    /**
     * Hook for refreshing UI elements that depend on inventory
     * information; currently does nothing.
     */
    public void updateUi() {

    }

    /**
     * It will update the user's inventory
     */
    @Override
    public void onPurchasesUpdated() {
        // Called by the receiver registered after setup. The new results go through the same
        // inventoryListener as the first query.
        queryInventory();
    }

    /**
     * Passes the result to the billing helper; results it does not
     * handle go to the default implementation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null) {
            return;
        }
        // The helper returns false for request codes it did not start, and those results go to the
        // default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles clicks on the back button, the plan tabs and the pay button.
     *
     * @param view The view that are clicked
     */
    @Override
    public void onClick(View view) {
        // Every clickable view gets a String tag in initViews, so the cast holds for the views
        // wired up there.
        String tag = (String) view.getTag();
        if ("payNavBack".equals(tag)) {
            finish();
         
        } else if ("pay_year_tv".endsWith(tag)) {
            yearRadio.setChecked(true);
        } else if ("pay_month_tv".equals(tag)) {
            monthRadio.setChecked(true);
        } else if ("upgradeVip".equals(tag)) {
            // Request code 10002 stands for the yearly plan and 10001 for the monthly one;
            // launchPurchase maps them back to SKUs.
            int purchaseId;
            if(yearRadio.isChecked()){
                StatReporter.reportClick(context, "460", null, "pay_page_c000_bu", "1", "1", null);
                purchaseId = 10002;
            }
            else if(monthRadio.isChecked()){
                StatReporter.reportClick(context, "460", null, "pay_page_c000_bu", "1", "2", null);
                purchaseId = 10001;
            }
            else{
                return;
            }
            launchPurchase(purchaseId);
        }
    }

    /**
     * Does nothing when a subscription is already owned. Request code 10001 selects product0, and
     * any other code selects product1. Exceptions from starting the flow are logged and otherwise
     * ignored.
     */
    private void launchPurchase(int requestCode) {
        if(!alreadyOwned){
            try {
                String skuType = (requestCode == 10001) ? "com.galtenor.multiaccount.product0" : "com.galtenor.multiaccount.product1";
                billingHelper.launchSubscriptionPurchaseFlow(this, skuType, requestCode, purchaseFinishedListener, "product0");
            } catch (Exception e) {
                Log.d(TAG, "launchSubscriptionPurchaseFlow exception ");
            }
        }
    }

    /**
     * The first step to execute of activity. Initialize the contents.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context must be assigned before initViews, which uses it to format the default price
        // strings.
        context = this;
        packageName = getPackageName();
        int layoutId = getResources().getIdentifier("pay_nav_activity", "layout", packageName);
        if (layoutId > 0) {
            setContentView(layoutId);
        }

        if(getIntent() != null) {
            targetActivity = getIntent().getStringExtra("targetActivity");
        }
        initViews();

        // The helper has to exist before startSetup, which returns at once when it is null.
        billingHelper = new BillingHelper(this, publicKey);
        startSetup();
    }



    /**
     * Unregisters the purchase receiver and disposes the billing helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created only after a successful setup, so it is unregistered only in
        // that case.
        if (purchaseReceiver != null) {
            unregisterReceiver(purchaseReceiver);
        }
        if (billingHelper != null) {
            billingHelper.dispose();
            // Clearing the field makes later setup, inventory and purchase callbacks, and queued
            // messages 1 and 2, return without touching the disposed helper.
            billingHelper = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatReporter.reportPageView(context, "460", "pay_page_c000", "1");
    }

    private void startSetup() {

        if (billingHelper == null) {
            return;
        }

        // Incremented before each attempt, so the third consecutive failure with code 2 or 6 stops
        // retrying and shows check_network.
        ++retryCount;
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "setting error: " + result.getResponse());
                    int toast = 0;
                    int responseCode = result.getResponse();
                    if (responseCode == 3) {
                        toast = context.getResources().getIdentifier("billing_unavailable", "string", packageName);
                    } else if (responseCode == 2 || responseCode == 6){
                        if (retryCount < 3) {
                            messageHandler.removeMessages(1);
                            android.os.Message msg = messageHandler.obtainMessage(1);
                            messageHandler.sendMessageDelayed(msg, 2000);
                        } else {
                            toast = context.getResources().getIdentifier("check_network", "string", packageName);
                        }
                    }

                    if (toast != 0) {
                        Toast.makeText(context, context.getResources().getString(toast), Toast.LENGTH_LONG).show();
                    }

                    return;
                }
                retryCount = 0;

                // The activity may have been destroyed while setup was running; the helper is then
                // null and nothing is registered.
                if (billingHelper == null) {
                    return;
                }

                // Registered only after setup succeeds, so purchase-update broadcasts trigger
                // queries only once the helper is ready.
                purchaseReceiver = new PurchasesUpdatedReceiver(PayNavActivity.this);
                IntentFilter purchaseFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(purchaseReceiver, purchaseFilter);

                try {
                    // Both subscription SKUs are requested so the inventory includes their price
                    // details as well as their purchases.
                    List<String> skuList = new ArrayList<String> ();
                    skuList.add("com.galtenor.multiaccount.product0");
                    skuList.add("com.galtenor.multiaccount.product1");
                    billingHelper.queryInventoryAsync(true, null, skuList, inventoryListener);
                }
                catch (BillingHelper.AsyncInProgressException e) {
                    Log.d(TAG, "Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }
    /**
     * Used by retry message 2 and by purchase-update broadcasts. It leaves retryCount alone; the
     * inventory listener counts the attempts.
     */
    private void queryInventory() {
        if (billingHelper == null) {
            return;
        }
        try {
            List<String> skuList = new ArrayList<String> ();
            skuList.add("com.galtenor.multiaccount.product0");
            skuList.add("com.galtenor.multiaccount.product1");
            billingHelper.queryInventoryAsync(true, null, skuList, inventoryListener);
        }
        catch (Exception e) {
            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    // Accepts every purchase; no signature or payload check is done.
    boolean verifyPurchase(Purchase purchase) {
        purchase.getPurchaseData();
        return true;

    }//end verifyPurchase
}
