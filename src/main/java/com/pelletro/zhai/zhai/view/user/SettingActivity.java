/*
 * Settings screen that shows the size of the Glide photo cache and can empty it, opens a share
 * dialog, and either opens a login window for a guest or, after confirmation, deletes the stored
 * user info and moves to the interest-choice screen. onCreate binds the clickable views to the
 * single onClick switch and fills the cache and login labels. The cache label is refreshed again
 * only after a clean. The share and login dialogs are created on first use and kept in fields, so
 * repeated taps reuse one instance.
 */
package com.pelletro.zhai.zhai.view.user;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.DataCleanUtils;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.zhai.view.interest.ChooseInterestActivity;
import com.pelletro.zhai.zhai.view.view.UmengActivity;
import com.pelletro.zhai.zhai.view.view.dialog.CustomShareDialog;
import com.pelletro.zhai.zhai.view.view.dialog.CustomTextViewDialog;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SettingActivity extends UmengActivity implements View.OnClickListener{
    private TextView cacheTV;
    private TextView loginTV;
    /**
     * Null until the share row is first tapped; after that the same dialog, with its content
     * already set, is shown again.
     */
    private CustomShareDialog shareDialog;
    private LoginWindowDialog mLoginWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // setOutlineProvider exists only from API 21, so older devices skip removing the app bar's
        // outline shadow.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.app_bar).setOutlineProvider(null);

        }
        findViewById(R.id.toolbar_right_IV).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.toolbar_title_TV)).setText(getTitle());

        cacheTV = (TextView) findViewById(R.id.cache_size_TV);
        cacheTV.setText(getCache());

        findViewById(R.id.toolbar_left_IV).setOnClickListener(this);
        findViewById(R.id.cache_size_layout).setOnClickListener(this);
        findViewById(R.id.share_app_TV).setOnClickListener(this);
        loginTV = (TextView) findViewById(R.id.login_out);
        loginTV.setOnClickListener(this);
        // The label is chosen from the guest flag only here; it is not updated if the login state
        // changes while this screen stays open.
        if (ZhaiApplication.mApplication.getUserInfo().isGuestUser()) {
            loginTV.setText("登录");
        } else {
            loginTV.setText("退出登录");
        }
    }

    /**
     * Deletes the files in Glide's photo cache; the label then shows what is left.
     */
    private void cleanCatch() {
        // listFiles returns null when the directory is missing or unreadable, hence the null
        // check. Delete results are ignored, so a file that fails to delete is still counted when
        // the label is recomputed below.
        File[] files = Glide.getPhotoCacheDir(this).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        cacheTV.setText(getCache());
    }

    /**
     * Sums the lengths of the entries directly inside the photo cache directory and formats the
     * total through DataCleanUtils.
     */
    private String getCache() {
        try {

            // The total size of the files inside the photo cache directory.
            long cacheSize = 0;
            File[] files = Glide.getPhotoCacheDir(this).listFiles();
            if (files != null) {
                for (File file : files) {
                    cacheSize += file.length();
                }
            }
            // Always zero here, so only the photo cache total decides the unit.
            long externalCacheSize = 0;
            // Totals below 1 MB use the KB formatter, 1 MB and more the larger units.
            if(cacheSize + externalCacheSize < 1024 * 1024) {
                // For example, 300,000 bytes is below 1,048,576 and goes to getFormatKBSize, while
                // 3,000,000 bytes skips this branch and goes to getFormatSize below.
                String cacheSize1 = DataCleanUtils.getFormatKBSize(cacheSize + externalCacheSize);
                if (!TextUtils.isEmpty(cacheSize1)) {
                    return cacheSize1;
                }
            }
            // Checked separately rather than as an else, so an empty KB result for a small total
            // falls through both branches to the zero fallback.
            if(cacheSize + externalCacheSize >= 1024 * 1024) {
                String cacheSize2 = DataCleanUtils.getFormatSize(cacheSize + externalCacheSize);
                if (!TextUtils.isEmpty(cacheSize2)) {
                    return cacheSize2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached on an exception or on an empty formatted string.
        return String.valueOf(0);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_IV:
                onBackPressed();
                break;

            case R.id.cache_size_layout:
                // Records the tap as an analytics event, then asks for confirmation. Only the
                // confirm button runs cleanCatch, and both buttons cancel the dialog.
                MobclickAgent.onEvent(SettingActivity.this, "C_CleanUp_Settings");
                final CustomTextViewDialog dialog = new CustomTextViewDialog(this);
                dialog.setTopButton("确定清除缓存？",null);
                dialog.setBottomButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cleanCatch();
                        dialog.cancel();
                    }
                });
                dialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                break;
            case R.id.share_app_TV:
                MobclickAgent.onEvent(SettingActivity.this, "C_Share_Settings");
                // Content is set once on creation, so later taps show the same app name, text and
                // link.
                if (shareDialog == null) {
                    shareDialog = new CustomShareDialog(this, sinaSsoHandler, mShareAPI);
                    shareDialog.isCancleOnTouchOutside(true);
                    shareDialog.setShare(getString(R.string.app_name),getString(R.string.app_share_content),getString(R.string.sharUrl),null);
                }
                shareDialog.show();
                break;

            case R.id.login_out:
                MobclickAgent.onEvent(SettingActivity.this, "C_Logout_Settings");
                // Reads the guest flag again at tap time, so the branch follows the current state
                // even if the label set in onCreate is stale.
                if (ZhaiApplication.mApplication.getUserInfo().isGuestUser()) {
                    if (mLoginWindow == null) {
                        mLoginWindow = new LoginWindowDialog(this, mShareAPI, sinaSsoHandler, null);
                    }
                    mLoginWindow.show();
                } else {
                    // A logged-in user gets a confirmation dialog. Confirming deletes the user
                    // info held by the application and then starts the interest-choice screen,
                    // while cancel only closes the dialog.
                    final CustomTextViewDialog dialogOut = new CustomTextViewDialog(this);
                    dialogOut.setTopButton("确认退出登录？", null);
                    dialogOut.setBottomButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ZhaiApplication.mApplication.deleteUserInfo();
                            dialogOut.cancel();
                            StartActivityUtils.startActivity(SettingActivity.this, ChooseInterestActivity.class, null, false);
                        }
                    });
                    dialogOut.setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogOut.cancel();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * After the base class's handling, closes this screen's share dialog if one was ever created.
     */
    @Override
    public void onDissmissShareDialog(){
        super.onDissmissShareDialog();
        if(shareDialog != null)
            shareDialog.dismiss();

    }

}
