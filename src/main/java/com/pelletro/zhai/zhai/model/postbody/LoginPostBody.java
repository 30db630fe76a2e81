package com.pelletro.zhai.zhai.model.postbody;

/**
 * Request body for logging in by phone number and SMS code.
 */
public class LoginPostBody {
    /**
     * Stored as given, with no check on the number's format.
     */
    private String phone;
    private String authCode;//短信验证码

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
