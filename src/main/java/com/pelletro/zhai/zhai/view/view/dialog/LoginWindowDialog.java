/*
 * Bottom sheet offering sign-in by phone, WeChat, Sina Weibo or QQ. Phone opens the login screen.
 * WeChat and QQ first run OAuth through the share API, whose onComplete fetches the user's profile
 * and passes id, avatar, nickname and a type code to the presenter's loginSNS. Weibo authorizes
 * through the passed-in SsoHandler and hands uid and token to the presenter's getSinaUser. The
 * presenter, created in onCreate, reports back through the IGetNewIntersetView callbacks, which
 * show progress, toast errors, broadcast the logged-in user and pick the next screen.
 */
package com.pelletro.zhai.zhai.view.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.InterstInfo;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.presenter.GetNewIntersetPresenter;
import com.pelletro.zhai.zhai.view.iview.IGetNewIntersetView;
import com.pelletro.zhai.zhai.view.login.LoginActivity;
import com.pelletro.zhai.zhai.view.login.SetUserInfoActivity;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.view.UmengActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * 登录选择窗口
 */
public class LoginWindowDialog extends Dialog implements View.OnClickListener, UMAuthListener, IGetNewIntersetView {

    private UmengActivity mActivity;
    private UMShareAPI mShareAPI;
    private WeiboAuthListener mSinaListener;
    private SsoHandler mSSOHandler;
    private UMAuthListener mUserInfoListener;
    private GetNewIntersetPresenter mPresecter;
    private CustomProgressdialog customProgressdialog;
    private Bundle mBundle;


