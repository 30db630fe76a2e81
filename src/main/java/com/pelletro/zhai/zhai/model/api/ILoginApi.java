/*
 * Retrofit declarations for two login calls that both emit UserInfo: one posts a LoginPostBody to
 * api/login/, the other posts a LoginSNSPostBody to api/loginSNS/.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.postbody.LoginPostBody;
import com.pelletro.zhai.zhai.model.postbody.LoginSNSPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ILoginApi {
	@POST("api/login/")
	Observable<UserInfo> login(@Body BasePostBody<LoginPostBody> body);

	@POST("api/loginSNS/")
	Observable<UserInfo> loginSNS(@Body BasePostBody<LoginSNSPostBody> body);

}
