/*
 * Robolectric tests that drive the choose-interests and change-interests screens against a running
 * server, which setUp waits for. Each test signs in a fresh user or starts without one, clicks the
 * tag TextViews inside interest_tag_layout, then compares three views of the result: the tags
 * shown as selected, the ids the server reports as selected, and the ids held by the in-memory
 * user in ZhaiApplication. The SharedPreferenceUtils and RxBus singletons are cleared before and
 * after every test so no test sees another's state. A refused save is simulated by swapping the
 * user's token for an unknown one and restoring it afterwards.
 */
package com.pelletro.zhai;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.utils.SharedPreferenceUtils;
import com.pelletro.zhai.zhai.database.UserDBData;
import com.pelletro.zhai.zhai.model.bean.InterstInfo;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.InterestModelImpl;
import com.pelletro.zhai.zhai.presenter.NativeUserInfoPresenter;
import com.pelletro.zhai.zhai.view.interest.ChangeInterestActivity;
import com.pelletro.zhai.zhai.view.interest.ChooseInterestActivity;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 choose interests, J13 change interests: loading, the selection rules, saving and its errors. */
@RunWith(RobolectricTestRunner.class)
public class InterestTest {
    /**
     * The toast expected both after a failed load and after a refused save. It is matched by exact
     * string, so it must equal the app's message character for character.
     */
    private static final String NETWORK_ERROR = "网络不给力，请稍后再试";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppRunner.waitServer();
        app = RuntimeEnvironment.getApplication();
        // The @After method is also called here so the first test in a run starts without leftover
        // singletons.
        resetSingletons();
    }

    @After
    public void resetSingletons() throws Exception {
        // The static field is nulled by reflection, so the next getInstance builds a new object
        // bound to this test's application.
        LaunchAndGuideTest.reset(SharedPreferenceUtils.class, "utils");
        LaunchAndGuideTest.reset(RxBus.class, "mDefault");
    }

    private static List<TextView> tags(Activity activity) {
        ViewGroup layout = activity.findViewById(R.id.interest_tag_layout);
        List<TextView> list = new ArrayList<>();
        // Every child is cast to TextView, so any other kind of view added to the tag layout would
        // throw ClassCastException.
        for (int i = 0; i < layout.getChildCount(); i++) list.add((TextView) layout.getChildAt(i));
        return list;
    }

    private static TextView tag(Activity activity, String name) {
        // contentEquals compares against the CharSequence directly; the first match wins, and a
        // missing tag fails the test instead of returning null.
        for (TextView tv : tags(activity)) if (name.contentEquals(tv.getText())) return tv;
        throw new AssertionError("no tag " + name);
    }

    private static Set<String> selectedNames(Activity activity) {
        // A TreeSet makes the comparison with set(...) independent of the tags' order on screen.
        Set<String> out = new TreeSet<>();
        for (TextView tv : tags(activity)) if (tv.isSelected()) out.add(tv.getText().toString());
        return out;
    }

    /** The ids the server holds as the current user's interests. */
    private static Set<String> serverInterests() {
        Set<String> out = new TreeSet<>();
        // Blocks on the first emission, so a network failure surfaces as an exception. The server
        // returns the whole tag list and marks the user's choices with isSelect.
        for (InterstInfo info : new InterestModelImpl().getInterest().toBlocking().first().getBody().getInterstInfo()) {
            if (info.isSelect()) out.add(info.getId());
        }
        return out;
    }

    private static Set<String> localInterests() {
        Set<String> out = new TreeSet<>();
        List<InterstInfo> list = ZhaiApplication.mApplication.getUserInfo().getInterstInfo();
        // A null list means the user holds no interests and gives an empty set.
        if (list != null) for (InterstInfo info : list) out.add(info.getId());
        return out;
    }

    private static Set<String> set(String... values) {
        return new TreeSet<>(Arrays.asList(values));
    }

    /** The next screen of the app that was started, passing over the system's permission request. */
    private Intent started() {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents outside the app's
        // package (or with no component) are drained and lost. A null return means the queue is
        // empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    private Intent nextScreen() throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found while waitFor polls.
        AppRunner.waitFor(() -> (next[0] = started()) != null);
        return next[0];
    }

    private Activity choose(Intent intent) throws Exception {
        // setClass changes the caller's intent in place, so any extras already on it, such as
        // excerptid, reach the activity.
        intent.setClass(app, ChooseInterestActivity.class);
        return Robolectric.buildActivity(ChooseInterestActivity.class, intent).setup().get();
    }

    /** J3: tags load, the login entry opens the login dialog, the picked tags are saved and Main opens. */
    @Test
    public void chosenInterestsAreSavedAndMainOpens() throws Exception {
        Activity activity = choose(new Intent());
        // Seven is the number of tags the server's list holds in these tests.
        AppRunner.waitFor(() -> tags(activity).size() == 7);
        assertTrue(AppRunner.visibleTexts(activity).containsAll(set("散文", "小说", "城市")));
        View open = activity.findViewById(R.id.open);
        // Nothing is selected yet, so the open button starts disabled.
        assertFalse(open.isEnabled());
        activity.findViewById(R.id.goto_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginWindowDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tag(activity, "小说").performClick();
        tag(activity, "城市").performClick();
        assertEquals(set("小说", "城市"), selectedNames(activity));
        open.performClick();
        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The two picked tags map to ids 2 and 7. The next test passes the same ids to signIn to
        // get them preselected.
        assertEquals(set("2", "7"), localInterests());
        assertEquals(set("2", "7"), serverInterests());
        // The next start restores the user with the interests from SQLite.
        AppRunner.waitFor(() -> {
            // The SQLite write finishes asynchronously; without this wait the restore below could
            // find no row.
            UserDBData row = DataSupport.findFirst(UserDBData.class);
            return row != null && row.getInterstInfoList() != null;
        });
        // Clearing the in-memory user forces getNativeUserInfo to rebuild it from the stored row.
        ZhaiApplication.mApplication.modelDBSetUserInfo(null);
        new NativeUserInfoPresenter(ZhaiApplication.mApplication).getNativeUserInfo();
        assertEquals(set("2", "7"), localInterests());
    }

    /** Load error and retry, the user's tags picked, select all / cancel all, the open button, a refused save, the link ids. */
    @Test
    public void chooseInterestRules() throws Exception {
        // A user who holds interests already (as after signing in) sees them picked, and stays signed in.
        UserInfo user = LaunchAndGuideTest.signIn("2", "7");
        Intent intent = new Intent().putExtra("excerptid", "8");
        Activity activity;
        // The network is switched off so the first load fails. The finally block turns it back on
        // even if an assertion throws, since later tests share it.
        AppRunner.network(false);
        try {
            activity = choose(intent);
            View error = activity.findViewById(R.id.network_error_layout);
            AppRunner.waitFor(() -> error.isShown());
            assertTrue(activity.findViewById(R.id.empty_layout).isShown());
            // a load that delivers no list shows the same layouts
            ((ChooseInterestActivity) activity).onNewInterset(null);
            assertTrue(error.isShown());
            // The network is restored before the click so that the retry succeeds.
            AppRunner.network(true);
            error.performClick();
        } finally {
            AppRunner.network(true);
        }
        AppRunner.waitFor(() -> tags(activity).size() == 7);
        // The retry must not replace the signed-in user with a guest.
        assertEquals(user.getUserID(), ZhaiApplication.mApplication.getUserInfo().getUserID());
        assertFalse(ZhaiApplication.mApplication.getUserInfo().isGuestUser());
        assertFalse(activity.findViewById(R.id.network_error_layout).isShown());
        assertFalse(activity.findViewById(R.id.empty_layout).isShown());

        TextView all = activity.findViewById(R.id.activity_interest_all_btn);
        View open = activity.findViewById(R.id.open);
        assertEquals(set("小说", "城市"), selectedNames(activity));
        assertEquals("全部喜欢", all.getText().toString());
        assertTrue(open.isEnabled());
        // Trace: all seven become selected and the label flips. Deselecting one leaves six and
        // flips it back. Two more clicks select all seven and then clear them, which leaves zero
        // and disables open.
        all.performClick();
        assertEquals(7, selectedNames(activity).size());
        assertEquals("取消全选", all.getText().toString());
        assertTrue(open.isEnabled());
        tag(activity, "散文").performClick();
        assertEquals(6, selectedNames(activity).size());
        assertEquals("全部喜欢", all.getText().toString());
        all.performClick();
        assertEquals(7, selectedNames(activity).size());
        all.performClick();
        assertEquals(0, selectedNames(activity).size());
        assertEquals("全部喜欢", all.getText().toString());
        assertFalse(open.isEnabled());
        tag(activity, "自然").performClick();
        // A second click deselects the tag, so none is selected and open stays disabled.
        tag(activity, "自然").performClick();
        assertFalse(open.isEnabled());

        // The server no longer knows the session: the save is refused, nothing opens.
        tag(activity, "自然").performClick();
        String token = ZhaiApplication.mApplication.getUserInfo().getToken();
        // nanoTime makes a token the server cannot know, so the save is refused.
        ZhaiApplication.mApplication.getUserInfo().setToken("gone-" + System.nanoTime());
        open.performClick();
        AppRunner.waitFor(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started, and the local interests are still the signed-in ones.
        assertNull(started());
        assertEquals(set("2", "7"), localInterests());
        ZhaiApplication.mApplication.getUserInfo().setToken(token);
        open.performClick();
        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The excerptid extra given to the choose screen is passed through to Main.
        assertEquals("8", next.getStringExtra("excerptid"));
        assertEquals(set("3"), serverInterests());
    }

    private Activity change() throws Exception {
        // An intent with an explicit component, and no extras.
        return Robolectric.buildActivity(ChangeInterestActivity.class,
                new Intent(app, ChangeInterestActivity.class)).setup().get();
    }

    /** J13: the user's and all interests load; toggled tags are saved on the server. */
    @Test
    public void changedInterestsAreSaved() throws Exception {
        // Signing in with ids 1 and 2 preselects the first two tags checked below.
        LaunchAndGuideTest.signIn("1", "2");
        Activity activity = change();
        AppRunner.waitFor(() -> tags(activity).size() == 7);
        assertEquals(set("散文", "小说"), selectedNames(activity));
        // Trace: starting from {1, 2}, this click removes 2 and the next two add 3 and 4, giving
        // {1, 3, 4}.
        tag(activity, "小说").performClick();
        tag(activity, "自然").performClick();
        tag(activity, "读书").performClick();
        // The toolbar's right icon is the save action on this screen.
        activity.findViewById(R.id.toolbar_right_IV).performClick();
        AppRunner.waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(set("1", "3", "4"), serverInterests());
        assertEquals(set("1", "3", "4"), localInterests());
    }

    /** Load error and retry, no saving with none selected, a refused save keeps the old interests. */
    @Test
    public void changeInterestRules() throws Exception {
        LaunchAndGuideTest.signIn("5");
        Activity activity;
        AppRunner.network(false);
        try {
            activity = change();
            View error = activity.findViewById(R.id.activity_change_interest_error);
            AppRunner.waitFor(() -> error.isShown());
            assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
            AppRunner.network(true);
            // The retry button sits inside the error layout.
            error.findViewById(R.id.layout_default_btn).performClick();
        } finally {
            AppRunner.network(true);
        }
        AppRunner.waitFor(() -> tags(activity).size() == 7);
        assertFalse(activity.findViewById(R.id.activity_change_interest_error).isShown());
        View commit = activity.findViewById(R.id.toolbar_right_IV);

        // Deselecting the user's only interest leaves none selected, which disables commit.
        tag(activity, "生活").performClick();
        assertFalse(commit.isEnabled());
        // The latest dialog is captured before the click. If a request went out, a newer progress
        // dialog would replace it, and the assertion below would fail.
        Dialog progress = ShadowDialog.getLatestDialog();
        commit.performClick();
        assertEquals("nothing sent", progress, ShadowDialog.getLatestDialog());
        assertEquals(set("5"), serverInterests());

        tag(activity, "哲思").performClick();
        assertTrue(commit.isEnabled());
        String token = ZhaiApplication.mApplication.getUserInfo().getToken();
        ZhaiApplication.mApplication.getUserInfo().setToken("gone-" + System.nanoTime());
        // The load failure above left the same text as the latest toast, so it is cleared first;
        // otherwise the wait would pass at once.
        ShadowToast.reset();
        commit.performClick();
        AppRunner.waitFor(() -> NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // A refused save keeps the screen open and leaves the local interests unchanged.
        assertFalse(activity.isFinishing());
        assertEquals(set("5"), localInterests());
        ZhaiApplication.mApplication.getUserInfo().setToken(token);
        // The server still holds only id 5 after the refused save.
        assertEquals(set("5"), serverInterests());
    }
}
