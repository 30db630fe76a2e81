/*
 * Builds an explicit intent for an activity class, adds optional extras and flags, starts the
 * activity, and can then finish the calling activity.
 */
package com.pelletro.zhai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动Activity的工具：可带参数、intent flags，并可结束当前Activity
 */
public class StartActivityUtils {

    public static void startActivity(Context context, Class<?> cls, Bundle bundle, boolean finish) {
        startActivity(context, cls, bundle, finish, 0);
    }

    /**
     * finish only takes effect when the context is an Activity.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle, boolean finish, int flags) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A flags value of 0 adds nothing; the four-argument overload passes 0.
        if (flags != 0) {
            intent.addFlags(flags);
        }
        context.startActivity(intent);
        // finish runs after startActivity, so the new activity has already been requested when
        // this one closes.
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
