/*
 * Exercises the my-excerpts list under Robolectric against the test server, where likes are made
 * through ExcerptModelImpl and books are also collected locally into SQLite. Each test signs in a
 * fresh account with signIn, likes excerpts, and watches either MyZhaiActivity's visible texts or
 * a recording IMyExcerptView fed by GetMyExcerptPresenter. The finally blocks cancel the test's
 * likes so the server is left as it was. Network loss is switched through AppRunner, and @After
 * always restores it. find and item locate a shown text and the list row it sits in, so that
 * clicks land on the row.
 */
package com.pelletro.zhai;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.zhai.database.BookDBBean;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.LoginModel;
import com.pelletro.zhai.zhai.presenter.GetMyExcerptPresenter;
import com.pelletro.zhai.zhai.view.book.BookDetailsActivity;
import com.pelletro.zhai.zhai.view.book.CancelLikeExcerptRxBean;
import com.pelletro.zhai.zhai.view.iview.IMyExcerptView;
import com.pelletro.zhai.zhai.view.myzhai.MyZhaiActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9 my excerpts: MyZhaiActivity and GetMyExcerptPresenter list the collected books from the
 * server and SQLite, refresh on a pull, open a book, and follow a cancelled like.
 */
@RunWith(RobolectricTestRunner.class)
public class MyZhaiTest {
    /**
     * One model serves every test's likes, cancellations, detail reads and local writes.
     */
    private final ExcerptModelImpl model = new ExcerptModelImpl();

    @After
    public void online() throws Exception {
        // Runs even when a test fails midway, so no later test starts offline.
        AppRunner.network(true);
    }

    @Test
    public void myExcerptsJob() throws Exception {
        signIn();
        try {
            // Liking excerpt 5 on the server adds its book to the server's list, and the
            // assertions below show it belongs to book 2.
            model.likeSingleExcerpt("5").toBlocking().first();
            collectLocally("4", "慢慢生活", 1);
            Activity a = Robolectric.buildActivity(MyZhaiActivity.class).setup().get();
            AppRunner.waitFor(() -> AppRunner.visibleTexts(a).contains("灯下读书"));
            // subList(1, 5) skips the first visible text and takes the two name and count pairs,
            // with the locally collected book first.
            assertEquals(Arrays.asList("慢慢生活", "1条书摘", "灯下读书", "1条书摘"), AppRunner.visibleTexts(a).subList(1, 5));

            // a like made elsewhere shows after a pull to refresh
            model.likeSingleExcerpt("6").toBlocking().first();
            RecyclerView list = a.findViewById(R.id.recyclerView);
            // The three events form a 190-pixel downward drag from near the top of the list, which
            // starts the pull to refresh. All three share one down time, as MotionEvent requires
            // for one gesture.
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200, 0));
            AppRunner.waitFor(() -> AppRunner.visibleTexts(a).contains("2条书摘"));

