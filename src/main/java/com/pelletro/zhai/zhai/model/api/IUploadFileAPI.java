/*
 * Retrofit multipart POST to api/uploadFile/ that sends the token, a Content-Disposition value and
 * an integer image_type as headers, with the file as one part.
 */
package com.pelletro.zhai.zhai.model.api;

import com.pelletro.zhai.zhai.model.bean.UpLoadFileBean;

import okhttp3.MultipartBody;

import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface IUploadFileAPI {

    @Multipart
    @POST("api/uploadFile/")
    Observable<UpLoadFileBean> upLoadFile(@Header("token") String token, @Header("Content-Disposition")String name, @Header("image_type")int type, @Part MultipartBody.Part part);

}
