/*
 * Retrofit declaration that posts a BasePostBody parameterized with BasePostBody to
 * api/getInterest/ and emits an InterestBean.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.InterestBean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IGetInterestAPI {
    @POST("api/getInterest/")
    Observable<InterestBean> getInterest(@Body BasePostBody<BasePostBody> post);
}
