/*
 * Retrofit declaration that posts a GetExcerptPostBody wrapped in BasePostBody to
 * api/getExcerptDetail/ and emits a single Excerpt.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.postbody.GetExcerptPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IGetExcerptDetailAPI {
  @POST("api/getExcerptDetail/")
  Observable<Excerpt> getExcerptDetail(@Body BasePostBody<GetExcerptPostBody> post );
}
