/*
 * Base screen that reports the analytics session in onResume and onPause. In onCreate it gets the
 * share API and builds a Weibo SSO handler from the app key and redirect URL resources. Both must
 * exist before onActivityResult, which passes every result to them.
 */
package com.pelletro.zhai.zhai.view.view;

import android.content.Intent;
import android.os.Bundle;

import com.pelletro.zhai.R;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

/**
 * Screen with analytics and the share/sign-in SDKs; results from their screens are handed back to
 * them here.
 */
public class UmengActivity extends BaseActivity {
    protected UMShareAPI mShareAPI;
    protected SsoHandler sinaSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareAPI = UMShareAPI.get(this);
        sinaSsoHandler = new SsoHandler(this, new AuthInfo(this, getString(R.string.sina_appkey),
                getString(R.string.sina_redirect_url), "all"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mShareAPI.onActivityResult(requestCode, resultCode, data);
        // Both receive every result whatever its request code. A subclass that overrides
        // onActivityResult must call super to keep sharing and Weibo sign-in working.
        sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * 分享结束后关闭分享对话框，子类关闭自己的对话框
     */
    public void onDissmissShareDialog() {
    }
}
