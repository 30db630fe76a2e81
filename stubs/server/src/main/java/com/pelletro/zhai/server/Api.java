/*
 * Stands in for the app's server and keeps all of its state in the in-memory Store. Each endpoint
 * resolves the header token to a user, replays the offline cache and then dispatches on the
 * endpoint's name. Failures are thrown as ApiError carrying a StatusBean code.
 */
package com.pelletro.zhai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.pelletro.zhai.server.Store.Book;
import com.pelletro.zhai.server.Store.Chapter;
import com.pelletro.zhai.server.Store.Comment;
import com.pelletro.zhai.server.Store.Excerpt;
import com.pelletro.zhai.server.Store.Message;
import com.pelletro.zhai.server.Store.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static com.pelletro.zhai.server.Store.str;
import static com.pelletro.zhai.server.Store.strings;

/**
 * Replacement for the app's server, written for local runs and tests: the endpoints under api/,
 * each reading the body bean the app posts and answering the body of the bean it reads.
 */
final class Api {
    static final int PAGE = 5; // 每页条数：首页、书籍书摘
    static final int COMMENT_PAGE = 20; // 评论每页条数：一页总能超出屏幕，滚到底才会加载更多

    /** An answer other than 200, with the StatusBean code. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Store s;
    private final String host;
    private final SecureRandom random = new SecureRandom();

    Api(Store store, String host) {
        this.s = store;
        this.host = host;
    }

    /** Runs one endpoint on a BasePostBody envelope {header, body, cache}; returns the answer's body. */
    JsonElement call(String name, JsonObject req) {
        JsonObject header = obj(req.get("header"));
        JsonObject b = obj(req.get("body"));
        User u = s.userByToken(str(header, "token"));
        applyCache(u, obj(req.get("cache")));
        switch (name) {
            case "sendMessageCode": return sendMessageCode(b);
            case "login": return login(u, b);
            case "loginSNS": return loginSNS(u, b);
            case "getNewInterest": return getNewInterest(u, str(header, "token"));
            case "getInterest": return interestBody(u);
            case "setInterest": return setInterest(need(u), b);
            case "getExcerpt": return getExcerpt(u, str(header, "deviceid"));
            case "excerptOperate": return excerptOperate(need(u), b);
            case "likeSingleExcerpt": like(needUser(u), excerpt(str(b, "id"))); return null;
            case "cancelLikeExcerpt": return cancelLike(needUser(u), excerpt(str(b, "id")));
            case "getMyExcerpt": return getMyExcerpt(need(u));
            case "getExcerptDetail": return getExcerptDetail(u, excerpt(str(b, "id")));
            case "getComment": return comments(excerpt(str(b, "excerptID")), str(b, "commentId"));
            case "putComment": return putComment(needUser(u), b);
            case "deleteComment": return deleteComment(needUser(u), b);
            case "getBookDetail": return getBookDetail(u, book(str(b, "bookID")));
            case "getAllBookExcerpt": return excerptPage(u, bookExcerpts(book(str(b, "bookID")), null), str(b, "excerptID"));
            case "getMyBookExcerpt": return excerptPage(u, bookExcerpts(book(str(b, "bookID")), need(u)), str(b, "excerptID"));
            case "getExcerptRead": return getExcerptRead(excerpt(str(b, "id")));
            case "putExcerpt": addExcerpt(needUser(u), b); return null;
            case "getMessage": return getMessage(need(u), str(b, "type"));
            case "feedback": return feedback(u, b);
            case "changeUserInfo": return changeUserInfo(needUser(u), b);
            default: throw new ApiError(400, "unknown api: " + name);
        }
    }

    // ---- users ----

