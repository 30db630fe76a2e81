/*
 * Retrofit declaration that posts a BookPostBody wrapped in BasePostBody to api/getMyBookExcerpt/
 * and emits a BookExcerptBean through an Observable.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.BookExcerptBean;
import com.pelletro.zhai.zhai.model.postbody.BookPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IGetMyBookExcerptAPI {
    @POST("api/getMyBookExcerpt/")
     Observable<BookExcerptBean> getMyBookExcerpt(@Body BasePostBody<BookPostBody> post);

}
