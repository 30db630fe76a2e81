/*
 * Holds an id and a comment id, which are set only by the constructor and have no accessors.
 */
package com.pelletro.zhai.zhai.model.postbody;

public class GetExcerptPostBody {
    private String id;

    public GetExcerptPostBody(String id, String commentId) {
        this.id = id;
        this.commentId = commentId;
    }

    private String commentId;
}
