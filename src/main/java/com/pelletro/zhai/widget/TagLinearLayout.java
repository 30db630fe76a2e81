/*
 * A ViewGroup that flows its visible children from left to right and starts a new line when the
 * next child would pass the content width. onMeasure and onLayout walk the children with the same
 * wrap test. A child wraps only if its line already holds another child, so a child wider than the
 * row gets a line of its own. Child sizes include their margins, so every child must carry
 * MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.pelletro.zhai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签布局：子 View 从左到右排列，一行放不下时换行
 */
public class TagLinearLayout extends ViewGroup {
    /** 标签之间的横向、纵向间距 */
    private int mHorizontalSpace, mVerticalSpace;
    /** 第一行上方和最后一行下方的留白 */
    private int mTopSpace, mBottomSpace;

    public TagLinearLayout(Context context) {
        this(context, null);
    }

    public TagLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gaps are given in dp: at density 3 the horizontal gap is 30px and the vertical gap
        // 36px.
        float density = context.getResources().getDisplayMetrics().density;
        mHorizontalSpace = (int) (10 * density);
        mVerticalSpace = (int) (12 * density);
        mTopSpace = mVerticalSpace;
        mBottomSpace = mVerticalSpace;
    }

    /**
     * Both values are in pixels and replace the dp defaults; requestLayout runs measure and layout
     * again.
     */
    public void setTopSpace(int topSpace, int bottomSpace) {
        mTopSpace = topSpace;
        mBottomSpace = bottomSpace;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, every child stays on one line.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int lineWidth = 0, lineHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Each child is measured against the whole content width, not against the room left on
            // its line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lineWidth > 0 && lineWidth + w > maxWidth) {
                // 换行
                height += lineHeight + mVerticalSpace;
                lineWidth = 0;
                lineHeight = 0;
            }
            // lineWidth counts a gap after every child, and the width update takes the last gap
            // off again. With maxWidth 300, gap 10 and three children 100 wide, lineWidth goes to
            // 110 and then 220. Since 220+100 is more than 300, the third child wraps, giving
            // width 210 and two lines.
            lineWidth += w + mHorizontalSpace;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, lineWidth - mHorizontalSpace);
        }
        // Adds the last line, which the loop never closes. With no visible child the height is
        // only the top and bottom space plus the padding.
        height += lineHeight + mTopSpace + mBottomSpace + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        // resolveSize keeps the spec's size when it is exact and caps the wanted size at an
        // at-most limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is in the view's own coordinates because children are placed relative to
        // this view.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop() + mTopSpace, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x being past the left padding does the job of lineWidth > 0 in onMeasure.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpace;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin, top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w + mHorizontalSpace;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any other params type fails this check, and ViewGroup converts it through
        // generateLayoutParams(LayoutParams), which keeps the width and height with zero margins.
        return p instanceof MarginLayoutParams;
    }
}
