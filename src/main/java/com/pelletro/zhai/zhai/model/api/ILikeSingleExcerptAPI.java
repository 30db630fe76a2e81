/*
 * Retrofit declaration that posts an ID wrapped in BasePostBody to api/likeSingleExcerpt/ and
 * emits a SimpleBean.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.postbody.ID;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ILikeSingleExcerptAPI {
    @POST("api/likeSingleExcerpt/")
    Observable<SimpleBean> likeExcerpt(@Body BasePostBody<ID> post);

}
