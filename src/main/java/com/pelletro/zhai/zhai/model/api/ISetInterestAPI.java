/*
 * Retrofit declaration that posts a SetInterestPostBody wrapped in BasePostBody to
 * api/setInterest/ and emits a SimpleBean reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.postbody.SetInterestPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ISetInterestAPI {
    @POST("api/setInterest/")
    Observable<SimpleBean> setInterest(@Body BasePostBody<SetInterestPostBody> post);
}
