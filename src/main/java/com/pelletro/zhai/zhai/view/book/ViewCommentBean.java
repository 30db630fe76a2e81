/*
 * Holds a comment just posted on an excerpt, passed to IBookView.onComment; excerpt id, author
 * name and content are fixed at construction.
 */
package com.pelletro.zhai.zhai.view.book;

/**
 * Event payload for a comment just posted on an excerpt, with the new comment's id.
 */
public class ViewCommentBean {
    private String excerptID;
    private String authorName;
    private String content;
    /**
     * Not set by the constructor; stays null until setCommentID is called.
     */
    private String commentID;

    public ViewCommentBean(String excerptID, String authorName, String content) {
        this.excerptID = excerptID;
        this.authorName = authorName;
        this.content = content;
    }

    public String getExcerptID() {
        return excerptID;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getContent() {
        return content;
    }

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }
}
