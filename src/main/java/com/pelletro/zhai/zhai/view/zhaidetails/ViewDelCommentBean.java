package com.pelletro.zhai.zhai.view.zhaidetails;

/**
 * Event payload identifying which comment of which excerpt was deleted.
 */
public class ViewDelCommentBean {
    private String excerptID;
    private String commentId;

    /**
     * Both ids are fixed at construction and have no setters.
     */
    public ViewDelCommentBean(String excerptID, String commentId) {
        this.excerptID = excerptID;
        this.commentId = commentId;
    }

    public String getExcerptID() {
        return excerptID;
    }

    public String getCommentId() {
        return commentId;
    }
}