            // open the book, cancel the like of excerpt 6 there: the count here drops
            item(find(a.getWindow().getDecorView(), "灯下读书")).performClick();
            Activity book = AppRunner.next();
            assertTrue(book instanceof BookDetailsActivity);
            // The row's click passes the book id as the "bookid" extra.
            assertEquals("2", book.getIntent().getStringExtra("bookid"));
            // The excerpt's text is fetched from the server so that its row can be found on the
            // book screen by that text.
            String six = model.getExcerptDetails("6", "2").toBlocking().first().getBody().getContent();
            AppRunner.waitFor(() -> find(book.getWindow().getDecorView(), six) != null);
            item(find(book.getWindow().getDecorView(), six)).findViewById(R.id.zhai_comment_IV).performClick();
            // The comment icon opens a popup, and its collection entry cancels the like.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.bookdetails_menuwindow_collection).performClick();
            assertEquals("已取消喜欢", ShadowToast.getTextOfLatestToast());
            book.finish();
            // Finishing the book and waiting for the count of two to vanish shows that the list
            // followed the cancelled-like event back to one excerpt per book.
            AppRunner.waitFor(() -> !AppRunner.visibleTexts(a).contains("2条书摘"));
            assertEquals(Arrays.asList("慢慢生活", "1条书摘", "灯下读书", "1条书摘"), AppRunner.visibleTexts(a).subList(1, 5));
            // The server is polled as well, until its first book counts one excerpt again.
            AppRunner.waitFor(() -> model.getMyExcerpt().toBlocking().first().getBody().getExcerpt().get(0).getMyExcerptNum() == 1);
        } finally {
            // Cancels both likes even on failure, so the server's list stays empty for the next
            // test.
            unlike("5", "6");
        }
    }

    /** The first load fails with nothing stored: a cancelled like before the list loads passes over it, later ones still count. */
    @Test
    public void cancelledLikeBeforeTheFirstLoad() throws Exception {
        // Clears RxBus's static mDefault so that subscribers left by earlier tests in this process
        // do not receive the posts below.
        LaunchAndGuideTest.reset(RxBus.class, "mDefault");
        signIn();
        try {
            model.likeSingleExcerpt("5").toBlocking().first();
            // Going offline before the activity is built makes the first load fail with nothing
            // stored.
            AppRunner.network(false);
            Activity a = Robolectric.buildActivity(MyZhaiActivity.class).setup().get();
            View error = a.findViewById(R.id.network_error_layout);
            AppRunner.waitFor(error::isShown);
            // This cancel arrives before any list has loaded. The later assertions show that it is
            // passed over and does not change the list.
            RxBus.getDefault().post(new CancelLikeExcerptRxBean("0", "3"));
            AppRunner.network(true);
            // Clicking the error layout retries the load, now online.
            error.performClick();
            AppRunner.waitFor(() -> AppRunner.visibleTexts(a).contains("灯下读书"));
            RxBus.getDefault().post(new CancelLikeExcerptRxBean("5", "2"));
            // Excerpt 5 was book 2's only excerpt, and with no other book left the empty layout
            // shows.
            assertTrue(a.findViewById(R.id.empty_layout).isShown());
        } finally {
            AppRunner.network(true);
            unlike("5");
        }
    }

    /**
     * Server books replace the local rows of the same book in place, new ones are appended, local
     * only ones stay; SQLite then holds the merged list. Offline the local rows show with the error.
     */
    @Test
    public void serverAndLocalRowsMerge() throws Exception {
        signIn();
        try {
            model.likeSingleExcerpt("5").toBlocking().first();
            model.likeSingleExcerpt("8").toBlocking().first();
            // Book 2 is stored locally under another name with five excerpts, so the merge must
            // show the server's name and count in its place.
            collectLocally("2", "旧名", 5);
            collectLocally("4", "慢慢生活", 1);
            // the second like rewrites the table; the book liked first stays in it
            assertEquals(2, DataSupport.count(BookDBBean.class));
            final List<List<String>> shown = new ArrayList<>();
            final List<String> errors = new ArrayList<>();
            // Records each delivered list as "id name count" strings and each error message, and
            // ignores the other callbacks.
            IMyExcerptView view = new IMyExcerptView() {
                @Override public void setAllMyExcerpt(ArrayList<Excerpt> excerpts) {
                    shown.add(books(excerpts));
                }
                @Override public void onError(String msg) {
                    errors.add(msg);
                }
                @Override public void onMainThreadError(String msg) {
                }
                @Override public void showProgressBar() {
                }
                @Override public void dismissProgressBar() {
                }
            };
            GetMyExcerptPresenter presenter = new GetMyExcerptPresenter(view);
            presenter.getAllMyExcerpt();
            AppRunner.waitFor(() -> shown.size() == 1);
            // The expected order keeps local book 4 first and replaces local book 2 in place with
            // the server's name and count. Server book 3 is appended last.
            List<String> merged = Arrays.asList("4 慢慢生活 1", "2 灯下读书 1", "3 城市的雨 1");
            assertEquals(merged, shown.get(0));
            assertEquals(0, errors.size());
            List<String> stored = new ArrayList<>();
            // Each stored row is turned back into an Excerpt and formatted the same way, so table
            // order must match the shown order.
            for (BookDBBean b : DataSupport.findAll(BookDBBean.class)) stored.add(books(Arrays.asList(b.toExcerpt())).get(0));
            assertEquals(merged, stored);

            AppRunner.network(false);
            presenter.getAllMyExcerpt();
            // Offline the presenter still delivers a second list with the local rows, and it
            // reports one error.
            AppRunner.waitFor(() -> shown.size() == 2 && errors.size() == 1);
            assertEquals(merged, shown.get(1));
        } finally {
            AppRunner.network(true);
            unlike("5", "8");
        }
    }

    // ---- helpers ----

    private void signIn() throws Exception {
        AppRunner.waitServer();
        // A fresh SNS key per call gives each test its own account with no likes left from other
        // runs.
        UserInfo u = new LoginModel().loginBySNS("tread-" + System.nanoTime(), "tread", "", 1).toBlocking().first();
        // The guest flag is cleared before setUserInfo, as the app's own login does.
        u.getBody().setGuestUser(false);
        ZhaiApplication.mApplication.getUserInfo();
        ZhaiApplication.mApplication.setUserInfo(u.getBody());
        // as MainActivity does at start: the liked-books list follows this test's fresh database
        ExcerptModelImpl.loadDBBooks();
    }

    /** A book collected on this device only, as the app keeps it in SQLite. */
    private void collectLocally(String bookId, String name, int num) {
        Excerpt x = new Excerpt();
        x.setBookID(bookId);
        x.setBookName(name);
        x.setMyExcerptNum(num);
        // Goes through the model's local write only, so the server never learns of this book.
        model.addLikeDBExcerpt(x);
    }

    private void unlike(String... ids) {
        // Blocks on each cancellation so the server is updated before the test ends.
        for (String id : ids) model.cancelLikedExcerpt(id).toBlocking().first();
    }

    private static List<String> books(List<Excerpt> excerpts) {
        List<String> out = new ArrayList<>();
        for (Excerpt x : excerpts) out.add(x.getBookID() + " " + x.getBookName() + " " + x.getMyExcerptNum());
        return out;
    }

    /** The shown text view holding the text. */
    private static View find(View v, String text) {
        // Depth-first search in child order that returns the first shown TextView whose text
        // equals the argument exactly. Hidden views are passed over.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The list item a view sits in. */
    private static View item(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }
}
