/*
 * Lets the user pick interest tags before entering the main screen. onCreate builds the screen,
 * asks for missing permissions, starts the presenter's load and finishes older tracked activities.
 * The presenter answers through onNewInterset, which inflates one tag view per InterstInfo into
 * mTagLL. Taps on tags or on the select-all button go through selectedInterest and cancelInterset,
 * which keep the selection map, the select-all button's state and the open button's enabled state
 * in step. The open button hands the chosen beans to the presenter, and onSetIntersetSuccess moves
 * on to MainActivity with any forwarded bundle.
 */
package com.pelletro.zhai.zhai.view.interest;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.collection.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.widget.TagLinearLayout;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.InterstInfo;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.presenter.GetNewIntersetPresenter;
import com.pelletro.zhai.zhai.view.iview.IGetNewIntersetView;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.view.UmengActivity;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 选择兴趣的页面
 */
public class ChooseInterestActivity extends UmengActivity implements
        View.OnClickListener, IGetNewIntersetView {
    private TagLinearLayout mTagLL;
    //选择了的兴趣
    private ArrayMap<InterstInfo, TextView> selectedInterest;
    private ArrayList<InterstInfo> mInterstInfoData;
    private View openView;
    private GetNewIntersetPresenter presenter;
    private LoginWindowDialog mLoginWindow;
    private View mEmptyLayout;
    private View mErrorLayout;
    private TextView mAllBtn;
    private Bundle mBundle;
    /**
     * Checked in onCreate; when any one is missing, the whole array is requested at once with
     * request code 100.
     */
    String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.GET_ACCOUNTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle intentBundle = getIntent().getExtras();
        // The extras are kept only when they carry a bookid or excerptid key; they are later
        // handed to the login dialog and to MainActivity, and otherwise mBundle stays null.
        if (intentBundle != null && (intentBundle.containsKey("bookid") || intentBundle.containsKey("excerptid"))) {
            mBundle = intentBundle;
        }
        setContentView(R.layout.activity_choose_interest);
        findViewById(R.id.goto_login).setOnClickListener(this);
        openView = findViewById(R.id.open);
        mTagLL = (TagLinearLayout) findViewById(R.id.interest_tag_layout);
        mAllBtn = (TextView) findViewById(R.id.activity_interest_all_btn);
        mAllBtn.setOnClickListener(this);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mErrorLayout = findViewById(R.id.network_error_layout);
        mErrorLayout.setOnClickListener(this);
        mErrorLayout.setVisibility(View.GONE);
        // Open stays disabled until selectedInterest enables it, so its click handler only runs
        // once the selection map exists.
        openView.setEnabled(false);
        openView.setOnClickListener(this);
        // Stops at the first permission not granted, since one request already covers the whole
        // list.
        for (String permission : mPermissionList) {
            if (ActivityCompat.checkSelfPermission(ChooseInterestActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.LOGD("permission=" + permission + "      " + ActivityCompat.checkSelfPermission(ChooseInterestActivity.this, permission)
                        + "  " + ActivityCompat.shouldShowRequestPermissionRationale(this, permission));
                ActivityCompat.requestPermissions(this, mPermissionList, 100);

                break;
            }
        }
        presenter = new GetNewIntersetPresenter(this);
        presenter.getNewInterest();
        //只保留选择兴趣
        ArrayList<SoftReference<BaseActivity>> list = ZhaiApplication.mApplication.getActivityList();
        while (list.size() > 1) {
            SoftReference<BaseActivity> reference = list.remove(0);
            if (reference != null && reference.get() != null) {
                reference.get().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_interest_all_btn:
                //全选或者全部取消
                if (!v.isSelected()) {
                    for (int i = 0; i < mTagLL.getChildCount(); i++) {
                        TextView tv = (TextView) mTagLL.getChildAt(i);
                        selectedInterest(tv);
                    }
                } else {
                    for (int i = 0; i < mTagLL.getChildCount(); i++) {
                        TextView tv = (TextView) mTagLL.getChildAt(i);
                        cancelInterset(tv);
                    }
                }
                break;
            case R.id.goto_login:
                MobclickAgent.onEvent(this, "C_Login_ChooseLabel");
                //登录 统计
                if (mLoginWindow == null) {
                    // Built once and reused; it is cleared after a social login succeeds and in
                    // onDestroy, so the next tap builds a fresh one.
                    mLoginWindow = new LoginWindowDialog(
                            ChooseInterestActivity.this, mShareAPI,
                            sinaSsoHandler, mBundle);
                }
                mLoginWindow.show();
                break;
            case R.id.open:
                //保存选择的兴趣
                MobclickAgent.onEvent(this, "C_OpenSign_ChooseLabel");
                // Only reachable after a selection, because open is disabled until
                // selectedInterest creates the map.
                presenter.setInterest(selectedInterest.keySet());
                break;
            case R.id.network_error_layout:
                //网络异常处理，重新加载页面
                presenter.getNewInterest();
                break;
            default:
                //加入兴趣分类
                if (v instanceof TextView && v.getTag() != null && v.getTag() instanceof InterstInfo) {
                    if (!v.isSelected()) {
                        selectedInterest((TextView) v);
                    } else {
                        cancelInterset((TextView) v);
                    }
                }
                break;
        }
    }

    CustomProgressdialog progressdialog;

    /**
     * Putting a bean that is already in the map replaces its entry, so the size does not grow.
     * With five tags, the fifth distinct put makes the size 5, which is at least 5, and the button
     * switches to cancel-all.
     */
    private void selectedInterest(TextView tv) {
        if (tv != null) {
            if (selectedInterest == null) {
                selectedInterest = new ArrayMap<>();
            }
            InterstInfo interestBean = (InterstInfo) tv.getTag();
            selectedInterest.put(interestBean, tv);
            if (selectedInterest.size() >= mTagLL.getChildCount()) {
                mAllBtn.setSelected(true);
                mAllBtn.setText(R.string.cancel_all_like);
            }
            tv.setSelected(true);
            if (!openView.isEnabled()) {
                openView.setEnabled(true);
            }
        }
    }

    /**
     * Removes by the tag bean; calling this on a tag that was never selected only clears the
     * view's selected state. Open is disabled once nothing is left selected.
     */
    private void cancelInterset(TextView tv) {
        if (tv != null) {
            if (selectedInterest != null) {
                selectedInterest.remove(tv.getTag());
                if (mAllBtn.isSelected() && selectedInterest.size() < mTagLL.getChildCount()) {
                    mAllBtn.setSelected(false);
                    mAllBtn.setText(R.string.all_like);
                }
            }
            if (selectedInterest == null || selectedInterest.isEmpty()) {
                openView.setEnabled(false);
            }
            tv.setSelected(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onNewInterset(ArrayList<InterstInfo> newIntersetBeanArrayList) {
        // A null or empty list shows both the error and empty layouts; a non-empty list hides
        // both.
        mErrorLayout.setVisibility(newIntersetBeanArrayList == null || newIntersetBeanArrayList.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyLayout.setVisibility(newIntersetBeanArrayList == null || newIntersetBeanArrayList.isEmpty() ? View.VISIBLE : View.GONE);
        int padding = Utils.dip2px(this, 17f);
        // A null list only shows the error and empty layouts.
        if (newIntersetBeanArrayList == null) return;
        for (InterstInfo bean : newIntersetBeanArrayList) {
            TextView typeView = (TextView) getLayoutInflater().inflate(R.layout.item_interest_tag_tv_layout, mTagLL, false);
            typeView.setBackgroundResource(R.drawable.login_interestlabel_btn_blue_selector);
            typeView.setOnClickListener(this);
            typeView.setText(bean.getName());
            typeView.setTag(bean);
            // Preselected beans go through selectedInterest so the map and the open button match
            // the view's selected state.
            if (bean.isSelect()) {
                typeView.setSelected(bean.isSelect());
                selectedInterest(typeView);
            }

            mTagLL.addView(typeView);
            // The 17dp side padding is converted to pixels once before the loop and applied after
            // each view is added.
            typeView.setPadding(padding, 0, padding, 0);
        }
        // 预选时标签还没加全，全选按钮按加载完的标签总数重新判断
        boolean all = selectedInterest != null && selectedInterest.size() >= mTagLL.getChildCount();
        mAllBtn.setSelected(all);
        mAllBtn.setText(all ? R.string.cancel_all_like : R.string.all_like);
    }

    @Override
    public void onSetIntersetSuccess() {
        ToastUtil.showNormalShortToast(R.string.save_success);
        // mBundle is null unless the launching intent carried a bookid or excerptid.
        StartActivityUtils.startActivity(this, MainActivity.class, mBundle, true);
    }

    @Override
    public void onSetIntersetError() {
        ToastUtil.showNormalShortToast(R.string.network_error_msg);
    }

    @Override
    public void onLoginSNSSuccess(UserInfo userInfo) {
        //第三方登录成功，回调
        mLoginWindow.dismiss();
        // Cleared so that the next login tap creates a new dialog.
        mLoginWindow = null;
    }

    @Override
    public void onLoginSNSError(String error) {
        //第三方登录失败，回调
        ToastUtil.showNormalShortToast(R.string.network_error_msg);
    }

    @Override
    public void onShowError() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressBar() {
        // A dialog that is still showing is kept rather than being replaced.
        if (progressdialog == null || !progressdialog.isShowing()) {
            progressdialog = new CustomProgressdialog(
                    ChooseInterestActivity.this,
                    getString(R.string.loading_string), false, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so that the dialog does not outlive the activity.
        if (mLoginWindow != null) {
            mLoginWindow.dismiss();
            mLoginWindow = null;
        }
    }

    @Override
    public void dismissProgressBar() {
        // Nulled after cancelling so that the next showProgressBar builds a new dialog.
        if (progressdialog != null) {
            progressdialog.cancel();
            progressdialog = null;
        }
    }
}
