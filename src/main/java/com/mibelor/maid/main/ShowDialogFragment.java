/*
 * Shows a full-screen, undimmed dialog with a message and go and vanish buttons. On demand it
 * inflates a stub that plays a numbered sequence of GIFs and then reveals a confirm/cancel panel.
 * onAttach reads every setting from the fragment arguments, lists the GIFs from assets or a
 * directory, loads per-GIF repeat counts from config.prop and builds the jump Intent.
 * onViewCreated wires the first screen, and initViews, run once after the stub inflates, wires the
 * player and the panel. showGif, the end listener and the click listener share gifIndex and
 * loopCount to step through 0.gif, 1.gif and so on.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.ProcessUtil;
import com.mibelor.maid.main.model.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * @description: 权限弹框展示类
 */
public class ShowDialogFragment extends DialogFragment {

    /**
     * Implemented by the host activity to hear about the vanish button. It fires just before the
     * dialog dismisses, and onAttach picks it up only when the activity implements it.
     */
    public  interface OnVanishListener {

        void onVanish();
    }

    /**
     * Skips the rest of the current GIF. It clears the repeat counter and moves to the next index,
     * and showGif dismisses the dialog if no later GIF can be loaded.
     */
    private class GifNextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            loopCount = 0;
            gifIndex++;
            showGif();
        }
    }

    private static final String TAG = "ShowDialogFragment";
    /**
     * Names listed in gifDir. showGif loads an index only when its "N.gif" name appears here.
     */
    private final ArrayList<String> gifFileNames = new ArrayList<>();
    /**
     * Selects the mode. False inflates the GIF stub at once and makes the confirm button only
     * close the dialog. True, the argument default, waits for bt_go and makes confirm start
     * jumpIntent.
     */
    private boolean interceptBackKey;
    /**
     * Path formed as the girParentPath argument plus "/gif". It is read as an asset path or as a
     * file path depending on isAsset.
     */
    private String gifDir;
    private String gifFile;
    /**
     * 跳转意图
     */
    private Intent jumpIntent;

    private Context context;
    private GameStatusInfo gifView;
    /**
     * gifCount is the number of entries listed in gifDir, and showGif tries indices 0 to
     * gifCount-1. gifIndex is the GIF now showing, or the next one to try.
     */
    private int gifCount = 0, gifIndex = 0;

    /**
     * Starts as true, but onAttach always overwrites it with the "is_asset" argument, which
     * defaults to false.
     */
    private boolean isAsset = true;
    /**
     * Number of extra plays already done for the current GIF. It is reset whenever a GIF is loaded
     * or playback resumes.
     */
    private int loopCount = 0;
    /**
     * Confirm/cancel panel. It stays hidden while GIFs play and becomes visible after the last one
     * ends.
     */
    private ViewGroup dialogContainer;
    private String propKey;
    /**
     * Key used to look up the current GIF's repeat count in config.
     */
    private String currentGifName = "";
    /**
     * Per-GIF repeat counts from config.prop, keyed by file name, for example "0.gif=3". A missing
     * entry counts as one play.
     */
    private final Properties config = new Properties();
    private String message;
    private int layoutName;

    /**
     * Must run after the stub is inflated, because it looks up views in the tree that now includes
     * the stub's layout. isLoop is turned off so the end listener, not the view, decides about
     * repeats.
     */
    private void initViews() {
        dialogContainer = (ViewGroup) getView().findViewById(ResourceUtil.getId(context, "ll_dialog2"));
        gifView = (GameStatusInfo) getView().findViewById(ResourceUtil.getId(context, "gif"));
        gifView.isLoop = false;
        gifView.setOnEndListener(new GameStatusInfo.OnEndListener() {
            @Override
            public void onEnd() {
                // Worked example: with "0.gif=3", plays end with loopCount at 0, 1 and 2. The
                // checks are 2>0 and 2>1, both true, so the GIF replays; then 2>2 is false, so it
                // advances. The GIF plays three times in all. With no entry the default of 1 gives
                // 0>0, so it advances after one play. A non-numeric value throws
                // NumberFormatException here.
                int loopCountFromProp = Integer.parseInt(config.getProperty(currentGifName, "1"));
                boolean hasMoreLoop = loopCountFromProp - 1 > loopCount;
                if (hasMoreLoop) {
                    loopCount++;
                    // Setting the same movie again restarts it from the beginning, and unpausing
                    // starts the replay.
                    gifView.setMovie(gifView.getMovie());
                    gifView.setPaused(false);
                } else {
                    // True once the last index has played, for example gifIndex 1 with gifCount 2.
                    // The panel is then shown instead of loading another GIF.
                    if (gifIndex >= gifCount - 1) {
                        dialogContainer.setVisibility(View.VISIBLE);
                        loopCount = 0;
                    } else {
                        gifIndex++;
                        showGif();
                    }
                }
            }
        });
        gifView.setOnClickListener(new GifNextClickListener());

        // Starts the sequence from 0.gif with the panel hidden.
        resetGif();

        // Cancel does not close the dialog. It replays the sequence from the first GIF and hides
        // the panel again.
        getView().findViewById(ResourceUtil.getId(context, "bt_no")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetGif();
            }
        });

        View btYes = getView().findViewById(ResourceUtil.getId(context, "bt_yes"));
        final TextView tvgoto = (TextView) getView().findViewById(ResourceUtil.getId(context, "tv_goto"));
        View.OnClickListener onClickListener;
        if (!interceptBackKey) {
            // In the non-intercepting mode the confirm text is replaced with the "now_to_close"
            // string, and confirm simply dismisses.
            tvgoto.setText(ResourceUtil.getString(context, "now_to_close"));
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        } else {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts jumpIntent from the host activity. Any failure is caught so the
                    // dialog still closes.
                    try {
                        context.startActivity(jumpIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, ProcessUtil.getName(context) + " is error!");
                        // On failure, when CacheWriter reports the manufacturer as "huawei" and
                        // its checkPermission call returns false, CacheWriter.openSettings is
                        // called before the error toast.
                        if ("huawei".equals(CacheWriter.getManufacturer(context))
                                && !CacheWriter.checkPermission(context, false, null)) {
                            CacheWriter.openSettings(context);
                        }
                        Toast.makeText(context, ResourceUtil.getString(context, "jump_set_error"), Toast.LENGTH_SHORT)
                                .show();
                    } finally {
                        // Runs on success and on failure alike, so pressing confirm always closes
                        // the dialog.
                        dismiss();
                    }
                }
            };
        }
        btYes.setOnClickListener(onClickListener);
    }

    /**
     * Guards inflateStub so the stub is inflated and initViews runs at most once, whether the
     * trigger is bt_go or the automatic call in onViewCreated.
     */
    boolean inflated = false;

    private void inflateStub(ViewStub stub, ViewGroup folderDialog) {
        try {
            if (!inflated) {
                // Set before inflate, so a failed inflation is not retried. A ViewStub can be
                // inflated only once, since it removes itself from its parent.
                inflated = true;
                stub.inflate();
                initViews();
                // Hides the first message screen once the GIF layout is in place.
                folderDialog.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "e:" + e.getLocalizedMessage());
        }
    }

    /**
     * showGif may dismiss the dialog when no GIF loads. The panel is hidden afterwards either way.
     */
    private void resetGif() {
        gifIndex = 0;
        showGif();
        dialogContainer.setVisibility(View.GONE);
    }

    /**
     * Scans forward from gifIndex and loads the first "N.gif" that is listed and opens without
     * error. For example, with gifCount 3 and files 0.gif and 2.gif, index 0 loads 0.gif. After it
     * ends, index 1 is not listed, so the scan moves to 2 and loads 2.gif. Only names 0.gif to
     * (gifCount-1).gif are ever tried, and the count includes every entry in the folder.
     */
    private void showGif() {
        loopCount = 0;
        gifView.setClickable(false);
        for (; gifIndex < gifCount; gifIndex++) {
            gifFile = gifIndex + ".gif";
            Log.v(TAG, "gifFile:" + gifFile + " gifCount:" + gifCount);
            if (gifFileNames.contains(gifFile)) {
                String file = gifDir + "/" + gifFile;
                try {
                    if (isAsset) {
                        // The stream is closed in finally, whether or not setMovieResource
                        // succeeds.
                        InputStream in = this.context.getAssets().open(file);
                        try {
                            gifView.setMovieResource(in);
                        } finally {
                            in.close();
                        }
                    } else {
                        gifView.setMovieResource(file);
                    }
                    // Breaking out keeps gifIndex on the loaded GIF, which the end listener later
                    // compares against gifCount-1.
                    this.currentGifName = gifFile;
                    break;
                } catch (Exception e) {
                    Log.e(TAG, file + "is not exist. e:" + e.getLocalizedMessage());
                }
            }
        }
        Log.v(TAG, "gifIndex:" + gifIndex + " gifCount:" + gifCount);
        // The scan ran past the last index without loading anything, so the dialog closes.
        if (gifIndex >= gifCount) {
            dismiss();
            Log.e(TAG, "gif file no exist");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Log.v(TAG, "onAttach");
        // Keeps the host activity as the Context for all resource lookups. onAttach runs before
        // onCreate and the view callbacks, so context is set by the time they use it.
        context = getActivity();
        jumpIntent = new Intent();

        if (activity instanceof OnVanishListener) {
            vanishListener = (OnVanishListener) activity;
        }

        // Requires arguments to be set before attach, since each getArguments() call here is
        // dereferenced directly.
        message = getArguments().getString("tx_message");
        propKey = getArguments().getString("keyOfProp");
        String girParentPath = getArguments().getString("girParentPath");
        // Both GIF sources use the same layout: GIFs in "<girParentPath>/gif" and repeat counts in
        // "<girParentPath>/config.prop".
        gifDir = girParentPath + "/gif";
        interceptBackKey = getArguments().getBoolean("interceptBackKey", true);

        Log.d(TAG, "mInterceptBackKey = " + interceptBackKey);

        isAsset = getArguments().getBoolean("is_asset", false);
        if (isAsset) {
            try {
                // Asset listing. A null or empty list leaves gifCount at 0, so showGif will
                // dismiss. A missing config.prop is only logged, so every GIF then plays once.
                String[] gifs = activity.getAssets().list(gifDir);
                gifCount = gifs == null ? 0 : gifs.length;
                gifFileNames.clear();
                if (gifCount > 0) {
                    gifFileNames.addAll(Arrays.asList(gifs).subList(0, gifCount));
                }
                try {
                    InputStream in = this.context.getAssets().open(girParentPath + "/config.prop");
                    try {
                        this.config.load(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "e :" + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "e: " + e.getLocalizedMessage());
            }
        } else {
            // File-system variant of the same steps. The directory listing and config.prop are
            // read from storage instead of from assets.
            final File dir = new File(gifDir);
            try {
                String[] gifs = dir.list();
                gifCount = gifs == null ? 0 : gifs.length;
                gifFileNames.clear();
                gifFileNames.addAll(Arrays.asList(gifs).subList(0, gifCount));
                try {
                    InputStream in = new FileInputStream(girParentPath + "/config.prop");
                    try {
                        this.config.load(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "e :" + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "e: " + e.getLocalizedMessage());
            }
        }
        String packageName = getArguments().getString("packageName");
        String activityName = getArguments().getString("activityName");
        // The explicit component is set only when both package and activity names are present. The
        // action is applied independently, so an Intent may carry either or both.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
            jumpIntent.setComponent(new ComponentName(packageName, activityName));
        }
        String jumpAction = getArguments().getString("jumpAction");
        if (!TextUtils.isEmpty(jumpAction)) {
            jumpIntent.setAction(jumpAction);
        }
        // setFlags replaces any flags, leaving FLAG_ACTIVITY_NEW_TASK as the only one.
        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        // setStyle must come before the dialog is created, and onCreate precedes dialog creation.
        // The theme is looked up by name through ResourceUtil.
        setStyle(STYLE_NO_TITLE, ResourceUtil.getStyle(context, "theme_dialog_no_title"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView " + this.interceptBackKey);
        final boolean interceptBackKey = this.interceptBackKey;
        layoutName = getArguments().getInt("layoutName", 0);

        if (layoutName != 0) {

        }

        // The layout is inflated by name through ResourceUtil rather than from the inflater
        // argument. A null result is returned as is.
        View rootView = ResourceUtil.inflateLayout(context, "notification_main");

        final Window dialogWindow = getDialog().getWindow();

        if (dialogWindow != null) {
            // Fill gravity and a fully transparent background let the layout itself provide the
            // dialog's look.
            dialogWindow.setGravity(Gravity.FILL);
            // 设置背景透明
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        if (rootView != null) {
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return rootView;
    }

    /**
     * 强制设置dialog window宽高
     */
    @Override
    public void onResume() {
        // Forces the window to match the parent in both dimensions every time the fragment
        // resumes. gifView stays null until the stub is inflated, so playback only resumes after
        // that.
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
        if (gifView != null) {
            loopCount = 0;
            gifView.setPaused(false);
            gifView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        if (window != null) {
            final WindowManager.LayoutParams windowParams = window.getAttributes();
            // A dim amount of zero leaves the content behind the dialog undimmed.
            windowParams.dimAmount = 0f;
            window.setAttributes(windowParams);
        }
    }

    /**
     * Public, so a caller can also assign it directly. onAttach fills it only when the host
     * activity implements the interface.
     */
    public OnVanishListener vanishListener;

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        super.onViewCreated(view, savedInstanceState);
        // These views belong to the first screen from notification_main. The stub holds the GIF
        // player and the panel that initViews wires later.
        final ViewStub stub = (ViewStub) getView().findViewById(ResourceUtil.getId(context, "vs_dynamic_effect"));
        final TextView btGo = (TextView) getView().findViewById(ResourceUtil.getId(context, "bt_go"));
        ButtonStyler.applySelector(btGo, DefaultComponent.getSelector(context, "dialog_bt_right_selector"), "bt_go");
        final ViewGroup folderDialog = (ViewGroup) getView().findViewById(ResourceUtil.getId(context, "ll_folder_dialog"));
        final ViewGroup flDialog = (ViewGroup) getView().findViewById(ResourceUtil.getId(context, "fl_root"));

        // Size the dialog's container to the full display
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ViewGroup parent = (ViewGroup) folderDialog.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = displayMetrics.heightPixels;
        parent.setLayoutParams(layoutParams);

        TextView tvMessage = (TextView) getView().findViewById(ResourceUtil.getId(context, "tx_message"));
        tvMessage.setText(message);
        final TextView btVanish = (TextView) getView().findViewById(ResourceUtil.getId(context, "bt_vanish"));
        // Pressing go swaps the message screen for the GIF sequence. Repeated presses do nothing
        // because of the inflated flag.
        btGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inflateStub(stub, folderDialog);
            }
        });

        // Without back-key interception the GIF sequence starts right away on a colored
        // background, and the message screen is hidden at once.
        if (!interceptBackKey) {

            int bgColor = ResourceUtil.getColor(context, "user_center_bg");
            flDialog.setBackgroundColor(bgColor);
            inflateStub(stub, folderDialog);
        }

        // The activity callback runs first, then the dialog closes.
        btVanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vanishListener != null) {
                    vanishListener.onVanish();
                }
                dismiss();
            }
        });

        // The checkbox row is shown only when the layout defines ll_checkbox and a non-empty
        // keyOfProp argument was given. Otherwise the row is hidden.
        final int llCheckBoxId = ResourceUtil.getId(context, "ll_checkbox");
        if (llCheckBoxId != 0) {
            LinearLayout llCheckBox = (LinearLayout) getView().findViewById(llCheckBoxId);
            if (llCheckBox != null) {
                if (TextUtils.isEmpty(propKey) == false) {
                    llCheckBox.setVisibility(View.VISIBLE);
                    int cbNoToastId = ResourceUtil.getId(context, "cb_noToast");

                    if (cbNoToastId != 0) {
                        final CheckBox cbNoToast = (CheckBox) llCheckBox.findViewById(cbNoToastId);
                        cbNoToast.setButtonDrawable(ResourceUtil.getDrawable(context, "checkbox_add"));
                        // Fires on every toggle, so unchecking writes false under the same
                        // propKey.
                        cbNoToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // 将checkbox勾选状态存入SharedPreference
                                CacheWriter.putBoolean(context, "sp_permisson", propKey, isChecked);
                            }
                        });

                        llCheckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping anywhere on the row toggles the checkbox, which in turn
                                // fires the listener above.
                                cbNoToast.performClick();
                            }
                        });
                    }
                } else {
                    llCheckBox.setVisibility(View.GONE);
                    Log.v(TAG, "onViewCreated: " + propKey);
                }
            }
        }
    }
}
