package com.galtenor.dualaid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.pay.VipManager;
import com.mibelor.maid.main.FileCrypter;
import com.mibelor.maid.main.MyTicketActivity;
import com.mibelor.maid.main.OrderItemBean;
import com.mibelor.maid.main.PayManager;
import com.mibelor.maid.main.UserInfoPrefs;
import com.mibelor.maid.main.UserPrefKeys;
import com.mibelor.maid.main.model.PayUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the pay jobs rest on: VIP level, trial expiry, price formatting. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    /** VipManager keeps the last VIP value for a second: the next test must not see this one's. */
    @After
    public void forgetTheVipValue() throws Exception {
        java.lang.reflect.Field lastCheck = VipManager.class.getDeclaredField("lastCheckTime");
        lastCheck.setAccessible(true);
        lastCheck.setLong(null, 0L);
    }

    @Test
    public void vipLevelCountsOnlyForASignedInUserAndNeitherNoneNorExpiredIsVip() {
        Context app = AppRun.app();
        UserInfoPrefs.getInstance().setVipLevel(app, 2);
        assertFalse(VipManager.isVipValid(app, true));

        SharedPreferences sp = app.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        UserInfoPrefs.getInstance().putEncryptedBoolean(sp, UserPrefKeys.KEY_LOGIN_FLAG, true);
        int[] levels = {0, 1, 2, 3, 4, 5, 6, 7};
        boolean[] vip = {false, true, true, true, false, true, true, true};
        for (int i = 0; i < levels.length; i++) {
            UserInfoPrefs.getInstance().setVipLevel(app, levels[i]);
            assertEquals("level " + levels[i], vip[i], VipManager.isVipValid(app, true));
        }
        assertTrue(VipManager.isSuperVip(app));
    }

    private static boolean freeTimeAfterDays(int days, int flag) {
        int now = (int) (System.currentTimeMillis() / 1000);
        AppRun.app().getSharedPreferences("alipay", Context.MODE_MULTI_PROCESS).edit()
                .putInt("free_time", now - days * 86400).putInt("free_pay_flag", flag).commit();
        return PayUtil.checkFreePay(AppRun.app(), true);
    }

    @Test
    public void theFreeTimeTrialEndsAfterItsDaysUnlessTheServerMadeItLasting() {
        assertTrue(freeTimeAfterDays(2, 0));
        assertFalse(freeTimeAfterDays(4, 0));
        assertTrue(freeTimeAfterDays(4, 1));
    }

    private static OrderItemBean order(String current, String old) {
        OrderItemBean order = new OrderItemBean();
        order.setCurrentPrice(current);
        order.setOldPrice(old);
        return order;
    }

    @Test
    public void pricesShowWithTwoDecimalsAndASavingOnlyBelowTheOldPrice() {
        Map<String, String> map = PayManager.getInstance().buildPayMap(order("9.9", "16.8"));
        assertEquals("9.90", map.get("needPayMoney"));
        assertEquals("16.80", map.get("originMoney"));
        assertEquals("6.90", map.get("favourableMoney"));

        map = PayManager.getInstance().buildPayMap(order("54", "30"));
        assertEquals("54.00", map.get("needPayMoney"));
        assertNull(map.get("favourableMoney"));
        assertNull(PayManager.getInstance().buildPayMap(order("54", "")).get("originMoney"));

        // a ticket whose end the server time has reached can no longer be used
        String list = "{\"serverCurrentTime\":\"1000\",\"tickets\":[{\"ticketEndTime\":\"1000\"},{\"ticketEndTime\":\"1001\"}]}";
        assertFalse(MyTicketActivity.parseTicketResponse(list).getTickets().get(0).isCanUse());
        assertTrue(MyTicketActivity.parseTicketResponse(list).getTickets().get(1).isCanUse());
    }

    @Test
    public void pricesKeepADecimalPointUnderAGermanLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Map<String, String> map = PayManager.getInstance().buildPayMap(order("9.9", "16.8"));
            assertEquals("9.90", map.get("needPayMoney"));
            assertEquals("16.80", map.get("originMoney"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aPayJarShorterThanTheHeaderDecodesToItsOwnBytes() throws Exception {
        File dir = AppRun.app().getCacheDir();
        byte[] jar = "PK short jar".getBytes("UTF-8");
        Files.write(new File(dir, "short.jar").toPath(), jar);
        FileCrypter crypter = new FileCrypter();
        crypter.encrypt(dir + "/short.jar", dir + "/short.enc");
        crypter.decode(dir + "/short.enc", dir + "/short.out");
        assertArrayEquals(jar, Files.readAllBytes(new File(dir, "short.out").toPath()));
    }
}
