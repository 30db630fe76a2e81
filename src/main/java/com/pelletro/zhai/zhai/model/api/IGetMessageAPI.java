/*
 * Retrofit declaration that posts an untyped BasePostBody to api/getMessage/ and emits a
 * MessageBean.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.MessageBean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IGetMessageAPI {
    @POST("api/getMessage/")
    Observable<MessageBean> getMessage(@Body BasePostBody post);
}
