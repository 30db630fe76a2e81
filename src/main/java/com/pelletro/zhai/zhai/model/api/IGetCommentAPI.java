/*
 * Retrofit declaration that posts a GetCommentPostBody wrapped in BasePostBody to api/getComment/
 * and emits the Comment reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.Comment;
import com.pelletro.zhai.zhai.model.postbody.GetCommentPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IGetCommentAPI {
    @POST("api/getComment/")
    Observable<Comment> getComment(@Body BasePostBody<GetCommentPostBody> post);

}
