/*
 * Shows one type of book excerpt in a load-more list, with an empty-state panel in its place when
 * the list has nothing. The host BookDetailsActivity supplies pages through setExcerpts and
 * addExcerpts, and pushes change notices (likes, deletions, edits, comments). Each notice edits
 * the shared excerpts list in place and then rebinds the adapter. User actions from list rows and
 * from the MenuWindow (like, share, comment, open) go back to the activity. The views exist only
 * after onCreateView has run with TYPE_KEY in the arguments. Most update methods touch
 * mRecyclerView or mEmptyView, so they need that view to exist first.
 */
package com.pelletro.zhai.zhai.view.book;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.zhai.base.BaseFragment;
import com.pelletro.zhai.zhai.model.bean.Comment;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.view.main.MainActivity;
import com.pelletro.zhai.zhai.view.view.dialog.CustomTextViewDialog;
import com.pelletro.zhai.zhai.view.view.dialog.MenuWindow;
import com.pelletro.zhai.zhai.view.zhaidetails.ViewDelCommentBean;
import com.pelletro.zhai.zhai.view.zhaidetails.ZhaiDetailsActivity;
import com.jcodecraeer.xrecyclerview.LoadMoreRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BookDetailsZhaiFragment extends BaseFragment implements MenuWindow.CommentViewClickListener{

    private BookRecyclerViewAdapter mAdapter;
    public static final String TYPE_KEY = "type_key";
    private RequestManager mRequestManager;
    private LinearLayoutManager mLayoutManager;
    private BookDetailsActivity mActivity;
    private String type;
    /**
     * The list the adapter shows. Update methods change it in place and then pass the same
     * reference back to the adapter. The last element's id is the cursor for loading the next
     * page.
     */
    private ArrayList<Excerpt> excerpts;
	/**
	 * The excerpt from the latest like-button tap, kept in a field so the reused delete dialog
	 * acts on the current tap.
	 */
	private Excerpt mOnClickExcerpt;
	private MenuWindow menuWindow;
	private CustomTextViewDialog mBottomDialog;
	private LoadMoreRecyclerView mRecyclerView;
	private View mEmptyView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestManager = Glide.with(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View v = null;
        // Without TYPE_KEY nothing is inflated and the method returns null, and every view field
        // stays null.
        if(bundle!=null&&bundle.containsKey(TYPE_KEY)){
            type = bundle.getString(TYPE_KEY);
	        v = inflater.inflate(R.layout.recyclerview_zhai, container, false);
	        TextView emptyTV = (TextView) v.findViewById(R.id.layout_default_text);
	        ImageView emptyImg = (ImageView) v.findViewById(R.id.layout_default_img);
	        emptyImg.setImageResource(R.mipmap.common_images_empty);
	        emptyTV.setText(R.string.bookdetails_collec_empty_string);
		        TextView emptyBtn = (TextView) v.findViewById(R.id.layout_default_btn);
		        emptyBtn.setText(R.string.return_main_button_string);
		        emptyBtn.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View view) {
				        StartActivityUtils.startActivity(mActivity, MainActivity.class, null,
						        true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				});
            mRecyclerView = (LoadMoreRecyclerView) v.findViewById(R.id.recyclerView);
	        mEmptyView = v.findViewById(R.id.empty_layout);
            mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // excerpts may still be null here, or may already hold items added by addAllExcerpt
            // before the view existed.
            mAdapter = new BookRecyclerViewAdapter(getActivity(), mRequestManager, excerpts);
            mRecyclerView.setAdapter(mAdapter);
            // The cast needs the host to be a BookDetailsActivity, or it throws
            // ClassCastException. The empty button's listener reads mActivity only when clicked,
            // so assigning it after that listener is set up still works.
            mActivity = (BookDetailsActivity) getActivity();
	        mRecyclerView.setLoadingMoreProgressStyle(-1);
	        mRecyclerView.setLoadingMoreEnabled(true);
	        //获取更多
	        mRecyclerView.setLoadingListener(new LoadMoreRecyclerView.LoadMoreRecyclerListener() {
		        @Override
		        public void onRefresh() {
		        }

		        @Override
		        public void onLoadMore() {
			        // Asks for the page after the last loaded excerpt. get(size - 1) throws if no
			        // page has been loaded yet.
			        mActivity.getMoreExcerpts(type, excerpts.get(excerpts.size() - 1).getId());
		        }

		        @Override
		        public void layout(int dy) {// 布局高度变小时滚动到正在评论的书摘
			        // This runs only while an excerpt is marked for commenting and this fragment
			        // is the one the activity is showing, so hidden tabs do not scroll.
			        if (mPosition >= 0 && mPosition < mAdapter.getItemCount() && BookDetailsZhaiFragment.this.equals(mActivity.getCurrentFragment())) {
				        View itemView = mLayoutManager.findViewByPosition(mPosition);
				        if (itemView != null && dy < 0) {
					        // Example: the list bottom is 1000, dy is -400 and the row bottom is
					        // 700. Since 700 >= 600, the row would be covered, so the list scrolls
					        // to it smoothly. Otherwise the row is pinned with an offset of bottom
					        // minus row bottom.
					        if (itemView.getBottom() >= mRecyclerView.getBottom() + dy) {
						        mRecyclerView.smoothScrollToPosition(mPosition);
					        } else {
						        mLayoutManager.scrollToPositionWithOffset(mPosition, mRecyclerView.getBottom()-itemView.getBottom());
					        }
				        } else if (dy < 0) {
					        mRecyclerView.smoothScrollToPosition(mPosition);
				        }
			        }

		        }
	        });
	        mAdapter.setListener(new BookRecyclerViewAdapter.onCommentViewClickListener() {
		        @Override
		        public void onItemClick(int position) {
			        onMenuWindowDismiss();
		        }

                @Override
                public void onCommentClick(View v, int pos) {
			        // The menu is created once and reused. This fragment is its listener, so
			        // onSharClick, onNumTVClick and onCommentClick come back here with the row
			        // index.
			        if(menuWindow == null){
				        menuWindow = new MenuWindow(mActivity);
				        menuWindow.setmListener(BookDetailsZhaiFragment.this);
			        }
			        // A second tap on the comment view while the menu is open closes it rather
			        // than moving it.
			        if(menuWindow.isShowing()){
				        onMenuWindowDismiss();
			        }else{
				        // The index passed here is what later callbacks use to read from excerpts.
				        menuWindow.setPosition(excerpts.get(pos), pos);
				        menuWindow.show(v);
			        }
                }

                @Override
                public void onContentClick(int position) {
					onMenuWindowDismiss();
					Bundle bundle = new Bundle();
					// The detail screen finds its excerpt through the "excerptid" extra.
					bundle.putString("excerptid", excerpts.get(position).getId());
	                StartActivityUtils.startActivity(getActivity(), ZhaiDetailsActivity.class, bundle, false);
	                Utils.hideSoftInput(mActivity);
	                MobclickAgent.onEvent(mActivity, "C_ExcerptPage_BookPage");
                }
            });
	        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
		        @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
			        // On each touch-down the keyboard and the activity's comment editor are
			        // dismissed. Returning false lets the list still scroll and deliver clicks.
			        if (event.getAction() == MotionEvent.ACTION_DOWN) {
				        Utils.hideSoftInput(mActivity);
				        mActivity.onDissmissEditText();
			        }
			        return false;
		        }
		        @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		        }
		        @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		        }
	        });
        }
        return v;
    }

	/**
	 * Does nothing if the menu was never created or is already hidden.
	 */
	public void onMenuWindowDismiss(){
		if(menuWindow != null && menuWindow.isShowing()){
			menuWindow.dismiss();
			menuWindow.setFocusable(false);
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
		// Releases the Glide manager bound to this fragment in onCreate.
		mRequestManager.onDestroy();
    }

    /**
     * Replaces the shown list with the caller's list object. A null or empty list only switches to
     * the empty panel and keeps whatever list was there before.
     */
    public void setExcerpts(final ArrayList<Excerpt> mExcerpts) {
		if(mExcerpts != null && !mExcerpts.isEmpty()){
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			this.excerpts = mExcerpts;
			mAdapter.setExcerpts(this.excerpts);
			mAdapter.notifyDataSetChanged();
		}else{
			mRecyclerView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
    }

    public void addExcerpts(ArrayList<Excerpt> mExcerpts){
        // This is called first so the load-more footer stops even when the new page is empty. An
        // empty or null page leaves the list unchanged.
        mRecyclerView.loadMoreComplete();
	    if (mExcerpts != null && !mExcerpts.isEmpty()) {
		    if (this.excerpts != null) {
			    // The new page is appended to this.excerpts, the list the adapter shows.
			    this.excerpts.addAll(mExcerpts);
		    } else {
			    // This branch handles a page arriving when no first page was loaded. The page is
			    // copied into a new list the fragment owns.
			    this.excerpts = new ArrayList<>(mExcerpts);
		    }
		    if(excerpts == null || excerpts.isEmpty()){
			    mRecyclerView.setVisibility(View.GONE);
			    mEmptyView.setVisibility(View.VISIBLE);
		    }else {
			    mRecyclerView.setVisibility(View.VISIBLE);
			    mEmptyView.setVisibility(View.GONE);
			    mAdapter.setExcerpts(excerpts);
			    mAdapter.notifyDataSetChanged();
		    }
	    }
    }

	/**
	 * Excerpts are matched by id. A match only takes the new like count and like state. No match
	 * puts ex at the top: the lists are newest first and their last id is the load-more cursor.
	 */
	public void addAllExcerpt(Excerpt ex) {// 已有则更新收藏状态，否则添加一条
		LogUtils.LOGD("Fragment增加一条书摘" + ex.getLikeNum());
		if (excerpts != null) {
			boolean isUpData = false;
			for (Excerpt excerpt : excerpts) {
				// Every listed excerpt needs a non-null id here. Example: with [A, B] and ex
				// having id B and 5 likes, B takes 5 likes and the order stays. With ex having id
				// C, the list becomes [C, A, B].
				if (excerpt.getId().equals(ex.getId())) {
					LogUtils.LOGD("addAllExcerpt同一条书摘" + ex.getLikeNum());
					excerpt.setLikeNum(ex.getLikeNum());
					excerpt.setIsLike(ex.isIsLike());
					isUpData = true;
					break;
				}
			}
			if (!isUpData) {
				excerpts.add(0, ex);
			}
		} else {
			excerpts = new ArrayList<>();
			excerpts.add(ex);
		}
		// Before the view exists, the list is only kept in the field. onCreateView then hands it
		// to the new adapter.
		if(mAdapter != null){
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mAdapter.setExcerpts(excerpts);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * ex.isIsLike() decides the action. true adds the excerpt unless its id is listed, false removes
	 * the matching id.
	 */
	public void addMyExcerpt(Excerpt ex) {// 我的书摘添加书摘或删除书摘
		// The first liked excerpt creates the list. This path touches the views without checking,
		// so it needs onCreateView to have run.
		if (excerpts == null && ex.isIsLike()) {
			excerpts = new ArrayList<>(1);
			excerpts.add(ex);
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mAdapter.setExcerpts(excerpts);
			mAdapter.notifyDataSetChanged();
			return;
		}
		if (excerpts == null) {
			return;
		}
		int delpos = -1;
		for (int i = 0; i < excerpts.size(); i++) {
			Excerpt excerpt = excerpts.get(i);
			if (excerpt.getId().equals(ex.getId())) {
				delpos = i;
				break;
			}
		}
		// Example: with [A, B], an unliked B gives [A] and a liked C gives [A, B, C]. New items go
		// at the end here, not the top as in addAllExcerpt. A liked excerpt already listed, or an
		// unliked one not listed, changes nothing.
		if (delpos != -1 && !ex.isIsLike()) {// 删除一条收藏
			excerpts.remove(delpos);
		} else if (ex.isIsLike() && delpos == -1) {// 添加一条收藏
			excerpts.add(ex);
		}
		if(mAdapter != null) {
			// An emptied list shows the empty panel and skips the adapter refresh.
			if(excerpts.isEmpty()){
				mEmptyView.setVisibility(View.VISIBLE);
				mRecyclerView.setVisibility(View.GONE);
				return;
			}
			mEmptyView.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mAdapter.setExcerpts(excerpts);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    public void showLoadMoreView(){
    }

    public void onDeleteExcerpt(String id) {//收到删除书摘提示
		if (TextUtils.isEmpty(id)) {
			return;
		}
		if (excerpts != null) {
			int delpos = -1;
			for (int i = 0; i < excerpts.size(); i++) {
				Excerpt excerpt = excerpts.get(i);
				// Only the first excerpt with the id is removed. When nothing matches, the view is
				// left as it was.
				if (id.equals(excerpt.getId())) {
					delpos = i;
					break;
				}
			}
			if (delpos != -1) {
				excerpts.remove(delpos);
				if (excerpts.isEmpty()) {
					mEmptyView.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);
					return;
				}
				mAdapter.setExcerpts(excerpts);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void onUpdataExcerpt(String id, String nickName) {//收到修改书摘提示
		// A list with no excerpts loaded has nothing to update.
		if (TextUtils.isEmpty(id) || excerpts == null) {
			return;
		}
		// The match gets the new author name and a cleared photo. If it was liked, it is unliked
		// and its count drops by one, floored at zero: a liked excerpt with 0 likes goes to -1 and
		// is reset to 0.
		for (int i = 0; i < excerpts.size(); i++) {
			Excerpt excerpt = excerpts.get(i);
			if (id.equals(excerpt.getId())) {
				excerpt.setAuthorName(nickName);
				excerpt.setAuthorPhoto("");
				if (excerpt.isIsLike()) {
					excerpt.setIsLike(false);
					excerpt.setLikeNum(excerpt.getLikeNum() - 1);
					if (excerpt.getLikeNum() < 0) {
						excerpt.setLikeNum(0);
					}
				}
				break;
			}
		}
		// The adapter is rebound even when no id matched.
		mAdapter.setExcerpts(excerpts);
		mAdapter.notifyDataSetChanged();
	}


	public void onCancelLikeExcerpt(String id) {//收到取消收藏提示
		if (TextUtils.isEmpty(id) || excerpts == null) {
			return;
		}
		for (int i = 0; i < excerpts.size(); i++) {
			Excerpt excerpt = excerpts.get(i);
			// Only a liked match is changed, so a repeated notice for the same excerpt does not
			// lower the count twice.
			if (id.equals(excerpt.getId()) && excerpt.isIsLike()) {
				LogUtils.LOGD("Fragment收到取消一条书摘收藏=" + excerpt.getLikeNum());
				excerpt.setIsLike(false);
				excerpt.setLikeNum(excerpt.getLikeNum() - 1);
				LogUtils.LOGD("Fragment收到取消一条书摘收藏--" + excerpt.getLikeNum());
				break;
			}
		}
		mAdapter.setExcerpts(excerpts);
		mAdapter.notifyDataSetChanged();
	}


	@Override public void onPause() {
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
	}

	//发布评论
	public void onCommentSuccess(ViewCommentBean bean) {
		LogUtils.LOGD("图书书摘页面收到评论回调=" + bean.getCommentID());
		if (excerpts != null) {
			for (Excerpt excerpt : excerpts) {
				if (excerpt.getId().equals(bean.getExcerptID())) {
					ArrayList<Comment> pcomments = excerpt.getComment();
					if (pcomments == null) {
						// An excerpt with no comment list gets a new one, which is stored back on
						// the excerpt once the comment is added.
						pcomments = new ArrayList<>();
					}
					boolean isHaved = false;
					for (Comment cm : pcomments) {//已经存在
						if (cm.getCommentID().equals(bean.getCommentID())) {
							isHaved = true;
							mAdapter.setExcerpts(excerpts);
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
					if(isHaved){
						mAdapter.setExcerpts(excerpts);
						mAdapter.notifyDataSetChanged();
						break;
					}
					// The local comment holds only the id, content and author name taken from the
					// notice.
					Comment comment = new Comment();
					comment.setCommentID(bean.getCommentID());
					comment.setCommentContent(bean.getContent());
					comment.setCommentAuthorName(bean.getAuthorName());
					pcomments.add(comment);
					excerpt.setComment(pcomments);
					break;
				}
			}
			mAdapter.setExcerpts(excerpts);
			mAdapter.notifyDataSetChanged();
		}
	}

	//删除评论回调
	public void onDelComment(ViewDelCommentBean bean) {
		LogUtils.LOGD("图书首页删除评论" + bean.getCommentId());
		if (excerpts != null) {
			for (Excerpt excerpt : excerpts) {
				if (excerpt.getId().equals(bean.getExcerptID())) {
					if (excerpt.getComment() != null && !excerpt.getComment().isEmpty()) {
						ArrayList<Comment> pcomments = excerpt.getComment();
						int delPos = -1;
						// Removal happens on the excerpt's own comment list, so no list needs to
						// be stored back.
						for (int i = 0; i < pcomments.size(); i++) {
							if (pcomments.get(i).getCommentID().equals(bean.getCommentId())) {
								delPos = i;
								break;
							}
						}
						if (delPos != -1) {
							pcomments.remove(delPos);
							// Scanning stops at the first excerpt that held the comment. An
							// excerpt with the right id but no such comment lets the scan go on.
							break;
						}
					}
				}
			}
			mAdapter.setExcerpts(excerpts);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Index of the excerpt being commented on, or -1 for none. onCommentClick sets it and the
	 * layout callback reads it to keep that row visible.
	 */
	private int mPosition = -1;
	@Override public void onSharClick(int pos) {
		MobclickAgent.onEvent(mActivity,"C_ShareExcerpt_BookPage");
		Utils.hideSoftInput(mActivity);
		// pos comes from the MenuWindow and indexes the current excerpts list.
		Excerpt ex = excerpts.get(pos);
		mActivity.showShareDialog(ex.getShareTitle(), ex.getShareContent(),
				ex.getShareUrl(), ex.getShareImage());
	}

	@Override public void onNumTVClick(final int pos) {
		MobclickAgent.onEvent(mActivity,"C_Sign_BookPage");
		Utils.hideSoftInput(mActivity);
		final Excerpt ex = excerpts.get(pos);
		mOnClickExcerpt = ex;
		// There are three cases. A liked excerpt by the current user asks for confirmation before
		// deleting. A liked excerpt by someone else is unliked at once. An unliked excerpt is
		// liked.
		if(ex.isIsLike()) {// 已收藏
			if (ZhaiApplication.mApplication.getUserInfo().getUserID().equals(mOnClickExcerpt.getAuthorID())) {//是自己的书摘
				// The dialog is built on first use and reused. Its confirm button reads
				// mOnClickExcerpt, not ex, so it always acts on the latest tap.
				if(mBottomDialog == null){
					mBottomDialog = new CustomTextViewDialog(mActivity);
					mBottomDialog.setCanceledOnTouchOutside(true);
					mBottomDialog.setTopButton(R.string.delete_excerpt_string, null);
					mBottomDialog.setBottomButton(R.string.confirm, new View.OnClickListener() {
						@Override public void onClick(View view) {
							// The like flag is cleared before the excerpt goes to the activity for
							// deletion.
							mOnClickExcerpt.setIsLike(false);
							mActivity.onDeleteLikeExcerpt(mOnClickExcerpt);
							mBottomDialog.dismiss();
						}
					});
					mBottomDialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
						@Override public void onClick(View view) {
							mBottomDialog.dismiss();
						}
					});
				}
				mBottomDialog.show();
			} else {// 别人的书摘取消收藏
				LogUtils.LOGD("Fragment取消一条书摘NUM=" + ex.getLikeNum());
				mActivity.onDisLikeExcerpt(ex);
			}
		}else{// 未收藏
			LogUtils.LOGD("Fragment收藏一条书摘NUM=" + ex.getLikeNum());
			//收藏书摘
			mActivity.onLikeExcerpt(ex);
		}
	}

    @Override
    public void onCommentClick(int pos) {
		// The activity opens comment input for the excerpt. The row is scrolled into view, and its
		// index is kept so the list follows it when the layout shrinks.
		LogUtils.LOGD("评论书摘" + excerpts.get(pos).getId());
		mActivity.onCommentClick(excerpts.get(pos));
		mLayoutManager.scrollToPosition(pos);
	    mPosition = pos;
		MobclickAgent.onEvent(mActivity,"C_Comment_BookPage");
    }

}
