/*
 * Fetches a MessageBean by sending a BasePostBody with a null payload through a service proxy from
 * RestAdapterUtils. Nothing is cached or kept between calls.
 */
package com.pelletro.zhai.zhai.model.modelimpl;

import com.pelletro.zhai.utils.RestAdapterUtils;
import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.api.IGetMessageAPI;
import com.pelletro.zhai.zhai.model.bean.MessageBean;
import com.pelletro.zhai.zhai.model.imodel.IMessageModel;

import rx.Observable;

public class MessageModelImpl implements IMessageModel {
    @Override
    public Observable<MessageBean> getMessage() {
        IGetMessageAPI api = RestAdapterUtils.getRestAPI(IGetMessageAPI.class);
        BasePostBody basePostBody = new BasePostBody(null);
        return api.getMessage(basePostBody);
    }
}
