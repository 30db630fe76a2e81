package com.pelletro.zhai;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.zhai.database.BookDBBean;
import com.pelletro.zhai.zhai.database.ExcerptOperateDB;
import com.pelletro.zhai.zhai.database.MainExcerptDB;
import com.pelletro.zhai.zhai.database.UserDBData;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.LoginModel;
import com.pelletro.zhai.zhai.view.book.BookDetailsActivity;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.myzhai.MyZhaiActivity;
import com.pelletro.zhai.zhai.view.read.ReadActivity;
import com.pelletro.zhai.zhai.view.user.UserInfoActivity;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pelletro.com.swipecards.SwipeFlingAdapterView;

import static com.pelletro.zhai.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4, the home feed: MainActivity and MainPresenter against the server replacement; the home cache
 * (MainExcerptDB) and the excerpt-operation batch kept offline (ExcerptOperateDB).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    private MainActivity main;
    private SwipeFlingAdapterView fling;
    // the index of the top card
    private int position;

    @Before
    public void setUp() throws Exception {
        AppRunner.waitServer();
    }

    @Test
    public void cardsLoadSwipeAndCollect() throws Exception {
        signIn();
        startMain();
        // two pages of five come at once (the first card is already near the end) and are cached
        waitFor(() -> cards() == 10);
        // Cache rows come in card order, so cache index i is card i.
        List<MainExcerptDB> cache = DataSupport.findAll(MainExcerptDB.class);
        assertEquals(10, cache.size());
        assertTrue(AppRunner.visibleTexts(main).contains(content(cache, 0)));
        assertEquals(content(cache, 0), topText());

        // collect: the book is kept locally, the card flies off to the next one, more cards come
        fling.getSelectedView().findViewById(R.id.collect).performClick();
        waitFor(() -> DataSupport.count(BookDBBean.class) == 1);
        assertEquals(cache.get(0).toExcerpt().getBookID(), DataSupport.findFirst(BookDBBean.class).getBookID());
        // One second lets the collected card's fly-off end. position is set by hand because
        // swipe() did not move this card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        position = 1;
        assertEquals(content(cache, 1), topText());
        waitFor(() -> cards() > 10);

        // swiping on, the first five go to the server (the collected one liked, the others
        // disliked) and leave the home cache
        while (!passed(cache, 5) && position < 10) {
            // Each swipe must show the next cached card. The loop stops once the first five leave
            // the cache, or at card 10 so it cannot hang.
            swipe();
            assertEquals(content(cache, position), topText());
        }
        assertTrue(passed(cache, 5));
        assertTrue(myExcerptIds().contains(id(cache, 0)));
        // None of the first five may come back in a full round of the feed.
        Set<String> round = fullFeedRound();
        for (int i = 0; i < 5; i++) assertFalse(round.contains(id(cache, i)));
        assertTrue(round.contains(id(cache, position))); // the card on top, not passed yet
    }

    /** A short quick flick sends the top card the way it went; the stack follows its adapter's items and a new adapter. */
    @Test
    public void cardStackRules() throws Exception {
        startMain();
        waitFor(() -> fling.getSelectedView() != null && topText().length() > 0);
        View card = fling.getSelectedView();
        int left = card.getLeft(), top = card.getTop(), before = cards();
        // Touches start from the card's centre.
        float x = left + card.getWidth() / 2f, y = top + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Down, three moves and up, 5 ms apart and 15 px further left each time: 60 px in 20
            // ms, a short quick flick.
            fling.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, action, x - i * 15, y, 0));
        }
        // One 16 ms frame, then computeScroll, moves the card along its fling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        fling.computeScroll();
        // The card went more than 40 px left and less than 20 px up or down, so it went the way it
        // was flicked.
        assertTrue(card.getLeft() + "," + card.getTop(), card.getLeft() < left - 40 && Math.abs(card.getTop() - top) < 20);
        // the card passed asks for more, as a swipe does
        waitFor(() -> {
            // The scroller only moves when computeScroll runs, so each poll drives it.
            fling.computeScroll();
            return cards() > before;
        });

        SwipeFlingAdapterView stack = new SwipeFlingAdapterView(main);
        ArrayAdapter<String> first = new ArrayAdapter<>(main, android.R.layout.simple_list_item_1, new ArrayList<>());
        stack.setAdapter(first);
        // The stack starts on an empty adapter and must show the first item once items are added.
        first.addAll("一", "二", "三", "四", "五");
        assertEquals("一", ((TextView) stack.getSelectedView()).getText().toString());
        stack.toNextCardView();
        // The stack keeps index 1 after one advance. Inserting "〇" at 0 moves "一" to index 1, so
        // "一" shows.
        first.insert("〇", 0);
        assertEquals("一", ((TextView) stack.getSelectedView()).getText().toString());
        ArrayAdapter<String> second = new ArrayAdapter<>(main, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("甲", "乙", "丙", "丁")));
        // A new adapter resets the stack to its first item and lays out all four items.
        stack.setAdapter(second);
        assertEquals(4, stack.getChildCount());
        assertEquals("甲", ((TextView) stack.getSelectedView()).getText().toString());
        stack.toNextCardView();
        assertEquals("乙", ((TextView) stack.getSelectedView()).getText().toString());
    }

    @Test
    public void guestCollectAndCardEntries() throws Exception {
        startMain();
        waitFor(() -> fling.getSelectedView() != null && topText().length() > 0);
        // The first cache row is the top card.
        Excerpt top = DataSupport.findFirst(MainExcerptDB.class).toExcerpt();
        assertEquals(top.getContent(), topText());

        // a guest collecting, or opening my excerpts, gets the login dialog and nothing is kept
        fling.getSelectedView().findViewById(R.id.collect).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginWindowDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed, so the next isShowing check can only pass on a new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.myZhai_IV).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, DataSupport.count(BookDBBean.class));
        assertEquals(top.getContent(), topText());

        // the card's text opens reading mode, its cover the book, the toolbar the profile
        fling.getSelectedView().findViewById(R.id.zhai_content).performClick();
        // The extras use "bookId" and "excerptId" here but "bookid" for the book screen; each key
        // must match what the started screen reads.
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(top.getBookID(), read.getStringExtra("bookId"));
        assertEquals(top.getId(), read.getStringExtra("excerptId"));
        fling.getSelectedView().findViewById(R.id.book_cover).performClick();
        Intent book = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(top.getBookID(), book.getStringExtra("bookid"));
        main.findViewById(R.id.toolbar_right_IV_cover).performClick();
        assertEquals(UserInfoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // signed in, the same entry opens my excerpts
        signIn();
        // The signed-in state is read at click time, on the same screen that was opened as a
        // guest.
        main.findViewById(R.id.myZhai_IV).performClick();
        assertEquals(MyZhaiActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // back once only warns; twice within two seconds leaves the app
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press comes at once, well within two seconds.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void operationsKeptWhileOfflineGoWithTheNextBatch() throws Exception {
        signIn();
        startMain();
        waitFor(() -> cards() == 10);
        List<MainExcerptDB> cache = DataSupport.findAll(MainExcerptDB.class);
        // Card 0 is passed while online; its dislike still ends up in the batch that fails below.
        swipe();
        List<String> dislikes = new ArrayList<>();
        try {
            AppRunner.network(false);
            fling.getSelectedView().findViewById(R.id.collect).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Collecting moved card 2 to the top. Three advances leave card 5 on top with position
            // at 5, and no cards are awaited while offline.
            for (position = 2; position < 5; position++) fling.toNextCardView();
            // the batch fails: the like of card 1 and the dislikes of the cards passed are kept
            waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            for (ExcerptOperateDB op : DataSupport.findAll(ExcerptOperateDB.class)) {
                // Only card 1's row is a like.
                assertEquals(op.getExcerptID().equals(id(cache, 1)), op.isLike());
                if (!op.isLike()) dislikes.add(op.getExcerptID());
            }
            assertEquals(dislikes.size() + 1, DataSupport.count(ExcerptOperateDB.class));
            assertTrue(dislikes.contains(id(cache, 0)));
        } finally {
            AppRunner.network(true);
        }
        // The kept like has not reached the server.
        assertFalse(myExcerptIds().contains(id(cache, 1)));
        // back online, the next card's batch carries them and they are removed
        swipe();
        assertEquals(0, DataSupport.count(ExcerptOperateDB.class));
        assertTrue(myExcerptIds().contains(id(cache, 1)));
        Set<String> round = fullFeedRound();
        for (String id : dislikes) assertFalse(round.contains(id));
        assertTrue(round.contains(id(cache, position))); // the card on top, not passed yet
    }

    @Test
    public void homeCacheShownOfflineAndErrorViewRetries() throws Exception {
        signIn();
        ActivityController<MainActivity> first = startMain();
        waitFor(() -> cards() == 10);
        List<MainExcerptDB> cache = DataSupport.findAll(MainExcerptDB.class);
        // The first screen is destroyed, so the next start has to load again with the network off.
        first.pause().stop().destroy();
        try {
            AppRunner.network(false);
            // without the network the next start shows the cached cards
            startMain();
            waitFor(() -> cards() == 10 && "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(content(cache, 0), topText());
            assertEquals(View.GONE, main.findViewById(R.id.error_layout).getVisibility());
        } finally {
            AppRunner.network(true);
        }
        // a new user has no cache: without the network the error view shows
        signIn();
        // A new user starts with an empty home cache.
        assertEquals(0, DataSupport.count(MainExcerptDB.class));
        try {
            AppRunner.network(false);
            startMain();
            waitFor(() -> main.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, fling.getVisibility());
        } finally {
            AppRunner.network(true);
        }
        // The retry button loads again now that the network is back.
        main.findViewById(R.id.layout_default_btn).performClick();
        waitFor(() -> fling.getVisibility() == View.VISIBLE && cards() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.error_layout).getVisibility());
        assertEquals(DataSupport.findFirst(MainExcerptDB.class).toExcerpt().getContent(), topText());
    }

    /** The same excerpt twice in the feed (as after a sign-in mid-feed), collected once: it stays liked. */
    @Test
    public void aCollectedExcerptShownAgainStaysLiked() throws Exception {
        signIn();
        List<Excerpt> feed = new ArrayList<>();
        while (feed.size() < 11) feed.addAll(new ExcerptModelImpl().getExcerpt().toBlocking().first().getBody().getExcerpt());
        // The same excerpt sits at cards 0 and 1, so collecting 0 and then passing 1 sends a like
        // and a dislike for one id.
        feed.add(1, feed.get(0));
        for (Excerpt e : feed) new MainExcerptDB(e).save();
        List<MainExcerptDB> cache = DataSupport.findAll(MainExcerptDB.class);
        startMain();
        // Every cached card is shown, the duplicate included.
        waitFor(() -> cards() == cache.size());
        fling.getSelectedView().findViewById(R.id.collect).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        position = 1;
        while (!passed(cache, 2) && position < 10) swipe();
        assertTrue(passed(cache, 2));
        // The later dislike of the same id must not undo the like.
        assertTrue(myExcerptIds().contains(id(cache, 0)));
    }

    /** A user who has passed every excerpt (one liked, the rest disliked) gets the uncollected ones again. */
    @Test
    public void feedStartsAgainWithTheUncollected() throws Exception {
        signIn();
        ExcerptModelImpl model = new ExcerptModelImpl();
        Set<String> passed = new HashSet<>();
        List<String> likes = new ArrayList<>();
        // Capped at 100 calls so a feed that never repeats fails instead of hanging.
        for (int calls = 0; calls < 100; calls++) {
            List<Excerpt> page = model.getExcerpt().toBlocking().first().getBody().getExcerpt();
            assertFalse("the feed ran dry", page.isEmpty());
            // A page that starts with an id already passed means the feed has begun again.
            if (passed.contains(page.get(0).getId())) {
                for (Excerpt e : page) assertFalse(likes.contains(e.getId()));
                return;
            }
            List<String> dislikes = new ArrayList<>();
            for (Excerpt e : page) {
                passed.add(e.getId());
                (likes.isEmpty() ? likes : dislikes).add(e.getId());
            }
            // The like is sent only with the first batch.
            assertTrue(model.addExcerptOperate(calls == 0 ? likes : new ArrayList<>(), dislikes).toBlocking().first().isSuccess());
        }
        throw new AssertionError("the feed never came round");
    }

    /** One full round of the user's feed on the server, from a fresh round's first excerpt to its last. */
    private static Set<String> fullFeedRound() {
        ExcerptModelImpl model = new ExcerptModelImpl();
        // seen holds every id returned; round holds ids from the first repeat on.
        Set<String> seen = new HashSet<>(), round = new HashSet<>();
        boolean inNewRound = false;
        for (int calls = 0; calls < 100; calls++) {
            for (Excerpt e : model.getExcerpt().toBlocking().first().getBody().getExcerpt()) {
                if (!seen.add(e.getId())) inNewRound = true;
                // For feed A B C A B C A: the second A starts the round, and the third A repeats
                // within it, returning {A, B, C}.
                if (inNewRound && !round.add(e.getId())) return round;
            }
        }
        throw new AssertionError("the feed never came round");
    }

    // ---- helpers ----

    /** Signs a new user in through the app's own login model, as the SNS login does. */
    static UserInfo signIn() throws Exception {
        // nanoTime makes the open id unique, so each call is a new user.
        return signIn("tfeed-" + System.nanoTime());
    }

    static UserInfo signIn(String openId) throws Exception {
        UserInfo user = new LoginModel().loginBySNS(openId, "tfeed", "", 1)
                .toBlocking().first().getBody();
        // The flags are cleared on the returned user before the app sees it.
        user.setGuestUser(false);
        user.setNewUser(false);
        ZhaiApplication.mApplication.setUserInfo(user);
        // The stored user row may lag behind setUserInfo; this waits until it holds this user's
        // token.
        waitFor(() -> {
            UserDBData saved = DataSupport.findFirst(UserDBData.class);
            return saved != null && user.getToken().equals(saved.getToken());
        });
        return user;
    }

    private ActivityController<MainActivity> startMain() {
        // setup() runs create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        fling = main.findViewById(R.id.flingView);
        return controller;
    }

    /** Moves the top card off as a fling does; when that asks for more cards, waits for them. */
    private void swipe() throws Exception {
        int before = cards();
        fling.toNextCardView();
        // This waits only when the top card is within ten of the end. With 10 cards every swipe
        // waits; with 15, position 5 onwards waits.
        if (++position >= before - 10) waitFor(() -> cards() > before);
    }

    /** Whether the first n cards have been reported passed: they have left the home cache. */
    private static boolean passed(List<MainExcerptDB> cache, int n) {
        // Reported cards leave the home cache, so a card counts as passed once its id is no longer
        // cached.
        for (int i = 0; i < n; i++) if (cachedIds().contains(id(cache, i))) return false;
        return true;
    }

    private int cards() {
        // The adapter's count is every loaded card, not only the views laid out.
        return fling.getAdapter().getCount();
    }

    private String topText() {
        return ((TextView) fling.getSelectedView().findViewById(R.id.zhai_content)).getText().toString();
    }

    private static String content(List<MainExcerptDB> cache, int i) {
        return cache.get(i).toExcerpt().getContent();
    }

    private static String id(List<MainExcerptDB> cache, int i) {
        return cache.get(i).toExcerpt().getId();
    }

    private static Set<String> cachedIds() {
        Set<String> ids = new HashSet<>();
        for (MainExcerptDB row : DataSupport.findAll(MainExcerptDB.class)) ids.add(row.toExcerpt().getId());
        return ids;
    }

    /** The ids of the user's collected excerpts as the server holds them. */
    static List<String> myExcerptIds() {
        List<String> ids = new ArrayList<>();
        // Reads the first response only, with no paging.
        for (Excerpt e : new ExcerptModelImpl().getMyExcerpt().toBlocking().first().getBody().getExcerpt()) {
            ids.add(e.getId());
        }
        return ids;
    }
}
