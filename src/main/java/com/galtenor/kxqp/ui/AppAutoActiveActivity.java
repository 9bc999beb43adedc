/*
 * Settings screen for two stored values in the "global_config_from_server" preferences: a boolean
 * "switch_status" (default on) and an int "active_app_peroid" (default 20). onCreate inflates the
 * layout and calls initViews, which binds each view by resource name and restores both values.
 * Flipping the switch saves the new state and then calls ActiveAppUtil to start or stop. The back
 * view and the period row share onClick, which tells them apart by integer tags; the period row
 * opens a single-choice dialog built from periodOptions, and its confirm button saves the checked
 * period and refreshes the row label. onCreate and onDestroy each report a tracking event under
 * key 78000.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.main.ActiveAppUtil;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.ConfirmDialogHelper;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.SwitchButton;
import com.mibelor.maid.main.model.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag 1 (back) and tag 2 (period row) are the only values onClick handles.
 */
public class AppAutoActiveActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView periodTextView;
    private Dialog periodDialog;
    /**
     * Choices shown in the period dialog. The first entry equals the default used when nothing is
     * stored, so on first open the first row is checked.
     */
    private static int[] periodOptions = {20, 30, 40, 50, 60};

    /**
     * Every view is found through a name lookup. An id of 0 means the name did not resolve, and
     * that view is skipped, so periodTextView can stay null.
     */
    private void initViews() {
        int id = ResourceUtil.getId(context, "iv_back");
        if (id != 0) {
            View btnBack = findViewById(id);
            btnBack.setTag(1);
            btnBack.setOnClickListener(this);
        }

        int switchId = ResourceUtil.getId(context, "acitve_toggle");
        if (switchId != 0) {
            SwitchButton switchButton = findViewById(switchId);
            // The stored state (default on) is applied before the listener is registered below, so
            // restoring it cannot reach that listener.
            switchButton.setToggleIndrect(PrefsUtil.getBoolean(context, "global_config_from_server",
                    "switch_status", true));
            switchButton.setOnSwitchButtonClickListener(new SwitchButton.OnSwitchButtonClickListener() {
                @Override
                public void onSwitchButtonClick(SwitchButton switchButton, boolean on) {
                    // The new state is saved before starting or stopping, and onDestroy reads the
                    // same key for its event.
                    PrefsUtil.putBoolean(context, "global_config_from_server", "switch_status", on);
                    if (on) {
                        ActiveAppUtil.warmUp(context);
                    } else {
                        ActiveAppUtil.closeActiveApp(context, true);
                    }
                }
            });
        }

        int itemId = ResourceUtil.getId(context, "activie_app_item");
        if (itemId != 0) {
            View itemView = findViewById(itemId);
            itemView.setTag(2);
            itemView.setOnClickListener(this);
        }

        int selectId = ResourceUtil.getId(context, "tv_select_peroid");
        if (selectId != 0) {
            periodTextView = findViewById(selectId);
            // Label is the number followed by the unit string resource, for example 30 gives "30"
            // plus that unit text.
            int period = PrefsUtil.getInt(context, "global_config_from_server",
                    "active_app_peroid", 20);
            String peroid = period + context.getResources().getString(ResourceUtil.getStringId
                    (context, "app_auto_active_peroid_unit"));
            periodTextView.setText(peroid);
        }
    }

    /**
     * Builds a new Dialog on every call and dismisses any one still showing first, so two never
     * stack. It returns early when the layout cannot be inflated.
     */
    private void showPeriodDialog() {
        View view = ResourceUtil.inflateLayout(context, "dialog_select_peroid_ly");
        if (view == null) return;
        if (periodDialog != null && periodDialog.isShowing()) periodDialog.dismiss();
        final int theme = ResourceUtil.getStyleId(context, "pop_custom_dialog_theme");
        periodDialog = new Dialog(context, theme);
        periodDialog.setContentView(view);

        Window dialogWindow = periodDialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(context
                .getResources().getIdentifier("dialog_bg_color", "color",
                        context.getPackageName()));
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The helper gets the params after width is set to MATCH_PARENT and before setAttributes
        // applies them, so anything it changes there takes effect.
        ConfirmDialogHelper.adjustDialogWidth(context, layoutParams);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);

        ListView listView = view.findViewById(ResourceUtil.getId(context, "list_view"));
        final List<PeriodOption> periodOptionList = new ArrayList<>();
        int period = PrefsUtil.getInt(context, "global_config_from_server",
                "active_app_peroid", 20);
        // One option per periodOptions entry, checked only when it equals the stored period. A
        // stored value outside the list, such as 25, leaves no row checked, and confirming then
        // saves 20 through getSelectedPeriod's fallback.
        for (int i = 0; i < periodOptions.length; i++) {
            PeriodOption periodOption = new PeriodOption();
            periodOption.setPeriod(periodOptions[i]);
            String unit = context.getResources().getString(ResourceUtil.getStringId
                    (context, "app_auto_active_peroid_unit"));
            periodOption.setLabel(periodOptions[i] + unit);
            if (period == periodOptions[i]) {
                periodOption.setChecked(true);
            } else {
                periodOption.setChecked(false);
            }
            periodOptionList.add(periodOption);
        }

        final PeriodAdapter periodAdapter = new PeriodAdapter();
        periodAdapter.setItems(periodOptionList);
        listView.setAdapter(periodAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("AppAutoActiveActivity", "onItemClick: " + position);
                // Single choice: every flag is cleared, then only the tapped row is set, so
                // exactly one row is checked afterwards.
                for (int i = 0; i < periodOptionList.size(); i++) {
                    PeriodOption po = periodOptionList.get(i);
                    po.setChecked(false);
                }
                PeriodOption periodOption = periodOptionList.get(position);
                periodOption.setChecked(true);

                // The adapter keeps its own list but holds the same PeriodOption objects, so the
                // flags changed above are already visible to it. notifyDataSetChanged is what
                // redraws the checkboxes.
                periodAdapter.setItems(periodOptionList);
                periodAdapter.notifyDataSetChanged();
            }
        });

        view.findViewById(ResourceUtil.getId(context, "tv_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked row's period, or 20 when no row is checked.
                int period = periodAdapter.getSelectedPeriod();
                Log.d("AppAutoActiveActivity", "onClick: checkPeroid = " + period);
                PrefsUtil.putInt(context, "global_config_from_server", "active_app_peroid",
                        period);

                // periodTextView is null when its id did not resolve in initViews.
                if (periodTextView != null) {
                    String peroid = period + context.getResources().getString(ResourceUtil.getStringId
                            (context, "app_auto_active_peroid_unit"));
                    periodTextView.setText(peroid);
                }
                if (periodDialog != null && periodDialog.isShowing()) {
                    periodDialog.dismiss();
                }
            }
        });
        periodDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initViews use this listener, and both carry integer
        // tags, so parsing the tag's text gives 1 or 2.
        int clickType = Integer.parseInt(String.valueOf(v.getTag()));
        switch (clickType) {
            case 1:
                finish();
                break;
            case 2:
                showPeriodDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before inflating and before initViews, because both resolve
        // resources through it.
        context = this;
        setContentView(ResourceUtil.inflateLayout(context, "activity_app_auto_active"));
        initViews();
        EventTracker.getInstance().newEvent().setDescription("进入应用自动唤醒设置界面").setPriKey(78000)
                .setSecKey(1).build().report(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reads the saved switch state (default on) and reports "1" when it is on and "2" when it
        // is off.
        Boolean switchStatus = PrefsUtil.getBoolean(context, "global_config_from_server",
                "switch_status", true);
        EventTracker.getInstance().newEvent().setDescription("离开应用自动唤醒设置界面时的状态")
                .setPriKey(78000).setSecKey(2).setValue(!switchStatus ? "2" : "1").report(context);
    }

    /**
     * Caches one row's child views so getView looks them up only when it inflates a new row.
     */
    class ViewHolder {
        RelativeLayout root;

        TextView periodView;
        CheckBox checkBox;
    }

    /**
     * Keeps a private list that setItems refills. Callers must call notifyDataSetChanged after
     * setItems for the ListView to redraw.
     */
    class PeriodAdapter extends BaseAdapter {
        private List<PeriodOption> items = new ArrayList<>();

        /**
         * Returns the period of the first checked option. It returns 20 when none is checked or
         * the list is empty.
         */
        public int getSelectedPeriod() {
            for (PeriodOption periodOption : items) {
                if (periodOption.isChecked()) return periodOption.getPeriod();
            }
            return 20;
        }

        public PeriodOption getOption(int position) {
            return items.get(position);
        }

        /**
         * Replaces the contents rather than keeping the caller's list, so later structural changes
         * to that list do not reach the adapter.
         */
        public void setItems(List<PeriodOption> periodOptionList) {
            items.clear();
            items.addAll(periodOptionList);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getOption(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; the list's order is fixed once the dialog is built.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already holds its ViewHolder in its tag. Only a new row is inflated
            // and looked up.
            if (convertView == null) {
                convertView = ResourceUtil.inflateLayout(context, "item_active_app_ly");
                viewHolder = new ViewHolder();

                viewHolder.root = convertView.findViewById(ResourceUtil.getId(context, "root"));
                viewHolder.periodView = convertView.findViewById(ResourceUtil.getId(context, "tv_peroid"));
                viewHolder.checkBox = convertView.findViewById(ResourceUtil.getId(context, "item_checkbox"));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both values are bound on every call, because a recycled row still shows the state of
            // the row it last displayed.
            viewHolder.checkBox.setChecked(items.get(position).isChecked());
            viewHolder.periodView.setText(items.get(position).getLabel());

            return convertView;
        }
    }

    /**
     * One dialog row: the stored number, its display label and whether it is the current choice.
     */
    class PeriodOption {
        private int period;
        private String label;
        private boolean checked;

        public int getPeriod() {
            return period;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public String getLabel() {
            return label;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
