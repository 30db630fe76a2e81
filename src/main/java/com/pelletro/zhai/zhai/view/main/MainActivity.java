package com.pelletro.zhai.zhai.view.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import pelletro.com.swipecards.SwipeFlingAdapterView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;
import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.GlideBlurTransform;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.MessageNumBean;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.presenter.MainPresenter;
import com.pelletro.zhai.zhai.view.book.BookDetailsActivity;
import com.pelletro.zhai.zhai.view.iview.IMainZhaiView;
import com.pelletro.zhai.zhai.view.myzhai.MyZhaiActivity;
import com.pelletro.zhai.zhai.view.read.ReadActivity;
import com.pelletro.zhai.zhai.view.user.UserInfoActivity;
import com.pelletro.zhai.zhai.view.view.UmengActivity;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;
import com.pelletro.zhai.zhai.view.zhaidetails.ZhaiDetailsActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observers.Subscribers;
import rx.schedulers.Schedulers;

public class MainActivity extends UmengActivity implements View.OnClickListener, Animator.AnimatorListener, IMainZhaiView {

    private View errorView;
    //未读消息提示
    private View mMsgLL;
    //图层下面部分滑动控件
    private SwipeFlingAdapterView mFlingView;

    private boolean isAniminOut;


    /**********************
     * 数据源部分
     ************************/
    // 数据源
    private ArrayList<Excerpt> mExcerptList;


    // 适配器
    private MainZhaiAdapter mAdapter;

    private AnimatorSet mAnimatorSet;
    private ImageView mMyZhaiView;
    private LoginWindowDialog mLoginWindow;
    private CustomProgressdialog mProgressBar;
    //当前背景图片
    private ImageView mCurrentBGIV;
    //文字一览
    private TextView mExcellenceMsgTV, mZhaiMsgTV, mCommentMsgTV, mReplyMsgTV;
    //优选、宅、感想的间隔线
    private View mExcellenceMsgSpaceView, mZhaiMsgSpaceView, mCommentMsgSpaceView;

