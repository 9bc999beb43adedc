package com.mibelor.maid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.android.airpush.PushDbHelper;
import com.android.airpush.PushItem;
import com.android.airpush.PushServiceTest;
import com.galtenor.dualaid.AppRun;
import com.mibelor.maid.main.model.ResourceUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationCenterActivityTest {

    @After
    public void tearDown() throws Exception {
        PushServiceTest.forgetDatabase();
    }

    @Test
    public void listsMessagesNewestFirstMarksReadDeletesAndShowsEmpty() throws Exception {
        store(PushItem.targetType, 1700000000, "Older");
        store(PushItem.batchType, 1700100000, "Newer");
        // the intent the user centre's menu row builds (UserCenterFragment.openNotificationCenter)
        final InformationCenterActivity centre = Robolectric.buildActivity(InformationCenterActivity.class,
                new Intent(AppRun.app(), InformationCenterActivity.class)).setup().get();
        final ListView list = view(centre, "lv_info");
        assertTrue(AppRun.idleUntil(3000, () -> list.getAdapter() != null));
        assertEquals("Newer", ((InformationItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Older", ((InformationItem) list.getAdapter().getItem(1)).getTitle());
        assertEquals(View.GONE, view(centre, "ll_no_info").getVisibility());
        list.layout(0, 0, 1080, 1920);

        // edit mode: pick the newer one, mark it read
        view(centre, "fl_switch").performClick();
        AppRun.idle(500);
        list.performItemClick(list.getChildAt(0), 0, 0);
        view(centre, "tv_has_read").performClick();
        AppRun.idle(500);
        assertEquals(1, readState(PushItem.batchType));
        assertEquals(0, readState(PushItem.targetType));

        // edit mode again: pick both, delete
        view(centre, "fl_switch").performClick();
        AppRun.idle(500);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        view(centre, "tv_delete").performClick();
        AppRun.idle(1000);
        assertEquals(View.VISIBLE, view(centre, "ll_no_info").getVisibility());
        Cursor cursor = PushDbHelper.getInstance(AppRun.app()).queryAllData();
        assertFalse(cursor.moveToFirst());
        cursor.close();
    }

    private static void store(String type, int index, String title) throws Exception {
        PushDbHelper.getInstance(AppRun.app()).writePushItem(new PushItem(index,
                new JSONArray("[{\"msg\":{\"title\":\"" + title + "\",\"content\":\"text\"}}]"), type));
    }

    private static int readState(String type) {
        Cursor cursor = PushDbHelper.getInstance(AppRun.app()).queryLatestByType(type);
        cursor.moveToFirst();
        int read = cursor.getInt(cursor.getColumnIndex("read"));
        cursor.close();
        return read;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(InformationCenterActivity centre, String name) {
        return (T) centre.findViewById(ResourceUtil.getId(centre, name));
    }
}
