package com.pelletro.zhai.zhai.model.postbody;

/**
 * Request body for getting, putting and deleting comments; comment is the text, only when putting.
 */
public class GetCommentPostBody {
    /**
     * Which ids are set depends on the operation; the unset ones stay null.
     */
    private String bookID;
    private String excerptID;
    private String commentId;
    private String comment;

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public void setExcerptID(String excerptID) {
        this.excerptID = excerptID;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    /**
     * Set only for putting a comment; left null when getting or deleting.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
}
