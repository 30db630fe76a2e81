/*
 * Drives the sign-in screens under Robolectric against a running test server reached through
 * AppRunner. Each test opens a screen, either the profile activity whose name label opens the
 * login dialog or LoginActivity directly, then clicks and types. It judges the outcome by the
 * latest toast, by the user held in ZhaiApplication and by the next activity started. The phone
 * test also waits for the user row that LitePal stores, clears the in-memory user and reloads it
 * through NativeUserInfoPresenter. The static helpers newPhone and toast are shared with
 * ProfileTest, and the profile field lets tearDown destroy whatever activity openLoginWindow
 * built.
 */
package com.pelletro.zhai;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.zhai.database.UserDBData;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.LoginModel;
import com.pelletro.zhai.zhai.model.modelimpl.UserInfoModelImpl;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.presenter.NativeUserInfoPresenter;
import com.pelletro.zhai.zhai.view.login.LoginActivity;
import com.pelletro.zhai.zhai.view.login.SetUserInfoActivity;
import com.pelletro.zhai.zhai.view.user.UserInfoActivity;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5 sign in: the login window, the phone login with its SMS-code countdown, QQ, WeChat and Weibo through
 * the stand-ins, the stored user restored at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set only by openLoginWindow; tests that build LoginActivity directly leave it null, which is
     * why tearDown checks for null.
     */
    private ActivityController<UserInfoActivity> profile;

    @Before
    public void setUp() throws Exception {
        // Every test talks to the server, so each one first waits until AppRunner reports it
        // reachable.
        AppRunner.waitServer();
    }

    @After
    public void tearDown() {
        // UserInfoActivity listens on the static RxBus until it is destroyed
        if (profile != null) profile.destroy();
    }

    /** A phone number no earlier run used. */
    static String newPhone() {
        // Builds "13" plus nine digits, the nanosecond clock modulo one billion padded with zeros,
        // so a clock remainder of 42 gives 13000000042. The result always has eleven digits.
        return "13" + String.format("%09d", System.nanoTime() % 1_000_000_000L);
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the equals checks in the
        // waits never throw before the first toast appears.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The assertion on the name label makes every caller start from the signed-out state before
     * the click opens the dialog.
     */
    private LoginWindowDialog openLoginWindow() {
        profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        TextView name = profile.get().findViewById(R.id.user_name);
        assertEquals("未登录", name.getText().toString());
        name.performClick();
        // The instanceof check confirms that the click showed the login dialog and not some other
        // one, and it guards the cast on the return line.
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window instanceof LoginWindowDialog && window.isShowing());
        return (LoginWindowDialog) window;
    }

    private static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void phoneLoginKeepsTheNewUserAndRestoresItAtTheNextStart() throws Exception {
        // The phone button leaves the dialog and starts LoginActivity, which the next line takes
        // from AppRunner.
        openLoginWindow().findViewById(R.id.login_byphone).performClick();
        Activity login = AppRunner.next();
        assertTrue(login instanceof LoginActivity);
        String phone = newPhone();
        view(login, R.id.login_phone_et).setText(phone);
        TextView getCode = view(login, R.id.login_get_code_tv);
        getCode.performClick();
        // Checked right after the click and before the server answers: the button disables at
        // once, not only when the toast arrives.
        assertFalse(getCode.isEnabled());
        AppRunner.waitFor(() -> toast().equals("验证码已发送"));
        // The code is read back from AppRunner for this phone, so no real message is involved.
        view(login, R.id.login_code_et).setText(AppRunner.smsCode(phone));
        view(login, R.id.login_btn).performClick();

        Activity next = AppRunner.next();
        assertTrue(next instanceof SetUserInfoActivity);
        assertEquals("登录成功", toast());
        UserInfo user = ZhaiApplication.mApplication.getUserInfo();
        assertFalse(user.isGuestUser());
        assertTrue(user.isNewUser());
        // The expected default nickname is the prefix plus the phone's last four digits, so
        // 13000000042 gives the suffix 0042.
        String nick = "用户" + phone.substring(phone.length() - 4);
        assertEquals(nick, user.getNickName());
        assertEquals(nick, view(next, R.id.user_nickname_et).getText().toString());

        // kept in SQLite; the next start reads it back
        AppRunner.waitFor(() -> {
            // Storing happens after the login returns, so the wait polls until the first stored
            // row carries this user's token.
            UserDBData row = DataSupport.findFirst(UserDBData.class);
            return row != null && user.getToken().equals(row.getToken());
        });
        // Clearing the in-memory user forces the presenter to rebuild it from the stored row.
        // assertNotSame then shows that a new object was read back and the old one was not kept.
        ZhaiApplication.mApplication.modelDBSetUserInfo(null);
        new NativeUserInfoPresenter(ZhaiApplication.mApplication).getNativeUserInfo();
        UserInfo restored = ZhaiApplication.mApplication.getUserInfo();
        assertNotSame(user, restored);
        assertEquals(user.getUserID(), restored.getUserID());
        assertEquals(nick, restored.getNickName());
        assertFalse(restored.isGuestUser());
        assertTrue(restored.isNewUser());
    }

    @Test
    public void qqSignsInThroughTheStandInAndWeChatAsksForItsClient() throws Exception {
        LoginWindowDialog window = openLoginWindow();
        // This button only toasts, and the dialog stays open for the next click.
        window.findViewById(R.id.login_bywechat).performClick();
        assertEquals("请先安装微信客户端", toast());

        window.findViewById(R.id.login_byqq).performClick();
        AppRunner.waitFor(() -> toast().equals("已授权登录"));
        UserInfo user = ZhaiApplication.mApplication.getUserInfo();
        assertFalse(user.isGuestUser());
        // a login that lands while no stored user is loaded keeps the user and binds the push alias
        ZhaiApplication.mApplication.modelDBSetUserInfo(null);
        ZhaiApplication.mApplication.setUserInfo(user);
        assertSame(user, ZhaiApplication.mApplication.getUserInfo());
        // The alias read back under the "YANGER" type must equal the user id, which shows that
        // setUserInfo bound it when no user was loaded.
        assertEquals(user.getUserID(), PushAgent.getInstance(ZhaiApplication.mApplication).getAlias("YANGER"));
        // A second login through LoginModel with the same account key returns the server's copy of
        // this user, and the matching user id confirms it is the same account.
        UserInfo server = new LoginModel().loginBySNS("standin-qq", null, null, 4).toBlocking().first().getBody();
        assertEquals(server.getUserID(), user.getUserID());
        // the profile underneath shows the signed-in user
        assertEquals(server.getNickName(), view(profile.get(), R.id.user_name).getText().toString());
        // the server says new (no profile saved yet): profile setup opens
        assertTrue(server.isNewUser() && user.isNewUser());
        // getNextStartedActivity takes the latest intent recorded on the application, which must
        // target the profile-setup screen.
        assertEquals(SetUserInfoActivity.class.getName(),
                shadowOf(ZhaiApplication.mApplication).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weiboSignsInThroughTheStandIns() throws Exception {
        // the Weibo SDK stand-in's token, then the profile from the Weibo API stand-in, then loginSNS
        openLoginWindow().findViewById(R.id.login_bysina).performClick();
        // The whole chain runs asynchronously, so the test waits for the success toast before
        // reading the user.
        AppRunner.waitFor(() -> toast().equals("已授权登录"));
        UserInfo user = ZhaiApplication.mApplication.getUserInfo();
        assertFalse(user.isGuestUser());
        // The nickname comes from the profile the chain fetched, not from a default built from an
        // id.
        assertEquals("微博用户sina", user.getNickName());
        assertEquals(user.getNickName(), view(profile.get(), R.id.user_name).getText().toString());
        assertTrue(user.isNewUser());
        assertEquals(SetUserInfoActivity.class.getName(),
                shadowOf(ZhaiApplication.mApplication).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsCountdownLocksResendUntilItEnds() throws Exception {
        // Built directly, so profile stays null and tearDown skips it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView getCode = view(login, R.id.login_get_code_tv);
        view(login, R.id.login_phone_et).setText(newPhone());
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        // idleFor advances the main looper's clock, so the countdown ticks without real waiting.
        // After 1 second the label reads 59, and after 31 seconds it reads 29.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(59)", getCode.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("重新发送(29)", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // After 61 seconds in total the 60-second count has run out, so the button is enabled
        // again with its first label.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        // a number the server refuses unlocks resend at once, and the count stops showing
        view(login, R.id.login_phone_et).setText("12");
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        // The refusal from the server re-enables the button asynchronously.
        AppRunner.waitFor(getCode::isEnabled);
        // Three more seconds of idling show that no leftover countdown tick rewrites the label
        // after the failure.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("获取验证码", getCode.getText().toString());

        // so does a request that fails offline
        AppRunner.network(false);
        // The finally block turns the network back on, because this class has no @After that does
        // so.
        try {
            getCode.performClick();
            AppRunner.waitFor(getCode::isEnabled);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("获取验证码", getCode.getText().toString());
        } finally {
            AppRunner.network(true);
        }
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongCodeShowsLoginFailed() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView getCode = view(login, R.id.login_get_code_tv);
        // With no phone typed, the code button toasts and stays enabled.
        getCode.performClick();
        assertEquals("请输入手机号", toast());
        assertTrue(getCode.isEnabled());
        view(login, R.id.login_btn).performClick();
        assertEquals("请输入手机号", toast());
        view(login, R.id.login_phone_et).setText(newPhone());
        // With the phone typed, the login button now refuses the empty code field instead.
        view(login, R.id.login_btn).performClick();
        assertEquals("请输入验证码", toast());

        // the server answers 402 "wrong code": StatusBean gives its own text for that code
        view(login, R.id.login_code_et).setText("000000");
        view(login, R.id.login_btn).performClick();
        AppRunner.waitFor(() -> toast().equals("验证码无效，请输入正确的验证码"));
        // A rejected login leaves the guest user in place and starts no activity.
        assertTrue(ZhaiApplication.mApplication.getUserInfo().isGuestUser());
        assertNull(shadowOf(ZhaiApplication.mApplication).getNextStartedActivity());

        // a code StatusBean does not know (403) keeps the server's text
        SimpleBean refused = new UserInfoModelImpl().changeUserInfo("x", null, null).toBlocking().first();
        // The header's own code and message are read, which shows that the server's text for 403
        // reaches the caller unchanged.
        assertEquals(403, refused.getHeader().getCode());
        assertEquals("请先登录", refused.getHeader().getMessage());
    }
}
