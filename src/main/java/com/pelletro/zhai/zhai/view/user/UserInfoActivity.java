/*
 * User profile screen that shows the current user's nickname, avatar, description and first two
 * interest labels, and routes taps to the settings, profile-editing, interest-management and
 * feedback screens. The views are filled once in onCreate from the application's user info, then
 * refreshed whenever a UserInfo object arrives on the RxBus. Each such object is also written back
 * to the application, so later taps read the updated guest flag. The bus subscription lives from
 * onCreate until onDestroy unsubscribes it. Guests who tap the profile area get a lazily created
 * login window instead of the edit screen.
 */
package com.pelletro.zhai.zhai.view.user;

import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.view.interest.ChangeInterestActivity;
import com.pelletro.zhai.zhai.view.view.UmengActivity;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;
import com.umeng.analytics.MobclickAgent;

import rx.Subscriber;

public class UserInfoActivity extends UmengActivity implements View.OnClickListener{
    private TextView mUserNameTV;
    private TextView mUserBriefTV;
    private ImageView mUserImage;
    private LoginWindowDialog mLoginWindow;
    /**
     * Held in a field so onDestroy can unsubscribe it; without that, the bus would keep calling
     * into this activity's views after it is gone.
     */
    private Subscriber<UserInfo> mUserInfoSub;

    private TextView mLable1, mLable2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Read once; this local copy is used only for the initial fill, while onNext and onClick
        // use their own values.
        final UserInfo userInfo = ZhaiApplication.mApplication.getUserInfo();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.app_bar).setOutlineProvider(null);

        }

        ((TextView) findViewById(R.id.toolbar_title_TV)).setText(getTitle());
        findViewById(R.id.toolbar_left_IV).setOnClickListener(this);
        findViewById(R.id.toolbar_right_IV).setOnClickListener(this);

        mUserImage = (ImageView) findViewById(R.id.user_icon);
        mUserImage.setOnClickListener(this);

        findViewById(R.id.interest_label_manager_TV).setOnClickListener(this);
        findViewById(R.id.feedback_TV).setOnClickListener(this);

        mUserNameTV = (TextView) findViewById(R.id.user_name);
        mUserNameTV.setOnClickListener(this);
        // An empty nickname is shown as not logged in, with the error avatar instead of a loaded
        // photo.
        if (TextUtils.isEmpty(userInfo.getNickName())){
            mUserNameTV.setText("未登录");
            Glide.with(this).load(R.mipmap.login_user_error).asBitmap().into(mUserImage);
        } else {
            mUserNameTV.setText(userInfo.getNickName());
            Glide.with(this).load(userInfo.getPhoto()).asBitmap().placeholder(R.mipmap.login_head_image).into(mUserImage);
        }


        mUserBriefTV = (TextView) findViewById(R.id.user_brief);
        mUserBriefTV.setOnClickListener(this);
        mUserBriefTV.setText(userInfo.getDescribe());
        ((ImageView)findViewById(R.id.toolbar_right_IV)).setImageResource(R.drawable.user_nav_btn_setting_selector);

        mLable1 = (TextView) findViewById(R.id.interest_label_layout_tv1);
        mLable2 = (TextView) findViewById(R.id.interest_label_layout_tv2);
        // With a null list, both labels keep their layout text. With an empty list, the first
        // keeps its layout text and the second is hidden. Two or more entries fill both labels,
        // and entries past the second are not shown.
        if (userInfo.getInterstInfo() != null) {
            if (userInfo.getInterstInfo().size() > 0) {
                mLable1.setText(userInfo.getInterstInfo().get(0).getName());
            }
            if (userInfo.getInterstInfo().size() > 1) {
                mLable2.setVisibility(View.VISIBLE);
                mLable2.setText(userInfo.getInterstInfo().get(1).getName());
            } else {
                mLable2.setVisibility(View.GONE);
            }
        }

        // onCompleted and onError are empty; only onNext acts on bus events.
        mUserInfoSub = new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(UserInfo userInfo) {
                LogUtils.LOGD("用户空间页面收到用户信息广播"+userInfo.getNickName());
                // An empty photo leaves the current avatar in place rather than clearing it.
                if (!TextUtils.isEmpty(userInfo.getPhoto())) {
                    Glide.with(UserInfoActivity.this).load(userInfo.getPhoto()).asBitmap().placeholder(R.mipmap.login_head_image).into(mUserImage);
                }
                if (TextUtils.isEmpty(userInfo.getNickName())){
                    mUserNameTV.setText("未登录");
                    // The guest flag on the incoming object is overwritten from the nickname, so
                    // an empty nickname always marks it as a guest before it is stored below.
                    userInfo.setGuestUser(true);
                } else {
                    mUserNameTV.setText(userInfo.getNickName());
                    userInfo.setGuestUser(false);
                }

                mUserBriefTV.setText(userInfo.getDescribe());

                if (userInfo.getInterstInfo() != null) {
                    if (userInfo.getInterstInfo().size() > 0) {
                        mLable1.setText(userInfo.getInterstInfo().get(0).getName());
                    }
                    if (userInfo.getInterstInfo().size() > 1) {
                        mLable2.setVisibility(View.VISIBLE);
                        mLable2.setText(userInfo.getInterstInfo().get(1).getName());
                    } else {
                        mLable2.setVisibility(View.GONE);
                    }
                }
                // Replaces the application-wide user, which onClick reads to decide between the
                // login window and the edit screen.
                ZhaiApplication.mApplication.setUserInfo(userInfo);
            }
        };
        // Subscribes only after all views are found, since onNext writes to them.
        RxBus.getDefault().toObserverable(UserInfo.class).subscribe(mUserInfoSub);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_IV:
                onBackPressed();
                break;
            case R.id.toolbar_right_IV:
                MobclickAgent.onEvent(UserInfoActivity.this, "C_Settings_Me");
                StartActivityUtils.startActivity(this, SettingActivity.class, null, false);
                break;
            case R.id.user_icon:
            case R.id.user_name:
            case R.id.user_brief:
                // The icon, name and description share one action. Guests see the login window,
                // created once and reused, and the method returns without opening the edit screen.
                MobclickAgent.onEvent(UserInfoActivity.this, "C_EditDetails_Me");
                UserInfo userInfo = ZhaiApplication.mApplication.getUserInfo();
                if (userInfo.isGuestUser()) {
                    if (mLoginWindow == null) {
                        mLoginWindow = new LoginWindowDialog(this, mShareAPI, sinaSsoHandler, null);
                    }
                    mLoginWindow.show();
                    return;
                }
                StartActivityUtils.startActivity(this, ModifiUserInfoActivity.class, null, false);
                break;
            case R.id.interest_label_manager_TV:
                MobclickAgent.onEvent(UserInfoActivity.this, "C_EditLabel_Me");
                StartActivityUtils.startActivity(this, ChangeInterestActivity.class, null, false);
                break;
            case R.id.feedback_TV:
                MobclickAgent.onEvent(UserInfoActivity.this, "C_Feedback_Me");
                StartActivityUtils.startActivity(this, FeedBackActivity.class, null, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes only if still subscribed, which ends bus delivery to this screen's views.
        if (mUserInfoSub != null && (!mUserInfoSub.isUnsubscribed())) {
            mUserInfoSub.unsubscribe();
        }
    }
}
