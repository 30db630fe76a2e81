/*
 * Builds the requests for phone login, for sending a message code to a phone number, and for login
 * through a social account. Each method fills a post-body object through its setters and wraps it
 * in a BasePostBody. It then hands the body to a service proxy from RestAdapterUtils and returns
 * the resulting Observable. Phone login and social login use the same ILoginApi but call different
 * methods on it. The class keeps no state and enforces no call order.
 */
package com.pelletro.zhai.zhai.model.modelimpl;

import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RestAdapterUtils;
import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.api.ILoginApi;
import com.pelletro.zhai.zhai.model.api.ISendMessageCodeAPI;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.imodel.ILoginModel;
import com.pelletro.zhai.zhai.model.postbody.LoginPostBody;
import com.pelletro.zhai.zhai.model.postbody.LoginSNSPostBody;
import com.pelletro.zhai.zhai.model.postbody.SendMessageCodePostBody;

import rx.Observable;

public class LoginModel implements ILoginModel {
    @Override
    public Observable<UserInfo> LoginByPhone(String phone, String code) {
        ILoginApi api = RestAdapterUtils.getRestAPI(ILoginApi.class);

        LoginPostBody postBody = new LoginPostBody();
        postBody.setAuthCode(code);
        postBody.setPhone(phone);
        BasePostBody<LoginPostBody> basePostBody = new BasePostBody<>(postBody);
        return api.login(basePostBody);
    }

    @Override
    public Observable<SimpleBean> sendMessageCode(String phone) {
        SendMessageCodePostBody postBody = new SendMessageCodePostBody();
        postBody.setPhoneNumber(phone);
        ISendMessageCodeAPI api = RestAdapterUtils.getRestAPI(ISendMessageCodeAPI.class);
        return api.sendMessageCode(new BasePostBody<>(postBody));
    }

    @Override
    public Observable<UserInfo> loginBySNS(String openId, String nickName, String photo, int type) {
        // Only the name and photo are logged, and this happens before any request is built.
        LogUtils.LOGD("nickName="+nickName+"  photo="+photo);
        ILoginApi api = RestAdapterUtils.getRestAPI(ILoginApi.class);

        // openId and type are passed through unchecked, so any rules on their values belong to
        // LoginSNSPostBody or the server.
        LoginSNSPostBody postBody = new LoginSNSPostBody();
        postBody.setOpenId(openId);
        postBody.setNickName(nickName);
        postBody.setPhoto(photo);
        postBody.setType(type);
        BasePostBody<LoginSNSPostBody> basePostBody = new BasePostBody<>(postBody);
        return api.loginSNS(basePostBody);
    }

}
