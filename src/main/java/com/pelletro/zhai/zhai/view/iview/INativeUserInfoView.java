/*
 * Receives the locally saved user read from the database.
 */
package com.pelletro.zhai.zhai.view.iview;

import com.pelletro.zhai.zhai.model.bean.UserInfo;

/**
 * 接收数据库中保存的本地用户
 */
public interface INativeUserInfoView {
    void modelDBSetUserInfo(UserInfo userInfo);
}
