/*
 * Builds Retrofit service proxies that return RxJava observables and parse bodies with Gson. Both
 * factories go through build and share one OkHttpClient that is created on first use.
 * getHttpsRestAPI derives a client from it with an interceptor that sends every request to the
 * Weibo API host. A new Retrofit instance is built on each call.
 */
package com.pelletro.zhai.utils;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;

import java.util.concurrent.TimeUnit;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络接口的创建：应用服务器（R.string.http_host）和微博的开放接口（R.string.weibo_api_host），共用一个OkHttpClient
 */
public class RestAdapterUtils {
    private static OkHttpClient mClient;

    /**
     * synchronized makes concurrent first calls create a single client, and every later call
     * returns that same client.
     */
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
        // Retrofit requires the base URL to end with a slash, so the http_host string must end
        // with one.
        return build(ZhaiApplication.mApplication.getResources().getString(R.string.http_host), initHttpChient()).create(api);
    }

    /**
     * An API on Weibo's https host; its calls name their full URL, whose host is taken from
     * R.string.weibo_api_host.
     */
    public static <T> T getHttpsRestAPI(Class<T> api) {
        // HttpUrl.get throws IllegalArgumentException when the resource is not a valid http or
        // https URL.
        final HttpUrl host = HttpUrl.get(ZhaiApplication.mApplication.getResources().getString(R.string.weibo_api_host));
        // newBuilder keeps the shared client's timeouts, connection pool and dispatcher, and adds
        // the interceptor only to the derived client.
        OkHttpClient client = initHttpChient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Keeps the request's path and query and replaces only the scheme, host and port,
                // so any absolute URL a call names is sent to the configured host.
                HttpUrl url = chain.request().url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            }
        }).build();
        return build(host.toString(), client).create(api);
    }

    private static Retrofit build(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
