/*
 * Phone and SMS code login screen. It checks that the inputs are not empty, then LoginPresenter
 * requests the code and logs in, calling back through ILoginView for the countdown, progress and
 * result. On success a new user goes to profile setup; otherwise the user returns to a home screen
 * that is still open, gets a new one, or goes back to the calling page, and the extras this screen
 * was opened with are passed along.
 */
package com.pelletro.zhai.zhai.view.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.presenter.LoginPresenter;
import com.pelletro.zhai.zhai.view.iview.ILoginView;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;

import java.lang.ref.SoftReference;

/**
 * 手机号和短信验证码登录；登录后的去向与 LoginWindowDialog 的第三方登录相同
 */
public class LoginActivity extends BaseActivity implements ILoginView, View.OnClickListener {
    private EditText mPhoneET, mCodeET;
    private TextView mGetCodeTV;
    private LoginPresenter mPresenter;
    private CustomProgressdialog mProgressDialog;
    /** 从登录窗口带来的书或书摘 id，登录后继续带给下一个页面 */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mBundle = getIntent().getExtras();
        mPhoneET = (EditText) findViewById(R.id.login_phone_et);
        mCodeET = (EditText) findViewById(R.id.login_code_et);
        mGetCodeTV = (TextView) findViewById(R.id.login_get_code_tv);
        mGetCodeTV.setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_back_tv).setOnClickListener(this);
        mPresenter = new LoginPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // The phone is read and trimmed once for every button, including back, where it goes
        // unused.
        String phone = mPhoneET.getText().toString().trim();
        switch (v.getId()) {
            case R.id.login_back_tv:
                onBackPressed();
                break;
            case R.id.login_get_code_tv:
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showNormalShortToast(R.string.login_phone_empty);
                } else {
                    // Only an empty number is rejected here.
                    mPresenter.getCode(phone);
                }
                break;
            case R.id.login_btn:
                String code = mCodeET.getText().toString().trim();
                // The phone is checked before the code, so with both empty only the phone hint
                // shows.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showNormalShortToast(R.string.login_phone_empty);
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showNormalShortToast(R.string.login_code_empty);
                } else {
                    mPresenter.login(phone, code);
                }
                break;
        }
    }

    @Override
    public void onTickStart() {
        // Disabled for the whole countdown so the code cannot be requested again; onTickFinish
        // enables it and restores the label.
        mGetCodeTV.setEnabled(false);
    }

    @Override
    public void onTickTime(String time) {
        mGetCodeTV.setText(time);
    }

    @Override
    public void onTickFinish() {
        mGetCodeTV.setEnabled(true);
        mGetCodeTV.setText(R.string.login_get_code);
    }

    @Override
    public void onGetCodeSuccess() {
        ToastUtil.showNormalShortToast(R.string.login_code_sent);
    }

    @Override
    public void onGetCodeError(String msg) {
        // The given message is not shown; any failure gets the generic network error text.
        ToastUtil.showNormalShortToast(R.string.network_error_msg);
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        ToastUtil.showNormalShortToast(R.string.login_success);
        // 新用户先完善资料；老用户设置过兴趣时回到首页（已打开则直接返回），否则回到原页面
        if (userInfo.isNewUser()) {
            StartActivityUtils.startActivity(this, SetUserInfoActivity.class, mBundle, true);
            return;
        }
        if (userInfo.isInterest()) {
            for (SoftReference<BaseActivity> ref : ZhaiApplication.mApplication.getActivityList()) {
                // A cleared soft reference yields null, which fails instanceof, so only a home
                // screen still alive counts.
                if (ref != null && ref.get() instanceof MainActivity) {
                    finish();
                    return;
                }
            }
            StartActivityUtils.startActivity(this, MainActivity.class, mBundle, true);
        } else {
            finish();
        }
    }

    @Override
    public void onLoginError(String msg) {
        // The given text is used when there is one, otherwise the generic network error.
        ToastUtil.showNormalShortToast(TextUtils.isEmpty(msg) ? getString(R.string.network_error_msg) : msg);
    }

    @Override
    public void showProgressBar() {
        // The dialog is created once and reused until dismissProgressBar drops it.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressdialog(this, getString(R.string.loading_string), false, true);
        }
        mProgressDialog.show();
    }

    @Override
    public void dismissProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Dropping the reference makes the next showProgressBar build a fresh dialog.
        mProgressDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止倒计时
        mPresenter.onFinishTick();
    }
}
