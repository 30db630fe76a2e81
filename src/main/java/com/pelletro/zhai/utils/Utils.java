/*
 * Static helpers around Android system services and one shared Gson instance. Most methods take
 * the Context they need, but getNetworkType reads ZhaiApplication.mApplication, so that field must
 * already be set. All the JSON helpers use the same Gson instance with its default field-name
 * mapping.
 */
package com.pelletro.zhai.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.pelletro.zhai.BuildConfig;
import com.pelletro.zhai.application.ZhaiApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用工具：进程名、网络类型、设备ID、版本号、尺寸换算、软键盘、JSON转换
 */
public class Utils {
    /**
     * Gson instances are thread-safe, so one instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    /**
     * Returns null when no running process has this pid.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may return null here; the loop is then skipped and the method returns null.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * 当前网络类型，如 WIFI、MOBILE；没有网络时为 none
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) ZhaiApplication.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is active but not connected also reports none.
        return info == null || !info.isConnected() ? "none" : info.getTypeName();
    }

    /**
     * 设备ID：IMEI，系统不给时用 ANDROID_ID
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw, for example a SecurityException without the phone permission.
            // Any exception leaves id null, and a null or empty id falls back to ANDROID_ID.
            id = tm.getDeviceId();
        } catch (Exception e) {
            // 新系统不允许读取IMEI
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static String getAPPVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10dp at density
        // 2.75 is 27.5, and adding 0.5 truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void hideSoftInput(Activity activity) {
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        // showSoftInput acts only on a view that has focus, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String listToJson(List<?> list) {
        // A null list is written as the JSON text null.
        return GSON.toJson(list);
    }

    /**
     * Parses a JSON array into a modifiable list; null or empty JSON gives null.
     */
    public static <T> List<T> jsonToArray(String json, Class<T[]> cls) {
        T[] array = GSON.fromJson(json, cls);
        // Copies into an ArrayList because Arrays.asList is fixed-size and would reject add and
        // remove.
        return array == null ? null : new ArrayList<>(Arrays.asList(array));
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // Gson throws JsonSyntaxException on malformed JSON, and null or empty input gives null.
        return GSON.fromJson(json, cls);
    }

    /**
     * 打印设备信息到日志
     */
    public static void printSystemInfo() {
        // Goes through LOGD, so nothing is printed in release builds.
        LogUtils.LOGD("model=" + Build.MODEL + " brand=" + Build.BRAND + " sdk=" + Build.VERSION.SDK_INT
                + " release=" + Build.VERSION.RELEASE + " version=" + getAPPVersion());
    }
}
