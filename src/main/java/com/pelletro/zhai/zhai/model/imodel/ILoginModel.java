/*
 * Declares the login flow: request an SMS code for a phone number, then log in with the phone and
 * that code. Logging in with a social-network identity is the alternative.
 */
package com.pelletro.zhai.zhai.model.imodel;

import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.bean.UserInfo;

import rx.Observable;

public interface ILoginModel {
    Observable<SimpleBean> sendMessageCode(String phone);

    Observable<UserInfo> LoginByPhone(String phone, String msgcode);

    Observable<UserInfo> loginBySNS(String openId, String nickName, String photo, int type);
}
