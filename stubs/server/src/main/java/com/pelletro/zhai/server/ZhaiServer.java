package com.pelletro.zhai.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the app's server, written for local runs and tests: listens on 127.0.0.1 (port
 * 8360, or the first argument), answers the app's api/ calls in the BaseBean envelope
 * {"header": {"code", "message"}, "body"} and serves uploaded photos under upload/; also a
 * stand-in for Weibo's users/show profile API (2/users/show.json), which the Weibo login asks.
 * Start: mvn -q -f stubs/server/pom.xml compile exec:java
 */
public final class ZhaiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]*)");

    private final Store store;
    private final Api api;

    private ZhaiServer(Store store, int port) {
        this.store = store;
        this.api = new Api(store, "http://127.0.0.1:" + port + "/");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        ZhaiServer server = new ZhaiServer(Store.load(), port);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("Zhai server replacement listening on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String message = "操作成功";
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/upload/")) {
                byte[] data;
                synchronized (store) {
                    data = store.uploads.get(path.substring("/upload/".length()));
                }
                code = data == null ? 404 : 200;
                message = data == null ? "no such upload" : message;
                send(ex, code, contentType(path), data == null ? new byte[0] : data);
                return;
            }
            if (path.equals("/2/users/show.json")) {
                byte[] user = weiboUser(ex.getRequestURI().getQuery());
                code = user == null ? 400 : 200;
                send(ex, code, "application/json; charset=utf-8", user == null ? new byte[0] : user);
                return;
            }
            JsonElement body = null;
            try {
                synchronized (store) {
                    body = answer(ex, path, in);
                }
            } catch (Api.ApiError e) {
                code = e.code;
                message = e.getMessage();
            } catch (RuntimeException e) {
                code = 400;
                message = "其他错误: " + e;
                e.printStackTrace(System.out);
            }
            JsonObject header = new JsonObject();
            header.addProperty("code", code);
            header.addProperty("message", message);
            JsonObject reply = new JsonObject();
            reply.add("header", header);
            reply.add("body", body);
            send(ex, path.startsWith("/api/") ? 200 : 404, "application/json; charset=utf-8",
                    GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + code + (code == 200 ? "" : " " + message));
        }
    }

    private JsonElement answer(HttpExchange ex, String path, byte[] in) {
        if (!path.startsWith("/api/")) {
            throw new Api.ApiError(400, "not found");
        }
        String name = path.substring("/api/".length()).replaceAll("/+$", "");
        if (name.equals("uploadFile")) {
            return upload(ex, in);
        }
        JsonElement req;
        try {
            req = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new Api.ApiError(401, "bad json");
        }
        if (!req.isJsonObject()) {
            throw new Api.ApiError(401, "not an envelope");
        }
        return api.call(name, req.getAsJsonObject());
    }

    /**
     * Stand-in for Weibo's users/show API (a sign-in service, not rebuilt): the profile of the
     * uid that the Weibo SDK stand-in authorized, when an access token comes with it.
     */
    private static byte[] weiboUser(String query) {
        String uid = null, token = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("uid")) uid = kv[1];
            if (kv.length == 2 && kv[0].equals("access_token")) token = kv[1];
        }
        // Unlike Weibo's users/show, which verifies the access token, this stub accepts any
        // non-empty token. It builds the profile from the uid alone, with a generated screen name
        // and an empty image URL.
        if (uid == null || uid.isEmpty() || token == null || token.isEmpty()) {
            return null;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", uid);
        user.addProperty("screen_name", "微博用户" + uid.substring(Math.max(0, uid.length() - 4)));
        user.addProperty("profile_image_url", "");
        return GSON.toJson(user).getBytes(StandardCharsets.UTF_8);
    }

    /** The photo comes as the raw request body (UserInfoModelImpl) or as the one multipart part (IUploadFileAPI). */
    private JsonElement upload(HttpExchange ex, byte[] in) {
        String disposition = ex.getRequestHeaders().getFirst("Content-Disposition");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] data = in;
        if (type != null && type.startsWith("multipart/") && type.contains("boundary=")) {
            String text = new String(in, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            int partStart = text.indexOf(boundary);
            int headEnd = partStart < 0 ? -1 : text.indexOf("\r\n\r\n", partStart);
            int partEnd = headEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headEnd);
            if (partEnd < 0) {
                throw new Api.ApiError(401, "bad multipart");
            }
            String partHead = text.substring(partStart, headEnd);
            if (partHead.contains("filename=")) {
                disposition = partHead;
            }
            data = text.substring(headEnd + 4, partEnd).getBytes(StandardCharsets.ISO_8859_1);
        }
        Matcher m = FILE_NAME.matcher(disposition == null ? "" : disposition);
        return api.upload(store.userByToken(ex.getRequestHeaders().getFirst("token")), m.find() ? m.group(1) : null, data);
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        return p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
