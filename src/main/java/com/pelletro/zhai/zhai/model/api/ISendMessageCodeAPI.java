/*
 * Retrofit declaration that posts a SendMessageCodePostBody wrapped in BasePostBody to
 * api/sendMessageCode/ and emits a SimpleBean reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.postbody.SendMessageCodePostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ISendMessageCodeAPI {
	@POST("api/sendMessageCode/")
	Observable<SimpleBean> sendMessageCode(@Body BasePostBody<SendMessageCodePostBody> post);
}
