package com.pelletro.zhai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Replacement for the app's server, written for local runs and tests: the state it keeps in memory
 * (users, tokens, books, excerpts, comments, messages, uploads), seeded at start from data.json.
 */
final class Store {

    static final class User {
        String id, nickName = "", photo = "", describe = "", openId, phone;
        boolean guest, isNew;
        List<String> interests = new ArrayList<>();
        Set<String> liked = new LinkedHashSet<>(); // 收藏（喜欢）的书摘，按时间先后
        Set<String> disliked = new HashSet<>();
        List<Message> messages = new ArrayList<>();
    }

    static final class Book {
        String id, name, author, brief, cover, text = "";
        List<String> tags = new ArrayList<>();
        List<Chapter> chapters = new ArrayList<>();
    }

    static final class Chapter {
        String id, name, text;
        int start; // 章节在全书文本中的起始位置
    }

    static final class Excerpt {
        String id, authorId, content;
        Book book;
        Chapter chapter;
        int start, end; // 全书中的位置，end 含在内
        long time;
        boolean deleted;
        List<String> tags;
        Set<String> likers = new LinkedHashSet<>(); // 作者也算一个
        List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        String id, authorId, originAuthorId, text;
        long time;
    }

    static final class Message {
        String type, senderId, commentId, comment;
        Excerpt excerpt;
        long time;
        boolean read;
    }

    final Map<String, String> interests = new LinkedHashMap<>(); // id -> name
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(); // token -> user id
    final Map<String, Book> books = new LinkedHashMap<>();
    final Map<String, Excerpt> excerpts = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(); // phone -> code
    final Map<String, Set<String>> served = new HashMap<>(); // viewer -> excerpt ids served this round
    final List<String> feedback = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private int seq = 100;

    String nextId() {
        return String.valueOf(seq++);
    }

    /** Reads data.json from the class path: tags, users, books with their text and excerpts. */
    static Store load() throws Exception {
        Store s = new Store();
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/data.json"), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
            for (JsonElement e : data.getAsJsonArray("interests")) {
                s.interests.put(str(e, "id"), str(e, "name"));
            }
            for (JsonElement e : data.getAsJsonArray("users")) {
                User u = new User();
                u.id = str(e, "id");
                u.nickName = str(e, "nickName");
                u.describe = str(e, "describe");
                u.openId = str(e, "openId");
                s.users.put(u.id, u);
            }
            long time = System.currentTimeMillis() - 86400000L;
            for (JsonElement be : data.getAsJsonArray("books")) {
                JsonObject bo = be.getAsJsonObject();
                Book b = new Book();
                b.id = str(bo, "id");
                b.name = str(bo, "name");
                b.author = str(bo, "author");
                b.brief = str(bo, "brief");
                b.cover = str(bo, "cover");
                b.tags = strings(bo.getAsJsonArray("tags"));
                for (JsonElement ce : bo.getAsJsonArray("chapters")) {
                    Chapter c = new Chapter();
                    c.id = str(ce, "id");
                    c.name = str(ce, "name");
                    c.text = str(ce, "text");
                    c.start = b.text.length();
                    b.text += c.text;
                    b.chapters.add(c);
                }
                s.books.put(b.id, b);
                for (JsonElement ee : bo.getAsJsonArray("excerpts")) {
                    JsonObject eo = ee.getAsJsonObject();
                    String text = str(eo, "text");
                    int start = b.text.indexOf(text);
                    if (start < 0) {
                        throw new IllegalStateException("excerpt not in book " + b.id + ": " + text);
                    }
                    Excerpt x = s.newExcerpt(str(eo, "id"), s.users.get(str(eo, "author")), b, start, start + text.length() - 1);
                    x.time = time += 60000;
                    if (eo.has("tags")) {
                        x.tags = strings(eo.getAsJsonArray("tags"));
                    }
                    if (eo.has("likes")) {
                        for (String uid : strings(eo.getAsJsonArray("likes"))) {
                            x.likers.add(uid);
                            s.users.get(uid).liked.add(x.id);
                        }
                    }
                    if (eo.has("comments")) {
                        for (JsonElement c : eo.getAsJsonArray("comments")) {
                            Comment cm = new Comment();
                            cm.id = s.nextId();
                            cm.authorId = str(c, "author");
                            cm.text = str(c, "text");
                            cm.time = time += 60000;
                            x.comments.add(cm);
                        }
                    }
                }
            }
        }
        return s;
    }

    /** A new excerpt of book b from start to end (inclusive), liked by its author; null when out of range. */
    Excerpt newExcerpt(String id, User author, Book b, int start, int end) {
        Chapter ch = null;
        for (Chapter c : b.chapters) {
            if (start >= c.start && end < c.start + c.text.length() && start <= end) {
                ch = c;
            }
        }
        if (ch == null) {
            return null;
        }
        Excerpt x = new Excerpt();
        x.id = id;
        x.authorId = author.id;
        x.book = b;
        x.chapter = ch;
        x.start = start;
        x.end = end;
        x.content = b.text.substring(start, end + 1);
        x.time = System.currentTimeMillis();
        x.tags = b.tags;
        x.likers.add(author.id);
        author.liked.add(x.id);
        excerpts.put(x.id, x);
        return x;
    }

    /** Issues a new token for the user; older tokens stay valid. */
    String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    User userByToken(String token) {
        return token == null ? null : users.get(tokens.get(token));
    }

    User newUser(String nickName) {
        User u = new User();
        u.id = nextId();
        u.nickName = nickName;
        users.put(u.id, u);
        return u;
    }

    static String str(JsonElement o, String name) {
        if (o == null || !o.isJsonObject()) {
            return null;
        }
        JsonElement e = o.getAsJsonObject().get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                if (!e.isJsonNull()) {
                    list.add(e.getAsString());
                }
            }
        }
        return list;
    }
}
