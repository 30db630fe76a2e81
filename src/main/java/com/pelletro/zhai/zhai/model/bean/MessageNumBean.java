package com.pelletro.zhai.zhai.model.bean;

/**
 * Unread message counts by kind, as a push custom message carries them.
 */
public class MessageNumBean {
    /**
     * Gson fills these by field name, and a kind missing from the message stays 0.
     */
    private int excellence;//精彩摘录
    private int like;//点赞
    private int comment;//评论
    private int reply;//回复
    private int praise;//赞
    private int follow;//关注

    public int getExcellence() {
        return excellence;
    }

    public int getLike() {
        return like;
    }

    public int getComment() {
        return comment;
    }

    public int getReply() {
        return reply;
    }

    public int getPraise() {
        return praise;
    }

    public int getFollow() {
        return follow;
    }
}
