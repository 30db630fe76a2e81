/*
 * Two-tab header that inflates its tab layout into itself, reports taps on either tab to a
 * listener as position 0 or 1, and marks the current tab as selected. Tab geometry is captured
 * lazily, the first time onScroll or setCurrentTab runs after layout, and is kept from then on.
 * That geometry is the distance between the tabs' right edges and each tab's left edge.
 */
package com.pelletro.zhai.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelletro.zhai.R;

public class CustomTabLayout extends RelativeLayout implements View.OnClickListener {
    private OnTabSelectedListener mListener;
    private int mHeight;
    /**
     * Inflating with attachToRoot true returns the root, so this holds this layout itself, not the
     * inflated child.
     */
    private View itemView;
    /**
     * Zero doubles as the not-yet-measured marker. Before layout both tabs report a right edge of
     * 0, so the capture keeps being retried on later calls until real positions exist.
     */
    private int space = 0;


    /**
     * 默认position为0下的tab的左边距
     **/
    private int mTabView0Left = 0;
    /**
     * 默认position为1下的tab的左边距
     **/
    private int mTabView1left = 0;

    private View mTabView0;
    private View mTabView1;

    public CustomTabLayout(Context context) {
        super(context);
        init(context);
    }


    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        itemView = LayoutInflater.from(context).inflate(R.layout.bookdetails_tab_customview, this, true);
        // 33 dp converted to pixels by rounding density times dp; at density 3.0 this is 99.
        mHeight = dpToPx(33);
        mTabView0 = itemView.findViewById(R.id.tab_0);
        mTabView1 = itemView.findViewById(R.id.tab_1);
        mTabView0.setOnClickListener(this);
        mTabView1.setOnClickListener(this);
    }

    private int dpToPx(int dps) {
        return Math.round(getResources().getDisplayMetrics().density * dps);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * 滑动时若基础参数尚未初始化,则进行初始化
     *
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    public void onScroll(int position, float positionOffset, int positionOffsetPixels) {
        // Rounds the swipe to the nearer page. Position 0 with offset 0.6 gives 1 and proceeds,
        // position 1 with offset 0.6 gives 2 and returns early, and a zero offset (a settled page)
        // also returns.
        int result = Math.round(position + positionOffset);
        if (positionOffset <= 0f || result < 0 || result >= 2) {
            return;
        }

        if (space == 0) { //只在首次初始化
            space = mTabView1.getRight() - mTabView0.getRight();
            mTabView0Left = mTabView0.getLeft();
            mTabView1left = mTabView1.getLeft();
        }
    }

    public void setCurrentTab(int currentTab) {
        // itemView is this layout, so the whole strip is selected only while tab 0 is current. A
        // value other than 0 or 1 deselects both tabs.
        itemView.setSelected(currentTab == 0);
        mTabView0.setSelected(currentTab == 0);
        mTabView1.setSelected(currentTab == 1);
        if (space == 0) { //只在首次初始化
            space = mTabView1.getRight() - mTabView0.getRight();
            mTabView0Left = mTabView0.getLeft();
            mTabView1left = mTabView1.getLeft();
        }
    }

    @Override
    public void onClick(View v) {
        if (null != mListener) {
            // Only the two tabs register this listener, so any view other than tab 0 is reported
            // as position 1.
            mListener.onTabChanged(v.equals(mTabView0) ? 0 : 1);
        }
    }

    public interface OnTabSelectedListener {
        void onTabChanged(int position);
    }
}
