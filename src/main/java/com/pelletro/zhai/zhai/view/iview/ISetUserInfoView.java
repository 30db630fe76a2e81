/*
 * Callbacks for saving profile changes: success, or an error text that SetUserInfoActivity
 * replaces with a generic toast.
 */
package com.pelletro.zhai.zhai.view.iview;

import com.pelletro.zhai.zhai.base.BaseView;

/**
 * 修改用户信息界面
 */
public interface ISetUserInfoView extends BaseView {
    void setChangeUserInfoSuccess();

    void onError(String msg);
}
