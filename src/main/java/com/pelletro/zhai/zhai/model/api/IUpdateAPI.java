/*
 * Retrofit declaration that posts an UpDatePostBody wrapped in BasePostBody to api/update/ and
 * emits the UpDateBean reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.UpDateBean;
import com.pelletro.zhai.zhai.model.postbody.UpDatePostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IUpdateAPI {  /*检查是否需要更新*/
    @POST("api/update/")
    Observable<UpDateBean> update(@Body BasePostBody<UpDatePostBody> post);
}
