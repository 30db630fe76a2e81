/*
 * Retrofit declaration that posts a GetCommentPostBody wrapped in BasePostBody to api/putComment/
 * and emits a PutCommentBean.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.PutCommentBean;
import com.pelletro.zhai.zhai.model.postbody.GetCommentPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IPutCommentAPI {

    @POST("api/putComment/")
    Observable<PutCommentBean> putComment(@Body BasePostBody<GetCommentPostBody> post);

}
