package com.pelletro.zhai.zhai.model.postbody;

/**
 * Request body with the feedback text.
 */
public class FeedBackPostBody {
    private String content;

    /**
     * Text is stored as given; empty content is not rejected here.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
