package com.mibelor.maid.main;

import android.content.Context;
import android.view.View;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Finds views by their id name; the tagged forms also give the view an Integer tag,
 * which the screens' onClick switches on.
 */
public class ViewFinder {
    // key of the tag bindClick sets (a keyed view tag needs an id in the app's range)
    private static final int TAG_KEY = 0x7f7f0001;

    private static final ViewFinder INSTANCE = new ViewFinder();

    // the ids are looked up through each root view's own context
    public static ViewFinder getInstance(Context context) {
        return INSTANCE;
    }

    public static ViewFinder from(Context context) {
        return getInstance(context);
    }

    public static int getTagKey() {
        return TAG_KEY;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(String name, View root) {
        if (root == null) {
            return null;
        }
        int id = ResourceUtil.getId(root.getContext(), name);
        if (id == 0) {
            return null;
        }
        return (T) root.findViewById(id);
    }

    public <T extends View> T findView(View root, String name, int tag) {
        T view = findView(name, root);
        if (view != null) {
            view.setTag(Integer.valueOf(tag));
        }
        return view;
    }

    public <T extends View> T findViewByName(String name, View root) {
        return findView(name, root);
    }

    public <T extends View> T findTaggedView(View root, String name, int tag) {
        return findView(root, name, tag);
    }

    public <T extends View> T findViewWithTag(View root, String name, int tag) {
        return findView(root, name, tag);
    }

    public <T extends View> T findAndTag(View root, String name, int tag) {
        return findView(root, name, tag);
    }

    public <T extends View> T findViewByNameAndTag(View root, String name, int tag) {
        return findView(root, name, tag);
    }

    // gives the view a keyed tag (read back with getTagKey()) and the click listener
    public static void bindClick(View view, View.OnClickListener listener, String tag) {
        if (view == null) {
            return;
        }
        view.setTag(TAG_KEY, tag);
        view.setOnClickListener(listener);
    }
}
