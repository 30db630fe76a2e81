/*
 * Shows one book's details and two excerpt lists for the book id passed in the launch intent.
 * onCreate binds the views and asks the presenter for the details. The presenter answers through
 * the IBookView callbacks, and setBookDetail fills the header, builds the my-excerpts and
 * all-excerpts fragments and attaches them to the pager. Excerpt and comment changes are posted on
 * the RxBus and received back by this activity's own subscribers, which forward each event to both
 * fragments so the two lists change together. The app bar offset drives a toolbar fade, and a
 * bottom input lets a signed-in user comment on the excerpt stored in the input's tag.
 */
package com.pelletro.zhai.zhai.view.book;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.GlideBlurTransform;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.widget.CustomTabLayout;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.BookDetailBean;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.presenter.BookDetailsPresenter;
import com.pelletro.zhai.zhai.view.iview.IBookView;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.view.JustifyTextView;
import com.pelletro.zhai.zhai.view.view.UmengActivity;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;
import com.pelletro.zhai.zhai.view.view.dialog.CustomShareDialog;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;
import com.pelletro.zhai.zhai.view.zhaidetails.ViewDelCommentBean;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import rx.Subscriber;

/**
 * 图书详情页
 *
 */
public class BookDetailsActivity extends UmengActivity implements View.OnClickListener, IBookView {
    /**我的书摘**/
    public static final String myType="myType";
    /**全部书摘**/
    public static final String allType="allType";

    private ViewPager mViewPager;
    private BookViewPagerAdapter mAdapter;
    /**
     * Both fragments are null until setBookDetail runs, and every later call to it, such as after
     * a retry, replaces them with new instances.
     */
    private BookDetailsZhaiFragment mMyExcerptFragment;//我的书摘
    private BookDetailsZhaiFragment mAllExcerptFragment;//全部书摘
    /**
     * Set from the "bookid" extra in onCreate and reused for every presenter request on this page.
     */
    private String mBookId;

    private TextView mTitleView;

    private AppBarLayout mAppBar;
    private TextView mBookNameView;//图书名
    private TextView mBookAuthorNameTV;//图书作者
    /**
     * Computed lazily on the first app bar offset callback as the book name's bottom minus the
     * toolbar title height. The toolbar fade ends once the bar has scrolled this far.
     */
    private int mBookTitleTop;//图书标题的top值
    private JustifyTextView mBookBrifTV;//图书简介
    private TextView mBookBrifOpenTV;//打开图书简介
    private ImageView mBookBGIV;//大背景
    private ImageView mBookCover;//正常的图书封面
    private ImageView mToolBarLeftIV;
    private ImageView mToolBarRightIV;
    private View mTopRLBG;
    private EditText mCommentET;//评论输入框
    private View mCommentButton;//发送评论按钮
    private View mToolBarSpaceView;//toolbar透明度变化View
    /***输入框****/
    private View mInputLayout;
    private View mInputLayoutSpaceView;//输入框下面的空白区域
    /**
     * Shows how many characters remain, and only when the count is near or past the limit.
     */
    private TextView mInputNumTv;

    /**
     * Comments longer than this many characters cannot be sent: the button is disabled and the
     * send handler returns early.
     */
    private int maxInputNum = 500;
    /**
     * The counter appears once this many characters or fewer remain; with 500 max, 495 typed
     * characters shows 5.
     */
    private int limitNum = 10;
    /**
     * Html font templates filled by String.format with the remaining count. The second template is
     * used once the count is negative.
     */
    private String nearMaxString = "<font color='#c5c5c5'>%s</font>";
    private String beyondMaxString = "<font color='#dc0101'>%s</font>";

    private CustomTabLayout mTabLayout;

