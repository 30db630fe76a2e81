/*
 * Factory for per-request client metadata: device model, network type, device identifier, app
 * version and, when a user is logged in, the session token.
 */
package com.pelletro.zhai.zhai.base;

import android.os.Build;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.zhai.model.bean.UserInfo;

public class PostHeader {
    private String version;
    private String ua;
    private String ns;
    private String token;
    private String deviceid;

    public static PostHeader instance() {
        PostHeader header = new PostHeader();
        header.ua = Build.MODEL;
        header.ns = Utils.getNetworkType();
        UserInfo userInfo = ZhaiApplication.mApplication.getUserInfo();

        // With no logged-in user the token field stays null.
        if (userInfo != null) {
            header.token = ZhaiApplication.mApplication.getUserInfo().getToken();
        }
        header.deviceid = Utils.getIMEI(ZhaiApplication.mApplication);
        header.version = Utils.getAPPVersion();
        return header;
    }
}
