/*
 * Shows one book excerpt with its author, like count and comments, and lets the user like, share,
 * comment, reply and delete. onCreate reads the excerpt id and an optional comment id from the
 * launching intent, wires the views and asks the presenter for the details. The presenter answers
 * through the view callbacks, chiefly setExcerptDetails, setComments, putComment and
 * onDeletedCommentSuccess, which keep the comment list, the page cursor mLastCommentId and the
 * inflated rows in mCommentViews in step. Results of likes, comments and deletes are posted on
 * RxBus so other screens listening there can update.
 */
package com.pelletro.zhai.zhai.view.zhaidetails;

import android.os.Build;
import android.os.Bundle;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.GlideCircleTransform;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.Comment;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.presenter.ExcerptDetailsPresenter;
import com.pelletro.zhai.zhai.view.book.CancelLikeExcerptRxBean;
import com.pelletro.zhai.zhai.view.book.DeleteExcerptRxBean;
import com.pelletro.zhai.zhai.view.book.UpDataExcerptRxBean;
import com.pelletro.zhai.zhai.view.book.ViewCommentBean;
import com.pelletro.zhai.zhai.view.iview.IExcerptDetailsView;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.view.JustifyTextView;
import com.pelletro.zhai.zhai.view.view.UmengActivity;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;
import com.pelletro.zhai.zhai.view.view.dialog.CustomShareDialog;
import com.pelletro.zhai.zhai.view.view.dialog.CustomTextViewDialog;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Serves as the click listener for every tappable view, including each inflated comment row and
 * delete icon, and as the view the excerpt presenter reports back to.
 */
public class ZhaiDetailsActivity extends UmengActivity implements View.OnClickListener, IExcerptDetailsView {

    /**
     * Intent extra key for a comment id sent along with the excerpt id; onCreate forwards it to
     * the first details request only.
     */
    public static final String COMMENTID_ID_KEY = "commentId";

    private ImageView mAuthorIV;
    private TextView mAuthorNameTV;
    private TextView mAuthorTimeTV;
    private TextView mFavNumTV;
    private JustifyTextView mZhaiContentTV;
    private LinearLayout mCommentLayout;
    private EditText mCommentET;
    private View mSendView;
    private CustomProgressdialog mProgressdialog;
    private CustomTextViewDialog mTextViewDialog;
    private NestedScrollView mScrollView;
    private TextView mInputNumTv;
    private CustomShareDialog mShareDialog;

    /**
     * Set from the loaded details in setExcerptDetails and null before that; comment paging,
     * posting and deleting all pass it to the presenter.
     */
    private String mBookID;
    private String mExcerptID;
    /**
     * Null until setExcerptDetails runs; sharing, liking, putComment, onDefaultExcerptError and
     * onCancelLike all read it.
     */
    private Excerpt mExcerptDetails;
    private String mCommentId;
    private ExcerptDetailsPresenter mPresenter;
    /**
     * Comments already added to the layout, checked by id in setComments to skip duplicates; after
     * a details load it is the same list object as the excerpt's comment list.
     */
    private ArrayList<Comment> mCommentList;
    private String mLastCommentId;//服务器给的最后一条评论id，分页游标
    /**
     * Row views in the order they were added to mCommentLayout, created lazily in
     * setCommentLayout; onDeletedCommentSuccess searches it to find the row to remove.
     */
    private ArrayList<View> mCommentViews;
    /**
     * Reply hint format; %s is filled with the name of the author of the comment being replied to.
     */
    private final String rePlayString = "回复 %s:";
    /**
     * Longest comment allowed, in characters; limitNum is the remaining count at or below which
     * the counter appears.
     */
    private int maxInputNum = 500;
    private int limitNum = 10;
    /**
     * HTML wrappers for the remaining-character count: nearMaxString is used for 0 to limitNum
     * remaining, beyondMaxString once the count goes negative.
     */
    private String nearMaxString = "<font color='#c5c5c5'>%s</font>";
    private String beyondMaxString = "<font color='#dc0101'>%s</font>";