    /**
     * One third of mBookTitleTop; the toolbar fades in over this last stretch of scrolling before
     * mBookTitleTop is reached.
     */
    private float rangeHight;
    /**
     * 网络测试转菊花显示系统
     **/
    private CustomProgressdialog mProgressBar;
    /**
     * Created on first use by createShareDialog and then reused.
     */
    private CustomShareDialog mShareDialog;
    /**
     * Every network action on this page goes through the presenter, and its results come back
     * through the IBookView methods below.
     */
    private BookDetailsPresenter mPresenter;
    /**
     * Built on the first guest action and reused after that.
     */
    private LoginWindowDialog mLoginDialog;
    /**
     * Copied from the book detail in setBookDetail and null until then.
     */
    private String mShareTitle;
    private String mShareContent;
    private String mShareUrl;
    private String mShareImage;
    /**
     * Matches one or more consecutive newlines. With mReplacement it turns blank lines into single
     * breaks, so "a\n\n\nb" becomes "a\nb".
     */
    private final String mRegularExpression="\\n+";
    private final String mReplacement="\n";

    /**
     * Latest detail from the presenter. It is null until the first success, which the expand
     * button checks before use.
     */
    private BookDetailBean mBookDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        LogUtils.LOGD("BookDetailsActivity.bundle=" + bundle);
        // Without a book id the activity finishes before any layout or request.
        if (null != bundle && bundle.containsKey("bookid")) {
            mBookId = bundle.getString("bookid");
        } else {
            finish();
            return;
        }

