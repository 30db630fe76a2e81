package com.pelletro.zhai;

import android.app.Activity;

import com.pelletro.zhai.zhai.view.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the manifest's ZhaiApplication and the launcher SplashActivity, run until the
 * screen after the splash shows; prints that screen and its texts.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The app talks to the server replacement, so the test waits until it accepts connections.
        AppRunner.waitServer();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Follows the first activity the splash starts, bounded by waitFor's 15 s limit.
        Activity screen = AppRunner.next();
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("texts: " + AppRunner.visibleTexts(screen));
    }
}
