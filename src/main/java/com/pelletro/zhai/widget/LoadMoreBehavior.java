/*
 * Coordinator behavior that pins a fixed-height footer directly beneath a RecyclerView sibling
 * and, once the list can scroll no further down, drags the list and footer up together to reveal
 * it. layoutDependsOn records the list, and onLayoutChild places the footer at the list's bottom.
 * onStartNestedScroll accepts a gesture only when the list has reached its end. onNestedScroll
 * then moves both views by the same amount, clamped so the footer stops flush with the
 * coordinator's bottom edge.
 */
package com.pelletro.zhai.widget;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.Utils;

public class LoadMoreBehavior extends CoordinatorLayout.Behavior {

    private final float size = 150; //dp
    private View mDependencyView;
    /**
     * Footer height in pixels, the 150 dp above converted through Utils.dip2px.
     */
    private int mFoodHeight = 0;

    public LoadMoreBehavior() {
        Log.e("LoadMoreBehavior", "instense");
        mFoodHeight = Utils.dip2px(ZhaiApplication.mApplication, size);
    }

    public LoadMoreBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mFoodHeight = Utils.dip2px(context, size);
        Log.e("LoadMoreBehavior", "instense");

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only the list is kept, whatever other siblings are offered after it.
        if (dependency instanceof RecyclerView) mDependencyView = dependency;
        Log.e("LoadMoreBehavior", "layoutDependsOn dependency=" + dependency);
        return dependency instanceof RecyclerView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        mDependencyView = dependency;
        Log.e("LoadMoreBehavior", "onDependentViewChanged dependency=" + dependency);
        return dependency instanceof RecyclerView;
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // A non-negative child dimension makes getChildMeasureSpec return an exact spec, so the
        // footer is measured exactly mFoodHeight tall whatever its own layout params say.
        child.measure(parentWidthMeasureSpec, CoordinatorLayout.getChildMeasureSpec(parentHeightMeasureSpec, 0,
                mFoodHeight));
        // Measured here, so the coordinator keeps this measurement.
        return true;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {

        // Relies on layoutDependsOn having already recorded the list. The footer spans the
        // parent's width and starts at the list's current bottom.
        child.layout(0, mDependencyView.getBottom(), parent.getRight(), mDependencyView.getBottom() + child.getMeasuredHeight());
        // Laid out here, so the coordinator keeps this position.
        return true;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {

        // Decided once per gesture: the behavior joins only when the scrolling view cannot scroll
        // further toward its end.
        if (!directTargetChild.canScrollVertically(1))
            return true;
        else
            return false;

    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        if (mDependencyView instanceof RecyclerView) {
            if (dyUnconsumed > 0 && child.getBottom() > coordinatorLayout.getBottom()) {
                //小于阈值且上部未消费完,则计算超出阈值的margin
                if (child.getBottom() - dyUnconsumed < coordinatorLayout.getBottom()) {
                    dyUnconsumed = child.getBottom() - coordinatorLayout.getBottom();
                }
                mDependencyView.offsetTopAndBottom(-dyUnconsumed);
                child.offsetTopAndBottom(-dyUnconsumed);
            } else if (child.getTop() < coordinatorLayout.getBottom() && dyConsumed < 0) {
                // The return path uses what the list consumed. With footer top 800, coordinator
                // bottom 1000 and dyConsumed -300, the move is cut to -200 so the footer's top
                // lands on the edge.
                if (child.getTop() - dyConsumed > coordinatorLayout.getBottom()) {
                    dyConsumed = -coordinatorLayout.getBottom() + child.getTop();
                }
                child.offsetTopAndBottom(-dyConsumed);
                mDependencyView.offsetTopAndBottom(-dyConsumed);
            }
        }
    }
}
