package com.galtenor.dualaid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appNameResolves() {
        Context c = RuntimeEnvironment.getApplication();
        int id = c.getResources().getIdentifier("app_name", "string", c.getPackageName());
        assertEquals("Dual Space", c.getString(id));
    }
}