    private JsonElement sendMessageCode(JsonObject b) {
        String phone = str(b, "phoneNumber");
        if (phone == null || !phone.matches("\\+?\\d{5,20}")) {
            throw new ApiError(401, "bad phone number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(phone, code);
        // No SMS is sent. The code is only printed to standard output and kept in smsCodes until
        // login consumes it.
        System.out.println("SMS code for " + phone + ": " + code);
        return null;
    }

    private JsonElement login(User visitor, JsonObject b) {
        String phone = str(b, "phone");
        String code = str(b, "authCode");
        if (phone == null || phone.isEmpty()) {
            throw new ApiError(401, "no phone");
        }
        if (code == null || !code.equals(s.smsCodes.get(phone))) {
            throw new ApiError(402, "wrong code");
        }
        s.smsCodes.remove(phone);
        User user = null;
        for (User x : s.users.values()) {
            if (phone.equals(x.phone)) {
                user = x;
            }
        }
        if (user == null) {
            user = created(visitor, "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            user.phone = phone;
        }
        return userInfo(user, s.issueToken(user));
    }

    private JsonElement loginSNS(User visitor, JsonObject b) {
        String openId = str(b, "openId");
        if (openId == null || openId.isEmpty()) {
            throw new ApiError(401, "no openId");
        }
        User user = null;
        for (User x : s.users.values()) {
            if (openId.equals(x.openId)) {
                user = x;
            }
        }
        if (user == null) {
            String name = str(b, "nickName");
            user = created(visitor, name == null || name.isEmpty() ? "用户" + s.users.size() : name);
            user.openId = openId;
            String photo = str(b, "photo");
            user.photo = photo == null ? "" : photo;
        }
        return userInfo(user, s.issueToken(user));
    }

    /** A new user, flagged new; takes the interests the visitor chose before signing in. */
    private User created(User visitor, String nickName) {
        User user = s.newUser(nickName);
        user.isNew = true;
        if (visitor != null && visitor.guest) {
            user.interests.addAll(visitor.interests);
        }
        return user;
    }

    private JsonObject userInfo(User u, String token) {
        JsonObject j = new JsonObject();
        j.addProperty("userID", u.id);
        j.addProperty("nickName", u.nickName);
        j.addProperty("photo", u.photo);
        j.addProperty("describe", u.describe);
        j.addProperty("token", token);
        j.addProperty("isNewUser", u.isNew);
        j.addProperty("isGuestUser", u.guest);
        JsonArray tags = new JsonArray();
        for (JsonElement t : interests(u)) {
            if (t.getAsJsonObject().get("isSelect").getAsBoolean()) {
                tags.add(t);
            }
        }
        j.add("interstInfo", tags);
        int[] unread = new int[4]; // 各类未读消息数：0优选 1收藏 2感想 3回复
        for (Message m : u.messages) {
            int type = Integer.parseInt(m.type);
            if (!m.read && type < unread.length) {
                unread[type]++;
            }
        }
        int praise = 0;
        for (Excerpt x : s.excerpts.values()) {
            if (!x.deleted && u.id.equals(x.authorId)) {
                praise += x.likers.size() - (x.likers.contains(u.id) ? 1 : 0);
            }
        }
        j.addProperty("excellenceNum", unread[0]);
        j.addProperty("likeNum", unread[1]);
        j.addProperty("commentNum", unread[2]);
        j.addProperty("replyNum", unread[3]);
        j.addProperty("praise", praise);
        j.addProperty("follow", 0);
        return j;
    }

    private JsonElement changeUserInfo(User u, JsonObject b) {
        String name = str(b, "nickName"), photo = str(b, "photo"), describe = str(b, "describe");
        if (name != null && !name.isEmpty()) {
            u.nickName = name;
        }
        if (photo != null && !photo.isEmpty()) {
            u.photo = photo;
        }
        if (describe != null && !describe.isEmpty()) {
            u.describe = describe;
        }
        u.isNew = false;
        return null;
    }

    /** Stores an uploaded photo; it is served at host + "upload/" + its name. */
    JsonElement upload(User u, String fileName, byte[] data) {
        needUser(u);
        if (data.length == 0) {
            throw new ApiError(401, "empty file");
        }
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String name = s.nextId() + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE)
                + (dot < 0 ? ".jpg" : fileName.substring(dot).toLowerCase());
        // The uploaded bytes are held only in memory, in Store.uploads, so they are lost when the
        // process exits.
        s.uploads.put(name, data);
        JsonObject j = new JsonObject();
        j.addProperty("imgUrl", host + "upload/" + name);
        return j;
    }

    private JsonElement feedback(User u, JsonObject b) {
        String content = str(b, "content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(401, "empty feedback");
        }
        s.feedback.add((u == null ? "-" : u.id) + ": " + content);
        System.out.println("Feedback from " + (u == null ? "a guest" : "user " + u.id) + ": " + content);
        return null;
    }

    // ---- interests ----

    private JsonElement getNewInterest(User u, String token) {
        if (u == null) {
            u = s.newUser("游客");
            u.guest = true;
            token = s.issueToken(u);
        }
        JsonObject j = interestBody(u);
        j.addProperty("visiterID", token);
        return j;
    }

    private JsonObject interestBody(User u) {
        JsonObject j = new JsonObject();
        j.add("interstInfo", interests(u));
        return j;
    }

    /** Every tag, in the data file's order, isSelect set for the user's. */
    private JsonArray interests(User u) {
        JsonArray a = new JsonArray();
        for (String id : s.interests.keySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("id", id);
            t.addProperty("name", s.interests.get(id));
            t.addProperty("isSelect", u != null && u.interests.contains(id));
            a.add(t);
        }
        return a;
    }

    private JsonElement setInterest(User u, JsonObject b) {
        JsonElement list = b.get("interest");
        List<String> ids = new ArrayList<>();
        for (String id : strings(list != null && list.isJsonArray() ? list.getAsJsonArray() : null)) {
            if (!s.interests.containsKey(id)) {
                throw new ApiError(401, "unknown interest " + id);
            }
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        u.interests = ids;
        u.isNew = false;
        return null;
    }

    // ---- excerpts ----

    /** The next page of the feed: excerpts of the user's interests not yet liked, disliked or served this round. */
    private JsonElement getExcerpt(User u, String deviceId) {
        Set<String> served = s.served.computeIfAbsent(u != null ? u.id : "device:" + deviceId, k -> new HashSet<>());
        List<Excerpt> list = feed(u, served);
        if (list.isEmpty()) {
            served.clear(); // 一轮看完，从头再来
            list = feed(u, served);
        }
        if (list.isEmpty() && u != null) {
            u.disliked.clear(); // 都喜欢或不喜欢过了：没收藏的再给一遍
            list = feed(u, served);
        }
        JsonArray a = new JsonArray();
        for (Excerpt x : list.subList(0, Math.min(PAGE, list.size()))) {
            served.add(x.id);
            a.add(excerptJson(x, u));
        }
        return excerptBody(a);
    }

    private List<Excerpt> feed(User u, Set<String> served) {
        return sorted(x -> !served.contains(x.id) && (u == null
                || !u.liked.contains(x.id) && !u.disliked.contains(x.id)
                && (u.interests.isEmpty() || !Collections.disjoint(u.interests, x.tags))));
    }

    private JsonElement excerptOperate(User u, JsonObject b) {
        for (String id : strings(array(b, "like"))) {
            Excerpt x = s.excerpts.get(id);
            if (x != null && !x.deleted) {
                like(u, x);
            }
        }
        // a dislike is "not liked": it also withdraws a like the user had (an unlike kept while offline)
        for (String id : strings(array(b, "dislike"))) {
            Excerpt x = s.excerpts.get(id);
            if (x != null) {
                u.disliked.add(id);
                if (u.liked.contains(id) && !x.deleted) {
                    cancelLike(u, x);
                }
            }
        }
        return null;
    }

    private void like(User u, Excerpt x) {
        if (u.liked.add(x.id)) {
            x.likers.add(u.id);
            if (!u.id.equals(x.authorId)) {
                message(x.authorId, "1", u, x, null);
            }
        }
    }

    /** Withdraws the like: 200 for a liker; for the author 202 (the next liker becomes author) or 201 (deleted). */
    private JsonElement cancelLike(User u, Excerpt x) {
        u.liked.remove(x.id);
        x.likers.remove(u.id);
        JsonObject j = new JsonObject();
        if (!u.id.equals(x.authorId)) {
            j.addProperty("code", "200");
        } else if (x.likers.isEmpty()) {
            x.deleted = true;
            j.addProperty("code", "201");
        } else {
            x.authorId = x.likers.iterator().next();
            j.addProperty("code", "202");
            j.addProperty("sysUid", x.authorId);
            j.addProperty("sysUserName", s.users.get(x.authorId).nickName);
        }
        return j;
    }

    /** One entry per book the user collected (newest like first), carrying myExcerptNum. */
    private JsonElement getMyExcerpt(User u) {
        List<String> liked = new ArrayList<>(u.liked);
        Collections.reverse(liked);
        Set<String> books = new HashSet<>();
        JsonArray a = new JsonArray();
        for (String id : liked) {
            Excerpt x = s.excerpts.get(id);
            if (!x.deleted && books.add(x.book.id)) {
                a.add(excerptJson(x, u));
            }
        }
        return excerptBody(a);
    }

    private JsonElement getExcerptDetail(User u, Excerpt x) {
        JsonObject j = excerptJson(x, u);
        j.add("comment", comments(x, null));
        return j;
    }

    private void addExcerpt(User u, JsonObject b) {
        Book book = book(str(b, "bookID"));
        String chapterId = str(b, "chapterID");
        int start, end;
        try {
            start = b.get("start").getAsInt();
            end = b.get("end").getAsInt();
        } catch (RuntimeException e) {
            throw new ApiError(401, "bad start/end");
        }
        for (Chapter c : book.chapters) {
            if (c.id.equals(chapterId) && (start < c.start || end >= c.start + c.text.length())) {
                throw new ApiError(401, "not in chapter " + chapterId);
            }
        }
        for (Excerpt x : s.excerpts.values()) {
            if (!x.deleted && x.book == book && x.start == start && x.end == end) {
                like(u, x); // 同一段文字已有人摘过
                return;
            }
        }
        if (s.newExcerpt(s.nextId(), u, book, start, end) == null) {
            throw new ApiError(401, "bad range");
        }
    }

    private JsonElement getExcerptRead(Excerpt x) {
        Chapter ch = x.chapter;
        JsonObject j = new JsonObject();
        j.addProperty("bookID", x.book.id);
        j.addProperty("bookName", x.book.name);
        j.addProperty("bookCover", x.book.cover);
        j.addProperty("chapterID", ch.id);
        j.addProperty("chapterName", ch.name);
        j.addProperty("chapterIndex", ch.start);
        j.addProperty("content", ch.text);
        JsonArray list = new JsonArray();
        list.add(range(x)); // 第一条是要打开的书摘
        for (Excerpt o : sorted(o -> o != x && o.chapter == ch)) {
            list.add(range(o));
        }
        j.add("excerptList", list);
        return j;
    }

    private static JsonObject range(Excerpt x) {
        JsonObject r = new JsonObject();
        r.addProperty("start", x.start);
        r.addProperty("end", x.end);
        return r;
    }

    // ---- books ----

    private JsonElement getBookDetail(User u, Book book) {
        JsonObject j = new JsonObject();
        j.addProperty("bookID", book.id);
        j.addProperty("bookName", book.name);
        j.addProperty("authorName", book.author);
        j.addProperty("bookImage", book.cover);
        j.addProperty("summary", book.brief);
        j.add("myExcerpt", u == null ? new JsonArray() : excerptPage(u, bookExcerpts(book, u), null).get("excerpt"));
        j.add("allExcerpt", excerptPage(u, bookExcerpts(book, null), null).get("excerpt"));
        j.addProperty("shareTitle", book.name);
        j.addProperty("shareContent", book.brief);
        j.addProperty("shareUrl", "zhai://pelletro.com/open?bookid=" + book.id);
        j.addProperty("shareImageUrl", book.cover);
        return j;
    }

    /** The book's excerpts, newest first; only those the user liked when mine is given. */
    private List<Excerpt> bookExcerpts(Book book, User mine) {
        return sorted(x -> x.book == book && (mine == null || mine.liked.contains(x.id)));
    }

    /** The page that follows the excerpt afterId (the first page when it is null). */
    private JsonObject excerptPage(User u, List<Excerpt> list, String afterId) {
        JsonArray a = new JsonArray();
        for (Excerpt x : list) {
            if (a.size() < PAGE && (afterId == null || num(x.id) < num(afterId))) {
                a.add(excerptJson(x, u));
            }
        }
        return excerptBody(a);
    }

    private JsonObject excerptJson(Excerpt x, User v) {
        JsonObject j = new JsonObject();
        User author = s.users.get(x.authorId);
        j.addProperty("id", x.id);
        j.addProperty("content", x.content);
        j.addProperty("authorID", author.id);
        j.addProperty("authorName", author.nickName);
        j.addProperty("authorPhoto", author.photo);
        j.addProperty("time", x.time);
        j.addProperty("bookID", x.book.id);
        j.addProperty("bookName", x.book.name);
        j.addProperty("bookAuthor", x.book.author);
        j.addProperty("bookImage", x.book.cover);
        j.addProperty("chapterName", x.chapter.name);
        j.addProperty("chapterID", x.chapter.id);
        j.addProperty("myExcerptNum", v == null ? 0 : bookExcerpts(x.book, v).size());
        j.addProperty("excerptNum", bookExcerpts(x.book, null).size());
        j.addProperty("isLike", v != null && v.liked.contains(x.id));
        j.addProperty("likeNum", x.likers.size());
        j.addProperty("shareTitle", x.book.name);
        j.addProperty("shareContent", x.content);
        j.addProperty("shareUrl", "zhai://pelletro.com/open?bookid=" + x.book.id + "&excerptid=" + x.id);
        j.addProperty("shareImage", x.book.cover);
        j.addProperty("commentNum", x.comments.size());
        return j;
    }

    private static JsonObject excerptBody(JsonArray a) {
        JsonObject j = new JsonObject();
        j.add("excerpt", a);
        return j;
    }

    // ---- comments and messages ----

    /** The comments after afterId (oldest first), one page. */
    private JsonArray comments(Excerpt x, String afterId) {
        JsonArray a = new JsonArray();
        for (Comment c : x.comments) {
            if (a.size() < COMMENT_PAGE && (afterId == null || num(c.id) > num(afterId))) {
                JsonObject j = new JsonObject();
                j.addProperty("commentID", c.id);
                j.addProperty("commentAuthorID", c.authorId);
                j.addProperty("commentAuthorName", s.users.get(c.authorId).nickName);
                if (c.originAuthorId != null) {
                    j.addProperty("commentOriginAuthorID", c.originAuthorId);
                    j.addProperty("commentOriginAuthorName", s.users.get(c.originAuthorId).nickName);
                }
                j.addProperty("commentContent", c.text);
                j.addProperty("createTime", String.valueOf(c.time));
                a.add(j);
            }
        }
        return a;
    }

    private Comment comment(Excerpt x, String id) {
        for (Comment c : x.comments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new ApiError(401, "no comment " + id);
    }

    private JsonElement putComment(User u, JsonObject b) {
        Excerpt x = excerpt(str(b, "excerptID"));
        String text = str(b, "comment");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(401, "empty comment");
        }
        String replyId = str(b, "commentId");
        Comment to = replyId == null || replyId.isEmpty() ? null : comment(x, replyId);
        Comment c = new Comment();
        c.id = s.nextId();
        c.authorId = u.id;
        c.originAuthorId = to == null ? null : to.authorId;
        c.text = text;
        c.time = System.currentTimeMillis();
        x.comments.add(c);
        if (to != null && !to.authorId.equals(u.id)) {
            message(to.authorId, "3", u, x, c);
        }
        if (!x.authorId.equals(u.id) && (to == null || !x.authorId.equals(to.authorId))) {
            message(x.authorId, "2", u, x, c);
        }
        JsonObject j = new JsonObject();
        j.addProperty("commentID", c.id);
        return j;
    }

    private JsonElement deleteComment(User u, JsonObject b) {
        Excerpt x = excerpt(str(b, "excerptID"));
        Comment c = comment(x, str(b, "commentId"));
        if (!c.authorId.equals(u.id)) {
            throw new ApiError(403, "只能删除自己的评论");
        }
        x.comments.remove(c);
        return null;
    }

    private void message(String toId, String type, User sender, Excerpt x, Comment c) {
        Message m = new Message();
        m.type = type;
        m.senderId = sender.id;
        m.excerpt = x;
        m.commentId = c == null ? null : c.id;
        m.comment = c == null ? null : c.text;
        m.time = System.currentTimeMillis();
        s.users.get(toId).messages.add(m);
    }

    /** The user's unread messages, newest first (of one type when the body names it); they are read after. */
    private JsonElement getMessage(User u, String type) {
        JsonArray a = new JsonArray();
        for (int i = u.messages.size() - 1; i >= 0; i--) {
            Message m = u.messages.get(i);
            if (m.read || type != null && !type.equals(m.type)) {
                continue;
            }
            m.read = true;
            String sender = s.users.get(m.senderId).nickName;
            JsonObject j = new JsonObject();
            j.addProperty("type", m.type);
            j.addProperty("bookID", m.excerpt.book.id);
            j.addProperty("title", sender + ("1".equals(m.type) ? " 赞了你的摘录" : "2".equals(m.type) ? " 评论了你的摘录" : " 回复了你的评论"));
            j.addProperty("content", m.excerpt.content);
            j.addProperty("bookImage", m.excerpt.book.cover);
            j.addProperty("senderName", sender);
            j.addProperty("expertID", m.excerpt.id);
            j.addProperty("expertContent", m.excerpt.content);
            j.addProperty("comment", m.comment);
            j.addProperty("commentID", m.commentId);
            a.add(j);
        }
        return a;
    }

    // ---- helpers ----

    /** Applies what the app queued while offline: cached likes/unlikes and excerpts added in reading mode. */
    private void applyCache(User u, JsonObject cache) {
        if (u == null) {
            return;
        }
        for (JsonElement op : array(cache, "excerptOperate")) {
            Excerpt x = s.excerpts.get(str(op, "excerptID"));
            JsonElement isLike = op.getAsJsonObject().get("isLike");
            if (x != null && !x.deleted) {
                if (isLike != null && isLike.getAsBoolean()) {
                    like(u, x);
                } else {
                    cancelLike(u, x);
                }
            }
        }
        for (JsonElement add : array(cache, "addExcerpt")) {
            try {
                addExcerpt(u, add.getAsJsonObject());
            } catch (ApiError e) {
                System.out.println("cached excerpt skipped: " + e.getMessage());
            }
        }
    }

    private List<Excerpt> sorted(Predicate<Excerpt> keep) {
        List<Excerpt> list = new ArrayList<>();
        for (Excerpt x : s.excerpts.values()) {
            if (!x.deleted && keep.test(x)) {
                list.add(x);
            }
        }
        list.sort((a, b) -> Integer.compare(num(b.id), num(a.id)));
        return list;
    }

    private Excerpt excerpt(String id) {
        Excerpt x = id == null ? null : s.excerpts.get(id);
        if (x == null) {
            throw new ApiError(401, "no excerpt " + id);
        }
        if (x.deleted) {
            throw new ApiError(404, "excerpt " + id + " was deleted");
        }
        return x;
    }

    private Book book(String id) {
        Book b = id == null ? null : s.books.get(id);
        if (b == null) {
            throw new ApiError(401, "no book " + id);
        }
        return b;
    }

    /** Any known token, a visitor's too. */
    private static User need(User u) {
        if (u == null) {
            throw new ApiError(403, "请先登录");
        }
        return u;
    }

    /** A signed-in user, not a visitor. */
    private static User needUser(User u) {
        if (u == null || u.guest) {
            throw new ApiError(403, "请先登录");
        }
        return u;
    }

    private static int num(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new ApiError(401, "bad id " + id);
        }
    }

    private static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
