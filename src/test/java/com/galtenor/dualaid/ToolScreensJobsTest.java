package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ui.MainActivity;
import com.mibelor.maid.ShareActivity;
import com.mibelor.maid.main.DataMoveActivity;
import com.mibelor.maid.main.StyleSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tool screens of the home's drawer, each opened by its row as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensJobsTest {

    @Test
    public void helpShowsEachQuestionsAnswerOnATap() {
        Activity faq = Screens.open(Home.drawerRow("rl_help_feedback"));
        LinearLayout list = Screens.view(faq, "faq_list");
        String[] answers = faq.getResources().getStringArray(faq.getResources().getIdentifier("faq_answers", "array", faq.getPackageName()));
        assertEquals(2 * answers.length, list.getChildCount());
        TextView answer = (TextView) list.getChildAt(1);
        assertEquals(View.GONE, answer.getVisibility());
        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(answers[0], answer.getText().toString());
    }

    @Test
    public void notificationBarShowsWhetherThePhoneLetsTheAppNotifyAndOpensThatSetting() {
        NotificationManager manager = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        Activity page = Screens.open(Home.drawerRow("rl_notify_manage"));
        assertEquals("Off", Screens.<TextView>view(page, "tv_notify_state").getText().toString());
        Screens.view(page, "rl_notify_switch").performClick();
        Intent settings = AppRun.nextActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(page.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void shareAndWinSharesTheInviteCode() {
        Activity page = Screens.open(Home.drawerRow("rl_share_prize"));
        Screens.view(page, "tv_share").performClick();
        Intent share = AppRun.nextActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("client_share", share.getStringExtra("from"));
    }

    @Test
    public void styleAndDataMoveRowsOpenTheirScreens() {
        MainActivity home = Home.start();
        assertEquals(StyleSettingActivity.class.getName(), Home.drawerRow(home, "rl_switch_style").getComponent().getClassName());
        AppRun.idle(400); // the drawer drops a second tap within 300 ms
        assertEquals(DataMoveActivity.class.getName(), Home.drawerRow(home, "rl_data_move").getComponent().getClassName());
    }
}
