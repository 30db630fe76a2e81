/*
 * Lets the user edit their interest tags. onCreate asks the presenter for the tag list, and the
 * presenter answers through setInterest. setInterest inflates one selectable TextView per
 * InterstInfo and stores that object in the view's tag. Tapping a tag flips the select flag on
 * that same object, so mInterstInfoData tracks what is selected on screen. The commit button sends
 * that whole list when at least one tag is selected. Load failures show an error view whose button
 * retries the load, and a successful save shows a toast and finishes the activity.
 */
package com.pelletro.zhai.zhai.view.interest;

import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.pelletro.zhai.R;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.widget.TagLinearLayout;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.InterstInfo;
import com.pelletro.zhai.zhai.presenter.ChangeInterestPresenter;
import com.pelletro.zhai.zhai.view.iview.IChangeInterestView;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ChangeInterestActivity extends BaseActivity implements IChangeInterestView, View.OnClickListener {

    private TagLinearLayout mTagLL;
    CustomProgressdialog progressdialog;
    private ChangeInterestPresenter presenter;
    private ArrayList<InterstInfo> mInterstInfoData;
    private View mCommitView;
    private View mViewError;
    private TextView mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_interest);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setOutlineProvider exists from API 21; clearing it removes the outline-based shadow
            // under the app bar.
            findViewById(R.id.app_bar).setOutlineProvider(null);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.toolbar_left_IV).setOnClickListener(this);
        mCommitView = findViewById(R.id.toolbar_right_IV);
        mCommitView.setOnClickListener(this);
        mTagLL = (TagLinearLayout) findViewById(R.id.interest_tag_layout);
        mTagLL.setTopSpace(0,0);
        mViewError = findViewById(R.id.activity_change_interest_error);
        mButton = (TextView) findViewById(R.id.layout_default_btn);
        mButton.setOnClickListener(this);
        // The error view starts hidden and is shown only by doGetInterestError.
        mViewError.setVisibility(View.GONE);
        presenter = new ChangeInterestPresenter(this);
        presenter.getInterest();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left_IV://退出活动
                onBackPressed();
                break;
            case R.id.toolbar_right_IV://提交设置
                MobclickAgent.onEvent(this, "C_Save_EditLabel");
                // Nothing is sent until the list has loaded and at least one tag is selected; with
                // none selected, the tap only records the analytics event.
                if (mInterstInfoData != null) {
                    boolean flag = false;
                    for (int i = 0; i < mInterstInfoData.size(); i++) {
                        if (mInterstInfoData.get(i).isSelect()) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        presenter.setInterest(mInterstInfoData);
                    }
                }
                break;
            case R.id.layout_default_btn:
                presenter.getInterest();
                break;
            default://标签选中
                // Only tag views carry an InterstInfo tag, so other clicks reaching the default
                // branch are ignored.
                if (view instanceof TextView && view.getTag() instanceof InterstInfo) {
                    InterstInfo interstInfo = (InterstInfo) view.getTag();
                    // The flag changes on the same object held in mInterstInfoData, which is what
                    // the commit later sends.
                    interstInfo.setSelect(!interstInfo.isSelect());
                    view.setSelected(interstInfo.isSelect());
                    boolean flag = false;
                    for (InterstInfo info : mInterstInfoData) {
                        if (info.isSelect()) {
                            flag = true;
                            break;
                        }
                    }
                    // Commit is enabled only while some tag is selected; for example, deselecting
                    // the last selected tag disables it.
                    mCommitView.setEnabled(flag);
                }
                break;
        }
    }


    @Override
    public void showProgress() {
        // A new dialog is built only when none is showing, so repeated calls while loading do not
        // stack dialogs.
        if (progressdialog == null || !progressdialog.isShowing())
            progressdialog = new CustomProgressdialog(ChangeInterestActivity.this, getString(R.string.loading_string), false, true);

    }

    @Override
    public void hideProgress() {
        if (progressdialog != null) {
            progressdialog.cancel();
            // Dropping the reference makes the next showProgress create a fresh dialog.
            progressdialog = null;
        }
    }

    @Override
    public void doGetInterestError(String msg) {
        // The message argument is not shown; the user gets the generic network error toast and the
        // retry view.
        mViewError.setVisibility(View.VISIBLE);
        ToastUtil.showNormalShortToast(R.string.network_error_msg);

    }

    @Override
    public void doSetInterestError(String msg) {
        ToastUtil.showNormalShortToast(R.string.network_error_msg);
    }

    @Override
    public void setInterestSuccess() {
        ToastUtil.showNormalShortToast(R.string.modiy_success);
        finish();
    }

    @Override
    public void setInterest(ArrayList<InterstInfo> interstInfoArrayList) {
        mInterstInfoData = interstInfoArrayList;
        if (mInterstInfoData != null) {
            // 17 dp converted to pixels, used as the left and right padding of each tag, with top
            // and bottom left at 0.
            int px =  Utils.dip2px(ChangeInterestActivity.this, 17.0F);
            for (InterstInfo info : interstInfoArrayList) {
                // attachToRoot is false, so the view is returned for styling and then added
                // explicitly by addView below.
                TextView itemTextView = (TextView) getLayoutInflater().inflate(R.layout.item_interest_tag_tv_layout, mTagLL,false);
                itemTextView.setBackgroundResource(R.drawable.login_interestlabel_btn_blue_selector);
                itemTextView.setOnClickListener(this);
                itemTextView.setText(info.getName());
                itemTextView.setTag(info);
                itemTextView.setSelected(info.isSelect());
                itemTextView.setOnClickListener(this);
                mTagLL.addView(itemTextView);
                itemTextView.setPadding(px, 0, px, 0);
            }
        }
        // Hides the error view after a load, including after a retry started from that view.
        mViewError.setVisibility(View.GONE);
    }
}
