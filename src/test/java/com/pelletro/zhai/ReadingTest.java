/*
 * Robolectric tests for reading, marking and copying text in ReadActivity. Most tests run against
 * a live server: they sign in a fresh user, open the reader by excerpt id, and read the shown page
 * by reflection on BookView's private curPage field. Long presses and drags are sent as
 * MotionEvents, with the main looper idled between steps. Results are checked in toasts, the
 * clipboard, LitePal's PutExcerptPostBody table and the user's excerpt list on the server. Tests
 * that mark text delete the user's excerpts in a finally block, and network state, which is shared
 * through AppRunner, is switched back on after each test.
 */
package com.pelletro.zhai;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.ReadBean;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.BookDetailsModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.LoginModel;
import com.pelletro.zhai.zhai.model.modelimpl.ReadModel;
import com.pelletro.zhai.zhai.model.postbody.PutExcerptPostBody;
import com.pelletro.zhai.zhai.presenter.read.ReadPresenter;
import com.pelletro.zhai.zhai.view.read.BookPaint;
import com.pelletro.zhai.zhai.view.read.BookView;
import com.pelletro.zhai.zhai.view.read.PageView;
import com.pelletro.zhai.zhai.view.read.ReadActivity;
import com.pelletro.zhai.zhai.view.read.model.BaseBlock;
import com.pelletro.zhai.zhai.view.read.model.BookPageInfo;
import com.pelletro.zhai.zhai.view.read.model.LineInfo;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8 reading mode: ReadActivity loads the page around an excerpt, lays it out, and a long press
 * and drag selects text to mark as an excerpt (putExcerpt, kept offline) or to copy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingTest {
    /**
     * Expected text of excerpt "3", which open("3") should show highlighted and underlined; it
     * uses the full-width comma that marked() produces.
     */
    private static final String EXCERPT_3 = "人在安静的时候，才听得见自己心里的声音。";

    /**
     * Runs even when a test fails with the network off, so later tests start online.
     */
    @After
    public void online() throws Exception {
        AppRunner.network(true);
    }

    @Test
    public void readMarkAndCopy() throws Exception {
        signIn();
        ReadActivity a = open("3");
        // The same chapter is fetched on its own, blocking, so text() can turn block positions
        // into the expected excerpt and clipboard strings.
        ReadBean chapter = new ReadModel().getBookInfo("3").toBlocking().first().getBody();
        BookPageInfo page = page(a);
        // the page holding the opened excerpt shows, the excerpt highlighted and underlined
        assertEquals(EXCERPT_3, marked(page, true));
        try {
            // Only the first of the four blocks is checked to be unmarked; the range runs to the
            // block three places after it in page order.
            BaseBlock[] r = freeRange(page, 4);
            select(a, r[0], r[1]);
            tap(R.id.dialog_read_select_layout_zhai);
            AppRunner.waitFor(() -> "摘录成功".equals(ShadowToast.getTextOfLatestToast()));
            // Excerpts are stored on the server by text, so a match shows the marked range reached
            // the server with inclusive ends.
            assertTrue(myTexts().contains(text(chapter, r[0].getPos(), r[1].getPos())));

            // A new range is picked from the same page object after the mark, and is used for
            // copying rather than marking.
            r = freeRange(page, 3);
            select(a, r[0], r[1]);
            tap(R.id.dialog_read_select_layout_copy);
            ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(text(chapter, r[0].getPos(), r[1].getPos()), cm.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            // Each signIn makes a new user, so every excerpt this removes was made by this test.
            unlikeMine();
        }
    }

    /** Marked while offline: kept as a PutExcerptPostBody row, sent in the next putExcerpt's cache. */
    @Test
    public void offlineExcerptSentWithNextRequest() throws Exception {
        signIn();
        ReadActivity a = open("3");
        ReadBean chapter = new ReadModel().getBookInfo("3").toBlocking().first().getBody();
        BookPageInfo page = page(a);
        try {
            // With the network off, marking must leave exactly one queued row and show no toast at
            // all.
            AppRunner.network(false);
            BaseBlock[] r1 = freeRange(page, 3);
            select(a, r1[0], r1[1]);
            tap(R.id.dialog_read_select_layout_zhai);
            AppRunner.waitFor(() -> DataSupport.count(PutExcerptPostBody.class) == 1);
            assertEquals(null, ShadowToast.getTextOfLatestToast());

            AppRunner.network(true);
            // Marking again once online must deliver both the queued excerpt and the new one, and
            // leave no queued rows.
            BaseBlock[] r2 = freeRange(page, 3);
            select(a, r2[0], r2[1]);
            tap(R.id.dialog_read_select_layout_zhai);
            AppRunner.waitFor(() -> "摘录成功".equals(ShadowToast.getTextOfLatestToast()));
            List<String> mine = myTexts();
            assertTrue(mine.contains(text(chapter, r1[0].getPos(), r1[1].getPos())));
            assertTrue(mine.contains(text(chapter, r2[0].getPos(), r2[1].getPos())));
            assertEquals(0, DataSupport.count(PutExcerptPostBody.class));
        } finally {
            // The network is switched on before unlikeMine so its server calls go through; @After
            // runs only after this block.
            AppRunner.network(true);
            unlikeMine();
        }
    }

    /**
     * ReadPresenter marks excerptList on the laid-out pages and opens at the first one's page; a
     * selection across lines (forwards or backwards) gives the right range and copied text; a guest
     * who marks it gets the login dialog and keeps the selection.
     */
    @Test
    public void excerptMarksAndSelectionAcrossLines() throws Exception {
        // Built without an excerpt id; the test waits for the error layout so the activity's own
        // load has finished before the bean is fed in by hand.
        ReadActivity a = Robolectric.buildActivity(ReadActivity.class).setup().get();
        AppRunner.waitFor(() -> a.findViewById(R.id.network_error_layout).getVisibility() == View.VISIBLE);
        StringBuilder text = new StringBuilder();
        // Content is 36 copies of a 14-character sentence, 504 characters in all, enough for
        // several pages.
        for (int i = 0; i < 36; i++) text.append("山风吹过竹林，叶子轻轻地响。");
        // page 2 holds 177..356 (after the chapter index): the first excerpt, not the earliest, opens it
        ReadBean bean = new Gson().fromJson("{bookID:'1',chapterID:'c',chapterName:'n',chapterIndex:500,content:'"
                + text + "',excerptList:[{start:791,end:799},{start:810,end:818},{start:530,end:540}]}", ReadBean.class);
        // Excerpt positions are absolute, so with chapterIndex 500 the range 791..799 is content
        // 291..299.
        a.setBookInfo(bean);
        // Lays the bean out with a fresh BookPaint; the looper idle runs the work this posts to
        // the main thread.
        new ReadPresenter(a, new ReadModel(), a).doRead(bean, new BookPaint(a));
        shadowOf(Looper.getMainLooper()).idle();
        BookPageInfo page = page(a);
        // 677 is chapterIndex 500 plus page start 177, the page that holds excerpt 791, which is
        // listed first; excerpt 530 is earlier but lies on page 1.
        assertEquals(677, page.getPageStart());
        assertEquals(text.substring(291, 300), marked(page, true));
        // The other excerpt on this page, 810..818, reads back among the selected blocks rather
        // than the highlighted ones.
        assertEquals(text.substring(310, 319), marked(page, false));

        LineInfo l0 = page.getContent(0), l1 = page.getContent(1), l2 = page.getContent(2);
        select(a, l0.getBlock(2), l2.getBlock(3));
        assertEquals(text.substring(179, 214) + text.substring(310, 319), marked(page, false));
        tap(R.id.dialog_read_select_layout_zhai);
        // No user signed in here, so marking opens the login dialog, queues nothing, and leaves
        // the selection in place.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginWindowDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, DataSupport.count(PutExcerptPostBody.class));
        assertEquals(text.substring(179, 214) + text.substring(310, 319), marked(page, false));
        ShadowDialog.getLatestDialog().dismiss();
        // Copying ends the selection: the clipboard gets 179..213 and only the excerpt's blocks
        // stay selected.
        tap(R.id.dialog_read_select_layout_copy);
        assertEquals(text.substring(179, 214), clip(a));
        assertEquals(text.substring(310, 319), marked(page, false));

        select(a, l2.getBlock(5), l1.getBlock(0));
        assertEquals(text.substring(193, 216) + text.substring(310, 319), marked(page, false));
        tap(R.id.dialog_read_select_layout_copy);
        assertEquals(text.substring(193, 216), clip(a));

        // held in the lower right corner while selecting, the page turns; lifted during the turn, it stays turned
        BookView v = a.findViewById(R.id.activity_read_bookview);
        // A held press on a block starts a selection; the move then sends the finger to 5 px
        // inside the view's lower right corner.
        touch(v, MotionEvent.ACTION_DOWN, l1.getBlock(4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        press(v, MotionEvent.ACTION_MOVE, v.getWidth() - 5, v.getHeight() - 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        press(v, MotionEvent.ACTION_UP, v.getWidth() - 5, v.getHeight() - 5);
        // The page must turn while the finger is held there; the loop then idles the looper for 40
        // steps of 50 ms, sleeping in real time between steps, and the page must not move back.
        AppRunner.waitFor(() -> page(a).getPageStart() > 677);
        int turned = page(a).getPageStart();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(turned, page(a).getPageStart());
    }

    // ---- helpers ----

    private static void signIn() throws Exception {
        AppRunner.waitServer();
        // A nanoTime-based id makes a new account on each run; setGuestUser(false) makes the app
        // treat it as signed in.
        UserInfo u = new LoginModel().loginBySNS("tread-" + System.nanoTime(), "tread", "", 1).toBlocking().first();
        u.getBody().setGuestUser(false);
        ZhaiApplication.mApplication.getUserInfo();
        ZhaiApplication.mApplication.setUserInfo(u.getBody());
    }

    private static ReadActivity open(String excerptId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
        intent.putExtra(ReadActivity.EXCERPTID, excerptId);
        ReadActivity a = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        // Returns only once curPage holds a PageView, that is, once a page has been laid out.
        AppRunner.waitFor(() -> page(a) != null);
        return a;
    }

    /** The page the reader shows now. */
    private static BookPageInfo page(ReadActivity a) throws Exception {
        // curPage is private in BookView; any value that is not a PageView counts as no page yet
        // and gives null.
        Field f = BookView.class.getDeclaredField("curPage");
        f.setAccessible(true);
        Object v = f.get(a.findViewById(R.id.activity_read_bookview));
        return v instanceof PageView ? ((PageView) v).getPageInfo() : null;
    }

    /** The text of the page's highlighted blocks, or of its selected ones. */
    private static String marked(BookPageInfo page, boolean highlighted) {
        StringBuilder sb = new StringBuilder();
        for (LineInfo l : page.getContent()) {
            for (int i = 0; i < l.size(); i++) {
                BaseBlock b = l.getBlock(i);
                // In highlighted mode a block must be both highlighted and underlined; otherwise
                // any block with a selection count above zero counts.
                if (highlighted ? b.isHighlight() && b.isUnLine() : b.getSelectNum() > 0) {
                    // Each block is wrapped in a one-block LineInfo, and that line's string form
                    // is appended.
                    LineInfo one = new LineInfo();
                    one.addList(b);
                    sb.append(one);
                }
            }
        }
        // ASCII commas in that output are turned into the full-width '，' used in the chapter text,
        // so the result can be compared with content substrings.
        return sb.toString().replace(',', '，');
    }

    /** The first unmarked block on the page and the block n-1 blocks after it. */
    private static BaseBlock[] freeRange(BookPageInfo page, int n) {
        List<BaseBlock> all = new ArrayList<>();
        for (LineInfo l : page.getContent()) all.addAll(l.getList());
        // The bound i + n <= size keeps i + n - 1 inside the list; with n = 4 and 300 blocks, the
        // last start tried is 296.
        for (int i = 0; i + n <= all.size(); i++) {
            if (all.get(i).getSelectNum() == 0 && !all.get(i).isHighlight()) {
                return new BaseBlock[]{all.get(i), all.get(i + n - 1)};
            }
        }
        // Thrown when every start position is already selected or highlighted.
        throw new AssertionError("no free text left on the page");
    }

    /** Long press on one block, drag to another, lift. */
    private static void select(ReadActivity a, BaseBlock from, BaseBlock to) {
        BookView v = a.findViewById(R.id.activity_read_bookview);
        touch(v, MotionEvent.ACTION_DOWN, from);
        // The 600 ms idle keeps the finger down long enough for a long press before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(v, MotionEvent.ACTION_MOVE, to);
        touch(v, MotionEvent.ACTION_UP, to);
    }

    private static void touch(View v, int action, BaseBlock b) {
        // The event is sent at the centre of the block's bounds, in view coordinates.
        press(v, action, b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
    }

    private static void press(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the caller decides the action.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Returned to the MotionEvent pool once dispatch has finished with it.
        e.recycle();
    }

    /** Taps a button of the selection popup. */
    private static void tap(int id) {
        // The selection popup is taken to be the app's latest PopupWindow; the idle then runs any
        // work the click posted.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String clip(ReadActivity a) {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String text(ReadBean chapter, int start, int end) {
        // Positions are absolute and inclusive: with chapterIndex 500, start 791 and end 799 give
        // substring(291, 300).
        return chapter.getContent().substring(start - chapter.getChapterIndex(), end - chapter.getChapterIndex() + 1);
    }

    /** The texts of the signed-in user's excerpts of book 1, as the server holds them. */
    private static List<String> myTexts() {
        List<String> out = new ArrayList<>();
        // Fetches, blocking, the signed-in user's excerpts of book "1", with a null second
        // argument.
        for (Excerpt x : new BookDetailsModelImpl().getMyExcerpts("1", null).toBlocking().first().getBody().getExcerpt()) {
            out.add(x.getContent());
        }
        return out;
    }

    /** Leaves the shared server as it was: an author's cancelled like deletes the new excerpt. */
    private static void unlikeMine() {
        for (Excerpt x : new BookDetailsModelImpl().getMyExcerpts("1", null).toBlocking().first().getBody().getExcerpt()) {
            // Each call blocks until the server answers, so the cleanup has finished before the
            // test returns.
            new ExcerptModelImpl().cancelLikedExcerpt(x.getId()).toBlocking().first();
        }
    }
}
