package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's sign-in entry: no WeChat, QQ or Weibo client is installed
 * here, and sign-in completes on the main thread with the account of a local stand-in user.
 */
public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /**
     * This is always false, as if no client were installed. The SDK checks the device for the
     * platform's app.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    /** Authorizes the stand-in user on the platform: its id and an access token. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = account(platform);
        data.put("access_token", "standin-token-" + platform.name().toLowerCase());
        data.put("expires_in", "7776000");
        complete(listener, platform, ACTION_AUTHORIZE, data);
    }

    /** The stand-in user's profile as the platforms give it (Umeng's normalized keys). */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = account(platform);
        data.put("screen_name", platform + "用户");
        data.put("profile_image_url", "");
        data.put("gender", "男");
        complete(listener, platform, ACTION_GET_PROFILE, data);
    }

    /** Results from the platforms' screens; none comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static Map<String, String> account(SHARE_MEDIA platform) {
        Map<String, String> data = new HashMap<>();
        String id = "standin-" + platform.name().toLowerCase();
        data.put("uid", id);
        data.put("openid", id);
        return data;
    }

    private static void complete(final UMAuthListener listener, final SHARE_MEDIA platform, final int action,
                          final Map<String, String> data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }
}
