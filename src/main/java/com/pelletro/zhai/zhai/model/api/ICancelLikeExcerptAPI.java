/*
 * Retrofit declaration that posts an ID wrapped in BasePostBody to api/cancelLikeExcerpt/ and
 * emits the CancelLIkeExcerptBean reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.CancelLIkeExcerptBean;
import com.pelletro.zhai.zhai.model.postbody.ID;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ICancelLikeExcerptAPI {
    @POST("api/cancelLikeExcerpt/")
    Observable<CancelLIkeExcerptBean> cancelLikeExport(@Body BasePostBody<ID> post);
}
