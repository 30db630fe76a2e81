/*
 * Refresh works from raw touch moves: the header grows by half the finger's travel while it is at
 * the top of the list, and a release at 56 dp or more calls onRefresh until refreshComplete.
 * Load-more calls onLoadMore once the last item is visible, after a downward scroll or when
 * scrolling stops, and is not called again until loadMoreComplete. Unlike the library's header,
 * this one shows only an arrow or a ProgressBar, with no text.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Replacement for XRecyclerView, written for this app: a RecyclerView that asks its listener to
 * refresh when pulled down at the top, and to load more when scrolled to the end. With pull to
 * refresh on, the user's adapter is wrapped behind a refresh header at adapter position 0.
 */
public class XRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    protected LoadingListener mListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadingMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mLastY = -1;
    private final int mRefreshHeight;
    private final LinearLayout mHeader;
    private final ImageView mArrow;
    private final ProgressBar mProgress;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mArrow = new ImageView(context);
        mHeader.addView(mArrow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        mHeader.addView(mProgress, new LinearLayout.LayoutParams(mRefreshHeight / 2, mRefreshHeight / 2));
    }

    public void setLoadingListener(LoadingListener listener) {
        mListener = listener;
    }

    /** Takes effect for the adapter set after it; the header stays once it is there. */
    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
    }

    /** The style number of the original widget; here a plain ProgressBar shows in every style. */
    public void setRefreshProgressStyle(int style) {
    }

    /** As setRefreshProgressStyle: no footer is drawn while loading more. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        mArrow.setImageResource(resId);
    }

    public void refreshComplete() {
        mRefreshing = false;
        mProgress.setVisibility(GONE);
        mArrow.setVisibility(VISIBLE);
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(mPullRefreshEnabled && adapter != null ? new HeaderAdapter(adapter) : adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!(getAdapter() instanceof HeaderAdapter) || !mPullRefreshEnabled || mRefreshing) {
            return super.onTouchEvent(e);
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && mLastY >= 0) {
            float dy = e.getRawY() - mLastY;
            mLastY = e.getRawY();
            int height = mHeader.getLayoutParams().height;
            // 头部在列表顶端露出时才可下拉
            boolean onTop = mHeader.getParent() == this && mHeader.getTop() >= getPaddingTop();
            if (onTop && (dy > 0 || height > 0)) {
                // 下拉时头部随手指以一半的距离展开
                height = Math.max(0, height + (int) (dy / 2));
                setHeaderHeight(height);
                if (height > 0) {
                    return true;
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mLastY = -1;
            if (mHeader.getLayoutParams().height >= mRefreshHeight) {
                mRefreshing = true;
                mArrow.setVisibility(GONE);
                mProgress.setVisibility(VISIBLE);
                setHeaderHeight(mRefreshHeight);
                if (mListener != null) {
                    mListener.onRefresh();
                }
            } else {
                setHeaderHeight(0);
            }
        } else {
            mLastY = e.getRawY();
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        LayoutManager manager = getLayoutManager();
        if (mListener == null || !mLoadingMoreEnabled || mLoadingMore || mRefreshing
                || !(manager instanceof LinearLayoutManager) || manager.getItemCount() == 0) {
            return;
        }
        if (((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            mLoadingMore = true;
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        params.height = height;
        mHeader.setLayoutParams(params);
    }

    /** The user's adapter behind the refresh header: its position p is adapter position p + 1. */
    private class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> mInner;

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter inner) {
            mInner = inner;
            mInner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 1, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + 1, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 1, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 1, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyItemMoved(from + 1, to + 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : mInner.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return viewType == TYPE_HEADER ? new ViewHolder(mHeader) {
            } : mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position > 0) {
                mInner.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (position > 0) {
                mInner.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // 网格布局时头部占满一行
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return position == 0 ? grid.getSpanCount() : 1;
                    }
                });
            }
        }
    }
}