    private final String mExcellenceMsgString = "%d\n优选";
    private final String mZhaiMsgString = "%d\n收藏";
    private final String mCommentMsgString = "%d\n感想";
    private final String mReplyMsgString = "%d\n回复";
    private RequestManager mGlide;
    private Action1<Bitmap> mAction;
    private ArrayList<Subscriber<Bitmap>> mSubList;
    private AnimationSet mMyZhaiAnimationSet;
    private View mToolBarRView;
    private MainPresenter mPresenter;
    private int mCurrentPosition;
    private Subscriber<MessageNumBean> mSubscriber = new Subscriber<MessageNumBean>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(MessageNumBean messageNumBean) {
            setMsgLayout(messageNumBean.getExcellence(), messageNumBean.getLike(), messageNumBean.getComment(), messageNumBean.getReply());
        }
    };
    //上一次toast显示时间
    private long currnetToastTime = 0;
    //toast两次显示时的间隔
    private long gapToastTime = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.printSystemInfo();
        ExcerptModelImpl.loadDBBooks();
        Bundle bundle = getIntent().getExtras();
        LogUtils.LOGD("mainactivity.bundle=" + bundle);
        // A launch extra with "excerptid" or "bookid" opens the detail page on top of this one.
        // The main layout is still built, so Back returns here. "excerptid" takes precedence when
        // both are present.
        if (bundle != null && bundle.containsKey("excerptid")) {
            StartActivityUtils.startActivity(this, ZhaiDetailsActivity.class, bundle, false);
        } else if (bundle != null && bundle.containsKey("bookid")) {
            StartActivityUtils.startActivity(this, BookDetailsActivity.class, bundle, false);
        }
        setContentView(R.layout.activity_main);

        initView();

    }


    private void initView() {

        mFlingView = (SwipeFlingAdapterView) findViewById(R.id.flingView);
        mMyZhaiView = (ImageView) findViewById(R.id.myZhai_IV);
        mCurrentBGIV = (ImageView) findViewById(R.id.current_BG);
        mZhaiMsgTV = (TextView) findViewById(R.id.mainactivity_zhaimsg_tv);
        mCommentMsgTV = (TextView) findViewById(R.id.mainactivity_commentmsg_tv);
        mReplyMsgTV = (TextView) findViewById(R.id.mainactivity_replymsg_tv);
        mExcellenceMsgTV = (TextView) findViewById(R.id.mainactivity_excellencemsg_tv);
        mExcellenceMsgSpaceView = findViewById(R.id.mainactivity_excellencemsg_spaceview);
        mZhaiMsgSpaceView = findViewById(R.id.mainactivity_zhaimsg_spaceview);
        mCommentMsgSpaceView = findViewById(R.id.mainactivity_commentmsg_spaceview);
        findViewById(R.id.layout_default_btn).setOnClickListener(this);
        errorView = findViewById(R.id.error_layout);
        errorView.setVisibility(View.GONE);
        mMsgLL = findViewById(R.id.message_tag_ll);

        View cover = findViewById(R.id.toolbar_right_IV_cover);
        mToolBarRView = findViewById(R.id.toolbar_right_IV);
        mToolBarRView.setOnClickListener(this);
        // The transparent cover passes each touch to the icon under it so the icon shows its
        // pressed state. It returns false so the cover's own click listener still fires.
        cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mToolBarRView.onTouchEvent(event);
                return false;
            }
        });
        cover.setOnClickListener(this);
        mMsgLL.setOnClickListener(this);
        mMyZhaiView.setOnClickListener(this);
        mFlingView.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void onAdapterAboutToEmpty(int position) {

                // The current card index is taken from the position the fling view reports, and
                // later reads of mExcerptList (collect, read, cover click) use this index.
                mCurrentPosition = position;
                // Asks the presenter for more excerpts when the index is within 10 of the list
                // end. With 30 items, this happens from index 20 on.
                if (mCurrentPosition >= mExcerptList.size() - 10) {
                    mPresenter.setExcerptOperate();

                }
                showBGImage(mCurrentPosition);

                MobclickAgent.onEvent(MainActivity.this, "S_Page_Home");
            }

            @Override
            public void onScroll(int left, int top) {

            }
        });
        mGlide = Glide.with(this);
        mAdapter = new MainZhaiAdapter(this, mGlide);
        mAdapter.setOnCollectListener(new MainZhaiAdapter.OnCollectListener() {
            @Override
            public void onCollect(int pos) {
                // Collect, content click and cover click are ignored while the collect animation
                // runs. Otherwise the index would change under the flying card.
                if (mAnimatorSet == null || !mAnimatorSet.isRunning()) {
                    if (ZhaiApplication.mApplication.isGuestUser()) {
                        if (mLoginWindow == null)
                            mLoginWindow = new LoginWindowDialog(MainActivity.this, mShareAPI,
                                    sinaSsoHandler, null);
                        mLoginWindow.show();
                    } else {
                        // The collect request is sent before the animation starts. It is sent even
                        // when there is no selected view to animate.
                        mPresenter.collectExcerpt(mExcerptList.get(mCurrentPosition));
                        View view = mFlingView.getSelectedView();
                        mFlingView.layoutFiling();
                        if (view != null) {
                            //收藏时候的动画
                            View chidView = mFlingView.getSecondChildView();
                            // The card underneath is forced fully opaque, so it shows through
                            // while the top card shrinks away.
                            if (chidView != null)
                                ViewHelper.setAlpha(chidView, 1);
                            mAnimatorSet = new AnimatorSet();
                            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "ScaleX", 1, 0.05f).setDuration(300);
                            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "ScaleY", 1, 0.05f).setDuration(300);

                            // The Y translation starts from the view's X and the X translation
                            // starts from its Y. The dip offsets 10 and 52 are applied to these
                            // swapped values.
                            ObjectAnimator transLationY = ObjectAnimator.ofFloat(view, "TranslationY",
                                    view.getX() - Utils.dip2px(MainActivity.this, 10),
                                    (mMyZhaiView.getY() / 2)
                            ).setDuration(300);
                            ObjectAnimator transLationX = ObjectAnimator.ofFloat(view, "TranslationX",
                                    view.getY() - Utils.dip2px(MainActivity.this, 52),
                                    (mMyZhaiView.getX() / 2) - 20
                            ).setDuration(300);
                            mAnimatorSet.playTogether(scaleXAnim, scaleYAnim, transLationY, transLationX);
                            // The listener moves the fling view to the next card when this
                            // animation ends or is cancelled.
                            mAnimatorSet.addListener(MainActivity.this);
                            // The icon's bounce is built once and reused for every collect.
                            if (mMyZhaiAnimationSet == null) {
                                mMyZhaiAnimationSet = new AnimationSet(true);
                                ScaleAnimation myZhaiScaleAnimation0 = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                myZhaiScaleAnimation0.setDuration(250);
                                ScaleAnimation myZhaiScaleAnimaiton1 = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                myZhaiScaleAnimaiton1.setDuration(250);
                                // The shrink to 0.9 starts after the 250 ms grow to 1.2 ends,
                                // giving a 500 ms pulse in total.
                                myZhaiScaleAnimaiton1.setStartOffset(250);
                                mMyZhaiAnimationSet.setFillAfter(true);
                                // This interpolator is replaced by the
                                // AnticipateOvershootInterpolator set below, so only the later one
                                // applies.
                                mMyZhaiAnimationSet.setInterpolator(new CycleInterpolator(0.5f));
                                mMyZhaiAnimationSet.addAnimation(myZhaiScaleAnimation0);
                                mMyZhaiAnimationSet.addAnimation(myZhaiScaleAnimaiton1);
                                mMyZhaiAnimationSet.setInterpolator(new AnticipateOvershootInterpolator(0.9f));
                            }
                            mAnimatorSet.start();

                            mMyZhaiView.startAnimation(mMyZhaiAnimationSet);
                            MobclickAgent.onEvent(MainActivity.this, "C_Sign_Home");
                        }
                    }
                }

            }

            @Override
            public void onZhaiContentClick(int pos) {
                if (mAnimatorSet == null || !mAnimatorSet.isRunning()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bookId", mExcerptList.get(mCurrentPosition).getBookID());
                    bundle.putString("excerptId", mExcerptList.get(mCurrentPosition).getId());
                    StartActivityUtils.startActivity(MainActivity.this, ReadActivity.class, bundle, false);
                    MobclickAgent.onEvent(MainActivity.this, "C_ReadingMode_Home");

                }
            }

            @Override
            public void onBookCoverClick(int pos) {
                if (mAnimatorSet == null || !mAnimatorSet.isRunning()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bookid", mExcerptList.get(mCurrentPosition).getBookID());
                    StartActivityUtils.startActivity(MainActivity.this, BookDetailsActivity.class, bundle, false);
                    MobclickAgent.onEvent(MainActivity.this, "C_BookPage_Home");

                }
            }
        });
        mFlingView.setAdapter(mAdapter);
        mPresenter = new MainPresenter(this);
        mPresenter.onStartGetExcerpt();
        // Unread counts pushed on the bus update the badge row. This subscriber is unsubscribed in
        // onDestroy.
        RxBus.getDefault().toObserverable(MessageNumBean.class).subscribe(mSubscriber);
        UserInfo userInfo = ZhaiApplication.mApplication.getUserInfo();
        // Guests never see the badge row. Logged-in users start from the counts cached in the user
        // info.
        if (!ZhaiApplication.mApplication.isGuestUser())
            setMsgLayout(userInfo.getExcellenceNum(), userInfo.getLikeNum(), userInfo.getCommentNum(), userInfo.getReplyNum());
        else mMsgLL.setVisibility(View.GONE);

    }


    @Override
    public void onBackPressed() {
        // Back handling is left to the presenter, which may call exitAPP.
        mPresenter.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myZhai_IV:
                if (!ZhaiApplication.mApplication.isGuestUser()) {
                    StartActivityUtils.startActivity(this, MyZhaiActivity.class, null, false);
                    MobclickAgent.onEvent(MainActivity.this, "C_MySign_Home");
                } else {
                    if (mLoginWindow == null)
                        mLoginWindow = new LoginWindowDialog(MainActivity.this, mShareAPI, sinaSsoHandler, null);
                    mLoginWindow.show();
                }
                break;

            case R.id.message_tag_ll:
                StartActivityUtils.startActivity(this, NewsActivity.class, null, false);
                MobclickAgent.onEvent(this, "C_UnreadMessage_Home");
                // The badge row is hidden immediately, and the presenter is told the messages are
                // seen.
                v.setVisibility(View.GONE);
                mPresenter.onDeleteNew();
                break;

            case R.id.toolbar_right_IV_cover:
                StartActivityUtils.startActivity(this, UserInfoActivity.class, null, false);
                MobclickAgent.onEvent(MainActivity.this, "C_Me_Home");
                break;
            case R.id.layout_default_btn:
                mPresenter.onStartGetExcerpt();
                break;
            default:
                break;
        }
    }


    private void showBGImage(int pos) {

        // The action and subscriber list are built lazily on the first card change and reused
        // afterwards.
        if (mAction == null) {
            mAction = new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                    if (bitmap != null)
                        mCurrentBGIV.setImageBitmap(bitmap);
                    else mCurrentBGIV.setImageResource(R.mipmap.book_cover_default);
                }
            };
            mSubList = new ArrayList<>();
        }
        // Only the newest background request may deliver. Earlier subscribers are cancelled so a
        // slow load for an old card cannot overwrite the current card's background.
        for (Subscriber<Bitmap> subscriber : mSubList) {

            if (!subscriber.isUnsubscribed()) {
                subscriber.unsubscribe();
            }
        }
        mSubList.clear();
        Subscriber<Bitmap> subscriber = Subscribers.create(mAction);
        mSubList.add(subscriber);
        Observable.just(mExcerptList.get(pos).getBookImage())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        // Runs on the newThread scheduler, so the blocking future.get() below does
                        // not stall the UI thread.
                        FutureTarget<Bitmap> future = mGlide.load(s)
                                .asBitmap()
                                .error(R.mipmap.book_cover_default)
                                .thumbnail(0.5f)
                                .transform(new GlideBlurTransform(MainActivity.this))
                                .into(mCurrentBGIV.getWidth() >> 3
                                        , mCurrentBGIV.getHeight() >> 3);
                        // Returns null if the load is interrupted or fails inside Glide. mAction
                        // then falls back to the default cover.
                        Bitmap bitmap = null;
                        try {
                            if (future != null)
                                bitmap = future.get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        return bitmap;
                    }
                }
                ).onErrorReturn(new Func1<Throwable, Bitmap>() {
            @Override
            public Bitmap call(Throwable throwable) {
                BitmapDrawable drawable = ((BitmapDrawable) getResources().getDrawable(R.mipmap.book_cover_default));
                return drawable.getBitmap();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mGlide.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mGlide.onLowMemory();
    }

    @Override
    public void addExcerpts(ArrayList<Excerpt> excerpts) {
        if (excerpts != null && !excerpts.isEmpty()) {
            errorView.setVisibility(View.GONE);
            errorView.clearFocus();
            mFlingView.setVisibility(View.VISIBLE);
            mFlingView.requestFocus();
            // The first batch creates the list and attaches the adapter. Later batches are
            // appended to the same list, so positions already shown stay valid. A null or empty
            // batch changes nothing, so the error view stays as it was.
            if (mExcerptList == null) {
                mExcerptList = new ArrayList<Excerpt>(excerpts);
                mAdapter.setExcerptList(mExcerptList);
                mFlingView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

            } else {
                mExcerptList.addAll(excerpts);
                mAdapter.setExcerptList(mExcerptList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showToast(String toast) {
        // Throttles toasts: one is shown only if more than gapToastTime (5000 ms) has passed since
        // the last one shown. With currnetToastTime starting at 0, the first call always shows. A
        // message at 12000 after one shown at 10000 is dropped, not queued.
        if (System.currentTimeMillis() - gapToastTime > currnetToastTime) {
            ToastUtil.showNormalShortToast(toast);
            currnetToastTime = System.currentTimeMillis();
        }
    }

    @Override
    public void showToast(int toast) {
        if (System.currentTimeMillis() - gapToastTime > currnetToastTime) {
            ToastUtil.showNormalShortToast(toast);
            currnetToastTime = System.currentTimeMillis();
        }
    }


    @Override
    public void exitAPP() {
        // Finishes every tracked activity except this one, clears the list, then finishes itself.
        // References already cleared by the GC are skipped.
        final ArrayList<SoftReference<BaseActivity>> activityList = ZhaiApplication.mApplication.getActivityList();
        for (SoftReference<BaseActivity> activity : activityList) {
            if (activity != null && activity.get() != null &&
                    !(activity.get() instanceof MainActivity))
                activity.get().finish();
        }
        activityList.clear();
        super.finish();

    }

    @Override
    public void showErrorView() {

        errorView.setVisibility(View.VISIBLE);
        mFlingView.setVisibility(View.GONE);
    }

    @Override
    public void onMainErrorMSG(final int msg) {
        // Presenter errors may arrive off the UI thread, so the toast is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showNormalShortToast(msg);
            }
        });
    }

    @Override
    public void showProgressBar() {
        if (mProgressBar == null)
            mProgressBar = new CustomProgressdialog(this, "正在加载……", false, true);
        mProgressBar.show();
    }

    @Override
    public void dismissProgressBar() {
        if (mProgressBar != null)
            mProgressBar.dismiss();
        // The dialog is dropped after dismissal, so the next showProgressBar creates a fresh one.
        mProgressBar = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mSubscriber.isUnsubscribed())
            mSubscriber.unsubscribe();

    }

    private void setMsgLayout(int excellence, int like, int comment, int reply) {
        // All four counts being zero hides the whole row. Otherwise each label and its following
        // divider are shown only for a non-zero count.
        if (excellence == 0 && like == 0 && comment == 0 && reply == 0) {
            mMsgLL.setVisibility(View.GONE);
        } else {
            mMsgLL.setVisibility(View.VISIBLE);
            mExcellenceMsgTV.setText(String.format(mExcellenceMsgString, excellence));
            mZhaiMsgTV.setText(String.format(mZhaiMsgString, like));
            mCommentMsgTV.setText(String.format(mCommentMsgString, comment));
            mReplyMsgTV.setText(String.format(mReplyMsgString, reply));

            mExcellenceMsgTV.setVisibility(excellence == 0 ? View.GONE : View.VISIBLE);
            mExcellenceMsgSpaceView.setVisibility(excellence == 0 ? View.GONE : View.VISIBLE);
            mZhaiMsgTV.setVisibility(like == 0 ? View.GONE : View.VISIBLE);
            mZhaiMsgSpaceView.setVisibility(like == 0 ? View.GONE : View.VISIBLE);

            mCommentMsgTV.setVisibility(comment == 0 ? View.GONE : View.VISIBLE);
            mCommentMsgSpaceView.setVisibility(comment == 0 ? View.GONE : View.VISIBLE);
            mReplyMsgTV.setVisibility(reply == 0 ? View.GONE : View.VISIBLE);

            // Without replies, the divider after the last visible label is removed. Example:
            // counts 2,0,3,0 leave comment as the last label, so its divider is hidden. Dividers
            // of zero-count labels are already hidden above.
            if (reply == 0) {
                if (comment != 0) {
                    mCommentMsgSpaceView.setVisibility(View.GONE);

                } else if (like != 0) {
                    mZhaiMsgSpaceView.setVisibility(View.GONE);
                    mCommentMsgSpaceView.setVisibility(View.GONE);

                } else if (excellence != 0) {
                    mExcellenceMsgSpaceView.setVisibility(View.GONE);
                    mZhaiMsgSpaceView.setVisibility(View.GONE);
                    mCommentMsgSpaceView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending excerpt state is handed to the presenter whenever the screen leaves the
        // foreground.
        mPresenter.setExcerptOperateOnly();
    }

    @Override
    public void onAnimationStart(Animator animation) {

        LogUtils.LOGD("onAnimationStart");
        // Set when the collect animation starts and not cleared here.
        isAniminOut = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LogUtils.LOGD("onAnimationEnd");
        mFlingView.toNextCardView();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled collect animation still advances to the next card, the same as a finished
        // one.
        mFlingView.toNextCardView();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
