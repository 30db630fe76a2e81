/*
 * LitePal-persisted profile of a user: nickname, ID, token, avatar URL, description, new-user and
 * guest flags, and six activity counters. Interest points are kept as one JSON string. The
 * ArrayList setter serializes a list into it with Utils.listToJson, and getInterstInfoList parses
 * it back with Utils.jsonToArray. The plain String setter and getter skip that conversion, so
 * whatever text is stored there is what the list getter later tries to parse.
 */
package com.pelletro.zhai.zhai.database;

import android.text.TextUtils;

import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.zhai.model.bean.InterstInfo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class UserDBData extends DataSupport {

    private String nickName;//昵称
    /**
     * Holds JSON text for InterstInfo entries; the list setter writes an empty string here for a
     * null or empty list.
     */
    private String interstInfo  ;//兴趣点
    private String userID;//用户ID
    private String token;//token
    private boolean isNewUser;//用户是否是新用户
    private String describe;//描述
    private String photo;//用户头像的url
    private boolean isGuester = true;//是否是游客模式 默认为true
    private int mExcellenceNum; //摘录数
    private int mLikeNum;//关注数
    private int mCommentNum;//评论数
    private int mReplyNum;//回复数
    private int mPraise;//赞数
    private int mFollow;//被关注


    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public String getInterstInfo() {
        return interstInfo;
    }
    /**
     * Returns null, not an empty list, when the stored string is null or empty; otherwise it
     * returns whatever Utils.jsonToArray yields for the InterstInfo[] type.
     */
    public List<InterstInfo> getInterstInfoList(){
        List<InterstInfo> interstInfos = null;
        if(!TextUtils.isEmpty(interstInfo)){
            interstInfos = Utils.jsonToArray(interstInfo,InterstInfo[].class);
        }
        return interstInfos;
    }

    public void setInterstInfo(String interstInfo) {
        this.interstInfo = interstInfo;
    }
    /**
     * A null or empty list stores an empty string, which getInterstInfoList turns back into null.
     * For example, setInterstInfo(new ArrayList<>()) followed by getInterstInfoList() returns null
     * rather than an empty list.
     */
    public void setInterstInfo(ArrayList<InterstInfo> interstInfoList) {
        if (interstInfoList == null || interstInfoList.isEmpty()){
            interstInfo = "";
        }else {
            interstInfo = Utils.listToJson(interstInfoList);
        }
    }

    public boolean isGuester() {
        return isGuester;
    }

    public void setGuester(boolean guester) {
        isGuester = guester;
    }

    public int getExcellenceNum() {
        return mExcellenceNum;
    }

    public void setExcellenceNum(int mExcellenceNum) {
        this.mExcellenceNum = mExcellenceNum;
    }

    public int getLikeNum() {
        return mLikeNum;
    }

    public void setLikeNum(int mLikeNum) {
        this.mLikeNum = mLikeNum;
    }

    public int getCommentNum() {
        return mCommentNum;
    }

    public void setCommentNum(int mCommentNum) {
        this.mCommentNum = mCommentNum;
    }

    public int getReplyNum() {
        return mReplyNum;
    }

    public void setReplyNum(int mReplyNum) {
        this.mReplyNum = mReplyNum;
    }

    public int getPraise() {
        return mPraise;
    }

    public void setPraise(int mPraise) {
        this.mPraise = mPraise;
    }

    public int getFollow() {
        return mFollow;
    }

    public void setFollow(int mFollow) {
        this.mFollow = mFollow;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
