/*
 * Retrofit declaration that posts an ID wrapped in BasePostBody to api/getExcerptRead/ and emits
 * the ReadBean reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.ReadBean;
import com.pelletro.zhai.zhai.model.postbody.ID;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IGetExcerptReadAPI {
  @POST("api/getExcerptRead/")
 Observable<ReadBean> getExcerptRead(@Body BasePostBody<ID> post);
}
