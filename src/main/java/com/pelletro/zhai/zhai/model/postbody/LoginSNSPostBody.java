package com.pelletro.zhai.zhai.model.postbody;

/**
 * Request body for logging in through QQ, WeChat or Weibo; type tells which (5 is Weibo).
 */
public class LoginSNSPostBody {
    private String openId;
    private String nickName;
    private String photo;
    /**
     * Only 5 is named here (Weibo); any other int is stored without a check.
     */
    private int type;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setType(int type) {
        this.type = type;
    }
}
