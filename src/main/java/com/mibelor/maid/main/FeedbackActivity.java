/*
 * Runs a feedback form: onCreate inflates a layout found by name, registers the activity as
 * TextWatcher on the three text fields, and builds a strip of image slots. Views, strings,
 * drawables and layouts are resolved at runtime by name through getIdentifier or ResourceUtil, and
 * the shared resId field is reused as scratch for each lookup. Every edit re-runs
 * afterTextChanged, which enables or disables submit and toggles the clear buttons and character
 * counter. Picking or deleting an image updates the parallel bitmaps and imagePaths lists, then
 * rebuilds the strip. Submit validates the input, hands a FeedbackRequestInfo to the
 * VersionManager singleton, clears the fields and swaps the form panel for a finish panel.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.ApkInfoHelper;
import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.main.model.ResourceUtil;
import com.mibelor.maid.main.model.BitmapUtils;
import com.galtenor.kxqp.util.DeviceIdUtils;
import com.galtenor.kxqp.model.FeedbackRequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen logic lives in this activity; it is its own TextWatcher, so one afterTextChanged serves
 * the address, QQ and content fields alike.
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher {
    private String logTag = "FeedbackActivity";
    private Context context;
    /**
     * Scratch holder for getIdentifier results; almost every init step overwrites it, so its value
     * is only meaningful right after the lookup that set it.
     */
    private int resId;
    private EditText addressEdit;
    private EditText contentEdit;
    private EditText qqEdit;
    private TextView wordCountView;
    private TextView wordCountTotalView;
    private Button submitButton;
    private TextView uploadTitleView;
    private LinearLayout picContainer;
    private Map<Integer, String> typeLabels = new HashMap<>();
    private List<RadioButton> typeRadios = new ArrayList<>();
    private VersionManager feedbackManager;
    /**
     * Sent unchanged as the request type on submit; nothing in this class assigns it after the
     * initial -1.
     */
    private int feedbackType = -1;
    private ImageView clearAddressButton;
    private ImageView clearQqButton;
    /**
     * Parallel to imagePaths: index i in both lists describes the same picked image, so every add
     * and remove must touch both lists.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Also caps the number of slots refreshImageList builds and is formatted into the upload title
     * text.
     */
    private final int maxImages = 3; /*最多选取的图片数量*/
    private final int maxImageBytes = 200 * 1024;

    /**
     * Silently does nothing when either argument is null; otherwise it hides the soft keyboard
     * attached to the view's window.
     */
    private void hideKeyboard(Context context, View view) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Starts the BitmapUtils picker; on success the chosen file is decoded at the target
     * ImageView's current size, so that view must already be laid out.
     */
    private void pickImage(final ImageView imageView) {
        Log.d(logTag, "getBitmap: ");
        BitmapUtils.getInstance().pickImage(this, new BitmapUtils.ImagePickCallback() {
            @Override
            public void onLoadFailed(String message) {
                Log.d(logTag, "imageLoadFailed: ");
                ToastUtil.showToast(context, ResourceUtil.getString(context, "custom_more_error"));

            }

            @Override
            public void onLoadComplete(String imagePath) {
                Log.d(logTag, "imageLoadComplete: path = " + imagePath);
                // Sampling to the slot's width and height keeps large photos from being decoded at
                // full resolution just to show a thumbnail.
                Bitmap imageViewSizeBitmap = BitmapUtils.decodeSampledBitmap(imagePath, imageView.getWidth(), imageView.getHeight());
                if (imageViewSizeBitmap != null) {
                    // Rotates by the degree read from the file so the thumbnail is upright before
                    // it is stored.
                    int degree = BitmapUtils.readPictureDegree(imagePath);
                    Bitmap selectedBitmap = BitmapUtils.rotateBitmap(degree, imageViewSizeBitmap);
                    // The bitmap and its path are appended together, keeping the two lists
                    // aligned, and the strip is redrawn so the new image shows and the add slot
                    // moves right.
                    bitmaps.add(selectedBitmap);
                    imagePaths.add(imagePath);
                    refreshImageList();
                } else {
                    // A null decode gets the same error toast as a picker failure, and neither
                    // list is changed.
                    ToastUtil.showToast(context, ResourceUtil.getString(context, "custom_more_error"));
                }
            }
        }, false, true);
    }

    private void initExtras() {
    }

    /**
     * Fills the phone and group contact rows. Each row prefers a value saved in the "appsConfig"
     * preferences and falls back to a bundled string resource when the saved value is missing or
     * empty.
     */
    private void initContactInfo() {
        SharedPreferences sp = getSharedPreferences("appsConfig",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        resId = context.getResources().getIdentifier("tv_tel", "id", context.getPackageName());
        if (resId != 0) {
            TextView tv_telEntry = (TextView) this.findViewById(resId);
            String telNumberStr = sp.getString("tel", null);
            if (telNumberStr == null || telNumberStr.length() == 0) {
                resId = this.getResources().getIdentifier("telephone", "string", context.getPackageName());
                if (resId != 0) {
                    telNumberStr = context.getResources().getString(resId);
                }
            }

            // resId now holds the format string; the number is wrapped in <u> tags so
            // Html.fromHtml renders it underlined as a link-like label.
            resId = context.getResources().getIdentifier("tx_tel", "string", context.getPackageName());

            tv_telEntry.setText(Html.fromHtml(context.getResources().getString(resId, "<u>"
                    + telNumberStr + "</u>")));
            final String telNumber = telNumberStr;
            tv_telEntry.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber));
                    startActivity(intent);
                }

            });
        }

        resId = context.getResources().getIdentifier("tv_qg", "id", context.getPackageName());
        if (resId != 0) {
            TextView tv_qgEntry = (TextView) this.findViewById(resId);
            String qqgStr = sp.getString("qg", null);
            if (qqgStr == null || qqgStr.length() == 0) {
                resId = this.getResources().getIdentifier("qq_group", "string", context.getPackageName());
                if (resId != 0) {
                    qqgStr = context.getResources().getString(resId);
                }
            }
            resId = context.getResources().getIdentifier("tx_qg", "string", context.getPackageName());
            if (resId != 0) {
                tv_qgEntry.setText(Html.fromHtml(context.getResources().getString(resId, "<u>" +
                        qqgStr + "</u>")));
            }
            // Launches whichever of two packages is installed, checking them in order; if neither
            // is installed the tap does nothing. Any exception is printed and swallowed.
            tv_qgEntry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageManager packageManager = getPackageManager();
                    try {
                        if (PackageHelper.isInstalled(context, "com.tencent.mobileqq")) {
                            Intent mIntent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
                            startActivity(mIntent);
                        } else if (PackageHelper.isInstalled(context, "com.tencent.qqlite")) {
                            Intent mIntent = packageManager.getLaunchIntentForPackage("com.tencent.qqlite");
                            startActivity(mIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Turns the FAQ word inside the prompt text into a clickable span. Example: prompt "See FAQ"
     * with faq "FAQ" gives index 4 and end 7, so only "FAQ" opens the FAQ screen.
     */
    private void initFaqLink() {
        resId = getResources().getIdentifier("tx_prompt", "id", this.getPackageName());
        if (resId != 0) {
            TextView textView = ((TextView) this.findViewById(resId));
            textView.setTypeface(ResourceUtil.getTypeface(this));

            String faqStr = ResourceUtil.getString(this, "faq");
            String prompt = textView.getText().toString();
            if(faqStr != null){
                SpannableStringBuilder b = new SpannableStringBuilder(prompt);
                int index = prompt.indexOf(faqStr);
                int end = index + faqStr.length();
                // Clamps a not-found index to the start of the text; end is computed before the
                // clamp.
                index = index < 0 ? 0 : index;
                b.setSpan(new FaqSpan(null), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(b);
                // Without LinkMovementMethod, taps on a TextView never reach its ClickableSpans.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Wires the title bar back button: notifies BackPressHandler, finishes the activity, then
     * hides the keyboard using the tapped view's window token.
     */
    private void initBackButton() {
        resId = getResources().getIdentifier("ib_back", "id", getPackageName());
        if (resId > 0) {
            View back = findViewById(resId);
            ImageButton imgBack = (ImageButton) back;

            resId = getResources().getIdentifier("button_back", "drawable", getPackageName());
            if (resId > 0) {
                imgBack.setImageDrawable(getResources().getDrawable(resId));
            }

            imgBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BackPressHandler.getInstance().onBack(context,true);
                    finish();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    if (Build.VERSION.SDK_INT >= 3) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            // A themed title background is applied only when a theme name is set, and it goes on
            // the button's parent view rather than on the button.
            if (!TextUtils.isEmpty(DefaultComponent.getThemeName())) {
                ViewParent parent = imgBack.getParent();
                if (parent != null && parent instanceof View) {
                    Bitmap bmp = DefaultComponent.getImage(context, "add_title_bg");
                    ButtonStyler.applyBackground((View) parent, bmp, "viewParent");
                }
            }
        }
    }

    /**
     * Rebuilds every slot from scratch: count = min(images + 1, maxImages). Example: 0 images
     * gives 1 add slot; 2 images give 3 slots, two thumbnails plus one add slot; 3 images give 3
     * thumbnails and no add slot.
     */
    private void refreshImageList() {
        picContainer.removeAllViews();
        int totalItemCount = Math.min(bitmaps.size() + 1, maxImages);
        for (int i = 0; i < totalItemCount; i++) {
            final View picItem = ResourceUtil.inflateLayout(context, "item_feedback_upload_pic");
            ImageView picView = (ImageView) picItem.findViewById(ResourceUtil.getId(context, "iv_upload_pic"));
            ImageView delView = (ImageView) picItem.findViewById(ResourceUtil.getId(context, "iv_upload_pic_del"));
            // Copied into a final local so each delete listener removes the entry at its own
            // position.
            final int index = i;
            // A slot shows a thumbnail unless it is the last one and there is still room; when the
            // list is full, even the last slot is a thumbnail.
            if (index != totalItemCount - 1 || bitmaps.size() == maxImages) {
                delView.setVisibility(View.VISIBLE);
                picView.setImageBitmap(bitmaps.get(index));
                delView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing from both lists at the same index keeps them aligned; the strip
                        // is then rebuilt, so the indices captured by the listeners are refreshed.
                        bitmaps.remove(index);
                        imagePaths.remove(index);
                        refreshImageList();
                    }
                });
            } else {
                delView.setVisibility(View.GONE);
                picView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard(context, picView);
                        // Guards against reaching the limit while the picker is already open.
                        if (bitmaps.size() < maxImages) {
                            pickImage(picView);
                        }
                    }
                });
            }
            picContainer.addView(picItem);
        }
    }

    /**
     * 向ui上注册事件
     */
    public void initViews() {
        // The three EditTexts get the shared typeface; later code assumes these fields are
        // non-null.
        resId = getResources().getIdentifier("et_address", "id", getPackageName());
        addressEdit = (EditText) this.findViewById(resId);
        addressEdit.setTypeface(ResourceUtil.getTypeface(this));

        resId = getResources().getIdentifier("et_qq", "id", getPackageName());
        qqEdit = (EditText) this.findViewById(resId);
        qqEdit.setTypeface(ResourceUtil.getTypeface(this));

        resId = getResources().getIdentifier("editTextFeedback", "id", getPackageName());
        contentEdit = (EditText) this.findViewById(resId);
        contentEdit.setTypeface(ResourceUtil.getTypeface(this));

        resId = getResources().getIdentifier("word_num", "id", getPackageName());
        wordCountView = (TextView) this.findViewById(resId);
        resId = getResources().getIdentifier("word_num_total", "id", getPackageName());
        wordCountTotalView = (TextView) this.findViewById(resId);
        resId = getResources().getIdentifier("button_feedback_submit", "id", getPackageName());
        // Submit is wired only when its id exists. afterTextChanged and onTouchEvent read
        // submitButton, so they depend on this lookup.
        if (resId > 0) {
            View check = (View) this.findViewById(resId);
            submitButton = (Button) check;
            Bitmap bitmap = DefaultComponent.getBitmap(context, "dr_feedback_br_dr");
            ButtonStyler.applyBackground(submitButton, bitmap, "button_feedback_submit");
            submitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String address_text = addressEdit.getText().toString();
                    // An address that fails phone validation is sent as an empty string rather
                    // than rejected; the QQ field gets the same treatment below.
                    address_text = isValidPhone(address_text) ? address_text : "";
                    String content_text = contentEdit.getText().toString();
                    String qqText = qqEdit.getText().toString();
                    qqText = isValidQq(qqText) ? qqText : "";
                    ApkInfoHelper.getInstance();
                    int messageId;
                    // Checks run in a fixed order and only the first failure is toasted: no
                    // network, address over 32 characters, empty content, then content over 128
                    // characters.
                    if (!DeviceIdUtils.isNetworkAvailable(context)) {
                        messageId = getResources().getIdentifier("network_error_retry", "string", getPackageName());
                        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                    } else if (address_text.length() > 32) {
                        messageId = getResources().getIdentifier("error_ceelphone_long", "string", getPackageName());
                        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                    } else if (content_text == null || content_text.length() <= 0) {
                        int value = getResources().getIdentifier("error_feedback_content", "string", getPackageName());
                        Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                    } else if (content_text.length() > 128) {
                        int value = getResources().getIdentifier("error_feedback_content_long", "string",
                                getPackageName());
                        Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                    } else {
                        int type = feedbackType;
                        FeedbackRequestInfo feedbackRequestInfo = new FeedbackRequestInfo();
                        feedbackRequestInfo.setContent(content_text);
                        feedbackRequestInfo.setType(feedbackType);
                        feedbackRequestInfo.setPhoneNum(address_text);
                        feedbackRequestInfo.setQqNum(qqText);
                        feedbackRequestInfo.setLocalPathList(imagePaths);
                        // The request goes to the manager before the form is reset, so it carries
                        // the field values read at the start of this click.
                        feedbackManager.submitFeedback(feedbackRequestInfo);
                        int resid = getResources().getIdentifier("feedback_success_tips", "string", getPackageName());
                        addressEdit.setText("");
                        contentEdit.setText("");
                        qqEdit.setText("");

                        int noInputId = getResources().getIdentifier("noInput", "id", getPackageName());
                        // The success string id is used only as a gate; when present, the noInput
                        // panel is hidden and the finish panel is shown in its place.
                        if (resid > 0) {
                            LinearLayout container = (LinearLayout) findViewById(noInputId);
                            container.setVisibility(View.GONE);
                            int finishId = getResources().getIdentifier("finish", "id", getPackageName());
                            if (resid > 0) {
                                container = (LinearLayout) findViewById(finishId);
                                container.setVisibility(View.VISIBLE);

                                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                                        INPUT_METHOD_SERVICE);
                                if (inputMethodManager != null) {
                                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }

                                View dr = (View) ButtonStyler.findChild("feedbakc_finish", container);
                                Bitmap bmp = DefaultComponent.getBitmap(context, "feedbakc_finish");

                                // Gives the finish view its background bitmap once the panel is
                                // visible.
                                ButtonStyler.applyBackground(dr, bmp, "feedbakc_finish");
                            }
                        }
                    }
                }
            });
        }

        // The finish button closes the screen. Unlike submit, its id lookup is not guarded, so the
        // layout must contain it.
        resId = getResources().getIdentifier("button_feedback_finish", "id", getPackageName());
        View check = (View) this.findViewById(resId);
        Button bu = (Button) check;
        Bitmap bitmap = DefaultComponent.getBitmap(context, "user_button_bg_selector");
        ButtonStyler.applyBackground(bu, bitmap, "button_feedback_finish");
        bu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Matches whole 11-digit numbers: a listed three-digit prefix followed by 8 digits. Example:
     * "13812345678" matches ("138" then eight digits); "1381234567" has only 7 trailing digits and
     * fails.
     */
    public boolean isValidPhone(String phoneNum) {
        Pattern regex = Pattern.compile("^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[\\d])|(18[0-9])|166|198|199)\\d{8}$");
        Matcher matcher = regex.matcher(phoneNum);
        return matcher.matches();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        boolean mobileEnable;
        boolean qqEnable;
        // getText().toString() does not return null, so in practice these branches only test for
        // empty text.
        if (addressEdit.getText().toString() == null || addressEdit.getText().toString().length() <= 0) {
            mobileEnable = false;
        } else if (contentEdit.getText().toString() == null || contentEdit.getText().toString().length() <= 0) {
            mobileEnable = false;
        } else {
            // mobileEnable needs non-empty content and a valid phone number.
            mobileEnable = isValidPhone(addressEdit.getText().toString());
        }

        if (qqEdit.getText().toString() == null || qqEdit.getText().toString().length() <= 0) {
            qqEnable = false;
        } else if (contentEdit.getText().toString() == null || contentEdit.getText().toString().length() <= 0) {
            qqEnable = false;
        } else {
            qqEnable = isValidQq(qqEdit.getText().toString());
        }
        // Submit is enabled when content is present and either contact is valid. Example: content
        // "hi" with address "13812345678" enables it; the same content with only QQ "1234" (four
        // digits) leaves it disabled.
        submitButton.setEnabled(mobileEnable || qqEnable);
        int length = contentEdit.getText().toString().length();
        if (length == 0) {
            wordCountView.setVisibility(View.GONE);
            wordCountTotalView.setVisibility(View.GONE);
        } else {
            wordCountView.setVisibility(View.VISIBLE);
            wordCountTotalView.setVisibility(View.VISIBLE);
            // Past 128 characters the counter keeps its last value, so it stops at 128 while the
            // submit check rejects the longer text.
            if (length <= 128) {
                wordCountView.setText(String.valueOf(length));
            }
        }

        // Each clear button is visible only while its field has text.
        if (addressEdit.getText().toString().length() > 0) {
            clearAddressButton.setVisibility(View.VISIBLE);
        } else {
            clearAddressButton.setVisibility(View.GONE);
        }
        if (qqEdit.getText().toString().length() > 0) {
            clearQqButton.setVisibility(View.VISIBLE);
        } else {
            clearQqButton.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts 5 to 10 digits with no leading zero. Example: "10000" matches; "01234" and "1234" do
     * not.
     */
    public boolean isValidQq(String vql) {
        Pattern vaild = Pattern.compile("^[1-9][0-9]{4,9}$");
        Matcher matcher = vaild.matcher(vql);
        return matcher.matches();
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which happens just below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = FeedbackActivity.this;
        resId = getResources().getIdentifier("ly_feedback", "layout", getPackageName());
        if (resId > 0) {
            setContentView(resId);
            // initViews needs the inflated layout, so it runs only when the layout id resolves.
            initViews();
        }
        // The manager is initialised after initViews has registered the submit listener; this
        // works because the listener reads the field only when tapped.
        feedbackManager = VersionManager.getInstance();
        feedbackManager.init(context);
        resId = getResources().getIdentifier("et_address", "id", getPackageName());
        if (resId > 0) {
            EditText et = findViewById(resId);
            resId = getResources().getIdentifier("dr_feeback2", "drawable", getPackageName());
            BackgroundHelper.setBackgroundDrawable(resId, et, getResources());
            // Registers this activity as the field's watcher; afterTextChanged then runs on every
            // edit to it.
            et.addTextChangedListener(this);
        }

        resId = getResources().getIdentifier("et_qq", "id", getPackageName());
        if (resId > 0) {
            EditText et = findViewById(resId);
            resId = getResources().getIdentifier("dr_feeback2", "drawable", getPackageName());
            BackgroundHelper.setBackgroundDrawable(resId, et, getResources());
            et.addTextChangedListener(this);
        }
        resId = getResources().getIdentifier("iv_clear", "id", getPackageName());
        if (resId > 0) {
            clearAddressButton = (ImageView) this.findViewById(resId);

            // Sets the initial visibility from the current text, trimmed, because afterTextChanged
            // does not run until the first edit.
            if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                clearAddressButton.setVisibility(View.GONE);
            } else {
                clearAddressButton.setVisibility(View.VISIBLE);
            }

            clearAddressButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Setting the text to empty fires afterTextChanged, which in turn hides this
                    // button.
                    if (addressEdit != null) {
                        addressEdit.setText("");
                    }
                }
            });
            addressEdit.addTextChangedListener(this);
        }

        resId = getResources().getIdentifier("iv_clear_qq", "id", getPackageName());
        if (resId > 0) {
            clearQqButton = (ImageView) this.findViewById(resId);

            if (TextUtils.isEmpty(qqEdit.getText().toString().trim())) {
                clearQqButton.setVisibility(View.GONE);
            } else {
                clearQqButton.setVisibility(View.VISIBLE);
            }

            clearQqButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (qqEdit != null) {
                        qqEdit.setText("");
                    }
                }
            });
            qqEdit.addTextChangedListener(this);
        }

        resId = getResources().getIdentifier("editTextFeedback", "id", this.getPackageName());
        if (resId > 0) {
            EditText t = (EditText) this.findViewById(resId);
            resId = getResources().getIdentifier("dr_feeback2", "drawable", getPackageName());
            BackgroundHelper.setBackgroundDrawable(resId, t, getResources());
            t.addTextChangedListener(this);
        }

        // Tapping the form background hides the keyboard.
        resId = getResources().getIdentifier("noInput", "id", getPackageName());
        if (resId > 0) {
            View v = (View) this.findViewById(resId);
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    if (Build.VERSION.SDK_INT >= 3) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }
        picContainer = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_upload_pic"));
        uploadTitleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_upload_pic_title"));
        // The limit is formatted into the title, and everything from the first "(" to the end is
        // colored.
        String uploadTitle = String.format(ResourceUtil.getString(context, "upload_pic_title"), maxImages);
        SpannableString span = new SpannableString(uploadTitle);
        span.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(context, "add_header_text_color")),
                uploadTitle.indexOf("("),
                uploadTitle.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        uploadTitleView.setText(span);
        // Draws the initial strip, which is a single add slot because no images have been picked
        // yet.
        refreshImageList();
        // The remaining initialisers run after the layout and fields are set up, because each one
        // looks up views in the content view.
        initExtras();
        initBackButton();
        initFaqLink();
        initContactInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key notifies BackPressHandler; super still runs, so
        // the default back handling also happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            BackPressHandler.getInstance().onBack(context, true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes ScreenHelper each time the screen returns to the foreground.
        ScreenHelper.refresh();
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking removes the pointer-index bits, so a multi-touch down still compares correctly
        // with ACTION_DOWN.
        action &= MotionEvent.ACTION_MASK;
        // An Activity only receives touches that no child view consumed, so tapping empty space
        // hides the keyboard.
        if (action == MotionEvent.ACTION_DOWN) {
            if (Build.VERSION.SDK_INT >= 3) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (submitButton != null) {
                    inputMethodManager.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshes ScreenHelper again whenever the window gains or loses focus.
        ScreenHelper.refresh();
    }

    /**
     * Clickable span over the FAQ text that opens FaqActivity and draws the text in the feedback
     * color.
     */
    class FaqSpan extends ClickableSpan{
        private final View.OnClickListener listener;

        public FaqSpan(View.OnClickListener listener){
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            // The intent names FaqActivity and this package explicitly, so only that screen can
            // handle it; the stored listener is not consulted.
            Intent intent = new Intent(widget.getContext(), FaqActivity.class);
            intent.setPackage(widget.getContext().getPackageName());
            widget.getContext().startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the color and does not call super, so ClickableSpan's default underline is
            // not applied.
            ds.setColor(ResourceUtil.getColor(FeedbackActivity.this, "feedback_tx_c2"));
        }
    }

}
