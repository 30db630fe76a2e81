/*
 * Callbacks for phone and SMS login; LoginActivity disables the get-code button on onTickStart,
 * shows each onTickTime text on it and restores it on onTickFinish.
 */
package com.pelletro.zhai.zhai.view.iview;

import com.pelletro.zhai.zhai.base.BaseView;
import com.pelletro.zhai.zhai.model.bean.UserInfo;

/**
 * 手机号验证码登录界面
 */
public interface ILoginView extends BaseView {
    //倒计时开始、每秒、结束
    void onTickStart();

    void onTickTime(String time);

    void onTickFinish();

    void onGetCodeSuccess();

    void onGetCodeError(String msg);

    void onLoginSuccess(UserInfo userInfo);

    void onLoginError(String msg);
}