    /**
     * The share API, SSO handler and bundle come from the owning activity; mBundle is forwarded
     * unchanged to every activity this dialog starts.
     */
    public LoginWindowDialog(UmengActivity context, UMShareAPI shareApi, SsoHandler sinaHandle,Bundle bundle) {
        super(context);
        // Transparent background and outside-tap cancel are set in the constructor so they apply
        // from the first show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        mActivity = context;
        mShareAPI = shareApi;
        mBundle = bundle;
        mSSOHandler = sinaHandle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_window_layout);
        findViewById(R.id.login_byphone).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.login_bywechat).setOnClickListener(this);
        findViewById(R.id.login_bysina).setOnClickListener(this);
        findViewById(R.id.login_byqq).setOnClickListener(this);
        Window window = this.getWindow();   //获取对话框的窗口
        window.setWindowAnimations(R.style.PopuAnimationDown);  //动画
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;    //底部显示
        params.dimAmount = 0.45f;   //屏幕暗度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Created here with this dialog as its view, so presenter-driven callbacks can only occur
        // after the dialog has been shown once.
        mPresecter = new GetNewIntersetPresenter(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                // Uses Dialog's back handling, which cancels the dialog when it is cancelable.
                onBackPressed();
                break;
            case R.id.login_bywechat:
                MobclickAgent.onEvent(mActivity, "C_WeChat_Login");

                // Without the WeChat app installed, only a toast is shown and no authorization
                // starts.
                if (mShareAPI.isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
                    mShareAPI.doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, this);
                } else {
                    ToastUtil.showNormalShortToast("请先安装微信客户端");
                }
                break;
            case R.id.login_bysina:
                MobclickAgent.onEvent(mActivity, "C_Weibo_Login");

                // The Weibo listener is built on the first tap and reused on later taps.
                if (null == mSinaListener)
                    mSinaListener = new WeiboAuthListener() {
                        @Override
                        public void onComplete(Bundle bundle) {
                            LogUtils.LOGD("微博授权成功");
                            // 从 Bundle 中解析 Token
                            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
                            // A valid session hands uid and access token to the presenter.
                            // Otherwise only the returned code is logged and no login is
                            // attempted.
                            if (token.isSessionValid()) {
                                mPresecter.getSinaUser(token.getUid(), token.getToken());
                            } else {
                                String code = bundle.getString("code");
                                LogUtils.LOGD("微博授权出错" + code);
                            }
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            LogUtils.LOGD("微博授权失败", e);
                        }

                        @Override
                        public void onCancel() {
                            LogUtils.LOGD("微博授权取消");
                            ToastUtil.showNormalShortToast("微博取消授权");
                        }
                    };
                mSSOHandler.authorize(mSinaListener);
                break;
            case R.id.login_byqq:
                MobclickAgent.onEvent(mActivity, "C_QQ_Login");

                // QQ goes straight to OAuth with no install check, unlike WeChat.
                mShareAPI.doOauthVerify(mActivity, SHARE_MEDIA.QQ, this);
                break;
            case R.id.login_byphone:
                MobclickAgent.onEvent(mActivity, "C_Cellphone_Login");
                // Opens the phone login screen with the shared bundle, then closes this sheet.
                StartActivityUtils.startActivity(mActivity, LoginActivity.class,mBundle,false);
                onBackPressed();
                break;
        }
    }


    @Override
    public void onComplete(SHARE_MEDIA share_media, int action, final Map<String, String> data) {
        LogUtils.LOGE("授权信息=" + action);
        // The profile listener is created once and reused for every platform.
        if (mUserInfoListener == null)
            mUserInfoListener = new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    LogUtils.LOGE("获取用户的信息code=" + i);
                    // A null profile map is treated as an authorization error for that platform.
                    if (map == null) {
                        ToastUtil.showNormalShortToast(share_media.toString() + "授权错误");
                    } else {
                        String nickname = null;
                        String photo = null;
                        String soloId = null;
                        int snsType = 0;
                        // Maps the platform to the type code sent on: WEIXIN 3, QQ 4, SINA 5. For
                        // WeChat and QQ each value prefers one key and falls back to another, e.g.
                        // unionid over openid; a key that is present with a null value still wins.
                        // For SINA only the code is set, and id, nickname and photo are sent as
                        // null.
                        switch (share_media) {
                            case WEIXIN:
                                snsType = 3;
                                soloId = map.containsKey("unionid") ? map.get("unionid") : map.get("openid");
                                nickname = map.containsKey("screen_name") ? map.get("screen_name") : map.get("nickname");
                                photo = map.containsKey("profile_image_url") ? map.get("profile_image_url") : map.get("headimgurl");
                                break;
                            case SINA:
                                snsType = 5;
                                break;
                            case QQ:
                                snsType = 4;
                                soloId = map.containsKey("unionid") ? map.get("unionid") : map.get("openid");
                                nickname = map.containsKey("screen_name") ? map.get("screen_name") : map.get("nickname");
                                photo = map.containsKey("profile_image_url") ? map.get("profile_image_url") : map.get("headimgurl");
                                break;
                        }
                        LogUtils.LOGD("nickname=" + nickname + " photo=" + photo);
                        mPresecter.loginSNS(soloId, photo, nickname, snsType);
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    LogUtils.LOGD("友盟第三方登录出错=", throwable);
                    ToastUtil.showNormalShortToast(share_media.toString() + "授权错误");
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {

                }
            };
        // Second round trip: fetches the profile, whose result arrives in mUserInfoListener.
        mShareAPI.getPlatformInfo(mActivity, share_media, mUserInfoListener);

    }

    /**
     * Failure of the OAuth step itself; the profile request is never made.
     */
    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        ToastUtil.showNormalShortToast(share_media.toString() + "授权错误");
        LogUtils.LOGE(share_media.toString() + "授权错误", throwable);
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        ToastUtil.showNormalShortToast(share_media.toString() + "授权取消");
    }

    @Override
    public void onNewInterset(ArrayList<InterstInfo> list) {

    }

    @Override
    public void onSetIntersetSuccess() {

    }

    @Override
    public void onSetIntersetError() {
        ToastUtil.showNormalShortToast(R.string.network_error_msg);

    }

    @Override
    public void onLoginSNSSuccess(UserInfo userInfo) {
        // Posted on the RxBus before any navigation, so subscribers elsewhere receive the
        // logged-in user whichever branch follows.
        RxBus.getDefault().post(userInfo);
        ToastUtil.showNormalShortToast("已授权登录");
        LogUtils.LOGD("已授权登录" + userInfo.getNickName() + userInfo.isNewUser() + userInfo.isInterest());
        // New users go to profile setup. Returning users with interests set go to the main screen
        // unless one already exists. Returning users without interests only close this dialog.
        if (userInfo.isNewUser()) {
            StartActivityUtils.startActivity(mActivity, SetUserInfoActivity.class, mBundle,true);
        } else {
            if (userInfo.isInterest()) {
                LogUtils.LOGD("设置过标签");
                // The list holds soft references. A cleared reference yields null from get(),
                // which fails instanceof and is skipped just like a null entry.
                ArrayList<SoftReference<BaseActivity>> activityList = ZhaiApplication.mApplication.getActivityList();
                for (SoftReference<BaseActivity> ref : activityList) {
                    if (ref == null)
                        continue;
                    BaseActivity activity = ref.get();
                    // A live MainActivity already exists, so this dialog only closes instead of
                    // starting another.
                    if (activity instanceof MainActivity) {
                        LogUtils.LOGD("启动过main");
                        dismiss();
                        return;
                    }
                }
                LogUtils.LOGD("去启动main");
                StartActivityUtils.startActivity(mActivity, MainActivity.class, mBundle,true);
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void onLoginSNSError(String s) {
        ToastUtil.showNormalShortToast(R.string.network_error_msg);

    }

    @Override
    public void onShowError() {
        ToastUtil.showNormalShortToast(R.string.network_error_msg);

    }

    @Override
    public void showProgressBar() {
        // Created lazily on first use. dismissProgressBar drops it, so each show after a dismiss
        // builds a fresh one.
        if (customProgressdialog == null)
            customProgressdialog = new CustomProgressdialog(mActivity, "加载中……", false, true);
        customProgressdialog.show();
    }

    @Override
    public void dismissProgressBar() {
        if (customProgressdialog != null)
            customProgressdialog.dismiss();
        // Nulled even when it was already null, which keeps the create-on-show rule in
        // showProgressBar.
        customProgressdialog = null;
    }

}
