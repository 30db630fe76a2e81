/*
 * Retrofit declaration that posts a ChangeUserInfoPostBody wrapped in BasePostBody to
 * api/changeUserInfo/ and emits a SimpleBean reply through an Observable.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.postbody.ChangeUserInfoPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IChangeUserInfoAPI {
    @POST("api/changeUserInfo/")
    Observable<SimpleBean> changeUserInfo(@Body BasePostBody<ChangeUserInfoPostBody> post);

}