        // Views are looked up only after the id check, so the early finish above never inflates
        // the layout.
        setContentView(R.layout.activity_zhai);
        // Clearing the outline provider removes the app bar's elevation shadow on API 21 and
        // later, where outlines exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.app_bar).setOutlineProvider(null);
        }
        findViewById(R.id.top_RL).setOnClickListener(this);
        mAppBar = (AppBarLayout) findViewById(R.id.app_bar);
        mTopRLBG = findViewById(R.id.top_RL_BG);
        findViewById(R.id.network_error_layout).setOnClickListener(this);
        mBookBGIV = (ImageView) findViewById(R.id.background_bookcover_IV);
        mTabLayout = (CustomTabLayout) findViewById(R.id.zhai_tab_layout);
        // The tabs and the expand button stay hidden until setBookDetail has data to show.
        mTabLayout.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mTitleView = (TextView) findViewById(R.id.toolbar_title_TV);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mBookBrifTV = (JustifyTextView) findViewById(R.id.book_brief);
        mBookBrifOpenTV = (TextView) findViewById(R.id.open);
        mBookBrifOpenTV.setVisibility(View.GONE);
        mBookNameView = (TextView) findViewById(R.id.book_name);
        mToolBarRightIV = (ImageView) findViewById(R.id.toolbar_right_IV);
        mToolBarLeftIV = (ImageView) findViewById(R.id.toolbar_left_IV);
        mBookAuthorNameTV = (TextView) findViewById(R.id.book_author);
        mBookCover = (ImageView) findViewById(R.id.book_cover);
        mCommentET = (EditText) findViewById(R.id.comment_input_et);
        mCommentButton = findViewById(R.id.send_btn);
        mToolBarSpaceView = findViewById(R.id.toolbar_space_view);
        mInputLayout = findViewById(R.id.input_ll);
        mInputLayoutSpaceView = findViewById(R.id.input_ll_spaceview);
        mInputNumTv = (TextView) findViewById(R.id.input_num_tv);
        mCommentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sending is allowed for 1 to maxInputNum characters; 0 or 501 characters disable
                // the button.
                mCommentButton.setEnabled(!TextUtils.isEmpty(s)&&s.length()<=maxInputNum);
                // Clearing the text hides the counter.
                if(!TextUtils.isEmpty(s)){
                    // Remaining count examples: 500 - 495 = 5 shows 5 in the near-limit color, and
                    // 500 - 503 = -3 shows -3 in the over-limit color. 500 - 480 = 20 hides the
                    // counter, since 20 exceeds limitNum.
                    int lenght = maxInputNum-s.length();
                    if(lenght<0){
                        mInputNumTv.setVisibility(View.VISIBLE);
                        mInputNumTv.setText(Html.fromHtml(String.format(beyondMaxString,lenght)));
                    }else if(lenght<=limitNum){
                        mInputNumTv.setVisibility(View.VISIBLE);
                        mInputNumTv.setText(Html.fromHtml(String.format(nearMaxString,lenght)));
                    }else{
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
        mCommentButton.setOnClickListener(this);
        mToolBarLeftIV.setOnClickListener(this);
        mToolBarRightIV.setOnClickListener(this);
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Any scroll of the app bar closes the fragments' popup menus.
                if (null != mAllExcerptFragment) {
                    mAllExcerptFragment.onMenuWindowDismiss();
                }
                if (null != mMyExcerptFragment) {
                    mMyExcerptFragment.onMenuWindowDismiss();
                }
                // Measured on the first callback after layout, when the name view has a screen
                // position. While the result stays 0 or below, it is measured again on the next
                // callback.
                if (mBookTitleTop <= 0) {
                    Rect rect = new Rect();
                    mBookNameView.getGlobalVisibleRect(rect);
                    mBookTitleTop = rect.bottom - mTitleView.getMeasuredHeight();
                    rangeHight = mBookTitleTop / 3f;
                }

                // verticalOffset is 0 when expanded and grows negative as the bar collapses. With
                // mBookTitleTop 300 and rangeHight 100, offsets up to 199 pixels keep the toolbar
                // transparent with white icons, and 300 or more make it opaque with blue icons.
                if (Math.abs(verticalOffset) < mBookTitleTop - rangeHight) {
                    ViewHelper.setAlpha(mTopRLBG, 0f);
                    ViewHelper.setAlpha(mTitleView, 0f);
                    ViewHelper.setAlpha(mToolBarSpaceView, 0f);
                    mToolBarLeftIV.setImageResource(R.drawable.common_nav_back_white_selector);
                    mToolBarRightIV.setImageResource(R.drawable.mybookmark_nav_btn_share_selector);
                } else if (Math.abs(verticalOffset) >= mBookTitleTop) {
                    ViewHelper.setAlpha(mTopRLBG, 1f);
                    ViewHelper.setAlpha(mTitleView, 1f);
                    ViewHelper.setAlpha(mToolBarSpaceView, 1f);
                    mToolBarLeftIV.setImageResource(R.drawable.common_nav_back_blue_selector);
                    mToolBarRightIV.setImageResource(R.drawable.mybookmark_nav_btn_share_blue_selector);
                } else {
                    // Linear fade across the band: with 300 and 100, offset -250 gives |100 - 300
                    // + 250| / 100 = 0.5. The value runs from 0 at -200 to 1 at -300.
                    float alph = Math.abs((rangeHight - mBookTitleTop - verticalOffset) / rangeHight);
                    ViewHelper.setAlpha(mTopRLBG, alph);
                    ViewHelper.setAlpha(mTitleView, alph);
                    ViewHelper.setAlpha(mToolBarSpaceView, alph);
                    mToolBarLeftIV.setImageResource(R.drawable.common_nav_back_blue_selector);
                    mToolBarRightIV.setImageResource(R.drawable.mybookmark_nav_btn_share_blue_selector);
                }
            }
        });
        mBookBrifOpenTV.setOnClickListener(this);
        // The presenter is built before the first request, whose result lands in setBookDetail or
        // onBookDetailsError.
        mPresenter = new BookDetailsPresenter(this);
        mPresenter.getBookDetails(mBookId, null);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Paging closes the popup menus and feeds the drag position to the custom tab
                // layout so its indicator follows the pager.
                if (null != mAllExcerptFragment) {
                    mAllExcerptFragment.onMenuWindowDismiss();
                }
                if (null != mMyExcerptFragment) {
                    mMyExcerptFragment.onMenuWindowDismiss();
                }
                mTabLayout.onScroll(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change of scroll state hides the keyboard, so dragging between pages closes
                // it.
                Utils.hideSoftInput(BookDetailsActivity.this);
            }
        });

        // Bus subscriptions live for the activity's lifetime and are released in onDestroy; their
        // handlers call both fragments without null checks, so an event before the detail has
        // loaded would fail. A fragment with no excerpts loaded passes over the event.
        RxBus.getDefault().toObserverable(Excerpt.class).subscribe(mSubscriber);
        RxBus.getDefault().toObserverable(DeleteExcerptRxBean.class).subscribe(mDelExcerptSub);
        RxBus.getDefault().toObserverable(UpDataExcerptRxBean.class).subscribe(mUpdataExcerptSub);
        RxBus.getDefault().toObserverable(CancelLikeExcerptRxBean.class).subscribe(mCancelLikeExcerptSub);
        RxBus.getDefault().toObserverable(ViewCommentBean.class).subscribe(mCommentSub);
        RxBus.getDefault().toObserverable(ViewDelCommentBean.class).subscribe(mDelCommentSub);
    }

    /**
     * Receives excerpts posted by changeLikeExcerpt, after a like or a failed cancel, and hands
     * the liked excerpt to both lists.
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
            LogUtils.LOGD("SUB收到书摘消息=" + excerpt.getLikeNum() );
            mMyExcerptFragment.addAllExcerpt(excerpt);
            mAllExcerptFragment.addAllExcerpt(excerpt);
        }
    };

    /**
     * Receives the bean posted by onDeleteExcerpt and removes the excerpt with that id from both
     * lists.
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
            LogUtils.LOGD("图书首页收到一条删除书摘信息："+deleteExcerptRxBean.getExcerptId());
            mMyExcerptFragment.onDeleteExcerpt(deleteExcerptRxBean.getExcerptId());
            mAllExcerptFragment.onDeleteExcerpt(deleteExcerptRxBean.getExcerptId());
        }
    };

    /**
     * Receives the bean posted by onUpdataExcerpt and applies the new author name to the excerpt
     * with that id in both lists.
     */
    private Subscriber<UpDataExcerptRxBean> mUpdataExcerptSub = new Subscriber<UpDataExcerptRxBean>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(UpDataExcerptRxBean upDataExcerptRxBean) {
            LogUtils.LOGD("图书首页收到一条修改作者的书摘信息："+upDataExcerptRxBean.getExcerptId());
            mMyExcerptFragment.onUpdataExcerpt(upDataExcerptRxBean.getExcerptId(),upDataExcerptRxBean.getAuthorName());
            mAllExcerptFragment.onUpdataExcerpt(upDataExcerptRxBean.getExcerptId(),upDataExcerptRxBean.getAuthorName());
        }
    };

    /**
     * Receives the bean posted by onDefaultExcerpt, after a cancel or a failed like, and clears
     * the like on that excerpt in both lists.
     */
    private Subscriber<CancelLikeExcerptRxBean> mCancelLikeExcerptSub = new Subscriber<CancelLikeExcerptRxBean>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(CancelLikeExcerptRxBean cancelLikeExcerptRxBean) {
            LogUtils.LOGD("图书首页收到一条取消收藏的书摘信息："+cancelLikeExcerptRxBean.getExcerptId());
            mMyExcerptFragment.onCancelLikeExcerpt(cancelLikeExcerptRxBean.getExcerptId());
            mAllExcerptFragment.onCancelLikeExcerpt(cancelLikeExcerptRxBean.getExcerptId());
        }
    };

    /**
     * Receives the comment posted by onComment after a successful send and adds it to both lists.
     */
    private Subscriber<ViewCommentBean> mCommentSub = new Subscriber<ViewCommentBean>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(ViewCommentBean viewCommentBean) {
            mAllExcerptFragment.onCommentSuccess(viewCommentBean);
            mMyExcerptFragment.onCommentSuccess(viewCommentBean);
        }
    };

    /**
     * Receives comment deletions from the bus and forwards each one to both lists.
     */
    private Subscriber<ViewDelCommentBean> mDelCommentSub = new Subscriber<ViewDelCommentBean>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(ViewDelCommentBean viewDelCommentBean) {
            mAllExcerptFragment.onDelComment(viewDelCommentBean);
            mMyExcerptFragment.onDelComment(viewDelCommentBean);
        }
    };
    /**
     * On the back key, when the comment input is showing, back only hides it and is
     * consumed instead of leaving the page.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.LOGD("keycode="+keyCode);
        // Every key release closes the fragments' popup menus first, whatever the key is.
        if (null != mAllExcerptFragment) {
            mAllExcerptFragment.onMenuWindowDismiss();
        }
        if (null != mMyExcerptFragment) {
            mMyExcerptFragment.onMenuWindowDismiss();
        }

        boolean handle = false;
        // isShown also requires every ancestor to be visible, not only the input layout itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && mInputLayout.isShown()) {
            mCommentET.clearFocus();
            mInputLayout.setVisibility(View.GONE);
            mInputLayoutSpaceView.setVisibility(View.GONE);
            handle = true;
        } else {
            handle = super.onKeyUp(keyCode, event);
        }
        return handle;
    }

    @Override
    public void onClick(View v) {
        // Each click closes the popup menus and hides the keyboard before it is dispatched.
        if (null != mAllExcerptFragment) {
            mAllExcerptFragment.onMenuWindowDismiss();
        }
        if (null != mMyExcerptFragment) {
            mMyExcerptFragment.onMenuWindowDismiss();
        }
        Utils.hideSoftInput(this);
        switch (v.getId()) {
            case R.id.toolbar_left_IV:
            case R.id.layout_default_top_left_btn:
                onBackPressed();
                break;
            // Sharing hides the comment input first. The share fields are whatever setBookDetail
            // last stored, with no default for empty content.
            case R.id.toolbar_right_IV:
                Utils.hideSoftInput(this);
                mCommentET.clearFocus();
                mInputLayout.setVisibility(View.GONE);
                mInputLayoutSpaceView.setVisibility(View.GONE);
                if (null == mShareDialog) {
                    createShareDialog();
                }
                mShareDialog.setShare(mShareTitle, mShareContent, mShareUrl, mShareImage);
                mShareDialog.show();
                MobclickAgent.onEvent(this,"C_ShareBookPage_BookPage");
                break;
            case R.id.open:
                // Nothing happens before the detail loads or when the summary is empty.
                if(mBookDetail==null || TextUtils.isEmpty(mBookDetail.getSummary())) break;
                mCommentET.clearFocus();
                mInputLayout.setVisibility(View.GONE);
                mInputLayoutSpaceView.setVisibility(View.GONE);
                // The view's selected flag holds the expanded state: selected shows every line,
                // and unselected clamps the brief to two lines.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    mBookBrifTV.setMaxLines(Integer.MAX_VALUE);
                    mBookBrifOpenTV.setText(R.string.book_brif_close);
                } else {
                    mBookBrifTV.setMaxLines(2);
                    mBookBrifOpenTV.setText(R.string.book_brif_open);
                }
                // The summary is set again with the newline collapsing done in setBookDetail.
                mBookBrifTV.setText(mBookDetail.getSummary().replaceAll(mRegularExpression,mReplacement));
                MobclickAgent.onEvent(this,"C_Unfold_BookPage");
                break;
            case R.id.send_btn:
                LogUtils.LOGD("发送评论");
                // The tag is the excerpt chosen in onCommentClick; with no excerpt in the tag, the
                // click does nothing.
                if (null != mCommentET.getTag() && mCommentET.getTag() instanceof Excerpt) {

                    // Text over maxInputNum characters is not sent.
                    if(mCommentET.getEditableText().length()> maxInputNum) break;
                    final Excerpt excerpt = (Excerpt) mCommentET.getTag();
                    LogUtils.LOGD("发送评论" + excerpt.getId()+mCommentET.getText());
                    mPresenter.onCommentExcerpt(mBookId, excerpt.getId(), mCommentET.getText().toString());
                }
                break;
            case R.id.network_error_layout:
                // Tapping the error layout repeats the initial detail request.
                mPresenter.getBookDetails(mBookId, null);
                break;
        }
    }

    @Override
    public void setBookDetail(BookDetailBean bookDetail) {
        // Called by the presenter on success; hides any error view left from a failed attempt.
        findViewById(R.id.network_error_layout).setVisibility(View.GONE);
        mBookDetail=bookDetail;
        mTitleView.setText(bookDetail.getBookName());
        ((TextView)findViewById(R.id.space_View)).setText("简介");
        mTabLayout.setVisibility(View.VISIBLE);
        mBookBrifOpenTV.setVisibility(View.VISIBLE);
        // Runs of newlines are collapsed to one so blank lines do not appear in the brief; no
        // summary leaves it empty.
        mBookBrifTV.setText(TextUtils.isEmpty(bookDetail.getSummary()) ? "" : bookDetail.getSummary().replaceAll(mRegularExpression,mReplacement));
        mBookNameView.setText(bookDetail.getBookName());
        mBookAuthorNameTV.setText(bookDetail.getAuthorName());
        //展开封面
        Glide.with(this)
                .load(bookDetail.getBookImage())
                .asBitmap()
                .placeholder(R.mipmap.book_cover_default)
                .into(mBookCover);

        //顶部背景
        Glide.with(this)
                .load(bookDetail.getBookImage())
                .asBitmap()
                .placeholder(R.mipmap.book_cover_default)
                .transform(new GlideBlurTransform(this)).into(mBookBGIV);

        // Each fragment learns its list from the "type_key" argument, set to the same constants
        // that getMoreExcerpts compares against.
        mMyExcerptFragment = new BookDetailsZhaiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_key",myType);
        mMyExcerptFragment.setArguments(bundle);

        Bundle allBundle = new Bundle();
        allBundle.putString("type_key",allType);
        mAllExcerptFragment = new BookDetailsZhaiFragment();
        mAllExcerptFragment.setArguments(allBundle);

        // Page 0 holds the my-excerpts list and page 1 the all-excerpts list; getCurrentFragment
        // relies on this order.
        mAdapter = new BookViewPagerAdapter(getFragmentManager(), mMyExcerptFragment, mAllExcerptFragment);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setCurrentTab(0);
        mTabLayout.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabChanged(int currentPosition) {
                mViewPager.setCurrentItem(currentPosition);
                mCommentET.clearFocus();
                mCommentET.setText("");
                mInputLayout.setVisibility(View.GONE);
                mInputLayoutSpaceView.setVisibility(View.GONE);
                mCommentET.clearFocus();
                Utils.hideSoftInput(BookDetailsActivity.this);
            }
        });
        // Initial lists come from the detail; later pages arrive through setBookLikeExcerpt and
        // setBookAllExcerpt.
        mMyExcerptFragment.setExcerpts(bookDetail.getMyExcerpt());
        mAllExcerptFragment.setExcerpts(bookDetail.getAllExcerpt());
        mShareTitle = bookDetail.getShareTitle();
        mShareContent = bookDetail.getShareContent();
        mShareUrl = bookDetail.getShareUrl();
        mShareImage = bookDetail.getShareImageUrl();
        mCommentET.setFocusable(true);
        mCommentET.setFocusableInTouchMode(true);
        // With no excerpts of the user's own, the page opens on the all-excerpts list with a
        // smooth scroll.
        if(null==bookDetail.getMyExcerpt() ||bookDetail.getMyExcerpt().isEmpty()){
            mViewPager.setCurrentItem(1,true);
        }
    }

    @Override
    public void setBookLikeExcerpt(ArrayList<Excerpt> excerpts) {
        // Appends load-more results to the my-excerpts list; needs setBookDetail to have created
        // the fragment.
        mMyExcerptFragment.addExcerpts(excerpts);
    }

    @Override
    public void setBookAllExcerpt(ArrayList<Excerpt> excerpts) {
        // Appends load-more results to the all-excerpts list, with the same need as above.
        mAllExcerptFragment.addExcerpts(excerpts);
    }

    @Override
    public void onError(String msg) {
        // The presenter's message is not shown; a fixed network error text is shown instead.
        ToastUtil.showNormalShortToast(R.string.network_error_msg);
    }

    @Override
    public void onBookDetailsError() {
        // Shows the error layout, whose click retries the request through onClick.
        findViewById(R.id.network_error_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onComment(ViewCommentBean comment) {
        LogUtils.LOGE("收到评论ID="+comment.getCommentID());
        // After a successful send, the comment goes out on the bus, where mCommentSub adds it to
        // both lists; then the input is cleared.
        RxBus.getDefault().post(comment);
        LogUtils.LOGD("评论成功" + comment.getContent());
        ToastUtil.showNormalShortToast(R.string.comment_success);
        mCommentET.setText("");
        Utils.hideSoftInput(this);
    }

    @Override
    public void showMyExcerptLoadMoreView() {
        mMyExcerptFragment.showLoadMoreView();
    }

    @Override
    public void showAllExcerptLoadMoreView() {
        mAllExcerptFragment.showLoadMoreView();
    }

    @Override
    public void onDeleteExcerpt(Excerpt excerpt) {
        // The presenter reports a deletion here. Posting on the bus lets mDelExcerptSub remove the
        // excerpt from both lists.
        RxBus.getDefault().post(new DeleteExcerptRxBean(excerpt.getId(),excerpt.getBookID()));
    }

    @Override
    public void onUpdataExcerpt(Excerpt excerpt, String name) {
        // Posting on the bus lets mUpdataExcerptSub rename the author in both lists.
        RxBus.getDefault().post(new UpDataExcerptRxBean(excerpt.getId(),excerpt.getBookID(),name));
    }

    @Override
    public void onDefaultExcerpt(Excerpt excerpt) {
        // Posts a cancel-like for the excerpt. Used on a successful cancel, by onDisLikeExcerpt
        // right away, and to undo a like that failed.
        RxBus.getDefault().post(new CancelLikeExcerptRxBean(excerpt.getId(),excerpt.getBookID()));
    }

    @Override
    public void onDefaultExcerptError(Excerpt excerpt) {
        // A cancel that failed restores the liked state by replaying changeLikeExcerpt, which also
        // raises the counts by one again.
        changeLikeExcerpt(excerpt);
    }

    @Override
    public void onLikeExcerptError(Excerpt excerpt) {
        // A like that failed is undone by posting a cancel-like, reversing the local change made
        // in onLikeExcerpt.
        onDefaultExcerpt(excerpt);
    }

    @Override
    public void showProgressBar() {
        // The dialog is built lazily and dropped on dismiss, so the first show after a dismiss
        // builds a new one.
        if (mProgressBar == null) {
            mProgressBar = new CustomProgressdialog(this,getString(R.string.loading_string),false, true);
        }
        mProgressBar.show();
    }

    @Override
    public void dismissProgressBar() {
        if(mProgressBar != null){
            mProgressBar.dismiss();
        }
        mProgressBar = null;
    }

    private void createShareDialog(){
        // sinaSsoHandler and mShareAPI are not declared in this class and come from the
        // superclass.
        mShareDialog = new CustomShareDialog(this, sinaSsoHandler,mShareAPI);
        mShareDialog.setCanceledOnTouchOutside(true);
    }

    public void showShareDialog(String title, String content, String url, String img) {
        if (null == mShareDialog) {
            createShareDialog();
        }
        // Unlike the toolbar share button, this path replaces empty content with a default string.
        if(TextUtils.isEmpty(content)){
            content=getString(R.string.share_content_empyt_string);
        }
        mShareDialog.setShare(title, content, url, img);
        mShareDialog.show();
    }

    public void onLikeExcerpt(Excerpt excerpt) {
        // Guests see the login dialog instead of liking.
        if (ZhaiApplication.mApplication.getUserInfo().isGuestUser()) {
            if (null == mLoginDialog) {
                mLoginDialog = new LoginWindowDialog(this, mShareAPI, sinaSsoHandler, null);
            }
            mLoginDialog.show();
        } else {
            // The like is shown locally at once, before the presenter reports a result;
            // onLikeExcerptError undoes it on failure.
            mPresenter.onLikeExcerpt( excerpt);
            changeLikeExcerpt(excerpt);
            ToastUtil.showNormalShortToast(R.string.like_excerpt_success);
        }
    }

    private void changeLikeExcerpt(Excerpt excerpt){
        // Fills the book fields from mBookDetail, so a loaded detail is required. It then marks
        // the excerpt liked and adds one to both counters (likeNum 4 becomes 5) before posting it
        // for mSubscriber.
        excerpt.setBookImage(mBookDetail.getBookImage());
        excerpt.setBookID(mBookDetail.getBookID());
        excerpt.setBookName(mBookDetail.getBookName());
        excerpt.setBookAuthor(mBookDetail.getAuthorName());
        excerpt.setIsLike(true);
        excerpt.setLikeNum(excerpt.getLikeNum()+1);
        excerpt.setMyExcerptNum(excerpt.getMyExcerptNum()+1);
        LogUtils.LOGD("Activity收藏一条书摘NUM="+excerpt.getLikeNum());
        RxBus.getDefault().post(excerpt);
    }

    public void onDisLikeExcerpt(Excerpt excerpt) {
        // As in onLikeExcerpt, the cancel is shown at once, and a failure is handled in
        // onDefaultExcerptError.
        mPresenter.onDisLikeExcerpt( excerpt);
        onDefaultExcerpt(excerpt);
        ToastUtil.showNormalShortToast(R.string.cancel_like_excerpt_success);
    }

    public void onDeleteLikeExcerpt(Excerpt excerpt) {
        // Only the request is sent here; the lists change when the presenter calls
        // onDeleteExcerpt.
        mPresenter.onDeleteExcerpt( excerpt);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bus subscription made in onCreate is released here, so no further events reach this
        // activity's handlers.
        if (!mSubscriber.isUnsubscribed()) {
            mSubscriber.unsubscribe();
        }
        if(!mDelExcerptSub.isUnsubscribed()) mDelExcerptSub.unsubscribe();
        if(!mUpdataExcerptSub.isUnsubscribed()) mUpdataExcerptSub.unsubscribe();
        if(!mCancelLikeExcerptSub.isUnsubscribed()) mCancelLikeExcerptSub.unsubscribe();
        if(!mCommentSub.isUnsubscribed()) mCommentSub.unsubscribe();
        if(!mDelCommentSub.isUnsubscribed()) mDelCommentSub.unsubscribe();
    }

    @Override
    public void onBackPressed() {
        // The application keeps soft references to open activities. A cleared reference yields
        // null, which instanceof rejects.
        ArrayList<SoftReference<BaseActivity>> weakReferences = ZhaiApplication.mApplication.getActivityList();
        boolean isMainActivity=false;
        for(SoftReference<BaseActivity> references:weakReferences){
            if(null!=references&&references.get() instanceof MainActivity){
                isMainActivity = true;
                break;
            }
        }
        // When no live MainActivity is found, back starts MainActivity instead of the default back
        // behavior.
        if(isMainActivity){
            super.onBackPressed();
        }else{
            StartActivityUtils.startActivity(this, MainActivity.class, null, true);
        }
    }

    /**
     * Opening the comment input collapses the app bar first; the send button follows the text
     * kept in the input, as the text watcher does.
     */
    public void onCommentClick(Excerpt excerpt) {
        // Guests get the login dialog instead of the input.
        if(ZhaiApplication.mApplication.isGuestUser()){
            if(null==mLoginDialog) mLoginDialog=new LoginWindowDialog(this,mShareAPI,sinaSsoHandler,null);
            mLoginDialog.show();
        }else{
            closeAppbar();
            mInputLayout.setVisibility(View.VISIBLE);
            mInputLayoutSpaceView.setVisibility(View.VISIBLE);
            mCommentButton.setEnabled(!TextUtils.isEmpty(mCommentET.getText()) && mCommentET.length() <= maxInputNum);
            // The tag carries the target excerpt to the send handler in onClick.
            mCommentET.setTag(excerpt);
            mCommentET.requestFocus();
            Utils.showSoftInput(this,mCommentET);
        }
    }

    public void getMoreExcerpts(String type,String excerptID) {
        // Any type other than myType loads more of the all-excerpts list. The excerpt id is passed
        // to the presenter as given.
        if(myType.equals(type)){//我的书摘
            mPresenter.onLoadMoreMyExcerpts(mBookId, excerptID);
        }else{//全部书摘
            mPresenter.onLoadMoreAllExcerpts(mBookId, excerptID);
        }
    }

    @Override
    public void onDissmissShareDialog() {
        // Also closes this activity's share dialog if it was ever created.
        super.onDissmissShareDialog();
        if(null!=mShareDialog){
            mShareDialog.dismiss();
        }
    }

    public void onDissmissEditText() {
        // Only a showing input is hidden, and its draft text is cleared with it.
        if(mInputLayout.isShown()){
            mInputLayout.setVisibility(View.GONE);
            mInputLayoutSpaceView.setVisibility(View.GONE);
            mCommentET.setText("");
        }
    }

    private void closeAppbar(){
        // Collapses the app bar with animation, which also drives the toolbar fade in the offset
        // listener.
        mAppBar.setExpanded(false, true);
    }

    /**
     * 获取当前加入到Activity中的Fragment
     */
    public BookDetailsZhaiFragment getCurrentFragment() {
        // Follows the page order set in setBookDetail; returns null before the detail has loaded.
        return mViewPager.getCurrentItem() == 0 ? mMyExcerptFragment : mAllExcerptFragment;
    }
}
