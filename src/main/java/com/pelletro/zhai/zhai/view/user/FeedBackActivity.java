/*
 * Feedback form that sends the typed text through FeedBackPresent and reacts to its callbacks. The
 * submit button is enabled whenever the text is non-empty. A counter appears near or past the
 * 500-character limit. The presenter drives the progress dialog, error and success toasts, and a
 * timer. Ticks from that timer set enable to false, which blocks another submit until the timer
 * finishes. The timer is cleared when the activity is destroyed.
 */
package com.pelletro.zhai.zhai.view.user;

import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelletro.zhai.R;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.presenter.FeedBackPresent;
import com.pelletro.zhai.zhai.view.iview.IFeedBackView;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;
import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends BaseActivity implements IFeedBackView,View.OnClickListener{
    private EditText mEditText_FeedBack;
    private FeedBackPresent present;
    /*
    Submit feedback button
    提交意见反馈按钮*/
    private View mCommitView;
    private TextView mInputNumTv;
    /**
     * False between onTimeTick and onTimeFinish; onClick sends nothing while it is false.
     */
    private boolean enable=true;

    /**
     * The counter appears once at most limitNum characters remain, in grey from nearMaxString, and
     * turns red from beyondMaxString once the count goes negative.
     */
    private int maxInputNum=500;
    private int limitNum=10;
    private String nearMaxString="<font color='#c5c5c5'>%s</font>";
    private String beyondMaxString="<font color='#dc0101'>%s</font>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.app_bar).setOutlineProvider(null);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mInputNumTv= (TextView) findViewById(R.id.input_msg_tv);
        mEditText_FeedBack= (EditText) findViewById(R.id.activity_feed_back_edittext);
        // mCommitView is assigned further down, so this watcher depends on no text change firing
        // before then.
        mEditText_FeedBack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //If you type at the beginning, adjust the state of the button
                //如果输入开始，根据输入字数决定button按钮状态
                mCommitView.setEnabled(!TextUtils.isEmpty(s));
                // Clearing the text hides the counter.
                if(!TextUtils.isEmpty(s)){
                    // Remaining characters: 495 typed gives 5, which shows a grey "5"; 503 gives
                    // -3, which shows a red "-3"; 100 gives 400, which hides the counter.
                    int lenght=maxInputNum-s.length();
                    if(lenght<0){   /*超过上限*//*Exceed the upper limit*/
                        mInputNumTv.setVisibility(View.VISIBLE);
                        mInputNumTv.setText(Html.fromHtml(String.format(beyondMaxString,lenght)));
                    }else if(lenght<=limitNum){   /*接近上限*//*Near the upper limit*/
                        mInputNumTv.setVisibility(View.VISIBLE);
                        mInputNumTv.setText(Html.fromHtml(String.format(nearMaxString,lenght)));
                    }else{
                        // INVISIBLE rather than GONE keeps the counter's layout space, so the
                        // screen does not shift as it toggles.
                        mInputNumTv.setVisibility(View.INVISIBLE);
                    }
                }else{
                    mInputNumTv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.toolbar_left_IV).setOnClickListener(this);
        mCommitView=findViewById(R.id.toolbar_right_IV);
        mCommitView.setOnClickListener(this);
        present=new FeedBackPresent(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回键  ‘仅仅’ 返回
            /*Back keys 'just' back*/
            case R.id.toolbar_left_IV:
                onBackPressed();
                break;
            case R.id.toolbar_right_IV:    //提交意见反馈
                // The analytics event is logged on every tap, including taps that the check below
                // drops.
                MobclickAgent.onEvent(this, "C_Submit_Feedback");
                /*
                * Submit feedback
                * 提交意见反馈*/
                String temp=mEditText_FeedBack.getText().toString();
                // Empty text, more than 500 characters, or a running timer makes the tap do
                // nothing, with no message to the user.
                if(!TextUtils.isEmpty(temp)&&enable&&temp.length()<=maxInputNum){
                    present.feedBack(temp);
                }
                break;
        }
    }

    /**
     * showProgress makes a new dialog only when none exists or the current one is not showing, so
     * repeated calls do not stack dialogs.
     */
    CustomProgressdialog progressdialog;
    @Override
    public void showProgress() {
/*
* defined progress bar
* 定义progress bar*/
        if(progressdialog == null||!progressdialog.isShowing())
            progressdialog = new CustomProgressdialog(this,"加载中...",false,true);
    }

    @Override
    public void hideProgress() {
        if(progressdialog != null) {
            progressdialog.cancel();
            // Clearing the field lets the next showProgress build a fresh dialog.
            progressdialog = null;
        }
    }

    /*
    * When the network is wrong, display
    * 当发生网络错误，显示*/
    @Override
    public void doError(String msg) {
        // msg is ignored; the same network-error text is shown for every failure.
        ToastUtil.showNormalShortToast(R.string.network_error_msg);
    }

    @Override
    public void onSuccess() {
        ToastUtil.showNormalShortToast(R.string.feedback_success);
        finish();
    }

    @Override
    public void onTimeTick() {
        enable=false;
    }

    @Override
    public void onTimeFinish() {
        enable=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // present is created in onCreate, so it is set by the time this runs.
        present.clearTimer();
    }
}
