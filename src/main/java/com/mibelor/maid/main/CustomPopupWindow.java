package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * The menu a long press on a cloned app opens: add a desktop shortcut, or delete the app from
 * the space. The shown window is kept in AppShortcutGridAdapter.mPopupWindow so the grid's
 * dismissPopWindow (back key) closes it.
 */
public class CustomPopupWindow {

    public void show(Context context, View anchor, int position, final AppInfo appInfo,
                     final AppShortcutGridAdapter adapter) {
        adapter.dismissPopWindow();
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        final PopupWindow window = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menu.addView(item(context, "pop_add_icon", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                adapter.showAddShortcutDialog(appInfo, false);
            }
        }));
        menu.addView(item(context, "pop_delete_app", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                adapter.uninstallApp(appInfo);
            }
        }));
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (AppShortcutGridAdapter.mPopupWindow == window) {
                    AppShortcutGridAdapter.mPopupWindow = null;
                }
            }
        });
        AppShortcutGridAdapter.mPopupWindow = window;
        window.showAsDropDown(anchor, anchor.getWidth() / 4, -anchor.getHeight() / 4);
    }

    /**
     * Tells the user that a 64-bit app cannot be repaired here (it must be added again). Callable
     * from a worker thread.
     */
    public static void show(Context context, AppInfo appInfo) {
        String name = appInfo.getAppName() == null ? appInfo.getAppPackageName() : appInfo.getAppName();
        ToastUtil.show(context, name + " " + ResourceUtil.getString(context, "repair_arm64_hint"));
    }

    private static TextView item(Context context, String textName, View.OnClickListener listener) {
        TextView item = new TextView(context);
        int padding = ResourceUtil.dpToPx(context, 12f);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextColor(Color.DKGRAY);
        item.setText(ResourceUtil.getString(context, textName));
        item.setOnClickListener(listener);
        return item;
    }
}
