package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Replacement for XRecyclerView's load-more list, written for this app: an XRecyclerView without
 * pull to refresh (so no header: adapter positions stay the user's), whose listener is also told
 * how much the list's height changed (e.g. when the soft keyboard opens).
 */
public class LoadMoreRecyclerView extends XRecyclerView {

    public interface LoadMoreRecyclerListener extends LoadingListener {
        /** dy: new height less old height, negative when the list got shorter. */
        void layout(int dy);
    }

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPullRefreshEnabled(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh != 0 && h != oldh && mListener instanceof LoadMoreRecyclerListener) {
            // 布局完成后再通知，列表已是新的高度
            final LoadMoreRecyclerListener listener = (LoadMoreRecyclerListener) mListener;
            final int dy = h - oldh;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.layout(dy);
                }
            });
        }
    }
}
