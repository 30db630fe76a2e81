/*
 * Profile setup shown to a new user after login. It prefills the nickname, introduction and photo
 * from the application's UserInfo, lets the inherited photo dialog pick a new image, and sends the
 * changes through UserInfoPresenter. After a successful save, or on back, goNext sends the user to
 * interest choice or the home screen, passing on the extras this screen was opened with.
 */
package com.pelletro.zhai.zhai.view.login;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.presenter.UserInfoPresenter;
import com.pelletro.zhai.zhai.view.interest.ChooseInterestActivity;
import com.pelletro.zhai.zhai.view.iview.ISetUserInfoView;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.user.PhotoActivity;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * 新用户完善资料：头像、昵称和简介，之后去选择兴趣或首页
 */
public class SetUserInfoActivity extends PhotoActivity implements ISetUserInfoView, View.OnClickListener {
    private EditText mNickNameET, mIntroductionET;
    private ImageView mImageViewPhoto;
    /**
     * Path of the photo picked through setBitmap; null until one is picked, and passed to the
     * presenter as it is.
     */
    private String imagePath;
    private UserInfoPresenter mPresenter;
    private CustomProgressdialog progressdialog;
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_info);
        mBundle = getIntent().getExtras();
        mImageViewPhoto = (ImageView) findViewById(R.id.user_header_iv);
        mNickNameET = (EditText) findViewById(R.id.user_nickname_et);
        mIntroductionET = (EditText) findViewById(R.id.user_introduction_et);
        mImageViewPhoto.setOnClickListener(this);
        findViewById(R.id.set_user_info_commit).setOnClickListener(this);
        // 第三方登录带来的昵称、头像作为初始值
        UserInfo userInfo = ZhaiApplication.mApplication.getUserInfo();
        mNickNameET.setText(userInfo.getNickName());
        mIntroductionET.setText(userInfo.getDescribe());
        // The saved photo url is loaded as a bitmap, with the default head image shown until it
        // arrives.
        Glide.with(this).load(userInfo.getPhoto()).asBitmap()
                .placeholder(R.mipmap.login_head_image).into(mImageViewPhoto);
        mPresenter = new UserInfoPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_header_iv:
                showPhotoDialog();
                break;
            case R.id.set_user_info_commit:
                String nickName = mNickNameET.getText().toString().trim();
                // Only the nickname is required and trimmed; the introduction is sent as typed.
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.showNormalShortToast(R.string.set_user_info_nickname_empty);
                    return;
                }
                mPresenter.changeUserInfo(nickName, imagePath, mIntroductionET.getText().toString());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 登录前的页面可能已关闭，返回时不保存，直接往下走
        goNext();
    }

    /**
     * 设置过兴趣的去首页（已打开则直接返回），否则去选择兴趣
     */
    private void goNext() {
        // A cleared soft reference yields null and fails instanceof, so only a home screen still
        // alive is returned to.
        if (ZhaiApplication.mApplication.getUserInfo().isInterest()) {
            for (SoftReference<BaseActivity> ref : ZhaiApplication.mApplication.getActivityList()) {
                if (ref != null && ref.get() instanceof MainActivity) {
                    finish();
                    return;
                }
            }
            StartActivityUtils.startActivity(this, MainActivity.class, mBundle, true);
        } else {
            StartActivityUtils.startActivity(this, ChooseInterestActivity.class, mBundle, true);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap, String imagePath) {
        // The bitmap argument is unused; the preview is loaded from the file at imagePath.
        this.imagePath = imagePath;
        mImageViewPhoto.setImageURI(Uri.fromFile(new File(imagePath)));
    }

    @Override
    public void setChangeUserInfoSuccess() {
        ToastUtil.showNormalShortToast(R.string.save_success);
        goNext();
    }

    @Override
    public void onError(String msg) {
        // The message text is ignored in favour of the generic network error.
        ToastUtil.showNormalShortToast(R.string.network_error_msg);
    }

    @Override
    public void showProgressBar() {
        // A new dialog is built only when there is none or the current one is not showing.
        if (progressdialog == null || !progressdialog.isShowing())
            progressdialog = new CustomProgressdialog(this, getString(R.string.loading_string), false, true);
    }

    @Override
    public void dismissProgressBar() {
        if (progressdialog != null) {
            // The reference is cleared after cancelling so the next showProgressBar builds a new
            // dialog.
            progressdialog.cancel();
            progressdialog = null;
        }
    }
}
