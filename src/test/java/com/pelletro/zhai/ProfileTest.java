/*
 * Checks the profile screen and the two profile editors under Robolectric against the test server.
 * serverUser logs a phone in through LoginModel and returns the server's current user, and signIn
 * installs that user as the app's user. The tests then drive the screens and log in again to
 * confirm what the server saved. FileImageShadow replaces ImageView.setImageURI in the photo test
 * so that a picked file renders. The profile field holds the profile activity for tearDown.
 */
package com.pelletro.zhai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.InterestModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.LoginModel;
import com.pelletro.zhai.zhai.model.modelimpl.UserInfoModelImpl;
import com.pelletro.zhai.zhai.view.interest.ChangeInterestActivity;
import com.pelletro.zhai.zhai.view.interest.ChooseInterestActivity;
import com.pelletro.zhai.zhai.view.login.SetUserInfoActivity;
import com.pelletro.zhai.zhai.view.user.FeedBackActivity;
import com.pelletro.zhai.zhai.view.user.ModifiUserInfoActivity;
import com.pelletro.zhai.zhai.view.user.SettingActivity;
import com.pelletro.zhai.zhai.view.user.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11 profile and J12 edit profile (ModifiUserInfoActivity with a picked photo, SetUserInfoActivity
 * for a new user), checked on the screen and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set by the tests that open the profile, and destroyed in tearDown so its subscriptions end
     * with the test.
     */
    private ActivityController<UserInfoActivity> profile;

    @Before
    public void setUp() throws Exception {
        AppRunner.waitServer();
    }

    @After
    public void tearDown() {
        if (profile != null) profile.destroy();
    }

    /** Logs the phone in on the server through the app's LoginModel; the server's user. */
    static UserInfo serverUser(String phone) throws Exception {
        LoginModel model = new LoginModel();
        // The code must be requested before logging in, and AppRunner then reads it back for this
        // phone.
        assertTrue(model.sendMessageCode(phone).toBlocking().first().isSuccess());
        // Each call is a fresh login, so calling it again after edits returns the values the
        // server now holds.
        return model.LoginByPhone(phone, AppRunner.smsCode(phone)).toBlocking().first().getBody();
    }

    /** Keeps a user the server returned as the app's user, as LoginPresenter does. */
    static UserInfo signIn(UserInfo user) {
        // Clears the guest flag before handing the user to the application.
        user.setGuestUser(false);
        ZhaiApplication.mApplication.setUserInfo(user);
        return user;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String started() {
        // Takes the next recorded start on the application, so each click below is checked against
        // its own intent.
        return shadowOf(ZhaiApplication.mApplication).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void profileShowsTheUserAndLeadsToItsScreens() throws Exception {
        String phone = LoginTest.newPhone();
        signIn(serverUser(phone));
        // Saves interests 1 and 2 and a description on the server, then logs in again so the app
        // holds a user that carries them.
        assertTrue(new InterestModelImpl().setInterest(new ArrayList<>(Arrays.asList("1", "2"))).toBlocking().first().isSuccess());
        assertTrue(new UserInfoModelImpl().changeUserInfo(null, null, "爱读散文").toBlocking().first().isSuccess());
        UserInfo user = signIn(serverUser(phone));

        profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity a = profile.get();
        List<String> texts = AppRunner.visibleTexts(a);
        // The message lists every visible text if one of the expected ones is missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(user.getNickName(), "爱读散文", "散文", "小说")));
        assertEquals(user.getNickName(), text(a, R.id.user_name));

        a.findViewById(R.id.toolbar_right_IV).performClick();
        assertEquals(SettingActivity.class.getName(), started());
        a.findViewById(R.id.feedback_TV).performClick();
        assertEquals(FeedBackActivity.class.getName(), started());
        a.findViewById(R.id.user_name).performClick();
        assertEquals(ModifiUserInfoActivity.class.getName(), started());
        a.findViewById(R.id.interest_label_manager_TV).performClick();
        assertEquals(ChangeInterestActivity.class.getName(), started());
    }

    private static boolean isRed(Bitmap b) {
        // Only the center pixel is tested, which is enough for a bitmap filled with one colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.RED;
    }

    /** Robolectric cannot decode a file through ImageView.setImageURI (ImageDecoder); BitmapFactory can. */
    @Implements(ImageView.class)
    public static class FileImageShadow extends ShadowView {
        @RealObject
        private ImageView real;

        @Implementation
        protected void setImageURI(Uri uri) {
            // Decodes the URI's path directly, so this works for the file URI the test hands back.
            real.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    @Test
    @Config(shadows = FileImageShadow.class)
    public void editingUploadsThePickedPhotoAndTheServerKeepsNameAndDescription() throws Exception {
        String phone = LoginTest.newPhone();
        signIn(serverUser(phone));
        profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        profile.get().findViewById(R.id.user_icon).performClick();
        Activity edit = AppRunner.next();

        // pick a photo from the album
        edit.findViewById(R.id.user_header_iv).performClick();
        // The bottom button of the choice dialog is the album entry that sends the pick intent
        // checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_bottom_dialog_button_bottom).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("image/*", pick.getType());
        // An 8 by 8 red PNG is written to a temp file and returned as the pick result, so the
        // shown image can be checked by colour and the upload by its bytes.
        File picked = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Drawable shown = ((ImageView) edit.findViewById(R.id.user_header_iv)).getDrawable();
        assertTrue(shown instanceof BitmapDrawable && isRed(((BitmapDrawable) shown).getBitmap()));

        String name = "读者" + phone.substring(phone.length() - 4);
        TextView nameET = edit.findViewById(R.id.user_nickname_et);
        View save = edit.findViewById(R.id.toolbar_right_IV);
        nameET.setText("");
        // An empty nickname disables save, and typing one enables it again.
        assertFalse(save.isEnabled());
        nameET.setText(name);
        assertTrue(save.isEnabled());
        ((TextView) edit.findViewById(R.id.user_introduction_et)).setText("每天一页");
        save.performClick();
        // Saving uploads and then finishes the editor, so the test waits for finishing before
        // reading the toast.
        AppRunner.waitFor(edit::isFinishing);
        assertEquals("已修改", LoginTest.toast());

        // the profile underneath follows; the server holds the values and the photo
        assertEquals(name, text(profile.get(), R.id.user_name));
        assertEquals("每天一页", text(profile.get(), R.id.user_brief));
        // A fresh login returns what the server stored, and the photo address it gives must also
        // be the app's.
        UserInfo server = serverUser(phone);
        assertEquals(name, server.getNickName());
        assertEquals("每天一页", server.getDescribe());
        assertEquals(server.getPhoto(), ZhaiApplication.mApplication.getUserInfo().getPhoto());
        try (InputStream in = new URL(server.getPhoto()).openStream()) {
            // The bytes served from the photo address must equal the picked file's bytes exactly.
            assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
        }

        // offline, the upload ends in an error, not in an empty result
        AppRunner.network(false);
        try {
            // Offline, the blocking first() throws a RuntimeException. Returning normally reaches
            // fail() instead.
            new UserInfoModelImpl().uploadFile(server.getToken(), picked.getPath()).toBlocking().first();
            fail();
        } catch (RuntimeException expected) {
        } finally {
            AppRunner.network(true);
        }
    }

    @Test
    public void aNewUserCompletesTheProfileAndGoesOnToInterests() throws Exception {
        String phone = LoginTest.newPhone();
        assertTrue(signIn(serverUser(phone)).isNewUser());
        SetUserInfoActivity a = Robolectric.buildActivity(SetUserInfoActivity.class).setup().get();
        TextView nameET = a.findViewById(R.id.user_nickname_et);
        // A nickname of one space is refused like an empty one.
        nameET.setText(" ");
        a.findViewById(R.id.set_user_info_commit).performClick();
        assertEquals("请输入昵称", LoginTest.toast());

        String name = "新人" + phone.substring(phone.length() - 4);
        nameET.setText(name);
        ((TextView) a.findViewById(R.id.user_introduction_et)).setText("刚来");
        a.findViewById(R.id.set_user_info_commit).performClick();
        // Committing starts ChooseInterestActivity, and the server's new-user flag is cleared
        // afterwards.
        Activity next = AppRunner.next();
        assertTrue(next instanceof ChooseInterestActivity);
        assertEquals("保存成功", LoginTest.toast());
        UserInfo server = serverUser(phone);
        assertEquals(name, server.getNickName());
        assertEquals("刚来", server.getDescribe());
        assertFalse(server.isNewUser());
    }
}
