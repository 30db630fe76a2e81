/*
 * Drives BookDetailsActivity end to end under Robolectric against the local server. Each test
 * signs readers in and creates excerpts through the ExcerptDetailsTest helpers, opens a book, then
 * acts through the item menu windows, tabs and dialogs and checks both the screen and the server.
 * The static helpers share one pattern: scroll to an item, idle the main looper until its view
 * holder exists, then click. Toasts, popup windows and dialogs are read through Robolectric
 * shadows, and activities opened with open are torn down with pause, stop and destroy.
 */
package com.pelletro.zhai;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.zhai.database.ExcerptOperateDB;
import com.pelletro.zhai.zhai.model.bean.BookDetailBean;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.view.book.BookDetailsActivity;
import com.pelletro.zhai.zhai.view.book.CancelLikeExcerptRxBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.pelletro.zhai.ExcerptDetailsTest.as;
import static com.pelletro.zhai.ExcerptDetailsTest.cancelLike;
import static com.pelletro.zhai.ExcerptDetailsTest.details;
import static com.pelletro.zhai.ExcerptDetailsTest.newExcerpt;
import static com.pelletro.zhai.ExcerptDetailsTest.serverComments;
import static com.pelletro.zhai.ExcerptDetailsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7 book details: BookDetailsActivity and its two BookDetailsZhaiFragment tabs with
 * BookDetailsPresenter against the server replacement; J17 share through CustomShareDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailsTest {

    /**
     * Runs before each test, so a first request never meets a server that has not started yet.
     */
    @Before
    public void server() throws Exception {
        AppRunner.waitServer();
    }

    static ActivityController<BookDetailsActivity> open(String bookId) throws Exception {
        // The activity reads the book to show from the "bookid" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra("bookid", bookId);
        ActivityController<BookDetailsActivity> c = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup();
        final BookDetailsActivity a = c.get();
        // Waits until the book name is filled, meaning the details have loaded, and the current
        // tab has a view, so that list can be called right away.
        AppRunner.waitFor(() -> ((TextView) a.findViewById(R.id.book_name)).length() > 0 && a.getCurrentFragment().getView() != null);
        return c;
    }

    static RecyclerView list(BookDetailsActivity a) {
        // Returns the list of whichever tab is current. Call it again after switching tabs, as the
        // tests do.
        return a.getCurrentFragment().getView().findViewById(R.id.recyclerView);
    }

    /** Opens the item's menu window (its comment icon) and returns it. */
    static PopupWindow menu(RecyclerView list, int pos) throws Exception {
        // text is called first because it scrolls pos into view and waits for its holder; without
        // that, the holder lookup below could return null.
        text(list, pos);
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.zhai_comment_IV).performClick();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails fast if the comment icon opened nothing.
        assertTrue(w.isShowing());
        return w;
    }

    /** Taps one entry of the item's menu window. */
    static void menu(RecyclerView list, int pos, int entry) throws Exception {
        menu(list, pos).getContentView().findViewById(entry).performClick();
    }

    /** The menu window's like entry for the item: 收藏 (like) or 取消 (unlike). */
    static String likeLabel(RecyclerView list, int pos) throws Exception {
        PopupWindow w = menu(list, pos);
        String label = ((TextView) w.getContentView().findViewById(R.id.bookdetails_menuwindow_collection)).getText().toString();
        // Dismissed so the next menu call finds a fresh window as the latest one.
        w.dismiss();
        return label;
    }

    static void confirm() {
        // Taps the bottom button of the newest dialog, which is the confirm button of the delete
        // question.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_bottom_dialog_button_bottom).performClick();
    }

    /** The text of the list's item at pos, as shown. */
    static String text(RecyclerView list, int pos) throws Exception {
        list.scrollToPosition(pos);
        // Layout runs on the main looper, so the holder appears only after waitFor idles it.
        AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.zhai_text)).getText().toString();
    }

    /** The excerpt's position in the list (others may add excerpts to the book meanwhile). */
    static int find(RecyclerView list, Excerpt x) throws Exception {
        // Linear scan by shown text. If two items share a text, the first one matches.
        for (int i = 0; i < count(list); i++) if (shown(x).equals(text(list, i))) return i;
        throw new AssertionError("not listed: " + x.getContent());
    }

    /** An excerpt's text as the list shows it (runs of line breaks made one). */
    static String shown(Excerpt x) {
        // For example, "a\n\n\nb" becomes "a\nb", which is how the list renders it.
        return x.getContent().replaceAll("\\n+", "\n");
    }

    static int count(RecyclerView list) {
        // Counts adapter items, not laid-out children, so items off screen count too.
        return list.getAdapter().getItemCount();
    }

    @Test
    public void bookDetailsJob() throws Exception {
        UserInfo me = signIn("书友");
        List<Excerpt> mine = new ArrayList<>();
        // Six excerpts of my own in book 4, one more than the page size, so that paging can be
        // checked.
        for (int i = 0; i < 6; i++) mine.add(newExcerpt("4"));
        signIn("他人");
        Excerpt other = newExcerpt("4");
        // Switches back to the first reader after the other reader created an excerpt.
        as(me);
        ActivityController<BookDetailsActivity> c = open("4");
        final BookDetailsActivity a = c.get();

        // cover and brief, opened and closed
        List<String> texts = AppRunner.visibleTexts(a);
        // Book name, author and the expand label of the brief.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("慢慢生活", "陈安", "展开")));
        TextView open = a.findViewById(R.id.open);
        TextView brief = a.findViewById(R.id.book_brief);
        open.performClick();
        assertEquals("收起", open.getText().toString());
        // Expanded means no line limit; collapsed goes back to 2 lines.
        assertEquals(Integer.MAX_VALUE, brief.getMaxLines());
        open.performClick();
        assertEquals("展开", open.getText().toString());
        assertEquals(2, brief.getMaxLines());

        // my excerpts: a page of 5, then the sixth on scrolling to the end
        final RecyclerView my = list(a);
        assertEquals(5, count(my));
        my.scrollBy(0, 5000);
        AppRunner.waitFor(() -> count(my) == 6);
        // The earliest of mine sits last, at position 5, because the list is newest first.
        assertEquals(shown(mine.get(0)), text(my, 5));

        // all excerpts: the other reader's newest first, then the next page after the last one
        a.findViewById(R.id.tab_1).performClick();
        final RecyclerView all = list(a);
        assertEquals(5, count(all));
        all.scrollBy(0, 5000);
        // The second page arrives after scrolling: 5 plus 5 gives 10.
        AppRunner.waitFor(() -> count(all) == 10);
        Set<String> shownAll = new HashSet<>();
        for (int i = 0; i < 10; i++) shownAll.add(text(all, i));
        // Ten distinct texts mean the two pages do not overlap.
        assertEquals(10, shownAll.size());
        for (Excerpt e : mine) assertTrue(shownAll.contains(shown(e)));
        // The position is searched for because excerpts from other tests in book 4 can come before
        // it.
        int p = find(all, other);

        // comment on the other's excerpt from its menu window
        menu(all, p, R.id.bookdetails_menuwindow_comment);
        // The comment entry opens the input row at the bottom of the screen.
        assertTrue(a.findViewById(R.id.input_ll).isShown());
        ((TextView) a.findViewById(R.id.comment_input_et)).setText("好句");
        a.findViewById(R.id.send_btn).performClick();
        // The server answers on another thread, so the success toast is awaited rather than read
        // at once.
        AppRunner.waitFor(() -> "评论成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("好句", serverComments(other.getId()).get(0).getCommentContent());
        // The item shows the comment prefixed with the commenter's name and a full-width colon.
        assertEquals("书友：好句", ((TextView) all.findViewHolderForAdapterPosition(p).itemView
                .findViewById(R.id.comment_content_tv)).getText().toString());

        // like it (it heads my newest-first excerpts), then unlike it
        menu(all, p, R.id.bookdetails_menuwindow_collection);
        // The like toast is checked without waiting because it appears before the server answers;
        // the server state is awaited next.
        assertEquals("已喜欢", ShadowToast.getTextOfLatestToast());
        AppRunner.waitFor(() -> details(other.getId()).getBody().isIsLike());
        assertEquals(shown(other), text(my, 0));
        // The same menu entry now unlikes.
        menu(all, p, R.id.bookdetails_menuwindow_collection);
        assertEquals("已取消喜欢", ShadowToast.getTextOfLatestToast());
        AppRunner.waitFor(() -> !details(other.getId()).getBody().isIsLike());

        // share from the menu window
        menu(all, p, R.id.bookdetails_menuwindow_share);
        // The share entry opens the share sheet, recognised here by its copy-link button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_link).isShown());
        ShadowDialog.getLatestDialog().dismiss();

        // delete my newest excerpt: the menu asks first, then it leaves both tabs and the server
        a.findViewById(R.id.tab_0).performClick();
        // Counts before the delete, so that each tab's drop by one can be checked.
        final int inMy = count(my), inAll = count(all);
        assertEquals(shown(mine.get(5)), text(my, 1));
        // On my own excerpt this entry asks for deletion rather than liking, hence the confirm
        // that follows.
        menu(my, 1, R.id.bookdetails_menuwindow_collection);
        confirm();
        AppRunner.waitFor(() -> count(my) == inMy - 1 && count(all) == inAll - 1);
        // Details fail for a deleted excerpt, which shows it is gone from the server.
        assertFalse(details(mine.get(5).getId()).isSuccess());
        c.pause().stop().destroy();
    }

    /** The author's delete of an excerpt another reader likes: 202, it passes to that reader. */
    @Test
    public void authorDeletePassesOn() throws Exception {
        UserInfo author = signIn("原摘者");
        Excerpt w = newExcerpt("2");
        as(signIn("新主人"));
        // toBlocking().first() waits until the like has reached the server before the author acts.
        new ExcerptModelImpl().likeSingleExcerpt(w.getId()).toBlocking().first();
        as(author);
        ActivityController<BookDetailsActivity> c = open("2");
        final RecyclerView my = list(c.get());
        assertEquals(shown(w), text(my, 0));
        menu(my, 0, R.id.bookdetails_menuwindow_collection);
        confirm();
        // After the delete the item stays in the author's list but shows the reader it passed to.
        AppRunner.waitFor(() -> "新主人".equals(((TextView) my.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.zhai_author_name_tv)).getText().toString()));
        // The author now neither owns nor likes it, so the entry offers 收藏.
        assertEquals("收藏", likeLabel(my, 0));
        assertEquals("新主人", details(w.getId()).getBody().getAuthorName());
        c.pause().stop().destroy();
    }

    /** Like and unlike refused by the server (deleted meanwhile) are undone and kept as ExcerptOperateDB rows. */
    @Test
    public void failedOperationsAreKept() throws Exception {
        UserInfo author = signIn("摘者丙");
        Excerpt x = newExcerpt("1");
        Excerpt y = newExcerpt("1");
        UserInfo reader = signIn("读者丁");
        new ExcerptModelImpl().likeSingleExcerpt(y.getId()).toBlocking().first();
        ActivityController<BookDetailsActivity> c = open("1");
        BookDetailsActivity a = c.get();
        final RecyclerView my = list(a);
        assertEquals(shown(y), text(my, 0));
        // both deleted elsewhere
        assertEquals("200", cancelLike(y.getId()));
        as(author);
        assertEquals("201", cancelLike(x.getId()));
        assertEquals("201", cancelLike(y.getId()));
        as(reader);

        // Unlike on y: the screen updates first, then the refusal is stored and undone.
        menu(my, 0, R.id.bookdetails_menuwindow_collection);
        assertEquals("已取消喜欢", ShadowToast.getTextOfLatestToast());
        // The first refused operation is stored as one row.
        AppRunner.waitFor(() -> DataSupport.count(ExcerptOperateDB.class) == 1);
        AppRunner.waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Undone, so the entry still offers 取消 for a liked excerpt.
        assertEquals("取消", likeLabel(my, 0));

        a.findViewById(R.id.tab_1).performClick();
        final RecyclerView all = list(a);
        final int p = find(all, x);
        // Like on x, which is now gone from the server, so it is refused as well.
        menu(all, p, R.id.bookdetails_menuwindow_collection);
        assertEquals("已喜欢", ShadowToast.getTextOfLatestToast());
        AppRunner.waitFor(() -> DataSupport.count(ExcerptOperateDB.class) == 2);
        // The label goes back to 收藏 once the refused like is undone.
        AppRunner.waitFor(() -> "收藏".equals(likeLabel(all, p)));

        List<ExcerptOperateDB> rows = DataSupport.findAll(ExcerptOperateDB.class);
        // Joined into one string so that both rows' order, ids and flags are compared at once: y
        // unliked first, then x liked.
        assertEquals(y.getId() + false + x.getId() + true,
                rows.get(0).getExcerptID() + rows.get(0).isLike() + rows.get(1).getExcerptID() + rows.get(1).isLike());
        c.pause().stop().destroy();
    }

    /** Notices from other screens while my excerpts are empty pass over it; a detail with no summary shows no brief. */
    @Test
    public void noticesWithNoExcerptsAndNoSummary() throws Exception {
        LaunchAndGuideTest.reset(RxBus.class, "mDefault");
        signIn("他人");
        Excerpt other = newExcerpt("3");
        signIn("新读者");
        ActivityController<BookDetailsActivity> c = open("3");
        BookDetailsActivity a = c.get();
        // Posted while the new reader's own tab is empty; the screen must carry on with the like
        // and unlike below.
        RxBus.getDefault().post(new CancelLikeExcerptRxBean("0", "2"));
        final RecyclerView all = list(a);
        int p = find(all, other);
        menu(all, p, R.id.bookdetails_menuwindow_collection);
        AppRunner.waitFor(() -> details(other.getId()).getBody().isIsLike());
        menu(all, p, R.id.bookdetails_menuwindow_collection);
        // The label flips before the server answers, so it is checked before waiting.
        assertEquals("收藏", likeLabel(all, p));
        AppRunner.waitFor(() -> !details(other.getId()).getBody().isIsLike());
        // Torn down before the network is cut, so its requests do not fail mid-test.
        c.pause().stop().destroy();

        // Every connection made by the app's HTTP client now fails; the finally block turns the
        // network back on for later tests.
        AppRunner.network(false);
        try {
            final BookDetailsActivity b = Robolectric.buildActivity(BookDetailsActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra("bookid", "3")).setup().get();
            // The details request fails, so the error layout shows.
            AppRunner.waitFor(() -> b.findViewById(R.id.network_error_layout).isShown());
            // Details with only a name, so the brief is empty and there is nothing to expand.
            b.setBookDetail(new Gson().fromJson("{bookName:'无简介'}", BookDetailBean.class));
            assertEquals("", ((TextView) b.findViewById(R.id.book_brief)).getText().toString());
            b.findViewById(R.id.open).performClick();
            // With no brief, tapping the expand label leaves it as 展开.
            assertEquals("展开", ((TextView) b.findViewById(R.id.open)).getText().toString());
        } finally {
            AppRunner.network(true);
        }
    }

    /** J17: the share dialog sends to WeChat, Moments and Weibo through the share stand-in; copy link fills the clipboard. */
    @Test
    public void shareJob() throws Exception {
        signIn("分享人");
        ActivityController<BookDetailsActivity> c = open("1");
        BookDetailsActivity a = c.get();
        // Each platform opens a fresh sheet from the toolbar icon.
        for (int platform : new int[]{R.id.share_wechat, R.id.share_moments, R.id.share_weibo}) {
            a.findViewById(R.id.toolbar_right_IV).performClick();
            final Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            d.findViewById(platform).performClick();
            // The sheet closes only after the share outcome arrives, so the test waits for that
            // first.
            AppRunner.waitFor(() -> !d.isShowing());
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
        a.findViewById(R.id.toolbar_right_IV).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.share_copy_link).performClick();
        // Copy link closes the sheet synchronously, so no wait is needed.
        assertFalse(d.isShowing());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the book's link with bookid 1, not the title.
        assertEquals("zhai://pelletro.com/open?bookid=1", cm.getPrimaryClip().getItemAt(0).getText().toString());
        c.pause().stop().destroy();
    }
}
