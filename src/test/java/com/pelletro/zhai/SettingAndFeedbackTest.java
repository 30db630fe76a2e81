/*
 * Robolectric tests for the settings and feedback screens, run against the test server, which each
 * test waits for first. The settings test sizes and clears Glide's photo cache, opens the share
 * dialog, and shows that a guest's log-in row opens the login dialog. The log-out test signs in,
 * seeds one row in each local table, confirms log-out, then checks the guest user, the emptied
 * tables and what a later restore from the database gives. The feedback test checks that empty and
 * over-long text are refused, then finds a sent message in the server's log.
 */
package com.pelletro.zhai;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.zhai.database.BookDBBean;
import com.pelletro.zhai.zhai.database.ExcerptOperateDB;
import com.pelletro.zhai.zhai.database.MainExcerptDB;
import com.pelletro.zhai.zhai.database.NetworkCache;
import com.pelletro.zhai.zhai.database.UserDBData;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.LoginModel;
import com.pelletro.zhai.zhai.model.postbody.PutExcerptPostBody;
import com.pelletro.zhai.zhai.presenter.NativeUserInfoPresenter;
import com.pelletro.zhai.zhai.view.interest.ChooseInterestActivity;
import com.pelletro.zhai.zhai.view.user.FeedBackActivity;
import com.pelletro.zhai.zhai.view.user.SettingActivity;
import com.pelletro.zhai.zhai.view.view.dialog.CustomShareDialog;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14 settings (cache, share, log out to a guest with the local tables wiped) and J15 feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingAndFeedbackTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.waitServer();
    }

    /**
     * Reads the text of a TextView by id from any activity.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowAndClearTheCacheShareTheAppAndOfferLoginToAGuest() throws Exception {
        // the size of the photos in Glide's cache; 1 MB is shown in MB
        File cache = Glide.getPhotoCacheDir(ZhaiApplication.mApplication);
        // Exactly 1024 × 1024 bytes, which the screen shows as "1.00MB".
        Files.write(new File(cache, "photo.0").toPath(), new byte[1024 * 1024]);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1.00MB", text(a, R.id.cache_size_TV));
        a.findViewById(R.id.cache_size_layout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("确定清除缓存？", ((TextView) ask.findViewById(R.id.custom_bottom_dialog_button_top)).getText().toString());
        // The bottom button confirms the clear; afterwards the dialog is closed, the label reads
        // "0.0KB" and the cache folder has no files left.
        ask.findViewById(R.id.custom_bottom_dialog_button_bottom).performClick();
        assertFalse(ask.isShowing());
        assertEquals("0.0KB", text(a, R.id.cache_size_TV));
        assertEquals(0, cache.list().length);

        a.findViewById(R.id.share_app_TV).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof CustomShareDialog && share.isShowing());
        share.dismiss();

        // No one is signed in here, so the row reads "登录" and a tap opens the login dialog instead
        // of a log-out prompt.
        assertEquals("登录", text(a, R.id.login_out));
        a.findViewById(R.id.login_out).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginWindowDialog);
    }

    @Test
    public void logOutMakesAGuestAndWipesTheLocalTables() throws Exception {
        // Signs in the seeded account with type 4, then waits until the user has been saved as a
        // UserDBData row.
        UserInfo user = new LoginModel().loginBySNS("seed-editor", null, null, 4).toBlocking().first().getBody();
        ProfileTest.signIn(user);
        AppRunner.waitFor(() -> DataSupport.findFirst(UserDBData.class) != null);
        // One blank row in each of the five tables, so that wiping them on log-out can be seen.
        DataSupport.saveAll(Arrays.asList(new BookDBBean(), new ExcerptOperateDB(), new MainExcerptDB(),
                new NetworkCache(), new PutExcerptPostBody()));

        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("退出登录", text(a, R.id.login_out));
        a.findViewById(R.id.login_out).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认退出登录？", ((TextView) ask.findViewById(R.id.custom_bottom_dialog_button_top)).getText().toString());
        // even with no current user loaded
        ZhaiApplication.mApplication.modelDBSetUserInfo(null);
        ask.findViewById(R.id.custom_bottom_dialog_button_bottom).performClick();

        // Log-out goes on to ChooseInterestActivity.
        assertEquals(ChooseInterestActivity.class.getName(),
                shadowOf(ZhaiApplication.mApplication).getNextStartedActivity().getComponent().getClassName());
        UserInfo guest = ZhaiApplication.mApplication.getUserInfo();
        assertTrue(guest.isGuestUser());
        // The new guest has an empty token and an empty nickname, not null ones.
        assertEquals("", guest.getToken());
        assertEquals("", guest.getNickName());
        for (Class<?> table : Arrays.asList(BookDBBean.class, ExcerptOperateDB.class, MainExcerptDB.class,
                NetworkCache.class, PutExcerptPostBody.class)) {
            // The table's name is the failure message, so a failed check names the table that was
            // not wiped.
            assertEquals(table.getSimpleName(), 0, DataSupport.count(table));
        }
        // the stored user is a guest now, so the next start restores nobody
        AppRunner.waitFor(() -> DataSupport.count(UserDBData.class) > 0
                && DataSupport.findAll(UserDBData.class).stream().allMatch(u -> u.getToken().isEmpty()));
        // The old user is put back in memory; reloading from the database must still give a guest,
        // with a null token, because only guest rows remain stored.
        ZhaiApplication.mApplication.modelDBSetUserInfo(user);
        new NativeUserInfoPresenter(ZhaiApplication.mApplication).getNativeUserInfo();
        assertTrue(ZhaiApplication.mApplication.getUserInfo().isGuestUser());
        assertNull(ZhaiApplication.mApplication.getUserInfo().getToken());
    }

    @Test
    public void feedbackRefusesEmptyTextAndReachesTheServer() throws Exception {
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Sending with no text must keep the screen open and show no toast.
        a.findViewById(R.id.toolbar_right_IV).performClick();
        assertFalse(a.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        // over 500 characters: the counter turns negative and nothing is sent
        EditText input = a.findViewById(R.id.activity_feed_back_edittext);
        // 505 characters against a 500-character limit makes the counter read 500 − 505 = −5.
        char[] many = new char[505];
        Arrays.fill(many, '书');
        input.setText(new String(many));
        assertEquals("-5", text(a, R.id.input_msg_tv));
        a.findViewById(R.id.toolbar_right_IV).performClick();
        assertFalse(a.isFinishing());

        // nanoTime makes the message unique, so finding it in the log proves this run sent it.
        String msg = "希望多些诗集 " + System.nanoTime();
        input.setText(msg);
        a.findViewById(R.id.toolbar_right_IV).performClick();
        AppRunner.waitFor(a::isFinishing);
        assertEquals("反馈成功，谢谢", LoginTest.toast());
        // The server writes what it receives to target/server.log, where each feedback line holds
        // ": " followed by the text.
        String log = new String(Files.readAllBytes(Paths.get("target/server.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains(": " + msg));
    }
}
