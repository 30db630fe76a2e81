/*
 * Retrofit declaration that posts a PutExcerptPostBody wrapped in BasePostBody to api/putExcerpt/
 * and emits a SimpleBean reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.postbody.PutExcerptPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IPutExcerptAPI {
    @POST("api/putExcerpt/")
    Observable<SimpleBean> putExcerpt(@Body BasePostBody<PutExcerptPostBody> post);
}
