/*
 * Holds one comment id string, null until setCommentID runs, read back with getCommentID.
 */
package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

public class PutCommentBean extends BaseBean<PutCommentBean> {
    private String commentID;    //评论ID

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }
}
