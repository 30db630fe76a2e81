/*
 * Retrofit declaration that posts a FeedBackPostBody to the feedback endpoint and emits a
 * SimpleBean reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.postbody.FeedBackPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IFeedBackAPI {

    /**
     * The leading slash makes Retrofit resolve this path from the host root of the base URL.
     */
    @POST("/api/feedback/")
    Observable<SimpleBean> feedback(@Body BasePostBody<FeedBackPostBody> body);
}
