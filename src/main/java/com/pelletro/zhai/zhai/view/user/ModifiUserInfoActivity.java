/*
 * Profile editor built on PhotoActivity that fills its fields from the application's current user
 * info. The avatar shows the user's photo, or a fixed image for guests. Tapping the avatar opens
 * showPhotoDialog, and setBitmap receives the chosen image and records its path. Save sends the
 * nickname, that path (null if none was chosen) and the introduction to UserInfoPresenter. The
 * presenter reports back through the ISetUserInfoView methods for progress, success and errors.
 * Three places set the save button's enabled state, each with its own rule.
 */
package com.pelletro.zhai.zhai.view.user;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.presenter.UserInfoPresenter;
import com.pelletro.zhai.zhai.view.iview.ISetUserInfoView;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ModifiUserInfoActivity extends PhotoActivity implements ISetUserInfoView,View.OnClickListener{
    private EditText mNickNameET,mIntroductionET;
    private ImageView mImageViewPhoto;
    private boolean isPhoto;
    /**
     * Null until setBitmap runs; it is passed to the presenter exactly as stored.
     */
    private String imagePath;
    private UserInfoPresenter mPresenter;
    /*
    * Set user information button
    * 设置用户信息的按钮*/
    private View mCommitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifi_user_info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.app_bar).setOutlineProvider(null);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mImageViewPhoto= (ImageView) findViewById(R.id.user_header_iv);
        mNickNameET= (EditText) findViewById(R.id.user_nickname_et);
        mIntroductionET= (EditText) findViewById(R.id.user_introduction_et);
        /*
         * Return key to click event
         * 返回键点击事件*/
        findViewById(R.id.toolbar_left_IV).setOnClickListener(this);
        mCommitView=findViewById(R.id.toolbar_right_IV);  /*Save user info button*//*保存用户资料的按钮*/
        mCommitView.setOnClickListener(this);
        mImageViewPhoto.setOnClickListener(this);
        // getUserInfo must be non-null here; a null value would throw at isGuestUser.
        UserInfo userInfo= ZhaiApplication.mApplication.getUserInfo();
        if(!userInfo.isGuestUser()) {
            Glide.with(this)
                    .load(userInfo.getPhoto())
                    .asBitmap()
                    .placeholder(R.mipmap.login_head_image)
                    .into(mImageViewPhoto);
        } else {
            Glide.with(this)
                    .load(R.mipmap.login_user_error)
                    .asBitmap()
                    .into(mImageViewPhoto);
        }
        mNickNameET.setText(userInfo.getNickName());
        // When the stored nickname is null or empty the nickname field starts disabled and cannot
        // be edited.
        mNickNameET.setEnabled(!TextUtils.isEmpty(userInfo.getNickName()));
        mNickNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /*
                * The user name must be at least 2 bytes for the commit button to be enabled
                * 用户名至少两个字节才能点亮提交按钮*/
                mCommitView.setEnabled(!TextUtils.isEmpty(s)&& s.toString().getBytes().length >= 2);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mIntroductionET.setText(userInfo.getDescribe());

        /*
        * Prohibit user entry in line breaks
        * 禁止用户输入换行符*/
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isEnterKey;
                // Returning true consumes Enter and D-pad center key events in both fields, so
                // those keys insert no line break.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        isEnterKey = true;
                        break;
                    default:
                        isEnterKey = false;
                        break;
                }
                return isEnterKey;
            }
        };
        mNickNameET.setOnKeyListener(onKeyListener);
        mIntroductionET.setOnKeyListener(onKeyListener);
        mIntroductionET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the introduction re-checks the nickname, not the introduction, so any
                // change there enables save while the nickname is at least 2 bytes.
                CharSequence editableText=mNickNameET.getEditableText();
                mCommitView.setEnabled(!TextUtils.isEmpty(editableText)
                        && editableText.toString().getBytes().length >= 2);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /*
        * Callback implementation class
        * 回调实现类*/
        mPresenter=new UserInfoPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_IV:
                onBackPressed();
                break;
            case R.id.toolbar_right_IV: //保存用户资料
                /*Save user profile*/
                MobclickAgent.onEvent(this, "C_Save_EditDetails");

                // A disabled view receives no clicks, so the enable rules above are the only
                // validation before saving.
                mPresenter.changeUserInfo(
                        mNickNameET.getText().toString(), imagePath,
                        mIntroductionET.getText().toString());
                break;
            case R.id.user_header_iv:    //修改头像
                /*Avatar*/
                showPhotoDialog();
                break;
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap,String imagePath) {
        CharSequence editableText=mNickNameET.getEditableText();
        // This rule counts characters, not bytes, and needs a path: after a photo is chosen, a
        // one-character CJK nickname disables save even though the byte check allowed it.
        mCommitView.setEnabled(!TextUtils.isEmpty(editableText)
                && editableText.length() >= 2 && !TextUtils.isEmpty(imagePath));
        if (TextUtils.isEmpty(imagePath)) {
            mImageViewPhoto.setImageResource(R.mipmap.login_head_image);
        } else {
            // A non-empty path is shown from the local file; an empty one falls back to the
            // default head image.
            mImageViewPhoto.setImageURI(Uri.fromFile(new File(imagePath)));
        }
        LogUtils.LOGD(imagePath);
        // Stored after display so the next save sends this photo path.
        this.imagePath=imagePath;
    }

    @Override
    public void setChangeUserInfoSuccess() {
        ToastUtil.showNormalShortToast(this,"已修改");
        // Closes the editor once the presenter reports the change succeeded.
        finish();
    }

    @Override
    public void onError(final String msg) {
        // msg is ignored; a fixed network-error toast is shown.
        ToastUtil.showNormalShortToast(R.string.network_error_msg);
    }

    CustomProgressdialog progressdialog;
    @Override
    public void showProgressBar() {
        // As in the feedback screen, a new dialog is built only when none is showing, so repeated
        // calls do not stack dialogs.
        if(progressdialog == null||!progressdialog.isShowing())
            progressdialog = new CustomProgressdialog(this,"正在保存...",false,true);
    }

    @Override
    public void dismissProgressBar() {
        if(progressdialog != null) {
            progressdialog.cancel();
            // Nulling the field lets the next showProgressBar create a fresh dialog.
            progressdialog = null;
        }
    }
}
