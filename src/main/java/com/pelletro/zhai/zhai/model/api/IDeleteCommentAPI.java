/*
 * Retrofit declaration that posts a GetCommentPostBody wrapped in BasePostBody to
 * api/deleteComment/ and emits a SimpleBean reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.postbody.GetCommentPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IDeleteCommentAPI {
    @POST("api/deleteComment/")
    Observable<SimpleBean> deleteComment(@Body BasePostBody<GetCommentPostBody> post);
}
