/*
 * Shows a stack of cards built from an adapter and lets the user drag the top one with a
 * ViewDragHelper. A release that is fast enough, or far enough out of bounds, throws the card. The
 * three cards below then animate one step forward, and when settling ends the four views are
 * rebound to the next adapter positions and laid out again. onLayout computes the touch area, the
 * throw thresholds and the throw distance on the first pass only. The adapter's data-set observer
 * builds the views once items exist and rebinds the cards that are showing.
 */
package pelletro.com.swipecards;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.lorentzos.flingswipe.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Shows four stacked cards from one adapter. mChildViews[3] is the top, draggable card and
 * mChildViews[0] the deepest. The same four views are rebound with new positions rather than being
 * added or removed, until another adapter is set.
 */
public class SwipeFlingAdapterView extends BaseFlingAdapterView {
    private final String TAG = "swipeView";
    /**
     * Fixed stack depth; every index below refers to mChildViews slots 0 to 3.
     */
    private final int MAX_VISIBLE = 4;
    private ViewDragHelper mHelper;
    /**
     * The only view the drag helper will capture; it is always set to slot 3 when the stack is
     * built.
     */
    private View mCaptureView = null;
    /**
     * Rest position of the top card, taken from mCaptureViewRect's left and top edges.
     */
    private int mChildViewTop, mChildViewLeft;
    /**
     * Latest position of the dragged card, as reported by the drag helper; read on release to
     * decide whether to throw.
     */
    private int mCaptureViewTop, mCaptureViewLeft;
    /**
     * Set on release when the card is thrown, read when the drag state becomes idle to decide
     * whether to advance.
     */
    private boolean mOut = false;
    private View[] mChildViews;
    /**
     * Limits for the dragged card's left or top; crossing any one of them on release throws the
     * card.
     */
    private int mTopRange, mLeftRange, mRightRange, mBottomRange;
    /**
     * Stays empty until the first layout fills it in; it then serves both as the touch-down filter
     * and as the bounds of the top card.
     */
    private Rect mCaptureViewRect = new Rect();
    private int mCurrentPosition = 0;
    private Adapter mAdapter;
    private AdapterDataSetObserver mDataSetObserver;
    private final long mAnimTime = 200;
    /**
     * Whether the current gesture began inside mCaptureViewRect; it decides whether events are
     * passed on at all.
     */
    private boolean dispatchTouchEvent = false;
    /**
     * Length of the throw vector used by getFinalLeftAndTop.
     */
    private double mRadius;
    private onFlingListener mFlingListener;
    /**
     * One cached AnimatorSet per back slot, keyed by slot index 0 to 2.
     */
    private SparseArray<AnimatorSet> mAnimatorArray;
    private int mPaddingTop = dip2px(49f), mPaddingBottom = dip2px(73f), mPaddingLeft = dip2px(10f), mPaddingRight = dip2px(10f);
    /**
     * Vertical offsets for slots 2 and 1, computed once from the first measured child height.
     */
    private float mTranslationY2 = 0, mTranslationY3 = 0;

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.SwipeFlingStyle);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View view, int i) {
                // Only the top card can be dragged; a touch on any other card is ignored.
                return view.equals(mCaptureView);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // There is no clamping, so the card follows the finger anywhere, even past the
                // view's edges.
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return top;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                mCaptureViewLeft = left;
                mCaptureViewTop = top;
                if (mFlingListener != null) {
                    mFlingListener.onScroll(left,top);
                }
            }


            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                double speed = Math.sqrt(Math.pow(xvel, 2) + Math.pow(yvel, 2));
                // Throws on speed alone or on position alone. For example, xvel 1500 and yvel 1500
                // give a speed of about 2121, which exceeds 2000, so the card is thrown even
                // inside the ranges.
                if (speed > 2000f || mCaptureViewLeft < mLeftRange || mCaptureViewLeft > mRightRange || mCaptureViewTop < mTopRange || mCaptureViewTop > mBottomRange) {
                    mOut = true;
                    // Starts the back cards moving forward while the top card is still settling
                    // away.
                    layoutFiling();
                    // The card is sent off along its drag from the rest position, at distance
                    // mRadius.
                    int[] finalLeftAndTop = getFinalLeftAndTop(mCaptureViewLeft - mChildViewLeft, mCaptureViewTop - mChildViewTop);
                    mHelper.settleCapturedViewAt(mChildViewLeft + finalLeftAndTop[0], mChildViewTop + finalLeftAndTop[1]);
                } else {
                    mOut = false;
                    // Not thrown, so the card settles back to its rest position.
                    mHelper.settleCapturedViewAt(mChildViewLeft, mChildViewTop);
                }
            }


            @Override
            public int getViewHorizontalDragRange(View child) {
                // ViewDragHelper uses these ranges when it checks for touch slop and when it times
                // the settling; a range of zero on both axes would stop it capturing the card from
                // an intercepted move.
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }


            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                switch (state) {
                    case ViewDragHelper.STATE_IDLE: {
                        // At this point the thrown card has finished leaving. The views are
                        // rebound one position on, and layoutChildView restores the top card's
                        // bounds and the look of every slot.
                        if (mOut) {
                            nextCardView();
                            layoutChildView();
                        } else {
                            // Puts back the translucency that slot 2 normally has, which was
                            // dropped while dragging.
                            mChildViews[MAX_VISIBLE - 2].setAlpha(0.55f);
                        }
                        break;
                    }
                    case ViewDragHelper.STATE_DRAGGING: {
                        // While a drag is under way, the card directly below the top one is shown
                        // fully opaque.
                        mChildViews[MAX_VISIBLE - 2].setAlpha(1f);
                        break;
                    }
                    case ViewDragHelper.STATE_SETTLING: {
                        // Invalidating makes computeScroll run, and computeScroll drives the
                        // settling frames.
                        invalidate();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void computeScroll() {
        // With deferCallbacks set to true, the helper posts its change to idle, so this keeps
        // returning true until the idle callback has run. Clearing mOut after that means the idle
        // callback still sees a thrown card.
        if (mHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            mOut = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; the decision it makes holds for the rest of the gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mCaptureViewRect.contains((int) ev.getX(), (int) ev.getY())) {
                    dispatchTouchEvent = true;
                } else {
                    dispatchTouchEvent = false;
                }
                break;
        }
        // Returning false on a down outside the card's area means this view receives nothing more
        // of that gesture.
        return dispatchTouchEvent ? super.dispatchTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        // Up and cancel end any capture and are never intercepted, so children still get their
        // clicks.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mHelper.cancel();
            return false;
        }
        return mHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mHelper.processTouchEvent(event);
        // Always consumes the event, so the helper keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public View getSelectedView() {
        return mCaptureView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only while the rect is empty, in practice on the first layout, so a later size
        // change does not recompute these values. For a fully visible 1080x1920 view at density 3,
        // the rect is (30,147)-(1050,1701), so the left range is -340, the top range is -518, the
        // right range is 400 and the bottom range is 884.
        if (mCaptureViewRect.isEmpty()) {
            getLocalVisibleRect(mCaptureViewRect);
            mCaptureViewRect.top += mPaddingTop;
            mCaptureViewRect.bottom -= mPaddingBottom;
            mCaptureViewRect.left += mPaddingLeft;
            mCaptureViewRect.right -= mPaddingRight;
            mChildViewLeft = mCaptureViewRect.left;
            mChildViewTop = mCaptureViewRect.top;
            mTopRange = -mCaptureViewRect.height() / 3;
            mLeftRange = -mCaptureViewRect.width() / 3;
            // This is the left edge at which the card's right edge is a third of its width past
            // this view's right edge; with the numbers above, a left of 400 puts the right edge at
            // 1420, which is 340 past 1080.
            mRightRange = right - left + mCaptureViewRect.width() / 3 - mCaptureViewRect.width();
            mBottomRange = bottom - top + mCaptureViewRect.height() / 3 - mCaptureViewRect.height();
            // Card diagonal plus the diagonal of the bottom and left paddings; with the numbers
            // above this comes to about 1859 plus 221, or about 2080.
            mRadius = Math.sqrt(Math.pow(mCaptureViewRect.height(), 2) + Math.pow(mCaptureViewRect.width(), 2)) + Math.sqrt(Math.pow(mPaddingBottom, 2) + Math.pow(mPaddingLeft, 2));
        }
        // Skips relayout while any card animation runs, because layoutChildView would overwrite
        // the animated alpha, scale and translation.
        if (mAnimatorArray != null) {
            for (int i = 0; i < mAnimatorArray.size(); i++) {
                AnimatorSet animatorSet = mAnimatorArray.valueAt(i);
                if (animatorSet.isRunning()) {
                    return;
                }
            }
        }
        layoutChildView();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches the observer from the previous adapter; a new observer is then registered below
        // whenever there is an adapter.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
        // Another adapter: the old cards go and the stack starts again at its first item.
        if (adapter != mAdapter && mChildViews != null) {
            removeAllViewsInLayout();
            mChildViews = null;
            mCaptureView = null;
            mCurrentPosition = 0;
        }
        mAdapter = adapter;
        if (mAdapter != null && mDataSetObserver == null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // Builds the views only if none exist yet and the adapter has items; otherwise the
        // observer builds them later.
        initView();
    }

    public void setFlingListener(onFlingListener onFlingListener) {
        this.mFlingListener = onFlingListener;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    /**
     * Truncates toward zero; for example, 10 dp at density 2.75 is 27.5, which becomes 27 px.
     */
    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    public interface onFlingListener {
        /**
         * Called with mCurrentPosition after the stack is first built and after each advance in
         * nextCardView.
         */
        void onAdapterAboutToEmpty(int position);

        /**
         * Receives the dragged card's left and top in this view's coordinates on every move,
         * including moves made while settling.
         */
        void onScroll(int left, int top);
    }

    private class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Builds the stack once items have come, and rebinds the shown cards to their items.
            initView();
            // Slot i shows position mCurrentPosition plus 3 minus i, capped at the last item. With
            // position 5 and count 7, slot 3 shows 5, and slots 2, 1 and 0 all show 6.
            if (mChildViews != null && mAdapter.getCount() > 0) {
                for (int i = 0; i < MAX_VISIBLE; i++) {
                    mAdapter.getView(Math.min(mCurrentPosition + MAX_VISIBLE - 1 - i, mAdapter.getCount() - 1), mChildViews[i], SwipeFlingAdapterView.this);
                }
            }
            layoutChildView();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set only triggers a relayout; the views stay bound as they were.
            layoutChildView();
        }
    }

    private void initView() {
        if (mAdapter != null && mAdapter.getCount() > 0 && mChildViews == null) {
            mChildViews = new View[MAX_VISIBLE];
            for (int i = 0; i < MAX_VISIBLE; i++) {
                View childView;
                // Slot 3 takes position 0 and slot 0 takes position 3; slots past the end repeat
                // the last item. With a count of 2, slot 3 shows 0 and slots 0 to 2 show 1.
                if (MAX_VISIBLE - 1 - i > mAdapter.getCount() - 1) {
                    childView = mAdapter.getView(mAdapter.getCount() - 1, null, this);
                } else {
                    childView = mAdapter.getView(MAX_VISIBLE - 1 - i, null, this);
                }
                ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                // Adds the view at index i without requesting layout, so slot 3, added last, draws
                // on top.
                addViewInLayout(childView, i, layoutParams, true);
                mChildViews[i] = childView;
            }
            // The top card becomes the only capturable view.
            mCaptureView = mChildViews[MAX_VISIBLE - 1];
            if (mFlingListener != null) {
                mFlingListener.onAdapterAboutToEmpty(mCurrentPosition);
            }
        }
    }


    public void layoutFiling() {
        if (mChildViews != null) {
            // Animates slots 2, 1 and 0, each toward the look of the slot above it; slot 3 is not
            // animated because the drag helper moves it.
            for (int i = MAX_VISIBLE - 2; i >= 0; i--) {
                AnimatorSet animatorSet = getAnimSet(mChildViews[i], i);
                animatorSet.start();
            }
        }
    }

    private void layoutChildView() {
        if (mChildViews != null && mChildViews.length > 0) {
            for (int i = MAX_VISIBLE - 1; i >= 0; i--) {
                View child = mChildViews[i];
                // Only children that have requested layout are measured again; all of them are
                // placed at the same left and top, inside the extra paddings.
                if (child.isLayoutRequested()) {
                    final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                    final int childWidthSpec = getChildMeasureSpec(getWidthMeasureSpec(),
                            getPaddingLeft()
                                    + getPaddingRight()
                                    + lp.leftMargin
                                    + lp.rightMargin
                                    + mPaddingLeft
                                    + mPaddingRight,
                            lp.width);
                    final int childHeightSpec = getChildMeasureSpec(getHeightMeasureSpec(),
                            getPaddingTop()
                                    + getPaddingBottom()
                                    + lp.topMargin
                                    + lp.bottomMargin
                                    + mPaddingTop
                                    + mPaddingBottom,
                            lp.height);
                    child.measure(childWidthSpec, childHeightSpec);

                    final int w = child.getMeasuredWidth();
                    final int h = child.getMeasuredHeight();
                    if (mTranslationY2 == 0) {
                        // With the default centre pivot, scaling by 0.88 lifts the bottom edge by
                        // half the lost height, and this offset adds that half back plus 8 dp, so
                        // the card's bottom edge peeks 8 dp below the top card's. At h = 1554 and
                        // density 3 this gives 24 + 93.24 = 117.24.
                        mTranslationY2 = dip2px(8f) + (h - h * 0.88f) / 2f;
                        mTranslationY3 = dip2px(15f) + (h - h * 0.8f) / 2f;
                    }
                    int childLeft = getPaddingLeft() + lp.leftMargin + mPaddingLeft;
                    int childTop = getPaddingTop() + lp.topMargin + mPaddingTop;
                    child.layout(childLeft, childTop, childLeft + w, childTop + h);
                }

                switch (i) {
                    case 0: {
                        ViewHelper.setAlpha(child, 0.5f);
                        // Slot 0 is scaled to nothing, so it stays hidden until an animation grows
                        // it into slot 1's look.
                        ViewHelper.setScaleX(child, 0);
                        ViewHelper.setScaleY(child, 0);
                        break;
                    }
                    case 1: {
                        ViewHelper.setAlpha(child, 0.25f);
                        ViewHelper.setScaleX(child, 0.8f);
                        ViewHelper.setScaleY(child, 0.8f);
                        ViewHelper.setTranslationY(child, mTranslationY3);
                        break;
                    }
                    case 2: {
                        ViewHelper.setAlpha(child, 0.55f);
                        ViewHelper.setScaleX(child, 0.88f);
                        ViewHelper.setScaleY(child, 0.88f);
                        ViewHelper.setTranslationY(child, mTranslationY2);
                        break;
                    }
                    case 3: {
                        // Resets the top card to the rect bounds with no transforms, which undoes
                        // both the thrown card's offset and the effect of the slot 2 animation.
                        child.setLeft(mChildViewLeft);
                        child.setTop(mChildViewTop);
                        child.setBottom(mCaptureViewRect.bottom);
                        child.setRight(mCaptureViewRect.right);
                        ViewHelper.setTranslationX(child, 0);
                        ViewHelper.setTranslationY(child, 0);
                        ViewHelper.setAlpha(child, 1f);
                        ViewHelper.setScaleX(child, 1f);
                        ViewHelper.setScaleY(child, 1f);
                        break;
                    }
                }
            }
        }
    }

    private void nextCardView() {
        for (int i = MAX_VISIBLE - 1; i >= 0; i--) {
            // After a throw, slot i is rebound to mCurrentPosition plus 4 minus i. With position 5
            // and count 7, slot 3 shows 6 and so do the others, and the position becomes 6; once
            // the position reaches the last item it stops rising and the listener is no longer
            // called.
            int position = mCurrentPosition + MAX_VISIBLE - i;
            if (position > mAdapter.getCount() - 1) position = mAdapter.getCount() - 1;
            mAdapter.getView(position, mChildViews[i], this);
        }
        if (mCurrentPosition < mAdapter.getCount() - 1) {
            mCurrentPosition++;
            if (mFlingListener != null) {
                mFlingListener.onAdapterAboutToEmpty(mCurrentPosition);
            }
        }
    }

    /**
     * Advances the stack at once, with no drag and no animation.
     */
    public void toNextCardView() {
        nextCardView();
        layoutChildView();
    }

    public View getSecondChildView(){
        if(mChildViews!=null&&mChildViews.length>=2){
            // This is slot 2, the card directly below the top one.
            return mChildViews[mChildViews.length-2];
        }else{
            return null;
        }
    }

    private AnimatorSet getAnimSet(final View view, int i) {
        if (mAnimatorArray == null) {
            mAnimatorArray = new SparseArray<>();
        }
        // A cached set is only cancelled and retargeted, so it keeps the from and to values
        // captured when it was first built.
        AnimatorSet animatorSet = mAnimatorArray.get(i);
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.setTarget(view);
        } else {
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(mAnimTime);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            float fromAlph = ViewHelper.getAlpha(view);
            float toAlph = 0;
            float fromScaleX = ViewHelper.getScaleX(view);
            float toScaleX = 0;
            float fromTranslationY = ViewHelper.getTranslationY(view);
            float toTranslationY = 0;
            switch (i) {
                case 0:
                    toAlph = 0.25f;
                    toScaleX = 0.8f;
                    toTranslationY = mTranslationY3;
                    break;
                case 1:
                    toAlph = 0.55f;
                    toScaleX = 0.88f;
                    toTranslationY = mTranslationY2;
                    break;
                case 2:
                    // Slot 2 grows into the top card's look, and its alpha stays at 1 from start
                    // to end.
                    fromAlph = 1f;
                    toAlph = 1f;
                    toScaleX = 1f;
                    toTranslationY = 0f;
                    break;
            }
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "Alpha", fromAlph, toAlph).setDuration(mAnimTime);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "ScaleX", fromScaleX, toScaleX).setDuration(mAnimTime);
            // ScaleY reuses the ScaleX values because the cards are always scaled evenly.
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "ScaleY", fromScaleX, toScaleX).setDuration(mAnimTime);
            ObjectAnimator translationAnim = ObjectAnimator.ofFloat(view, "TranslationY", fromTranslationY, toTranslationY).setDuration(mAnimTime);
            animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim, translationAnim);
            mAnimatorArray.put(i, animatorSet);
        }
        return animatorSet;
    }

    private int[] getFinalLeftAndTop(int left, int top) {
        // Scales the drag offset to a length of mRadius. For example, an offset of (300, -400) has
        // l = 500, so k = 2080/500 = 4.16 and the result is (1248, -1664). With no offset, l is 0,
        // k is infinite, and each product is NaN, which casts to 0.
        double l = Math.sqrt(Math.pow(left, 2) + Math.pow(top, 2));
        double k = mRadius / l;
        int[] leftAndTop = new int[2];
        leftAndTop[0] = (int) (k * left);
        leftAndTop[1] = (int) (k * top);
        return leftAndTop;
    }
}
