/*
 * Request envelope that pairs a payload with a device and session header and a cache of pending
 * excerpt changes.
 */
package com.pelletro.zhai.zhai.base;

public class BasePostBody<T> {
    private PostHeader header;
    private T body;
    private PostCache cache;

    public BasePostBody(T body) {
        this.body = body;
        // A fresh header is built per body, so it reflects the login token and network type when
        // the body is created, not when it is sent.
        this.header = PostHeader.instance();
        this.cache = new PostCache();
    }

    public PostHeader getHeader() {
        return header;
    }

    public void setHeader(PostHeader header) {
        this.header = header;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public PostCache getCache() {
        return cache;
    }

    public void setCache(PostCache cache) {
        this.cache = cache;
    }

}
