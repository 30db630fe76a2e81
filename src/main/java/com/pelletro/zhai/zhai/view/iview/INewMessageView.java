/*
 * Callbacks MessagePresenter uses for the message list: the response body's messages, or an error
 * text.
 */
package com.pelletro.zhai.zhai.view.iview;

import com.pelletro.zhai.zhai.base.BaseView;
import com.pelletro.zhai.zhai.model.bean.MessageBean;

import java.util.ArrayList;

/**
 * 消息列表界面
 */
public interface INewMessageView extends BaseView {
    void setNewMessages(ArrayList<MessageBean> data);

    void onError(String string);
}
