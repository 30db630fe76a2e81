/*
 * Shows the user's collected excerpts as a three-column grid with one cell per book, each cell
 * showing that book's excerpt count. The presenter fills the list through setAllMyExcerpt or
 * reports failure through onError, and both pull-to-refresh and a tap on the network error view
 * ask it to reload everything. Four RxBus subscriptions keep the grid current without a reload: a
 * new excerpt raises its book's count and moves the book to the front, while delete, update and
 * cancel-like events go through onCancelLike to lower the count or drop the book. Every change is
 * made in mAllExcerpt, which the adapter also holds, and is followed by a full
 * notifyDataSetChanged.
 */
package com.pelletro.zhai.zhai.view.myzhai;

import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelletro.zhai.R;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.presenter.GetMyExcerptPresenter;
import com.pelletro.zhai.zhai.view.book.BookDetailsActivity;
import com.pelletro.zhai.zhai.view.book.CancelLikeExcerptRxBean;
import com.pelletro.zhai.zhai.view.book.DeleteExcerptRxBean;
import com.pelletro.zhai.zhai.view.book.UpDataExcerptRxBean;
import com.pelletro.zhai.zhai.view.iview.IMyExcerptView;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import rx.Subscriber;

public class MyZhaiActivity extends BaseActivity implements IMyExcerptView {

    private XRecyclerView mRecyclerView;
    /**
     * Glide request manager tied to this activity; it is passed to the adapter for loading covers,
     * and the activity's lifecycle and memory callbacks are forwarded to it by hand below.
     */
    private RequestManager mRequestManager;

    private TextView mTitleTV;

    private View mToolbarRightView;

    private GetMyExcerptPresenter mPresenter;
    /**
     * Book entries behind the grid; the adapter is given this same list object, so an index here
     * equals the adapter position stored as each cell's tag. It stays null until the first load
     * result or the first new-excerpt event arrives.
     */
    private ArrayList<Excerpt> mAllExcerpt;
    private MyZhaiRecyclerViewAdapter mAdapter;
    private CustomProgressdialog mProgressDialog;
    /**
     * Error view shown by onError; tapping it asks the presenter to reload the whole list.
     */
    private View netErrorLayot;

