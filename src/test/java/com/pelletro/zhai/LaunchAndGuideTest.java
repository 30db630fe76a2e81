package com.pelletro.zhai;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.utils.SharedPreferenceUtils;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.InterestModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.LoginModel;
import com.pelletro.zhai.zhai.view.book.BookDetailsActivity;
import com.pelletro.zhai.zhai.view.interest.ChooseInterestActivity;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.splash.GuideActivity;
import com.pelletro.zhai.zhai.view.splash.SplashActivity;
import com.pelletro.zhai.zhai.view.zhaidetails.ZhaiDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 launch and route, J2 guide: the splash's routes and link parsing, the guide's pages and flag. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndGuideTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppRunner.waitServer();
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
    }

    /** The app's singletons outlive a test's app (and would hold its preferences); a real process starts without them. */
    @After
    public void resetSingletons() throws Exception {
        reset(SharedPreferenceUtils.class, "utils");
        reset(RxBus.class, "mDefault");
    }

    /**
     * Field.set with a null target only works for a static field; an instance field throws
     * NullPointerException.
     */
    static void reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A new SNS user signed in as the login screens do, holding the given interests on the server. */
    static UserInfo signIn(String... interests) {
        // A fresh openId per call makes a new user, holding no interests from earlier runs.
        String openId = "tlaunch-" + System.nanoTime();
        LoginModel login = new LoginModel();
        ZhaiApplication.mApplication.setUserInfo(login.loginBySNS(openId, "tl", "", 2).toBlocking().first().getBody());
        if (interests.length > 0) {
            assertTrue(new InterestModelImpl().setInterest(new ArrayList<>(Arrays.asList(interests))).toBlocking().first().isSuccess());
            // Signs in again so the user the app holds carries the interests just saved; the first
            // login's body came before the save.
            ZhaiApplication.mApplication.setUserInfo(login.loginBySNS(openId, "tl", "", 2).toBlocking().first().getBody());
        }
        return ZhaiApplication.mApplication.getUserInfo();
    }

    /** Launches the splash (from the launcher, or by the link) and returns the screen it routes to. */
    private Intent launch(String link) throws Exception {
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(app, SplashActivity.class);
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // The splash must not route within one second; the early check is skipped when setup alone
        // took 900 ms or more, since the route may be due by then.
        if (System.currentTimeMillis() - start < 900) {
            assertNull("not before 1 s", shadowOf(app).getNextStartedActivity());
        }
        Intent[] next = new Intent[1];
        AppRunner.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue("routes after 1 s", System.currentTimeMillis() - start >= 1000);
        return next[0];
    }

    private static void assertRoute(Intent intent, Class<?> screen, String bookId, String excerptId) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A missing extras bundle counts as empty, so routes without ids compare as null.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        assertEquals(bookId, extras.getString("bookid"));
        assertEquals(excerptId, extras.getString("excerptid"));
        // Checks that the key is absent, not just mapped to null.
        assertEquals(bookId != null, extras.containsKey("bookid"));
        assertEquals(excerptId != null, extras.containsKey("excerptid"));
    }

    /** J1: the /open link of a user with interests reaches Main, which opens the excerpt on top. */
    @Test
    public void linkOpensExcerptOverMain() throws Exception {
        signIn("2");
        // Marks the first open as done, so the splash skips the guide.
        SharedPreferenceUtils.getInstance().saveFirstOpenV1();
        Intent main = launch("zhai://pelletro.com/open?bookid=3&excerptid=8");
        assertRoute(main, MainActivity.class, "3", "8");
        AppRunner.start(main);
        Activity details = AppRunner.next();
        assertTrue(details instanceof ZhaiDetailsActivity);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(details).contains("城市再大，也总有一盏灯是为你留的。"));
    }

    /** The three routes in order of precedence, and which link parts are passed on. */
    @Test
    public void splashRoutesAndParsesTheLink() throws Exception {
        // First open wins even over a user with interests; the guide passes the ids on when skipped.
        signIn("2");
        // The literal "null" for excerptid is not passed on, while bookid is.
        Activity guide = AppRunner.start(launch("zhai://pelletro.com/open?bookid=3&excerptid=null"));
        assertTrue(guide instanceof GuideActivity);
        guide.findViewById(R.id.jump).performClick();
        assertRoute(shadowOf(app).getNextStartedActivity(), MainActivity.class, "3", null);
        // Skipping stored the flag: the user with interests now goes straight to Main.
        assertRoute(launch(null), MainActivity.class, null, null);
        // Only the /open path is parsed; other paths route with no ids.
        assertRoute(launch("zhai://pelletro.com/other?bookid=3&excerptid=8"), MainActivity.class, null, null);
        // "NULL" in any case and empty values are dropped.
        assertRoute(launch("zhai://pelletro.com/open?bookid=NULL&excerptid="), MainActivity.class, null, null);
        Intent book = launch("zhai://pelletro.com/open?bookid=3");
        assertRoute(book, MainActivity.class, "3", null);
        AppRunner.start(book);
        Activity details = AppRunner.next();
        assertTrue(details instanceof BookDetailsActivity);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(details).contains("城市的雨"));
        // A guest without interests is sent to choose them.
        ZhaiApplication.mApplication.deleteUserInfo();
        assertRoute(launch("zhai://pelletro.com/open?excerptid=8"), ChooseInterestActivity.class, null, "8");
    }

    /** J2: three pages with the indicator, the last page's button leads on, the next launch skips the guide. */
    @Test
    public void guideShowsOnceAndLeadsOn() throws Exception {
        Activity guide = AppRunner.start(launch(null));
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        View indicator = guide.findViewById(R.id.circlepageindicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(AppRunner.visibleTexts(guide).contains("划一划，遇见好句子"));
        assertTrue(indicator.isShown());
        // On the last page the indicator hides; idling the main looper runs the posted page
        // change.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(indicator.isShown());
        assertTrue(AppRunner.visibleTexts(guide).contains("阅读时随手摘下一段"));
        View open = null;
        // ViewPager keeps neighbouring pages as children, so the button on the page shown is
        // picked by isShown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_open_app_tv);
            if (button.isShown()) open = button;
        }
        assertEquals("开启摘", ((TextView) open).getText().toString());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(indicator.isShown());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        open.performClick();
        assertRoute(shadowOf(app).getNextStartedActivity(), ChooseInterestActivity.class, null, null);
        assertFalse(SharedPreferenceUtils.getInstance().isFirstOpenV1());
        // Drops the cached instance, so the launch below reads the flag stored by the click.
        reset(SharedPreferenceUtils.class, "utils");
        assertRoute(launch(null), ChooseInterestActivity.class, null, null);
    }
}
