/*
 * Retrofit declaration that posts a BookPostBody wrapped in BasePostBody to api/getAllBookExcerpt/
 * and emits a BookExcerptBean through an Observable.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.BookExcerptBean;
import com.pelletro.zhai.zhai.model.postbody.BookPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IGetAllBookExcerptAPI {
    @POST("api/getAllBookExcerpt/")
    Observable<BookExcerptBean> getAllBookExcerpt(@Body BasePostBody<BookPostBody> post);
}
