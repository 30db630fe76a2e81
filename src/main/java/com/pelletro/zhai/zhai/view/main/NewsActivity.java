/*
 * Shows the user's notification messages in a vertical RecyclerView and opens the excerpt detail
 * screen when a message is tapped. onCreate builds the toolbar and the list, then asks
 * MessagePresenter for new messages. The presenter reports back through the INewMessageView
 * methods: setNewMessages, onError, showProgressBar and dismissProgressBar. The activity and
 * NewsRVAdapter share one message list and one Glide RequestManager, and the activity forwards its
 * lifecycle and memory callbacks to that RequestManager.
 */
package com.pelletro.zhai.zhai.view.main;

import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelletro.zhai.R;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.MessageBean;
import com.pelletro.zhai.zhai.presenter.MessagePresenter;
import com.pelletro.zhai.zhai.view.iview.INewMessageView;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;
import com.pelletro.zhai.zhai.view.zhaidetails.ZhaiDetailsActivity;

import java.util.ArrayList;

public class NewsActivity extends BaseActivity implements View.OnClickListener, INewMessageView,
        AdapterView.OnItemClickListener {

    private CustomProgressdialog mProgress;

    private RequestManager mGlide;

    private RecyclerView mRecyclerView;
    private NewsRVAdapter mAdapter;

    private MessagePresenter mPresenter;

    private ArrayList<MessageBean> mMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // setOutlineProvider exists from Lollipop on, and clearing it removes the app bar's
        // elevation shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View view = findViewById(R.id.app_bar);
            view.setOutlineProvider(null);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_title_TV);
        // The activity's own title is shown in the custom toolbar text view.
        title.setText(getTitle());

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
       findViewById(R.id.toolbar_left_IV).setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);

        mGlide = Glide.with(this);
        mAdapter = new NewsRVAdapter(mGlide);
        // Row taps arrive through the AdapterView listener interface, and NewsRVAdapter passes
        // null for the AdapterView argument.
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // The presenter is given this view before the request is made, so its callbacks can reach
        // the activity.
        mPresenter = new MessagePresenter(this);
        mPresenter.getNewMessage();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left_IV:
                onBackPressed();
                break;
        }
    }

    /**
     * This override and the ones that follow forward memory and lifecycle events to the
     * RequestManager, so image loads pause, resume and release along with this screen.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mGlide.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mGlide.onTrimMemory(level);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGlide.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGlide.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGlide.onStart();
    }

    @Override
    public void setNewMessages(ArrayList<MessageBean> data) {
        // Null or empty results are ignored, so any rows already shown are kept. mMessages and the
        // adapter hold the same list, which lets row positions index into mMessages in
        // onItemClick.
        if (data != null && !data.isEmpty()) {
            mMessages = data;
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String string) {
        ToastUtil.showNormalShortToast(this, string);
    }

    @Override
    public void showProgressBar() {
        if (mProgress == null) {
            mProgress = new CustomProgressdialog(this, "正在加载数据……", false, true);
        }
        mProgress.show();
    }

    @Override
    public void dismissProgressBar() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        // Cleared so that the next showProgressBar call builds a new dialog.
        mProgress = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the row position that NewsRVAdapter reads from the clicked view's tag.
        MessageBean message = mMessages.get(i);
        Bundle bundle = new Bundle();
        bundle.putString("excerptid", message.getExpertID());
        bundle.putString("commentId", message.getCommentID());
        // Types "0" through "3" all open ZhaiDetailsActivity with the excerpt and comment ids. Any
        // other type, such as "4", opens nothing.
        switch (message.getType()) {
            case "0":
            case "2":
                StartActivityUtils.startActivity(this, ZhaiDetailsActivity.class, bundle, false);
                break;
            case "1":
                StartActivityUtils.startActivity(this, ZhaiDetailsActivity.class, bundle, false);
                break;
            case "3":
                StartActivityUtils.startActivity(this, ZhaiDetailsActivity.class, bundle, false);
                break;
        }
    }
}
