/*
 * Wraps android.util.Log under a single tag. The debug overloads check BuildConfig.DEBUG and write
 * nothing in a release build, while LOGI and LOGE write in every build.
 */
package com.pelletro.zhai.utils;

import android.util.Log;

import com.pelletro.zhai.BuildConfig;

/**
 * 日志工具：debug日志只在debug包输出，info和error日志一直输出
 */
public class LogUtils {
    /**
     * Filtering logcat by this tag shows every line this class writes.
     */
    private static final String TAG = "zhai";

    public static void LOGD(String message) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void LOGD(String message, Throwable cause) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, message, cause);
        }
    }

    public static void LOGI(String message) {
        Log.i(TAG, message);
    }

    public static void LOGE(String message) {
        Log.e(TAG, message);
    }

    public static void LOGE(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }
}
