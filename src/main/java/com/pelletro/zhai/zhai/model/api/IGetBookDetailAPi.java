/*
 * Retrofit declaration that posts a BookPostBody wrapped in BasePostBody to api/getBookDetail/ and
 * emits the BookDetailBean reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.BookDetailBean;
import com.pelletro.zhai.zhai.model.postbody.BookPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IGetBookDetailAPi {
    @POST("api/getBookDetail/")
    Observable<BookDetailBean> getBookDetail(@Body BasePostBody<BookPostBody> post);

}
