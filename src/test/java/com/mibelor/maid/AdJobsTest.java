package com.mibelor.maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.backend.AdEndpoints;
import com.galtenor.dualaid.AppRun;
import com.galtenor.dualaid.R;
import com.galtenor.kxqp.ads.Ads_TongjiData;
import com.galtenor.kxqp.ads.NativeAd;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.mibelor.maid.main.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The ad jobs of issue 8, each from the screen a user reaches; the ad and news stand-ins never fill. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    @Before
    public void setUp() throws Exception {
        CloneFixture.reset();
        PrefsUtil.putSpBoolean(AppRun.app(), "permission_file", "privacy_dialog_choose_agree", true);
        shadowOf(AppRun.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        AppRun.startBackend();
    }

    @After
    public void tearDown() {
        AppRun.stopBackend();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void watchAdsForVipCountsTheTestsOwnAdClicksAndClaimsTheDays() throws Exception {
        PayJobsTest.signedIn("ann", 4321);
        // as the message centre opens it
        AdAwardActivity page = Robolectric.buildActivity(AdAwardActivity.class,
                new Intent(AppRun.app(), AdAwardActivity.class)).setup().get();
        final TextView pending = page.findViewById(R.id.tv_pending_vip);
        assertTrue(AppRun.idleUntil(5000, () -> text(pending).equals("Watch 2 more ads to earn 1 day of VIP")));
        AppRun.idle(300);
        // the ad stand-in had no ad: nothing in the banner, the claim button off
        assertEquals(0, ((RelativeLayout) page.findViewById(R.id.iv_ad_banner)).getChildCount());
        page.findViewById(R.id.tv_get_vip).performClick();
        assertTrue(AppRun.idleUntil(2000, () -> "No VIP days to claim yet".equals(ShadowToast.getTextOfLatestToast())));

        // the test's own completion: the user watched (clicked) two ads
        for (int i = 0; i < 2; i++) {
            Thread.sleep(600);
            NativeAd.lastCallback.onAdclick(new Ads_TongjiData(17, 1));
            final int clicks = i + 1;
            assertTrue(AppRun.idleUntil(5000, () -> AdEndpoints.devices.values().iterator().next()[0] == clicks));
        }
        assertTrue(AppRun.idleUntil(5000, () -> text(pending).equals("You have VIP days ready to claim")));

        Thread.sleep(600);
        page.findViewById(R.id.tv_get_vip).performClick();
        assertTrue(AppRun.idleUntil(5000, () -> "You got 1 day(s) of VIP".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("VIP days received: 1", text((TextView) page.findViewById(R.id.tv_received_vip)));
        // VIP itself is what the account server says: nothing granted it here
        assertFalse(VipManager.isVip(AppRun.app()));
    }
}