    /**
     * Receives newly collected excerpts from RxBus and merges them into the grid by book id.
     */
    private Subscriber<Excerpt> mSubscriber = new Subscriber<Excerpt>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Excerpt excerpt) {
            LogUtils.LOGD("我的摘页面收到回调+" + excerpt.toString());
            if (null != excerpt && !TextUtils.isEmpty(excerpt.getBookID())) {
                if (null == mAllExcerpt) {
                    mAllExcerpt = new ArrayList<>();
                }
                // Every entry with the same book id has its count raised, and index ends at the
                // last such entry; with [A:2, B:1] and an event for B, B becomes 2 and index is 1.
                int index = -1;
                for (int i = 0; i < mAllExcerpt.size(); i++) {
                    Excerpt temp = mAllExcerpt.get(i);
                    if (temp.getBookID().equals(excerpt.getBookID())) {
                        index = i;
                        temp.setMyExcerptNum(temp.getMyExcerptNum() + 1);
                    }
                }

                // A known book is moved to the front instead of being added twice, giving [B:2,
                // A:2]; an unknown book is inserted as received, with whatever count the event
                // carries.
                Excerpt excerpt1 = (index != -1) ? mAllExcerpt.remove(index) : excerpt;

                mAllExcerpt.add(0, excerpt1);

                // The grid may have been replaced by the empty placeholder after an empty load, so
                // it is shown again before redrawing.
                mRecyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.empty_layout).setVisibility(View.GONE);
                mAdapter.setData(mAllExcerpt);
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Delete, update and cancel-like events each carry a book id and share onCancelLike, so every
     * such event lowers that book's count by one.
     */
    private Subscriber<DeleteExcerptRxBean> mDelExcerptSub = new Subscriber<DeleteExcerptRxBean>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(DeleteExcerptRxBean deleteExcerptRxBean) {
            LogUtils.LOGD("我的摘页收到一条删除书摘信息：" + deleteExcerptRxBean.getExcerptId());
            onCancelLike(deleteExcerptRxBean.getBookId());
        }


    };
    private Subscriber<UpDataExcerptRxBean> mUpdataExcerptSub = new Subscriber<UpDataExcerptRxBean>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(UpDataExcerptRxBean upDataExcerptRxBean) {
            LogUtils.LOGD("我的摘页收到一条修改作者的书摘信息：" + upDataExcerptRxBean.getExcerptId());
            onCancelLike(upDataExcerptRxBean.getBookId());
        }


    };
    private Subscriber<CancelLikeExcerptRxBean> mCancelLikeExcerptSub = new Subscriber<CancelLikeExcerptRxBean>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(CancelLikeExcerptRxBean cancelLikeExcerptRxBean) {
            LogUtils.LOGD("我的摘页收到一条取消收藏的书摘信息：" + cancelLikeExcerptRxBean.getExcerptId());
            onCancelLike(cancelLikeExcerptRxBean.getBookId());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_zhai);

        // View outlines exist only from API 21; clearing the provider removes the app bar's
        // elevation shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.app_bar).setOutlineProvider(null);
        }

        mToolbarRightView = findViewById(R.id.toolbar_right_IV);
        mTitleTV = (TextView) findViewById(R.id.toolbar_title_TV);
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerView);

        TextView emptyTV = (TextView) findViewById(R.id.layout_default_text);
        netErrorLayot=  findViewById(R.id.network_error_layout);
        netErrorLayot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getAllMyExcerpt();
            }
        });
        emptyTV.setText("快去收藏你的第一条书摘吧");


        findViewById(R.id.toolbar_left_IV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Hidden until the first load result decides between the grid and this placeholder.
        findViewById(R.id.empty_layout).setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.layout_default_img)).setImageResource(R.mipmap.common_images_empty);

        TextView emptyBtn = (TextView) findViewById(R.id.layout_default_btn);
        emptyBtn.setText(R.string.go_back_mainactivity);
        emptyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // INVISIBLE hides the right toolbar view while keeping its space in the layout.
        mToolbarRightView.setVisibility(View.INVISIBLE);
        mTitleTV.setText(getTitle());

        mRequestManager = Glide.with(this);

        // Three columns; MyZhaiRVDecoration relies on this count when it uses position % 3 to
        // choose each cell's alignment.
        mRecyclerView.setLayoutManager(new GridLayoutManager(MyZhaiActivity.this, 3, GridLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyZhaiRVDecoration(this));

        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setArrowImageView(R.mipmap.common_dropdownloading);

        // A refresh requests the full list again; setAllMyExcerpt or onError then stops the
        // spinner with refreshComplete.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mPresenter.getAllMyExcerpt();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mRecyclerView.setRefreshProgressStyle(6);


        mAdapter = new MyZhaiRecyclerViewAdapter(mRequestManager);
        // position is the tag the adapter set when binding, used as an index into mAllExcerpt;
        // this works because the adapter and this activity share the same list.
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("bookid", mAllExcerpt.get(position).getBookID());

                LogUtils.LOGD("放入的BOOKID=" + mAllExcerpt.get(position).getBookID());
                StartActivityUtils.startActivity(MyZhaiActivity.this, BookDetailsActivity.class, bundle, false);
                // Records an analytics event for opening a book from this page.
                MobclickAgent.onEvent(MyZhaiActivity.this,"C_BookPage_MySign");
            }
        });
        mRecyclerView.setAdapter(mAdapter);


        // The presenter is created before the first request; the retry and refresh listeners set
        // above only fire after onCreate returns, so they always find it set.
        mPresenter = new GetMyExcerptPresenter(MyZhaiActivity.this);
        mPresenter.getAllMyExcerpt();

        // Subscribed after the first request is sent, so bus events can arrive before the load
        // result; onNext and onCancelLike both handle a null list.
        RxBus.getDefault().toObserverable(Excerpt.class).subscribe(mSubscriber);
        RxBus.getDefault().toObserverable(DeleteExcerptRxBean.class).subscribe(mDelExcerptSub);
        RxBus.getDefault().toObserverable(UpDataExcerptRxBean.class).subscribe(mUpdataExcerptSub);
        RxBus.getDefault().toObserverable(CancelLikeExcerptRxBean.class).subscribe(mCancelLikeExcerptSub);


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards memory pressure so Glide can release cached bitmaps.
        mRequestManager.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mRequestManager.onTrimMemory(level);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are forwarded so Glide resumes and pauses this activity's image requests
        // along with it.
        mRequestManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRequestManager.onStop();
    }

    @Override
    protected void onDestroy() {
        // All four bus subscribers are unsubscribed below so the bus stops calling into a
        // destroyed activity and its views.
        super.onDestroy();
        mRequestManager.onDestroy();
        if (!mSubscriber.isUnsubscribed()) {
            mSubscriber.unsubscribe();
        }

        if (!mDelExcerptSub.isUnsubscribed()) {
            mDelExcerptSub.unsubscribe();
        }
        if (!mUpdataExcerptSub.isUnsubscribed()) {
            mUpdataExcerptSub.unsubscribe();
        }
        if (!mCancelLikeExcerptSub.isUnsubscribed()) {
            mCancelLikeExcerptSub.unsubscribe();
        }
    }

    @Override
    public void setAllMyExcerpt(ArrayList<Excerpt> excerpts) {
        // A successful result hides any earlier error view and ends a pull-to-refresh in progress.
        netErrorLayot.setVisibility(View.GONE);
        mRecyclerView.refreshComplete();


        if (null != excerpts && !excerpts.isEmpty()) {
            mRecyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.empty_layout).setVisibility(View.GONE);
            // A fresh list replaces the old one wholesale and is handed to the adapter by
            // reference.
            mAllExcerpt = new ArrayList<Excerpt>();

            for (Excerpt excerpt : excerpts) {
                // Entries with no book id or the id "0" are left out; ids "12", "" and "0" keep
                // only "12".
                if (!TextUtils.isEmpty(excerpt.getBookID()) && !"0".equals(excerpt.getBookID())) {
                    mAllExcerpt.add(excerpt);
                }
            }
            mAdapter.setData(mAllExcerpt);
            mAdapter.notifyDataSetChanged();
        } else {
            // A null or empty result swaps the grid for the empty placeholder.
            mRecyclerView.setVisibility(View.GONE);
            findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onError(String msg) {
    // The grid is not cleared; refreshComplete stops any pull-to-refresh spinner.
    netErrorLayot.setVisibility(View.VISIBLE);
    mRecyclerView.refreshComplete();
    }

    @Override
    public void onMainThreadError(final String msg) {
        // May be called from any thread; the view changes in onError are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onError(msg);
            }
        });
    }

    @Override
    public void showProgressBar() {
        // Created on first use and reused by later calls.
        if (null == mProgressDialog) {
            mProgressDialog = new CustomProgressdialog(this, "正在加载……", false, true);
        }
        mProgressDialog.show();
    }

    @Override
    public void dismissProgressBar() {
        // The dialog is null if it was never shown, so there is nothing to dismiss.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    private boolean addToList(Excerpt excerpt) {
        boolean result = true;
        if (null != excerpt && !TextUtils.isEmpty(excerpt.getId()) && !"0".equals(excerpt.getId())) {
            if (null == mAllExcerpt) {
                mAllExcerpt = new ArrayList<>();
                mAllExcerpt.add(excerpt);
            } else {
                mAllExcerpt.add(0, excerpt);
            }
        } else {
            result = false;
        }
        return result;
    }


    private void addToView(Excerpt excerpt) {
        int childCount = mRecyclerView.getChildCount();

        if (childCount <= 0) {
            mAdapter.setData(mAllExcerpt);
            mAdapter.notifyDataSetChanged();
        }

        for (int i = 0; i < childCount; i++) {
            View childAt = mRecyclerView.getChildAt(i);
            int position = (int) childAt.getTag();
            Excerpt myExcerpt = mAllExcerpt.get(position);
            LogUtils.LOGD(" excerpt.getMyExcerptNum() +" + excerpt.getMyExcerptNum() + "   my=" + myExcerpt.getMyExcerptNum());
            if (myExcerpt.getBookID().equals(excerpt.getBookID())) {
                TextView numTV = (TextView) childAt.findViewById(R.id.book_zhai_num);
                numTV.setText(String.format("%d条书摘", myExcerpt.getMyExcerptNum()));
                break;
            }
            mAdapter.setData(mAllExcerpt);
            mAdapter.notifyDataSetChanged();

        }


    }

    /**
     * Lowers the count of the first entry with a matching book id, or removes that entry when its
     * count is 1 or less; A:3 becomes A:2, while A:1 is dropped. An unknown book id changes
     * nothing but still redraws the grid.
     */
    private void onCancelLike(String bookId) {
        // mAllExcerpt is null until the first load or the first new-excerpt event: nothing to lower.
        if (null == mAllExcerpt) return;
        int index = -1;
        for (int i = 0; i < mAllExcerpt.size(); i++) {
            Excerpt excerpt = mAllExcerpt.get(i);
            if (excerpt.getBookID().equals(bookId)) {
                if (excerpt.getMyExcerptNum() <= 1) {
                    index = i;
                } else {
                    excerpt.setMyExcerptNum(excerpt.getMyExcerptNum() - 1);
                }
                break;
            }
        }
        if (index != -1) {
            mAllExcerpt.remove(index);
        }
        // When the last book is removed, the grid is swapped for the empty placeholder instead of
        // being redrawn.
        if (mAllExcerpt.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        } else {
            mAdapter.setData(mAllExcerpt);
            mAdapter.notifyDataSetChanged();
        }


    }
}
