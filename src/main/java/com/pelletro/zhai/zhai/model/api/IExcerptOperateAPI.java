/*
 * Retrofit declaration that posts an ExcerptOperatePostBody wrapped in BasePostBody to
 * api/excerptOperate/ and emits a SimpleBean reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.postbody.ExcerptOperatePostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IExcerptOperateAPI {
    @POST("api/excerptOperate/")
    Observable<SimpleBean> excerptOperate(@Body BasePostBody<ExcerptOperatePostBody> post);
}
