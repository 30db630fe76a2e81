/*
 * Callbacks for choosing interest tags and for third-party login: the tag list, whether saving
 * tags worked, and the logged-in UserInfo or an error text.
 */
package com.pelletro.zhai.zhai.view.iview;

import com.pelletro.zhai.zhai.base.BaseView;
import com.pelletro.zhai.zhai.model.bean.InterstInfo;
import com.pelletro.zhai.zhai.model.bean.UserInfo;

import java.util.ArrayList;

/**
 * 选择兴趣标签与第三方登录界面
 */
public interface IGetNewIntersetView extends BaseView {
    void onNewInterset(ArrayList<InterstInfo> list);

    void onSetIntersetSuccess();

    void onSetIntersetError();

    void onLoginSNSSuccess(UserInfo userInfo);

    void onLoginSNSError(String error);

    //获取兴趣标签失败
    void onShowError();
}
