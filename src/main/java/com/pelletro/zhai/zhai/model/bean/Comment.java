/*
 * Holds one comment on shared content: the ids and names of the comment's author and of the
 * content's author, the comment text, and a creation time. The time is kept as a string of epoch
 * milliseconds, which getTimeString turns into a short display date. The time accessors are named
 * getTime and setTime, but they read and write createTime.
 */
package com.pelletro.zhai.zhai.model.bean;

import android.text.TextUtils;

import com.pelletro.zhai.zhai.base.BaseBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Comment extends BaseBean<ArrayList<Comment>> {

    private String commentID;            //评论ID
    private String commentAuthorID;      //评论作者ID
    private String commentAuthorName;    //评论作者名字
    private String commentOriginAuthorID;//被评论的分享内容作者ID
    private String commentOriginAuthorName;//被评论的分享内容作者名字
    private String commentContent;
    /**
     * Stored as text; getTimeString parses it with Long.valueOf, so it must hold whole
     * milliseconds since the epoch.
     */
    private String createTime;

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public String getCommentAuthorID() {
        return commentAuthorID;
    }

    public void setCommentAuthorID(String commentAuthorID) {
        this.commentAuthorID = commentAuthorID;
    }

    public String getCommentAuthorName() {
        return commentAuthorName;
    }

    public void setCommentAuthorName(String commentAuthorName) {
        this.commentAuthorName = commentAuthorName;
    }

    public String getCommentOriginAuthorID() {
        return commentOriginAuthorID;
    }

    public void setCommentOriginAuthorID(String commentOriginAuthorID) {
        this.commentOriginAuthorID = commentOriginAuthorID;
    }

    public String getCommentOriginAuthorName() {
        return commentOriginAuthorName;
    }

    public void setCommentOriginAuthorName(String commentOriginAuthorName) {
        this.commentOriginAuthorName = commentOriginAuthorName;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getTime() {
        return createTime;
    }

    public void setTime(String time) {
        this.createTime = time;
    }

    public String getTimeString() {
        String time = "";
        // A null or empty time gives an empty string; a non-numeric value such as "abc" throws
        // NumberFormatException from Long.valueOf.
        if (!TextUtils.isEmpty(createTime)) {
            // 24-hour clock. The format follows the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
            // For example "0" is the epoch, which prints as "01.01 00:00" where the default zone
            // is UTC.
            Date date = new Date(Long.valueOf(createTime));
            time = sdf.format(date);
        }
        return time;
    }
}
