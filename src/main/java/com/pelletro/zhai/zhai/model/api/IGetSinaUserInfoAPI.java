/*
 * Retrofit GET to an absolute Weibo user-show URL, ignoring the base URL, that sends uid and
 * access_token as query parameters.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.model.bean.SinaUserBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface IGetSinaUserInfoAPI {

    @GET("https://api.weibo.com/2/users/show.json")
    Observable<SinaUserBean> getSinaUserInfo(@Query("uid") String uid, @Query("access_token") String access_token);
}
