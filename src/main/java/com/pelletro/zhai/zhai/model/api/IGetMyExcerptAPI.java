/*
 * Retrofit declaration that posts an untyped BasePostBody to api/getMyExcerpt/ and emits a
 * GetMyExcerptBean.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.GetMyExcerptBean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IGetMyExcerptAPI {
    @POST("api/getMyExcerpt/")
    Observable<GetMyExcerptBean> getMyExcerpt(@Body BasePostBody post);

}
