package com.valrara.chunyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrara.chunyu.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void splashLaunchesWithItsLayout() throws Exception {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(R.layout.activity_splash_layout, a.getLayoutResource());
        assertTrue(a.findViewById(android.R.id.content) != null);
    }
}
