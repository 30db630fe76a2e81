/*
 * Shows short or long toasts from text or a string resource. Every overload uses the application
 * context ZhaiApplication.mApplication, except the two long ones taking a Context, which use the
 * context passed in. The short overloads taking a Context ignore it.
 */
package com.pelletro.zhai.utils;

import android.content.Context;
import android.widget.Toast;

import com.pelletro.zhai.application.ZhaiApplication;

/**
 * toast 的工具类
 */

public class ToastUtil {
    public static void showNormalShortToast(Context context, CharSequence charSequence){
        Toast.makeText(ZhaiApplication.mApplication,charSequence, Toast.LENGTH_SHORT).show();
    }

    public static void showNormalLongToast(Context context, CharSequence charSequence){
        Toast.makeText(context,charSequence, Toast.LENGTH_LONG).show();
    }

    public static void showNormalShortToast(Context context, int resId){
        Toast.makeText(ZhaiApplication.mApplication,resId, Toast.LENGTH_SHORT).show();
    }

    public static void showNormalLongToast(Context context, int resId){
        Toast.makeText(context,resId, Toast.LENGTH_LONG).show();
    }

    /**
     * These overloads need ZhaiApplication.mApplication to be set, so they must run after the
     * application's onCreate.
     */
    public static void showNormalShortToast(CharSequence charSequence){
        Toast.makeText(ZhaiApplication.mApplication,charSequence, Toast.LENGTH_SHORT).show();
    }

    public static void showNormalLongToast(CharSequence charSequence){
        Toast.makeText(ZhaiApplication.mApplication,charSequence, Toast.LENGTH_LONG).show();
    }

    public static void showNormalShortToast(int resId){
        Toast.makeText(ZhaiApplication.mApplication,resId, Toast.LENGTH_SHORT).show();
    }

    public static void showNormalLongToast(int resId){
        Toast.makeText(ZhaiApplication.mApplication,resId, Toast.LENGTH_LONG).show();
    }
}
