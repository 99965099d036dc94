package com.lanvovan.rideshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.parse.ui.ParseLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startsAndOpensTheLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(ParseLoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
