/*
 * Retrofit declaration that posts an untyped BasePostBody to api/getNewInterest/ and emits a
 * NewInterestBean.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.NewInterestBean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IGetNewInterestAPI {
    @POST("api/getNewInterest/")
    Observable<NewInterestBean> getNewInterest(@Body BasePostBody post);

}
