/*
 * Models one notification message whose type string selects its kind. It holds the book, title,
 * content, sender, expert excerpt and comment fields that each kind may use. The TYPE constants
 * give the string codes from the table above, and nothing in the class checks that type holds one
 * of them.
 */
package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

import java.util.ArrayList;

/**
 * Type & description
 * ─────┼─────────────
 *  0   │ 精彩摘录
 * ─────┼─────────────
 *  1   │  点赞
 * ─────┼─────────────
 *  2   │  评论
 * ─────┼─────────────
 *  3   │  回复
 * ─────┼─────────────
 *  4   │  关注
 */

public class MessageBean extends BaseBean<ArrayList<MessageBean>> {
    /**
     * Codes are strings, not ints, so compare them with equals against getType(); for example, a
     * message whose type is "2" is a comment message.
     */
    public final static String TYPE_EXCELLENCE = "0";//精彩摘录
    public final static String TYPE_LIKE = "1";//点赞
    public final static String TYPE_COMMENT = "2";//评论
    public final static String TYPE_REPLY = "3";//回复
    public final static String TYPE_FOLLOW = "4";//关注
    /**
     * Holds one of the TYPE codes as text; any other value, or null, matches none of them.
     */
    private String type;       //信息类型
    private String bookID;     //书籍ID
    private String title;      //信息标题
    private String content;    //信息内容
    private String bookImage;    //书籍缩略图

    private String senderName;
    private String expertID;  //达人ID

    private String expertContent;   //达人的摘录
    private String comment;        //评论内容


    /**
     * Kept apart from comment, which holds the comment text rather than its id.
     */
    private String commentID;  //评论ID

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExpertID() {
        return expertID;
    }

    public void setExpertID(String expertID) {
        this.expertID = expertID;
    }

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBookImage() {
        return bookImage;
    }

    public void setBookImage(String bookImage) {
        this.bookImage = bookImage;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getExpertContent() {
        return expertContent;
    }

    public void setExpertContent(String expertContent) {
        this.expertContent = expertContent;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
