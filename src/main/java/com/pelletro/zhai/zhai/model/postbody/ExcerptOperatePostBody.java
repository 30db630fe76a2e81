package com.pelletro.zhai.zhai.model.postbody;

import java.util.List;

/**
 * Request body for a batch of excerpt operations: the ids liked and the ids disliked.
 */
public class ExcerptOperatePostBody {
    private List<String> like;
    private List<String> dislike;

    /**
     * Keeps the caller's list itself, so later changes to that list show here too.
     */
    public void setLike(List<String> like) {
        this.like = like;
    }

    public void setDislike(List<String> dislike) {
        this.dislike = dislike;
    }
}
