/*
 * Full-screen splash that reads optional bookid and excerptid values from a deep-link URI and
 * decides the next screen after one second. The guide comes first on a first open. Otherwise the
 * interest chooser opens when user info is missing or has no interests, and the main screen opens
 * in every other case. Any ids that are present are forwarded in a bundle. The subscription is
 * kept so onDestroy can cancel a jump that is still pending.
 */
package com.pelletro.zhai.zhai.view.splash;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.SharedPreferenceUtils;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.view.interest.ChooseInterestActivity;
import com.pelletro.zhai.zhai.view.main.MainActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity {

    /**
     * The URI path must equal this exactly, e.g. a path of "/open" with query bookid=12 sets
     * bookId to "12", while a path of "/open/" is not read.
     */
    public final String PATH_STRING="/open";

    private String bookId;
    private String excerptId;
    // 离开启动页时取消延迟跳转
    private Subscription mSubscription;

    /*
     * Permission list
     * 权限组
     * */
    String[] mPermissionList = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_LOGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SET_DEBUG_APP,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.GET_ACCOUNTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        Uri uri=getIntent().getData();
        LogUtils.LOGD("uri="+uri);
        // When no URI is given or the path differs, both ids stay null and the bundle below ends
        // up empty.
        if(uri!=null&&PATH_STRING.equals(uri.getPath())){
            LogUtils.LOGD("bookiddddd="+uri.getQueryParameter("bookid"));
            bookId=uri.getQueryParameter("bookid"); //图书id
            excerptId=uri.getQueryParameter("excerptid");   //切图id
        }

        //延迟1s进入到另一个页面
        UserInfo userInfo = ZhaiApplication.mApplication.getUserInfo();
        // The interest check is taken once, now, and carried as the emitted boolean; observeOn
        // puts the callback on the main thread so it can start activities after the delay.
        mSubscription = Observable.just(userInfo == null || !userInfo.isInterest())
                .subscribeOn(Schedulers.io())
                .delay(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean noInterest) {
                        Bundle bundle = new Bundle();
                        LogUtils.LOGD("bookid=" + bookId);
                        // The literal text "null" counts as missing too, so a link with
                        // bookid=null adds no key.
                        if (!TextUtils.isEmpty(bookId) && !"null".equalsIgnoreCase(bookId)) {
                            bundle.putString("bookid", bookId);
                        }
                        if (!TextUtils.isEmpty(excerptId) && !"null".equalsIgnoreCase(excerptId)) {
                            bundle.putString("excerptid", excerptId);
                        }

                        LogUtils.LOGD("splash.bundle=" + bundle);
                        // First-open takes precedence: the guide is shown even when interests are
                        // already chosen, and GuideActivity routes on from there.
                        if (SharedPreferenceUtils.getInstance().isFirstOpenV1()) {
                            //第一次进入跳转到欢迎页面
                            /*The first open is redirected to the welcome page*/
                            StartActivityUtils.startActivity(SplashActivity.this, GuideActivity.class, bundle, false);
                        } else if (noInterest) {
                            //未选择兴趣跳到选择兴趣页面
                            /*No interests chosen yet: jump to select interest page*/
                            StartActivityUtils.startActivity(SplashActivity.this, ChooseInterestActivity.class, bundle, false);
                        } else {
                            //进入主页面
                            /*Enter the home page*/
                            StartActivityUtils.startActivity(SplashActivity.this, MainActivity.class, bundle, false);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the delayed emission if the splash dies within the second, so no screen is
        // started from a destroyed activity.
        mSubscription.unsubscribe();
    }
}
