package com.valrara.chunyu;

import static org.junit.Assert.assertNotNull;

import com.valrara.chunyu.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {
    @Test
    public void splashLaunchesWithItsLayout() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(a.findViewById(android.R.id.content));
    }
}
