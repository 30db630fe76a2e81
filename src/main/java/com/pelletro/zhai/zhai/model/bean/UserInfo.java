/*
 * A Gson model of a user that, through BaseBean, is also its own body type. Every field has a
 * getter and a setter, and each field name is its JSON key. isInterest works out its answer from
 * the interest list rather than from a stored flag.
 */
package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

import java.util.ArrayList;

/**
 * The current user as the login calls return it and as the app keeps it; a new instance is a
 * guest until setGuestUser(false).
 */
public class UserInfo extends BaseBean<UserInfo> {
    private String userID;//用户ID
    private String nickName;//昵称
    private String photo;//用户头像的url
    private String describe;//描述
    private String token;//token
    /**
     * Primitive flags and counts are false or 0 when the JSON leaves them out.
     */
    private boolean isNewUser;//是否是新用户
    /**
     * Gson builds this class through its no-argument constructor, so this initializer runs and a
     * reply without isGuestUser leaves the user a guest.
     */
    private boolean isGuestUser = true;//是否是游客模式 默认为true
    /**
     * May be null; isInterest treats null and an empty list the same way.
     */
    private ArrayList<InterstInfo> interstInfo;//兴趣标签
    /**
     * These six counters match the six kinds in MessageNumBean. praise and follow lack the Num
     * suffix the others have, so their JSON keys are praise and follow.
     */
    private int excellenceNum;//精彩摘录数
    private int likeNum;//点赞数
    private int commentNum;//评论数
    private int replyNum;//回复数
    private int praise;//赞数
    private int follow;//被关注

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public boolean isGuestUser() {
        return isGuestUser;
    }

    public void setGuestUser(boolean guestUser) {
        isGuestUser = guestUser;
    }

    public ArrayList<InterstInfo> getInterstInfo() {
        return interstInfo;
    }

    public void setInterstInfo(ArrayList<InterstInfo> interstInfo) {
        this.interstInfo = interstInfo;
    }

    /**
     * 是否已经选择过兴趣标签
     */
    public boolean isInterest() {
        // True as soon as the list holds one tag; the isSelect flag of the entries is not checked.
        return interstInfo != null && !interstInfo.isEmpty();
    }

    public int getExcellenceNum() {
        return excellenceNum;
    }

    public void setExcellenceNum(int excellenceNum) {
        this.excellenceNum = excellenceNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }
}
