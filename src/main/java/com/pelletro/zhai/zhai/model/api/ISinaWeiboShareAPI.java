/*
 * Retrofit multipart POST to an absolute Weibo upload URL, which bypasses the base URL. It sends
 * four named parts, access_token, status, the picture as raw bytes, and annotations, and emits the
 * SinaWeiboShareBean reply.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.model.bean.SinaWeiboShareBean;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/*
 新浪微博分享
 */
public interface ISinaWeiboShareAPI {
    @Multipart
    @POST("https://upload.api.weibo.com/2/statuses/upload.json")
    Observable<SinaWeiboShareBean> share2SinaWeibo(@Part("access_token") String access_token,
                                                   @Part("status") String status,
                                                   @Part("pic") byte[] pic,
                                                   @Part("annotations") String annotations);
}
