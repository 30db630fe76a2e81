package com.pelletro.zhai;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.zhai.base.StatusBean;
import com.pelletro.zhai.zhai.database.BookDBBean;
import com.pelletro.zhai.zhai.database.ExcerptOperateDB;
import com.pelletro.zhai.zhai.model.bean.Comment;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.BookDetailsModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.CommentModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.LoginModel;
import com.pelletro.zhai.zhai.model.modelimpl.ReadModel;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.zhaidetails.ZhaiDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6 excerpt details: ZhaiDetailsActivity with ExcerptDetailsPresenter against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcerptDetailsTest {
    /**
     * Ranges only need to differ from call to call, so newExcerpt seldom lands on a range someone
     * already marked; reproducible values are not needed.
     */
    private static final Random RANDOM = new Random();

    @Before
    public void server() throws Exception {
        // Every helper blocks on the first emission of a real model call, so no test may start
        // before the server answers.
        AppRunner.waitServer();
    }

    /** Signs a new SNS user in as the app does after loginSNS. */
    static UserInfo signIn(String name) {
        // nanoTime makes each open id unique, so every call creates a new user. The name is what
        // rows show, as in "摘者 : 第1条".
        UserInfo u = new LoginModel().loginBySNS("tdetails-" + System.nanoTime(), name, "", 1).toBlocking().first();
        assertTrue(u.isSuccess());
        // The models read the signed-in user from the application, as newExcerpt does for its
        // author check, so this must happen before any other call.
        ZhaiApplication.mApplication.setUserInfo(u.getBody());
        return u.getBody();
    }

    /** Marks a new excerpt in the book's first chapter (reading mode's putExcerpt) and returns it. */
    static Excerpt newExcerpt(String bookId) {
        // There is no cap on tries: if every random range is already taken by someone else, this
        // loops forever.
        String me = ZhaiApplication.mApplication.getUserInfo().getUserID();
        while (true) {
            // addExcerpt only reports success, so the new excerpt is found by comparing the liked
            // set before and after.
            Map<String, Excerpt> before = liked(bookId);
            // start is 0..119 and the length is 10..49, so the end is at most 119 + 49 = 168 in
            // chapter bookId + "-1".
            int start = RANDOM.nextInt(120);
            assertTrue(new ReadModel().addExcerpt(bookId, bookId + "-1", start, start + 10 + RANDOM.nextInt(40))
                    .toBlocking().first().isSuccess());
            Map<String, Excerpt> added = liked(bookId);
            added.keySet().removeAll(before.keySet());
            for (Excerpt x : added.values()) {
                if (me.equals(x.getAuthorID())) return x;
                cancelLike(x.getId()); // the range was taken: the add only liked someone's excerpt
            }
        }
    }

    /** The signed-in user's liked excerpts of the book, all pages. */
    static Map<String, Excerpt> liked(String bookId) {
        // Keyed by id, so an excerpt served on two pages counts once.
        Map<String, Excerpt> all = new HashMap<>();
        String last = null;
        while (true) {
            // The first request passes null; each later one passes the last id of the previous
            // page. An empty page ends the walk.
            List<Excerpt> page = new BookDetailsModelImpl().getMyExcerpts(bookId, last).toBlocking().first().getBody().getExcerpt();
            if (page.isEmpty()) return all;
            for (Excerpt x : page) all.put(x.getId(), x);
            last = page.get(page.size() - 1).getId();
        }
    }

    /**
     * A null replyTo makes a top-level comment. The server's new comment id is returned.
     */
    static String putComment(String excerptId, String text, String replyTo) {
        return new CommentModelImpl().putComment(null, excerptId, replyTo, text).toBlocking().first().getBody().getCommentID();
    }

    /** The comments the server now holds, as the app pages them. */
    static List<Comment> serverComments(String excerptId) {
        // A list, not a set: duplicates and server order are kept, so a comment served twice would
        // show up in the size checks, and index 22 is the newest.
        List<Comment> all = new ArrayList<>();
        String last = null;
        while (true) {
            List<Comment> page = new CommentModelImpl().getComment(null, excerptId, last).toBlocking().first().getBody();
            if (page.isEmpty()) return all;
            all.addAll(page);
            last = page.get(page.size() - 1).getCommentID();
        }
    }

    /**
     * The whole response is returned, so callers can read the header code, such as RECORD_HAS_DEL
     * for a deleted excerpt.
     */
    static Excerpt details(String id) {
        return new ExcerptModelImpl().getExcerptDetails(id, null).toBlocking().first();
    }

    /**
     * Switches the signed-in user without a new login, so a test can act again as a user made
     * earlier.
     */
    static void as(UserInfo u) {
        ZhaiApplication.mApplication.setUserInfo(u);
    }

    /** Withdraws the signed-in user's like (or the author's excerpt) through the model, as from another screen. */
    static String cancelLike(String id) {
        // The code comes back as text: "200" for a plain unlike. For the author, "202" passes the
        // excerpt on to another liker and "201" deletes it.
        return new ExcerptModelImpl().cancelLikedExcerpt(id).toBlocking().first().getBody().getCode();
    }

    static ZhaiDetailsActivity open(String excerptId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhaiDetailsActivity.class).putExtra("excerptid", excerptId);
        final ZhaiDetailsActivity a = Robolectric.buildActivity(ZhaiDetailsActivity.class, intent).setup().get();
        // The screen is ready either when the author name is filled in or when the empty notice
        // shows; the second case covers a deleted excerpt.
        AppRunner.waitFor(() -> ((TextView) a.findViewById(R.id.zhai_author_name_tv)).length() > 0
                || a.findViewById(R.id.network_empty_layout).isShown());
        return a;
    }

    static LinearLayout comments(ZhaiDetailsActivity a) {
        return a.findViewById(R.id.mybookmark_comment_LL);
    }

    static String row(ZhaiDetailsActivity a, int i) {
        return ((TextView) comments(a).getChildAt(i).findViewById(R.id.comment_content_tv)).getText().toString();
    }

    static void send(ZhaiDetailsActivity a, String text) {
        ((TextView) a.findViewById(R.id.comment_input_et)).setText(text);
        a.findViewById(R.id.send_btn).performClick();
    }

    @Test
    public void excerptDetailsJob() throws Exception {
        UserInfo author = signIn("摘者");
        Excerpt x = newExcerpt("2");
        // 21 comments fill one page of 20 and leave one for the scroll load.
        for (int i = 1; i <= 21; i++) putComment(x.getId(), "第" + i + "条", null);
        signIn("读者");

        // details and the first page of comments
        final ZhaiDetailsActivity a = open(x.getId());
        List<String> texts = AppRunner.visibleTexts(a);
        assertTrue(texts.toString(), texts.contains("摘者"));
        assertTrue(texts.toString(), texts.contains(x.getContent()));
        TextView fav = a.findViewById(R.id.zhai_fav_num);
        // "1" is the author's own like; the author's excerpt was found among the author's liked
        // excerpts.
        assertEquals("1", fav.getText().toString());
        assertEquals(20, comments(a).getChildCount());
        assertEquals("摘者 : 第1条", row(a, 0));

        // comment; scrolling to the bottom then loads the next page, which starts after the
        // server's last comment, without the new one twice
        send(a, "读后感");
        AppRunner.waitFor(() -> comments(a).getChildCount() == 21);
        assertEquals("读者 : 读后感", row(a, 20));
        NestedScrollView sv = a.findViewById(R.id.nestedScrollView);
        // Scrolling to the full range reaches the bottom, which is what loads the next page.
        sv.scrollTo(0, sv.computeVerticalScrollRange());
        AppRunner.waitFor(() -> comments(a).getChildCount() == 22);
        assertEquals("摘者 : 第21条", row(a, 21));
        // times on a 24-hour clock
        Comment late = new Gson().fromJson("{createTime:'" + LocalDateTime.of(2026, 1, 2, 21, 30)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + "'}", Comment.class);
        // The expected time is built in the system zone, so the string is read as local wall-clock
        // time. Month comes before day, and 21:30 stays 21:30 where a 12-hour clock would give
        // 09:30.
        assertEquals("01.02 21:30", late.getTimeString());

        // reply to the author's first comment
        comments(a).getChildAt(0).performClick();
        // Tapping a row makes the next send a reply to that row's author.
        assertEquals("回复 摘者:", ((TextView) a.findViewById(R.id.comment_input_et)).getHint().toString());
        send(a, "同意");
        AppRunner.waitFor(() -> comments(a).getChildCount() == 23);
        assertEquals("读者 回复 摘者 : 同意", row(a, 22));
        List<Comment> held = serverComments(x.getId());
        assertEquals(23, held.size());
        // The stored reply keeps the author of the comment it answers.
        assertEquals(author.getUserID(), held.get(22).getCommentOriginAuthorID());

        // only the reader's own rows offer delete; deleting one removes it here and on the server
        assertEquals(View.INVISIBLE, comments(a).getChildAt(0).findViewById(R.id.comment_content_delete).getVisibility());
        // Row 20 is the reader's own comment. After it goes, the reply moves from index 22 to 21.
        comments(a).getChildAt(20).findViewById(R.id.comment_content_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_bottom_dialog_button_bottom).performClick();
        AppRunner.waitFor(() -> comments(a).getChildCount() == 22);
        assertEquals("读者 回复 摘者 : 同意", row(a, 21));
        assertEquals(22, serverComments(x.getId()).size());

        // like and unlike; the book is collected locally, then gone from My excerpts
        ExcerptModelImpl.loadDBBooks();
        fav.performClick();
        // The count changes at once, before the server answers; the wait below then checks the
        // server and the local books.
        assertEquals("2", fav.getText().toString());
        AppRunner.waitFor(() -> details(x.getId()).getBody().isIsLike() && DataSupport.count(BookDBBean.class) == 1);
        fav.performClick();
        assertEquals("1", fav.getText().toString());
        AppRunner.waitFor(() -> details(x.getId()).getBody().getLikeNum() == 1 && DataSupport.count(BookDBBean.class) == 0);
        assertEquals("1", fav.getText().toString()); // code 200: the unlike stands
        assertFalse(fav.isSelected());

        // share dialog
        a.findViewById(R.id.toolbar_right_IV).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).isShown());
    }

    /** The author unlikes their own excerpt: 202 passes it to the next liker, 201 deletes it and the notice shows. */
    @Test
    public void authorUnlikePassesOnOrDeletes() throws Exception {
        // Both excerpts belong to the author. Only x gets a second liker, so unliking x gives 202
        // and unliking y gives 201.
        UserInfo author = signIn("原作者");
        Excerpt x = newExcerpt("3");
        Excerpt y = newExcerpt("3");
        as(signIn("接手人"));
        new ExcerptModelImpl().likeSingleExcerpt(x.getId()).toBlocking().first();
        // The screens below must open as the author.
        as(author);

        // 202: liked by another reader, the excerpt passes to them
        final ZhaiDetailsActivity a = open(x.getId());
        TextView fav = a.findViewById(R.id.zhai_fav_num);
        // Two likes: the author and the second reader.
        assertEquals("2", fav.getText().toString());
        fav.performClick();
        // The author's unlike asks for a confirmation; the bottom button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_bottom_dialog_button_bottom).performClick();
        final TextView name = a.findViewById(R.id.zhai_author_name_tv);
        AppRunner.waitFor(() -> "接手人".equals(name.getText().toString()));
        assertEquals("1", fav.getText().toString());
        assertFalse(fav.isSelected());
        assertEquals("接手人", details(x.getId()).getBody().getAuthorName());

        // 201: nobody else liked it, so it is deleted and the screen leaves for Main
        final ZhaiDetailsActivity b = open(y.getId());
        ((TextView) b.findViewById(R.id.zhai_fav_num)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_bottom_dialog_button_bottom).performClick();
        // On 201 the screen finishes, shows the deleted notice and starts Main.
        AppRunner.waitFor(() -> b.isFinishing());
        assertEquals("已删除书摘", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(StatusBean.RECORD_HAS_DEL, details(y.getId()).getHeader().getCode());

        // opening it again shows the notice instead of the excerpt, with the input off
        ZhaiDetailsActivity c = open(y.getId());
        assertTrue(c.findViewById(R.id.network_empty_layout).isShown());
        // With the input disabled, no comment can go to the deleted excerpt.
        assertFalse(c.findViewById(R.id.comment_input_et).isEnabled());
        assertEquals("", ((TextView) c.findViewById(R.id.zhai_author_name_tv)).getText().toString());
    }

    /** Like, unlike and delete refused by the server (the excerpt was deleted meanwhile) are rolled back and kept as ExcerptOperateDB rows. */
    @Test
    public void failedOperationsAreKept() throws Exception {
        UserInfo author = signIn("作者甲");
        Excerpt x = newExcerpt("1");
        Excerpt y = newExcerpt("1");
        Excerpt z = newExcerpt("1");
        UserInfo reader = signIn("读者乙");
        // y now has two likes, so its screen shows "2".
        new ExcerptModelImpl().likeSingleExcerpt(y.getId()).toBlocking().first();
        // These screens are opened before the deletions, so they still hold the old details. z is
        // opened as the author because deleting is the author's action.
        final ZhaiDetailsActivity ax = open(x.getId());
        final ZhaiDetailsActivity ay = open(y.getId());
        as(author);
        final ZhaiDetailsActivity az = open(z.getId());
        // deleted elsewhere: the reader's like of y withdrawn, then the author's likes of all three
        as(reader);
        // The reader's like of y is withdrawn first. With no other liker left, the author's cancel
        // of y deletes it (201) instead of passing it on.
        assertEquals("200", cancelLike(y.getId()));
        as(author);
        for (Excerpt e : new Excerpt[]{x, y, z}) assertEquals("201", cancelLike(e.getId()));

        // the author's delete of z
        ((TextView) az.findViewById(R.id.zhai_fav_num)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_bottom_dialog_button_bottom).performClick();
        AppRunner.waitFor(() -> DataSupport.findAll(ExcerptOperateDB.class).size() == 1);
        // Unlike a delete that went through, a refused delete leaves the screen open.
        assertFalse(az.isFinishing());

        as(reader);
        // like: the count goes back
        final TextView favX = ax.findViewById(R.id.zhai_fav_num);
        favX.performClick();
        AppRunner.waitFor(() -> DataSupport.findAll(ExcerptOperateDB.class).size() == 2);
        // The refused like is rolled back: the count returns to "1" and the mark is cleared.
        AppRunner.waitFor(() -> "1".equals(favX.getText().toString()) && !favX.isSelected());
        assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
        // unlike: the like comes back
        final TextView favY = ay.findViewById(R.id.zhai_fav_num);
        assertEquals("2", favY.getText().toString());
        favY.performClick();
        // The count drops at once, then comes back with the mark once the server refuses.
        assertEquals("1", favY.getText().toString());
        AppRunner.waitFor(() -> "2".equals(favY.getText().toString()) && favY.isSelected());

        List<ExcerptOperateDB> rows = DataSupport.findAll(ExcerptOperateDB.class);
        assertEquals(3, rows.size());
        // Rows are kept in the order the operations were made. The delete of z is kept as a
        // not-like row, the same as an unlike.
        assertEquals(z.getId() + false + x.getId() + true + y.getId() + false,
                rows.get(0).getExcerptID() + rows.get(0).isLike() + rows.get(1).getExcerptID() + rows.get(1).isLike()
                        + rows.get(2).getExcerptID() + rows.get(2).isLike());

        // a comment on it now gets the server's deleted notice (RECORD_HAS_DEL)
        send(ax, "还在吗");
        AppRunner.waitFor(() -> "本条印记已被作者删除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Before the details load, share and like do nothing; details with no comment list take a first comment and its delete. */
    @Test
    public void noDetailsYetAndNoCommentList() throws Exception {
        signIn("摘者");
        Excerpt x = newExcerpt("2");
        signIn("读者");
        // The network is off before the activity starts, so loading the details fails and the
        // error layout shows.
        AppRunner.network(false);
        final ZhaiDetailsActivity a;
        try {
            a = Robolectric.buildActivity(ZhaiDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    ZhaiDetailsActivity.class).putExtra("excerptid", x.getId())).setup().get();
            AppRunner.waitFor(() -> a.findViewById(R.id.network_error_layout).isShown());
            // With no details loaded, these clicks must neither throw nor send anything.
            a.findViewById(R.id.toolbar_right_IV).performClick();
            a.findViewById(R.id.zhai_fav_num).performClick();
        } finally {
            // The network is restored even if a step above fails.
            AppRunner.network(true);
        }
        Excerpt d = details(x.getId()).getBody();
        // With no comment list, the first comment must create the list.
        d.setComment(null);
        a.setExcerptDetails(d);
        send(a, "第一条");
        // An emptied input marks the send as done.
        AppRunner.waitFor(() -> ((TextView) a.findViewById(R.id.comment_input_et)).length() == 0);
        assertEquals("读者 : 第一条", row(a, 0));
        comments(a).getChildAt(0).findViewById(R.id.comment_content_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_bottom_dialog_button_bottom).performClick();
        AppRunner.waitFor(() -> comments(a).getChildCount() == 0);
        assertEquals(0, serverComments(x.getId()).size());
    }

    /** Another reader's comment offers no delete, and the server refuses to delete it. */
    @Test
    public void othersCommentIsNotDeleted() throws Exception {
        signIn("楼主");
        Excerpt x = newExcerpt("2");
        putComment(x.getId(), "楼主的话", null);
        signIn("路人");
        final ZhaiDetailsActivity a = open(x.getId());
        View delete = comments(a).getChildAt(0).findViewById(R.id.comment_content_delete);
        assertFalse(delete.isShown());
        // The icon is hidden but still clickable; forcing the click shows the server's refusal,
        // not a client-side guard.
        delete.performClick(); // the hidden icon forced
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_bottom_dialog_button_bottom).performClick();
        AppRunner.waitFor(() -> "只能删除自己的评论".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, comments(a).getChildCount());
        assertEquals(1, serverComments(x.getId()).size());
    }
}