    /**
     * Together with mReplacement this collapses each run of newlines in the excerpt text into one,
     * so "a\n\n\nb" is shown as "a\nb".
     */
    private final String mRegularExpression = "\\n+";
    private final String mReplacement = "\n";
    private CustomTextViewDialog mBottomDialog;
    private LoginWindowDialog mLoginDialog;
    /**
     * Login prompt shown when a guest tries to comment or like; built on first use and reused
     * after that.
     */
    private LoginWindowDialog mLoginWindow;
    /**
     * One listener shared by the delete-comment dialog; the comment it acts on is replaced before
     * each showing.
     */
    private DeleteListener mDeleteListener;
    private View mNetWorkErrorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not return from onCreate, so the setup below still runs even when the
        // excerpt id extra is absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("excerptid")) {
            mExcerptID = bundle.getString("excerptid");
            // The comment id is optional; getString gives null when the key is missing.
            mCommentId = bundle.getString(COMMENTID_ID_KEY);

        } else {
            finish();
        }

        setContentView(R.layout.activity_zhai_details);
        // setOutlineProvider exists from API 21, so the app bar outline (and its shadow) is
        // cleared only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.app_bar).setOutlineProvider(null);
        }

        ImageView rigthIV = (ImageView) findViewById(R.id.toolbar_right_IV);
        rigthIV.setImageResource(R.drawable.mybookmark_nav_btn_share_blue_selector);
        rigthIV.setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title_TV)).setText(getTitle());
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ((TextView) findViewById(R.id.empty_tv)).setText(R.string.write_you_comment);
        findViewById(R.id.toolbar_left_IV).setOnClickListener(this);
        mCommentLayout = (LinearLayout) findViewById(R.id.mybookmark_comment_LL);
        mCommentET = (EditText) findViewById(R.id.comment_input_et);
        mSendView = findViewById(R.id.send_btn);
        mAuthorIV = (ImageView) findViewById(R.id.zhai_user_header);
        mAuthorNameTV = (TextView) findViewById(R.id.zhai_author_name_tv);
        mAuthorTimeTV = (TextView) findViewById(R.id.zhai_author_tiem_tv);
        mFavNumTV = (TextView) findViewById(R.id.zhai_fav_num);
        mZhaiContentTV = (JustifyTextView) findViewById(R.id.zhai_content);
        mScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);

        mInputNumTv = (TextView) findViewById(R.id.input_num_tv);
        mNetWorkErrorLayout = findViewById(R.id.network_error_layout);
        // The empty layout starts hidden; setExcerptDetails hides it again when comments exist.
        findViewById(R.id.empty_layout).setVisibility(View.GONE);
        mNetWorkErrorLayout.setOnClickListener(this);

        mFavNumTV.setOnClickListener(this);
        // Send stays disabled until the text watcher below sees between 1 and maxInputNum
        // characters.
        mSendView.setEnabled(false);
        mSendView.setOnClickListener(this);//发表评论
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when the visible height plus the scroll offset covers the
                // whole range: with height 800 and range 2000 this holds from scrollY 1200. Each
                // scroll change that meets it sends another page request.
                if (v.getHeight() + scrollY >= v.computeVerticalScrollRange()) {
                    LogUtils.LOGD("滚到了最下边");
                    // The id of the last comment the server gave is the paging cursor. It is null
                    // when nothing is loaded yet, which asks for the first page.
                    mPresenter.getExcereptComment(mBookID, mExcerptID, mLastCommentId);
                }
            }
        });

        mCommentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only for 1 to maxInputNum characters.
                mSendView.setEnabled(!TextUtils.isEmpty(s) && s.length() <= maxInputNum);
                // For empty text neither branch runs, so the counter keeps whatever visibility it
                // had before.
                if (!TextUtils.isEmpty(s)) {
                    // Remaining characters: 495 typed gives 5, shown in the near-limit style; 503
                    // gives -3, shown in the over-limit style; 300 gives 200 and hides the
                    // counter.
                    int lenght = maxInputNum - s.length();
                    if (lenght < 0) {
                        mInputNumTv.setVisibility(View.VISIBLE);
                        mInputNumTv.setText(Html.fromHtml(String.format(beyondMaxString, lenght)));
                    } else if (lenght <= limitNum) {
                        mInputNumTv.setVisibility(View.VISIBLE);
                        mInputNumTv.setText(Html.fromHtml(String.format(nearMaxString, lenght)));
                    } else {
                        // INVISIBLE rather than GONE keeps the counter's space in the layout, so
                        // the row does not shift as it appears and disappears.
                        mInputNumTv.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Hiding the keyboard and clearing focus keeps the keyboard from opening as the screen
        // appears.
        Utils.hideSoftInput(this);
        mCommentET.clearFocus();
        // The presenter is created after every view is wired, since its callbacks write to those
        // views.
        mPresenter = new ExcerptDetailsPresenter(this);
        // Only this first request carries mCommentId; the retry paths in onClick pass null.
        mPresenter.getExcerptDetails(mExcerptID, mCommentId);//获取摘书详情


    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before the view id is dispatched.
        Utils.hideSoftInput(this);
        switch (v.getId()) {
            case R.id.layout_default_top_left_btn:
            case R.id.toolbar_left_IV:
                onBackPressed();
                break;
            case R.id.toolbar_right_IV://分享摘书
                MobclickAgent.onEvent(this, "C_ShareExcerpt_ExcerptPage");
                // Nothing to share until the details have loaded.
                if (mExcerptDetails == null) break;
                // The share dialog is built once and reused, but its title, text, link and image
                // are reset from the current details each time.
                if (mShareDialog == null) {
                    mShareDialog = new CustomShareDialog(this, sinaSsoHandler, mShareAPI);
                    mShareDialog.setCanceledOnTouchOutside(true);

                }
                mShareDialog.setShare(mExcerptDetails.getShareTitle(), mExcerptDetails.getShareContent(), mExcerptDetails.getShareUrl(), mExcerptDetails.getShareImage());
                mShareDialog.show();
                return;
            case R.id.send_btn://发送评论
                // A guest gets the login window instead of sending, and the typed text is kept.
                if (ZhaiApplication.mApplication.isGuestUser()) {//游客用户
                    if (mLoginWindow == null) {
                        mLoginWindow = new LoginWindowDialog(this, mShareAPI, sinaSsoHandler,null);
                    }
                    mLoginWindow.show();
                    return;
                }
                // Rechecks the same 1 to maxInputNum rule the text watcher uses to enable the send
                // button.
                if (!TextUtils.isEmpty(mCommentET.getEditableText()) && mCommentET.getEditableText().length() <= maxInputNum) {
                    String commentID = null;
                    String commentAuthorID = null;
                    String commentAuthorName = null;
                    // A Comment in the edit text's tag marks a reply to that comment; with no tag
                    // the three reply fields stay null and a top-level comment is sent.
                    if (mCommentET.getTag() != null && mCommentET.getTag() instanceof Comment) {//这是回复某条评论
                        Comment comment = (Comment) mCommentET.getTag();
                        commentID = comment.getCommentID();
                        commentAuthorID = comment.getCommentAuthorID();
                        commentAuthorName = comment.getCommentAuthorName();
                        MobclickAgent.onEvent(this, "C_Reply_ExcerptPage");
                    } else {
                        MobclickAgent.onEvent(this, "C_SendComment_ExcerptPage");
                    }
                    // The posted comment comes back through putComment, which adds its row and
                    // resets the input.
                    mPresenter.putComment(mBookID, mExcerptID, commentID, mCommentET.getText().toString(), commentAuthorID, commentAuthorName);
                }
                break;
            case R.id.zhai_fav_num://点赞摘书
                MobclickAgent.onEvent(this, "C_Sign_ExcerptPage");
                if (ZhaiApplication.mApplication.isGuestUser()) {//游客用户
                    if (mLoginWindow == null) {
                        mLoginWindow = new LoginWindowDialog(this, mShareAPI, sinaSsoHandler,null);
                    }
                    mLoginWindow.show();
                    return;
                }

                // Nothing to like until the details have loaded.
                if (mExcerptDetails == null) break;
                // Not yet liked: a like request is sent and onDefaultExcerptError at once raises
                // the count and marks the excerpt liked; onLikeExcerptError undoes this through
                // onCancelLike.
                if (!mExcerptDetails.isIsLike()) {//喜欢
                    mPresenter.onLikeExcerptOperate(mExcerptDetails);
                    onDefaultExcerptError();
                } else {
                    // Already liked: if the current user wrote the excerpt the tap offers deletion
                    // instead of unliking; otherwise an unlike request is sent and the count drops
                    // at once.
                    if (ZhaiApplication.mApplication.getUserInfo().getUserID().equals(mExcerptDetails.getAuthorID())) {
                        // The delete dialog is built once; its confirm button reads
                        // mExcerptDetails when tapped, so it always uses the loaded book id.
                        if (mBottomDialog == null) {
                            mBottomDialog = new CustomTextViewDialog(this);
                            mBottomDialog.setCanceledOnTouchOutside(true);
                            mBottomDialog.setBottomButton(R.string.confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mPresenter.onDeleteExcerpt(mExcerptID, mExcerptDetails.getBookID());
                                    mBottomDialog.dismiss();
                                }
                            });
                            mBottomDialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mBottomDialog.dismiss();
                                }
                            });
                            mBottomDialog.setTopButton(R.string.delete_excerpt_string, null);
                        }
                        mBottomDialog.show();
                    } else {
                        mPresenter.onDisLikeExcerptOperate(mExcerptID, mExcerptDetails.getBookID());
                        onCancelLike();
                    }
                    LogUtils.LOGD("uerid=" + ZhaiApplication.mApplication.getUserInfo().getUserID() + "  authorID=" + mExcerptDetails.getAuthorID());

                }
                break;
            case R.id.layout_default_btn:
                // Retry reloads the details without the comment id from the intent.
                mPresenter.getExcerptDetails(mExcerptID, null);
                break;
            case R.id.zhai_comment_IV:
                MobclickAgent.onEvent(this, "C_Comment_ExcerptPage");
                // Clearing the tag returns the input to top-level mode, so the next send is not a
                // reply.
                mCommentET.setTag(null);
                mCommentET.setHint("写感想");
                mCommentET.setText("");
                Utils.showSoftInput(this, mCommentET);

                break;
            case R.id.comment_content_delete://删除评论
                // The delete icon carries its comment as a tag, set in setCommentLayout.
                if (v.getTag() != null && v.getTag() instanceof Comment) {
                    // The dialog and DeleteListener are created together on first use; later taps
                    // only change the listener's target comment.
                    if (mTextViewDialog == null) {
                        mTextViewDialog = new CustomTextViewDialog(this);
                        mTextViewDialog.setTopButton("确定删除这条感想？", null);
                        mTextViewDialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mTextViewDialog.dismiss();
                            }
                        });

                        if (mDeleteListener == null) {
                            mDeleteListener = new DeleteListener();
                        }
                        mTextViewDialog.setBottomButton("删除", mDeleteListener);
                    }
                    mDeleteListener.setComment((Comment) v.getTag());
                    mTextViewDialog.show();
                }
                break;
            case R.id.network_error_layout://网络错误
                mPresenter.getExcerptDetails(mExcerptID, null);
                break;
            // Any other clicked view tagged with a Comment is a comment row, and tapping it starts
            // a reply to that comment.
            default://点击去回复某条评论
                if (v.getTag() != null && v.getTag() instanceof Comment) {
                    Comment comment = (Comment) v.getTag();
                    LogUtils.LOGE("UID=" + comment.getCommentAuthorID() + "  " + ZhaiApplication.mApplication.getUserInfo().getUserID());
                    // A signed-in user tapping their own comment gets no reply prompt.
                    if (!ZhaiApplication.mApplication.isGuestUser() && ZhaiApplication.mApplication.getUserInfo().getUserID().equals(comment.getCommentAuthorID())) {
                        return;
                    }
                    String name = comment.getCommentAuthorName();
                    // With rePlayString, an author named "Lin" gives the hint "回复 Lin:".
                    mCommentET.setHint(String.format(rePlayString, name));
                    mCommentET.setText("");
                    mCommentET.setTag(comment);
                    Utils.showSoftInput(this, mCommentET);
                }
                break;
        }
    }

    @Override
    public void setExcerptDetails(Excerpt excerptDetails) {
        // A successful load hides both error layouts and re-enables the input that showEmptyView
        // disabled.
        mNetWorkErrorLayout.setVisibility(View.GONE);//网络错误
        findViewById(R.id.network_empty_layout).setVisibility(View.GONE);
        mCommentET.setEnabled(true);
        LogUtils.LOGE("摘的用户名称" + excerptDetails.toString());
        mExcerptDetails = excerptDetails;
        mAuthorNameTV.setText(excerptDetails.getAuthorName());
        mAuthorTimeTV.setText(excerptDetails.getTimeString());
        mZhaiContentTV.setText(excerptDetails.getContent().replaceAll(mRegularExpression, mReplacement));
        // The list is shared with the Excerpt object, so later appends in setComments also change
        // excerptDetails.getComment(); details with no list get an empty one.
        if (excerptDetails.getComment() == null) excerptDetails.setComment(new ArrayList<Comment>());
        mCommentList = excerptDetails.getComment();
        // The cursor becomes the id of the last loaded comment, or null when there are none, so
        // the next page starts after it.
        mLastCommentId = mCommentList == null || mCommentList.isEmpty() ? null : mCommentList.get(mCommentList.size() - 1).getCommentID();

        mBookID = excerptDetails.getBookID();//书籍ID
        mFavNumTV.setText(String.valueOf(excerptDetails.getLikeNum()));//点赞数量
        // The like button's selected state mirrors the loaded like flag.
        mFavNumTV.setSelected(excerptDetails.isIsLike());
        setCommentNumTv(mExcerptDetails.getComment() == null ? 0 : mExcerptDetails.getComment().size());
        // Glide loads the author photo cropped to a circle, showing a placeholder while loading
        // and a fallback image if the load fails.
        Glide.with(this).load(excerptDetails.getAuthorPhoto())
                .placeholder(R.mipmap.book_cover_default)
                .bitmapTransform(new GlideCircleTransform(this))
                .error(R.mipmap.login_user_error)
                .into(mAuthorIV);
        // Each loaded comment gets a row in list order; with no comments the whole comment
        // container is hidden.
        if (mCommentList != null && !mCommentList.isEmpty()) {
            for (Comment comment : mCommentList) {
                LogUtils.LOGD("时间：" + comment.getTime() + "  " + comment.getTimeString());
            }

            findViewById(R.id.empty_layout).setVisibility(View.GONE);


            for (Comment comment : mCommentList) {

                setCommentLayout(comment);
            }
        } else {//没有评论
            mCommentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setComments(ArrayList<Comment> comments) {
        // Items from a later page not shown yet are added to the list and to the layout in the
        // order they arrive.
        if (mCommentList == null) {
            mCommentList = new ArrayList<>();
        }

        if (comments != null && !comments.isEmpty()) {
            // The cursor moves to the last item of this page even when every item in it was
            // already shown.
            mLastCommentId = comments.get(comments.size() - 1).getCommentID();
            for (Comment comment : comments) {
                // A comment whose id is already present, such as one posted locally that later
                // arrives in a page, is not added a second time.
                if (!isCommentShown(comment)) {//本地刚发表的评论已显示
                    mCommentList.add(comment);
                    setCommentLayout(comment);
                }
            }
        }
    }

    /**
     * Linear scan comparing comment ids against every comment already in mCommentList.
     */
    private boolean isCommentShown(Comment comment) {
        for (Comment shown : mCommentList) {
            if (shown.getCommentID().equals(comment.getCommentID())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void putComment(Comment comment) {
        LogUtils.LOGE("上传评论成功" + comment.getCommentContent());
        // The new row is appended at the end of the layout.
        setCommentLayout(comment);
        // The new comment is added to the excerpt's list, the same list as mCommentList when it
        // came from the details load; the page cursor stays the server's last comment.
        mExcerptDetails.getComment().add(comment);
        // Clearing the tag, text and hint returns the input to top-level comment mode.
        mCommentET.setTag(null);
        mCommentET.setText("");
        mCommentET.setHint("写感想");
        Utils.hideSoftInput(this);
        setCommentNumTv(mExcerptDetails.getComment() == null ? 0 : mExcerptDetails.getComment().size());
        //------RxBus-----本地发表评论成功
        ViewCommentBean viewCommentBean = new ViewCommentBean(mExcerptID, comment.getCommentAuthorName(), comment.getCommentContent());
        viewCommentBean.setCommentID(comment.getCommentID());
        RxBus.getDefault().post(viewCommentBean);
    }

    /**
     * Only the label is clamped: above 1000 it reads "999+", below 0 it reads "0", so 1200 shows
     * "999+" and -1 shows "0"; the stored count is untouched.
     */
    private void setLikeNum(int num) {
        if (num > 1000) {
            mFavNumTV.setText("999+");
        } else if (num < 0) {
            mFavNumTV.setText("0");
        } else {
            mFavNumTV.setText(String.valueOf(num));
        }
    }

    @Override
    public void onError(String msg) {
        // The String overload shows a message text; the int overload below shows a string resource
        // id.
        ToastUtil.showNormalShortToast(this, msg);

    }

    @Override
    public void onError(int msg) {
        ToastUtil.showNormalShortToast(msg);
    }

    @Override
    public void onDeletedCommentSuccess(Comment comment) {
        // contains and remove rely on Comment's equality, so the passed object must match an entry
        // in the list.
        if (mCommentList.contains(comment)) {
            mCommentList.remove(comment);
            setCommentNumTv(mCommentList.size());
            int index = -1;
            // Finds the row whose tagged comment has the deleted comment's id, then removes it
            // from both the layout and mCommentViews.
            for (int i = 0; i < mCommentViews.size(); i++) {
                View view = mCommentViews.get(i);
                if (view.getTag() instanceof Comment) {
                    if (((Comment) view.getTag()).getCommentID().equals(comment.getCommentID())) {//是当前本地评论的Layout
                        mCommentLayout.removeView(view);
                        index = i;
                        break;
                    }
                }

            }
            if (index != -1) {
                mCommentViews.remove(index);
            }
            // Once the last row is gone the comment container is hidden.
            if (mCommentViews.isEmpty()) {
                mCommentLayout.setVisibility(View.GONE);
            }
        }

        //------RxBus-----删除评论成功
        RxBus.getDefault().post(new ViewDelCommentBean(mExcerptID, comment.getCommentID()));
    }

    @Override
    public void onDeleteExcerpt() {
        LogUtils.LOGD("删除书摘成功");
        // Other screens are told which excerpt and book to drop; onBackPressed then leaves,
        // starting MainActivity if it is not open.
        RxBus.getDefault().post(new DeleteExcerptRxBean(mExcerptID, mBookID));
        ToastUtil.showNormalShortToast(this, "已删除书摘");
        onBackPressed();
    }

    @Override
    public void onUpdataExcerpt(String name) {
        // Shows the new author name, posts the update, and then lowers the like count through
        // onCancelLike.
        mAuthorNameTV.setText(name);
        RxBus.getDefault().post(new UpDataExcerptRxBean(mExcerptID, mBookID, name));
        onCancelLike();
    }

    @Override
    public void onDefaultExcerpt() {
        // Only posts the cancel-like event; no local state changes here.
        RxBus.getDefault().post(new CancelLikeExcerptRxBean(mExcerptID, mBookID));
    }

    @Override
    public void onDefaultExcerptError() {
        // Raises the stored count by one and marks the excerpt liked, so 7 becomes 8 both on
        // screen and in mExcerptDetails.
        int likeNum = mExcerptDetails.getLikeNum();
        likeNum++;
        setLikeNum(likeNum);
        mExcerptDetails.setLikeNum(likeNum);
        mExcerptDetails.setIsLike(true);
        mFavNumTV.setSelected(true);

    }

    @Override
    public void onLikeExcerptSuccess() {
        // The whole excerpt object is posted, carrying its updated like count and flag.
        RxBus.getDefault().post(mExcerptDetails);
    }

    @Override
    public void onLikeExcerptError() {
        onCancelLike();
    }

    private void onCancelLike() {
        // Reverses a like: 8 becomes 7; a stored 0 becomes -1 while setLikeNum shows "0".
        int likeNum = mExcerptDetails.getLikeNum();
        likeNum--;

        setLikeNum(likeNum);
        mExcerptDetails.setLikeNum(likeNum);
        mExcerptDetails.setIsLike(false);
        mFavNumTV.setSelected(false);
    }

    @Override
    public void showToast(String toast) {
        ToastUtil.showNormalShortToast(this, toast);
    }

    @Override
    public void showToast(int toast) {
        ToastUtil.showNormalShortToast(toast);
    }

    @Override
    public void showEmptyView() {
        // Both layouts are shown and input is disabled until a later load succeeds.
        findViewById(R.id.network_empty_layout).setVisibility(View.VISIBLE);
        mNetWorkErrorLayout.setVisibility(View.VISIBLE);
        mCommentET.setEnabled(false);
    }

    @Override
    public void showProgressBar() {
        // Built on demand; dismissProgressBar nulls it, so each show after a dismiss builds a new
        // dialog.
        if (mProgressdialog == null) {
            mProgressdialog = new CustomProgressdialog(this, "加载中", false, true);
        }
        mProgressdialog.show();
    }

    @Override
    public void dismissProgressBar() {
        if (mProgressdialog != null) {
            mProgressdialog.dismiss();
        }
        mProgressdialog = null;

    }

    private void setCommentLayout(Comment comment) {
        if (mCommentViews == null) {
            mCommentViews = new ArrayList<>();
        }
        mCommentLayout.setVisibility(View.VISIBLE);
        // Inflating with the parent gives the row its layout params without attaching it; addView
        // at the end attaches it.
        View itemView = getLayoutInflater().inflate(R.layout.item_comment_layout, mCommentLayout, false);
        TextView contentTV = (TextView) itemView.findViewById(R.id.comment_content_tv);
        TextView timeTV = (TextView) itemView.findViewById(R.id.comment_time_tv);
        ImageView deleteIV = (ImageView) itemView.findViewById(R.id.comment_content_delete);
        String content;
        // A reply row names both the replier and the original author before the text; every name
        // and the content pass through htmlText so their markup is shown as text, not rendered.
        if (!TextUtils.isEmpty(comment.getCommentOriginAuthorID())) {
            content = "<font color='#37517d'>" + htmlText(comment.getCommentAuthorName()) + "</font>  回复  <font color='#37517d'>" + htmlText(comment.getCommentOriginAuthorName()) + " : </font>";
        } else {
            content = "<font color='#37517d'>" + htmlText(comment.getCommentAuthorName()) + " : </font>";
        }
        contentTV.setText(Html.fromHtml(content + htmlText(comment.getCommentContent())));
        timeTV.setText(comment.getTimeString());
        // The tag lets onClick treat a row tap as a reply and lets onDeletedCommentSuccess find
        // this row by comment id.
        itemView.setTag(comment);
        itemView.setOnClickListener(this);
        // The delete icon shows only on the signed-in user's own comments; INVISIBLE keeps the
        // row's spacing the same.
        if (!ZhaiApplication.mApplication.isGuestUser() && ZhaiApplication.mApplication.getUserInfo().getUserID().equals(comment.getCommentAuthorID())) {
            deleteIV.setVisibility(View.VISIBLE);
        } else {
            deleteIV.setVisibility(View.INVISIBLE);
        }
        deleteIV.setTag(comment);
        deleteIV.setOnClickListener(this);
        mCommentLayout.addView(itemView);
        mCommentViews.add(itemView);
    }

    /**
     * Escapes HTML special characters, so "a<b" becomes "a&lt;b"; null becomes the literal text
     * "null".
     */
    private static String htmlText(String text) {
        return text == null ? "null" : TextUtils.htmlEncode(text);
    }

    /**
     * 若MainActivity不在栈中，则启动MainActivity，否则正常返回
     */
    @Override
    public void onBackPressed() {
        // Goes back normally when any live soft reference in the application's activity list
        // points to a MainActivity; otherwise it starts MainActivity.
        ArrayList<SoftReference<BaseActivity>> weakReferences = ZhaiApplication.mApplication.getActivityList();
        for (SoftReference<BaseActivity> references : weakReferences) {
            // A cleared reference returns null from get(), which fails the instanceof check.
            if (references != null && references.get() instanceof MainActivity) {

                super.onBackPressed();
                return;
            }
        }
        StartActivityUtils.startActivity(this, MainActivity.class, null, true);
    }


    private void setCommentNumTv(int num) {
        LogUtils.LOGD("评论数" + num);
        // Only logs the count; no view is updated.
    }

    @Override
    public void onDissmissShareDialog() {
        // Also dismisses this screen's share dialog when one has been built.
        super.onDissmissShareDialog();
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }
    }

    /**
     * Holds the comment picked most recently in the delete dialog and sends the delete request for
     * it; the result arrives in onDeletedCommentSuccess.
     */
    class DeleteListener implements View.OnClickListener {
        private Comment comment;

        public void setComment(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            // With no comment set the tap does nothing and the dialog stays open.
            if (comment != null) {
                MobclickAgent.onEvent(ZhaiDetailsActivity.this, "C_Delete_ExcerptPage");// 删除评论
                mPresenter.onDeleteComment(mBookID, mExcerptID, comment);
                mTextViewDialog.dismiss();
                ToastUtil.showNormalShortToast(ZhaiDetailsActivity.this, "删除评论");
            }
        }
    }
}
