package com.pelletro.zhai;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.zhai.database.UserDBData;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.MessageModelImpl;
import com.pelletro.zhai.zhai.view.book.BookDetailsActivity;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.main.NewsActivity;
import com.pelletro.zhai.zhai.view.zhaidetails.ZhaiDetailsActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static com.pelletro.zhai.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10 and J16: the messages screen (NewsActivity, MessagePresenter) and the push handlers of
 * ZhaiApplication, reached through the push stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageAndPushTest {
    /**
     * call appends the API name and a trailing "/" to this base.
     */
    private static final String SERVER = "http://127.0.0.1:8360/api/";

    @Before
    public void setUp() throws Exception {
        AppRunner.waitServer();
    }

    @Test
    public void messagesByKindOpenTheirExcerptAndCountsClear() throws Exception {
        // user A wrote an excerpt and commented on it; user B liked it, commented, replied to A
        String openA = "tfeed-a-" + System.nanoTime();
        JsonObject a = call("loginSNS", null, "{\"openId\":\"" + openA + "\"}");
        JsonObject x = authoredExcerpt(str(a, "token"), str(a, "userID"));
        String xId = str(x, "id");
        String commentA = str(call("putComment", str(a, "token"),
                "{\"excerptID\":\"" + xId + "\",\"comment\":\"甲的感想\"}"), "commentID");
        // B's nickName is the name the message titles show.
        String b = str(call("loginSNS", null, "{\"openId\":\"tfeed-b-" + System.nanoTime() + "\",\"nickName\":\"乙\"}"), "token");
        call("likeSingleExcerpt", b, "{\"id\":\"" + xId + "\"}");
        call("putComment", b, "{\"excerptID\":\"" + xId + "\",\"comment\":\"乙的感想\"}");
        // commentId makes this a reply to A's comment. Its commentID is what the reply row's
        // intent must carry later.
        String reply = str(call("putComment", b, "{\"excerptID\":\"" + xId
                + "\",\"comment\":\"乙的回复\",\"commentId\":\"" + commentA + "\"}"), "commentID");

        // A signs in: Main's unread row shows A's unread messages by kind, and opening it clears them
        HomeFeedTest.signIn(openA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = main.findViewById(R.id.message_tag_ll);
        assertEquals(View.VISIBLE, row.getVisibility());
        List<String> texts = AppRunner.visibleTexts(main);
        // Each kind shows as count, newline, kind. Kinds with zero are hidden. A's own comment is
        // not counted, so "感想" is 1.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1\n收藏", "1\n感想", "1\n回复")));
        assertFalse(texts.contains("0\n优选"));
        row.performClick();
        assertEquals(View.GONE, row.getVisibility());
        UserInfo me = ZhaiApplication.mApplication.getUserInfo();
        assertEquals(0, me.getExcellenceNum() + me.getLikeNum() + me.getCommentNum() + me.getReplyNum());
        // The SQLite copy of the counts is cleared asynchronously.
        waitFor(() -> DataSupport.findFirst(UserDBData.class).getLikeNum() == 0);

        // the messages, newest first, each with its kind's tag and text
        Activity news = AppRunner.next();
        assertTrue(news instanceof NewsActivity);
        RecyclerView list = news.findViewById(R.id.recyclerView);
        // Three rows: B's like, comment and reply. A's own comment yields no message.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("回复", "乙 回复了你的评论", "乙的回复"), rowTexts(list, 0));
        assertEquals(Arrays.asList("感想", "乙 评论了你的摘录", "乙的感想"), rowTexts(list, 1));
        assertEquals(Arrays.asList("收藏", "乙 赞了你的摘录", str(x, "content")), rowTexts(list, 2));
        // they are read now, and the next sign-in counts none
        assertTrue(new MessageModelImpl().getMessage().toBlocking().first().getBody().isEmpty());
        me = HomeFeedTest.signIn(openA);
        assertEquals(0, me.getExcellenceNum() + me.getLikeNum() + me.getCommentNum() + me.getReplyNum());

        // a reply opens its excerpt at the reply; a like opens the excerpt, which shows
        list.getChildAt(0).performClick();
        // The intent is read from the queue rather than launched. The row at index 2 then goes
        // through AppRunner.next.
        Intent atReply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(xId, atReply.getStringExtra("excerptid"));
        assertEquals(reply, atReply.getStringExtra("commentId"));
        list.getChildAt(2).performClick();
        Activity details = AppRunner.next();
        assertTrue(details instanceof ZhaiDetailsActivity);
        // A like row carries no commentId extra.
        assertNull(details.getIntent().getStringExtra("commentId"));
        waitFor(() -> AppRunner.visibleTexts(details).contains(str(x, "content")));
    }

    @Test
    public void messageErrorsAreShown() throws Exception {
        // a guest without a visitor token is refused by the server; without network it is a network error
        Robolectric.buildActivity(NewsActivity.class).setup();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        HomeFeedTest.signIn();
        try {
            AppRunner.network(false);
            Robolectric.buildActivity(NewsActivity.class).setup();
            waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppRunner.network(true);
        }
    }

    @Test
    public void pushedCountsShowOnMainAndNotificationOpensExcerpt() throws Exception {
        HomeFeedTest.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = main.findViewById(R.id.message_tag_ll);
        assertEquals(View.GONE, row.getVisibility());
        PushAgent push = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        // The payload sets like=2 and reply=3. The kinds at 0 stay hidden.
        push.deliverMessage(new UMessage("{\"excellence\":0,\"like\":2,\"comment\":0,\"reply\":3}"));
        assertEquals(View.VISIBLE, row.getVisibility());
        List<String> texts = AppRunner.visibleTexts(main);
        assertTrue(texts.containsAll(Arrays.asList("2\n收藏", "3\n回复")));
        assertFalse(texts.contains("0\n优选") || texts.contains("0\n感想"));
        assertEquals(2, ZhaiApplication.mApplication.getUserInfo().getLikeNum());
        // The pushed counts reach SQLite asynchronously.
        waitFor(() -> DataSupport.findFirst(UserDBData.class).getReplyNum() == 3);

        Excerpt e = new ExcerptModelImpl().getExcerpt().toBlocking().first().getBody().getExcerpt().get(0);
        // An empty commentID opens the excerpt itself, not a comment.
        push.deliverNotificationClick(notification(e.getBookID(), "", e.getId()));
        Activity details = AppRunner.next();
        assertTrue(details instanceof ZhaiDetailsActivity);
        waitFor(() -> AppRunner.visibleTexts(details).contains(e.getContent()));
    }

    @Test
    public void notificationOpensCommentExcerptOrBook() {
        Application app = RuntimeEnvironment.getApplication();
        PushAgent push = PushAgent.getInstance(app);
        // Routing: excerpt with comment opens details with both extras; excerpt only opens details
        // without commentId; book only opens BookDetailsActivity; all empty starts nothing.
        push.deliverNotificationClick(notification("3", "77", "8"));
        Intent comment = shadowOf(app).getNextStartedActivity();
        assertEquals(ZhaiDetailsActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("8", comment.getStringExtra("excerptid"));
        assertEquals("77", comment.getStringExtra("commentId"));
        // The start comes from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((comment.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        push.deliverNotificationClick(notification("3", "", "8"));
        Intent excerpt = shadowOf(app).getNextStartedActivity();
        assertEquals(ZhaiDetailsActivity.class.getName(), excerpt.getComponent().getClassName());
        assertEquals("8", excerpt.getStringExtra("excerptid"));
        assertFalse(excerpt.hasExtra("commentId"));

        push.deliverNotificationClick(notification("3", "", ""));
        Intent book = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("3", book.getStringExtra("bookid"));

        push.deliverNotificationClick(notification("", "", ""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The ids are put into the JSON unescaped, so they must not contain quotes.
     */
    private static UMessage notification(String bookId, String commentId, String excerptId) {
        return new UMessage("{\"bookID\":\"" + bookId + "\",\"commentID\":\"" + commentId
                + "\",\"excerptID\":\"" + excerptId + "\"}");
    }

    private static List<String> rowTexts(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        return Arrays.asList(text(row, R.id.message_tag_type_tv), text(row, R.id.message_tag_title_tv),
                text(row, R.id.message_tag_content_tv));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** An excerpt the user marks in a book and is the author of (a range nobody marked before). */
    private static JsonObject authoredExcerpt(String token, String userId) throws Exception {
        // The first feed excerpt supplies a book and chapter to mark in.
        String first = str(call("getExcerpt", token, "{}").getAsJsonArray("excerpt").get(0).getAsJsonObject(), "id");
        JsonObject page = call("getExcerptRead", token, "{\"id\":\"" + first + "\"}");
        // start lies in [from, from + length - 13], and the span is 3 to 10 characters. For
        // example, length 100 gives start up to from + 87 and end up to from + 97. length must be
        // at least 13, or nextInt throws.
        int from = page.get("chapterIndex").getAsInt(), length = str(page, "content").length();
        Random random = new Random();
        // If the range was already marked by someone else, the newest excerpt has another author,
        // so the loop tries a new range.
        while (true) {
            int start = from + random.nextInt(length - 12);
            call("putExcerpt", token, "{\"bookID\":\"" + str(page, "bookID") + "\",\"chapterID\":\"" + str(page, "chapterID")
                    + "\",\"start\":" + start + ",\"end\":" + (start + 3 + random.nextInt(8)) + "}");
            JsonObject mine = call("getMyExcerpt", token, "{}").getAsJsonArray("excerpt").get(0).getAsJsonObject();
            if (userId.equals(str(mine, "authorID"))) return mine;
        }
    }

    /** A plain call to the server as another device makes it; returns the answer's body. */
    private static JsonObject call(String api, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + api + "/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Without a token the header is an empty object.
        String header = token == null ? "{}" : "{\"token\":\"" + token + "\"}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"header\":" + header + ",\"body\":" + body + "}").getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        // A non-200 answer fails with the whole reply as the message.
        assertEquals(reply.toString(), 200, reply.getAsJsonObject("header").get("code").getAsInt());
        // An answer without a body gives an empty object, and str on any field of it throws.
        return reply.has("body") ? reply.getAsJsonObject("body") : new JsonObject();
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }
}
