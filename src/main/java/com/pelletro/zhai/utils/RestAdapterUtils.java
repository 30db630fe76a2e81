package com.pelletro.zhai.utils;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络接口的创建：应用服务器（R.string.http_host）和微博的https接口，共用一个OkHttpClient
 */
public class RestAdapterUtils {
    private static final String HTTPS_HOST = "https://api.weibo.com/";
    private static OkHttpClient mClient;

    public static synchronized OkHttpClient initHttpChient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }

    /**
     * An API of the app's own server.
     */
    public static <T> T getRestAPI(Class<T> api) {
        return build(ZhaiApplication.mApplication.getResources().getString(R.string.http_host)).create(api);
    }

    /**
     * An API on Weibo's https host; its calls name their full URL.
     */
    public static <T> T getHttpsRestAPI(Class<T> api) {
        return build(HTTPS_HOST).create(api);
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(initHttpChient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
