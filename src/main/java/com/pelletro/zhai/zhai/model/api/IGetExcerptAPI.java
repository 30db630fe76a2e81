/*
 * Retrofit declaration that posts an untyped BasePostBody to api/getExcerpt/ and emits a
 * GetExcerptBean.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.GetExcerptBean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IGetExcerptAPI {
    @POST("api/getExcerpt/")
    Observable<GetExcerptBean>getExcerpt(@Body BasePostBody post);
}
