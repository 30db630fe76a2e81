/*
 * Renders a paged book reader as three stacked child page views supplied by a BookAdapter, and
 * turns touch gestures into page turns, app bar toggles and text selection. Touches enter through
 * onTouchEvent, which routes them by the state field to normalEvent (taps, long press, drag
 * start), flipEvent (finger-driven drag) or lineEvent (selection handles). A Timer then feeds
 * ticks through updateHandler into flip(), which slides a page by MOVE_SPEED per tick and rotates
 * the three views when a turn completes. The selection is kept as a start/end position range in
 * selectReadExcerpt and shown by raising or lowering each covered block's selectNum counter
 * through addExcerpt and deleteExcerpt. Nothing is laid out or handled until setAdapter supplies
 * pages, and the IBookView listener receives excerpt, copy and app bar requests.
 */
package com.pelletro.zhai.zhai.view.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.zhai.model.bean.ReadExcerptBean;
import com.pelletro.zhai.zhai.view.read.model.BaseBlock;
import com.pelletro.zhai.zhai.view.read.model.BookPageInfo;
import com.pelletro.zhai.zhai.view.read.model.LineInfo;
import com.pelletro.zhai.zhai.view.read.model.PageInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Child order is kept as next (bottom), current, previous (top): a forward turn slides the current
 * page left to uncover the next one, and a backward turn slides the previous page in from the left
 * over the current one.
 */
public class BookView extends RelativeLayout {
    /**
     * Pixels the animated page moves per timer tick; at 30 px per tick, a 1080 px wide turn takes
     * 36 ticks.
     */
    public static final int MOVE_SPEED = Utils.dip2px(ZhaiApplication.getContext(), 10);
    /**
     * Distance in pixels a finger must travel before a press counts as a drag; it also cancels an
     * armed corner hold when the finger drifts farther than this from where the hold began.
     */
    public int scrollMin= Utils.dip2px(ZhaiApplication.getContext(),10);
    private IBookView mIBookView;

    /**
     * Touch modes held in state: NORMAL waits for taps or drags, MOVE follows a finger drag, FLIP
     * runs the animated turn, SELECT edits a selection, and SELECTFLIP turns a page while a
     * selection is being extended.
     */
    private final int STATE_NORMAL = 0;
    private final int STATE_MOVE = 1;
    private final int STATE_FLIP = 2;
    private final int STATE_SELECT = 3;
    private final int STATE_SELECTFLIP = 4;

    /**
     * Direction held in state_Dir; the RECOVER values slide a partly dragged page back to where it
     * started instead of completing the turn.
     */
    private final int DIR_NORMAL = 0;
    private final int DIR_PRE = 1;
    private final int DIR_NEXT = 2;
    private final int DIR_PRE_RECOVER = 3;
    private final int DIR_NEXT_RECOVER = 4;

    /**
     * True until the first measure pass, which sets the initial page offsets.
     */
    private boolean isInit = true;

    private MyTimerTask mTask;
    /**
     * Zero normally; set to -1 when a second pointer goes down or up, so the next ACTION_MOVE is
     * dropped and only resets it.
     */
    private int mEvents;
    private View curPage;
    private View prePage;
    private View nextPage;
    private BookAdapter adapter;
    /**
     * Position of the current page in the adapter's page list; on the first and last page no
     * selection starts and touches are not intercepted.
     */
    private int index;
    private Timer timer;
    private int mWidth;
    private int mHeight;
    /**
     * X coordinate of the moving page's right edge, where dispatchDraw starts the turn shadow; 0
     * means no shadow.
     */
    private float right;

    /**
     * Where the current press went down; flipEvent measures drag distance from it and longPress
     * starts a selection there.
     */
    private float pointX = 0;
    private float pointY = 0;

    /**
     * Left offsets used by onLayout: prePageLeft runs from -mWidth (hidden) to 0 (covering),
     * curPageLeft from 0 to -mWidth, and nextPageLeft stays 0 beneath the other two.
     */
    private int prePageLeft = 0;
    private int curPageLeft = 0;
    private int nextPageLeft = 0;

    private int state = STATE_NORMAL;
    private int state_Dir = DIR_NORMAL;
    private PopupWindow selectDialog;

    /**
     * Active selection as an inclusive range of block positions; null when nothing is selected.
     */
    private ReadExcerptBean selectReadExcerpt = null;
    /**
     * isSelectMove says whether the current drag moves a handle, and selectStart whether that
     * handle is the start (true) or the end (false).
     */
    private boolean isSelectMove = false;
    private boolean selectStart = false;

    /**
     * Size of the top-left and bottom-right corner zones where holding a selection drag turns the
     * page.
     */
    private int longPressWidth = Utils.dip2px(ZhaiApplication.getContext(), 50f);
    private int longPressHeight = Utils.dip2px(ZhaiApplication.getContext(), 50f);
    /**
     * Where the current corner hold began; -1 means no hold is armed.
     */
    private float longPressPointX;
    private float longPressPointY;

    private Context context;
    private final int longTouchTime = 500;
    /**
     * Delay in milliseconds both for the long press that starts a selection and for the corner
     * hold that turns a page during selection.
     */
    private final int selectLongTouchTime = 500;
    private Handler handler = new Handler();
    /**
     * Runs when a press stays in place for selectLongTouchTime. On the first and last page it does
     * nothing; otherwise it switches to select mode and feeds lineEvent a synthetic down event at
     * the original press point, so selection starts at the block under the finger as a real touch
     * there would.
     */
    private Runnable longPress = new Runnable() {
        public void run() {
            handler.removeCallbacks(longPress);
            if (0 == index || adapter.getCount() == (index + 1)) {
                return;
            }
            state = STATE_SELECT;
            long downTime = SystemClock.uptimeMillis();
            isSelectMove = false;
            MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
                    MotionEvent.ACTION_DOWN, pointX, pointY, 0);
            lineEvent(downEvent);
        }
    };
    /**
     * Turns a page when a selection drag has been held in a corner zone. Because only the top-left
     * and bottom-right zones arm it, an x inside longPressWidth means the top-left zone and a
     * backward turn. The bounds index > 1 and index < getCount() - 2 keep the page reached by the
     * turn off the first and last page, where selection never starts.
     */
    private Runnable selectLongPress = new Runnable() {
        public void run() {
            handler.removeCallbacks(selectLongPress);
            //向左翻页操作
            if (longPressPointX < longPressWidth) {
                if (index > 1) {
                    state_Dir = DIR_PRE;
                    startFlip();
                    // Setting state after startFlip still works: each tick arrives as a message on
                    // updateHandler, which shares this handler's thread and so runs only after
                    // this runnable returns.
                    state = STATE_SELECTFLIP;
                }
            } else {
                if (index < (adapter.getCount() - 2)) {
                    state_Dir = DIR_NEXT;
                    startFlip();
                    state = STATE_SELECTFLIP;
                }
            }
        }
    };

    public BookView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void setmIBookView(IBookView mIBookView) {
        this.mIBookView = mIBookView;
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Replaces all children with three views for index-1, index and index+1, passing the old view
     * of each slot to the adapter. Each is inserted at position 0, so the final order is next,
     * current, previous, with previous drawn on top. Page offsets are not reset here; they come
     * from the first onMeasure.
     */
    public void setAdapter(BookAdapter adapter, int index) {
        removeAllViews();
        this.adapter = adapter;
        this.index = index;
        // 初始化三个view
        prePage = adapter.getView(prePage, index - 1);
        addView(prePage, 0, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        curPage = adapter.getView(curPage, index);
        addView(curPage, 0, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        nextPage = adapter.getView(nextPage, index + 1);
        addView(nextPage, 0, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Handles each timer tick on the thread that created the view, so offsets change there rather
     * than on the Timer thread. A tick that arrives after the state has left FLIP/SELECTFLIP just
     * stops the timer, and requestLayout makes onLayout move the pages to their new offsets.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (state == STATE_FLIP || state == STATE_SELECTFLIP) {
                flip();
            } else {
                quitMove();
            }
            requestLayout();
        }
    };

    /**
     * Advances one animation step in the direction in state_Dir. Each step moves the relevant
     * offset by MOVE_SPEED, clamps it at its end value and updates right; the step that finds the
     * offset already at its end completes the turn, resets the direction and stops the timer. For
     * a forward turn with mWidth 1080 and 30 px steps, curPageLeft goes 0, -30, … -1080, and the
     * following tick calls addNextPage.
     */
    private void flip() {
        switch (state_Dir) {
            case DIR_NEXT:
                // 像左移动
                if (-mWidth == curPageLeft) {
                    addNextPage();
                    right = 0;
                    state_Dir = DIR_NORMAL;
                    quitMove();
                    if (state == STATE_FLIP) {
                        state = STATE_NORMAL;
                    } else if (STATE_SELECTFLIP == state) {
                        // index now refers to the page just reached and index-1 to the page the
                        // selection was dragged on; the branch taken depends on where the
                        // selection end lies relative to the new page.
                        BookPageInfo cur = (BookPageInfo) adapter.getPageList().get(index);
                        BookPageInfo pre = (BookPageInfo) adapter.getPageList().get(index - 1);
                        int end = selectReadExcerpt.getEnd();
                        //如果结束处在以前的页上
                        if (end < cur.getPageStart()) {
                            // End is before this page: mark this page's blocks from end+1 to its
                            // last position and move the end there, keeping the end handle
                            // grabbed. With a page 200..399 and end 150 the end becomes 399, and
                            // only blocks on this page change.
                            ReadExcerptBean readExcerpt = new ReadExcerptBean();
                            readExcerpt.setStart(selectReadExcerpt.getEnd() + 1);
                            readExcerpt.setEnd(cur.getPageEnd());
                            addExcerpt(cur,readExcerpt);
                            selectReadExcerpt.setEnd(cur.getPageEnd());
                            selectStart = false;
                        } else if (end >= cur.getPageStart() && end <= cur.getPageEnd()) {
                            ReadExcerptBean readExcerpt = new ReadExcerptBean();
                            readExcerpt.setStart(selectReadExcerpt.getStart());
                            readExcerpt.setEnd(selectReadExcerpt.getEnd());
                            //将前页的选中去掉
                            deleteExcerpt(pre,readExcerpt);
                            //将当前页的选中去掉
                            deleteExcerpt(cur,readExcerpt);
                            selectReadExcerpt.setEnd(cur.getPageEnd());
                            if (end == cur.getPageEnd()) {
                                selectReadExcerpt.setStart(cur.getPageEnd());
                            } else {
                                selectReadExcerpt.setStart(end + 1);
                            }
                            addExcerpt(cur,selectReadExcerpt);
                            selectStart = false;
                        } else {
                            ReadExcerptBean readExcerpt = new ReadExcerptBean();
                            readExcerpt.setStart(cur.getPageStart());
                            readExcerpt.setEnd(cur.getPageEnd()-1);
                            deleteExcerpt(cur, readExcerpt);
                            selectReadExcerpt.setStart(cur.getPageEnd());
                            selectStart = true;
                        }
                        repaint();
                        // Moves go back to lineEvent, which now edits the range on the page just
                        // reached.
                        state = STATE_SELECT;
                        // Re-arm the edge hold so that continuing to press near a corner keeps
                        // turning pages; a finger lifted during the turn reset the point.
                        if (-1 != longPressPointX) handler.postDelayed(selectLongPress, selectLongTouchTime);
                    }
                } else {
                    // Still sliding: move the current page left one step, clamped at -mWidth so
                    // the completion test above can match exactly, and put the shadow at its right
                    // edge.
                    curPageLeft -= MOVE_SPEED;
                    if (curPageLeft < -mWidth) {
                        curPageLeft = -mWidth;
                    }
                    right = curPageLeft + mWidth;
                }
                break;
            case DIR_PRE:
                // 向右移动
                if (prePageLeft == 0) {
                    addPrePage();
                    right = 0;
                    state_Dir = DIR_NORMAL;
                    quitMove();
                    if (state == STATE_FLIP) {
                        state = STATE_NORMAL;
                    } else if (STATE_SELECTFLIP == state) {
                        // After the backward turn index is the page reached and index+1 the page
                        // the selection came from; the branch depends on where the selection start
                        // lies.
                        BookPageInfo cur = (BookPageInfo) adapter.getPageList().get(index);
                        BookPageInfo next = (BookPageInfo) adapter.getPageList().get(index + 1);
                        int start = selectReadExcerpt.getStart();
                        //如果起始处在以前的页上
                        if (start < cur.getPageStart()) {
                            // Start is before this page: unmark from one past this page's start to
                            // the old end on both pages and pull the end back to this page's
                            // start.
                            ReadExcerptBean readExcerpt = new ReadExcerptBean();
                            readExcerpt.setStart(cur.getPageStart() + 1);
                            readExcerpt.setEnd(selectReadExcerpt.getEnd());
                            //将后页的选中去掉
                            deleteExcerpt(next,readExcerpt);
                            //将当前页的选中去掉
                            deleteExcerpt(cur,readExcerpt);
                            selectReadExcerpt.setEnd(cur.getPageStart());
                        } else if (start >= cur.getPageStart() && start <= cur.getPageEnd()) {
                            ReadExcerptBean readExcerpt = new ReadExcerptBean();
                            readExcerpt.setStart(start);
                            readExcerpt.setEnd(selectReadExcerpt.getEnd());
                            //将后页的选中去掉
                            deleteExcerpt(next,readExcerpt);
                            //将当前页的选中去掉
                            deleteExcerpt(cur,readExcerpt);
                            selectReadExcerpt.setStart(cur.getPageStart());
                            if (start - 1 < cur.getPageStart()) {
                                selectReadExcerpt.setEnd(cur.getPageStart());
                            } else {
                                selectReadExcerpt.setEnd(start - 1);
                            }
                            //将以前的start ~ end内加上标记
                            addExcerpt(cur,selectReadExcerpt);
                            selectStart = true;
                        } else {
                            ReadExcerptBean readExcerpt = new ReadExcerptBean();
                            readExcerpt.setStart(cur.getPageStart());
                            readExcerpt.setEnd(cur.getPageEnd());
                            //将当前页的选中加上
                            addExcerpt(cur,readExcerpt);
                            selectReadExcerpt.setStart(cur.getPageStart());
                        }
                        repaint();
                        state = STATE_SELECT;
                        if (-1 != longPressPointX) handler.postDelayed(selectLongPress, selectLongTouchTime);
                    }
                } else {
                    // Slide the previous page right one step, clamped at 0 so the completion test
                    // can match.
                    prePageLeft += MOVE_SPEED;
                    if (prePageLeft >= 0) {
                        prePageLeft = 0;
                    }
                    right = prePageLeft + mWidth;
                }
                break;
            // Undo an incomplete backward drag by sliding the previous page back off to the left;
            // no views rotate and index stays.
            case DIR_PRE_RECOVER:
                if (-mWidth == prePageLeft) {
                    state = STATE_NORMAL;
                    state_Dir = DIR_NORMAL;
                    right = 0;
                    quitMove();
                } else {
                    prePageLeft -= MOVE_SPEED;
                    if (prePageLeft < -mWidth) {
                        prePageLeft = -mWidth;
                    }
                    right = prePageLeft + mWidth;
                }
                break;
            // Undo an incomplete forward drag by sliding the current page back to 0.
            case DIR_NEXT_RECOVER:
                if (curPageLeft == 0) {
                    state = STATE_NORMAL;
                    state_Dir = DIR_NORMAL;
                    right = 0;
                    quitMove();
                } else {
                    curPageLeft += MOVE_SPEED;
                    if (curPageLeft >= 0) {
                        curPageLeft = 0;
                    }
                    right = curPageLeft + mWidth;
                }
                break;
        }
    }

    /**
     * Completes a backward turn. The bottom view (old next) is removed, refilled with page index-1
     * when index is above 0, and appended on top, keeping the order next, current, previous. The
     * names then rotate: the old previous page, left at offset 0 by the animation, becomes
     * current, the old current becomes next, and the refilled view becomes previous, parked at
     * -mWidth.
     */
    private void addPrePage() {
        if (index > 0)
            --index;
        removeView(nextPage);
        if (index > 0) {
            nextPage = adapter.getView(nextPage, index - 1);
        }
        addView(nextPage, -1, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        View temp = nextPage;
        nextPage = curPage;
        curPage = prePage;
        prePage = temp;

        prePageLeft = -mWidth;
    }

    /**
     * Completes a forward turn. The top view (old previous) is removed, refilled with page index+1
     * when one exists, and re-inserted at the bottom. After rotation the old next becomes current,
     * the refilled view becomes next, and the old current, already at -mWidth from the animation,
     * becomes previous, matching prePageLeft's hidden value; curPageLeft returns to 0 for the new
     * current page.
     */
    private void addNextPage() {
        if (index < adapter.getCount() - 1)
            ++index;
        removeView(prePage);
        if (index < adapter.getCount() - 1) {
            prePage = adapter.getView(prePage, index + 1);
        }
        addView(prePage, 0, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        View temp = curPage;
        curPage = nextPage;
        nextPage = prePage;
        prePage = temp;

        curPageLeft = 0;
    }

    /**
     * Stops the tick source by cancelling and dropping both the task and the Timer; it does
     * nothing when no animation is running.
     */
    public void quitMove() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * setWillNotDraw(false) clears the flag a ViewGroup starts with, so this view's own drawing
     * pass is not skipped; index starts at 1 until setAdapter supplies one.
     */
    private void init() {
        setWillNotDraw(false);
        index = 1;
        mTask = new MyTimerTask(updateHandler);
    }

    /**
     * Drops a drag that has no page in its direction back to normal mode without any animation.
     */
    private void releaseState() {
        state = STATE_NORMAL;
        state_Dir = DIR_NORMAL;
    }

    /**
     * Handles a drag after normalEvent fixed its direction: moves make the page follow the finger
     * and the lift decides between finishing and undoing the turn.
     */
    private void flipEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Signed drag distance from the down point, positive when the finger moved right.
                int moveLenght = (int) (event.getX() - pointX);
                if (DIR_PRE == state_Dir) {
                    //是向前移动
                    if (index > 0) {
                        // The previous page enters from the left by the drag distance, clamped to
                        // [-mWidth, 0]; with mWidth 1080 and a 300 px drag it sits at -780 and
                        // right is 300.
                        prePageLeft = -mWidth + moveLenght;
                        if (prePageLeft < -mWidth)
                            prePageLeft = -mWidth;
                        else if (prePageLeft > 0)
                            prePageLeft = 0;
                        right = prePageLeft + mWidth;
                    }
                } else if (DIR_NEXT == state_Dir) {
                    //是向后移动
                    if (index < adapter.getCount() - 1) {
                        // The current page moves with the finger, clamped to [-mWidth, 0],
                        // uncovering the next page beneath it.
                        curPageLeft = 0 + moveLenght;
                        if (curPageLeft < -mWidth)
                            curPageLeft = -mWidth;
                        else if (curPageLeft > 0)
                            curPageLeft = 0;
                        right = curPageLeft + mWidth;
                    }
                }
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                // Only animate when a page exists in that direction; otherwise nothing moved and
                // the state is simply reset.
                if ((DIR_PRE == state_Dir && index > 0)
                        || (DIR_NEXT == state_Dir && index < adapter
                        .getCount() - 1)) {
                    state = STATE_FLIP;
                    if (DIR_PRE == state_Dir) {
                        // A drag shorter than a quarter of the width in the turn's direction is
                        // undone instead: with mWidth 1080 the cutoff is 270 px, so a 200 px drag
                        // slides back.
                        if (event.getX() - pointX < mWidth / 4) {
                            state_Dir = DIR_PRE_RECOVER;
                        }
                    } else if (DIR_NEXT == state_Dir) {
                        if (pointX - event.getX() < mWidth / 4) {
                            state_Dir = DIR_NEXT_RECOVER;
                        }
                    }
                    startFlip();
                } else {
                    releaseState();
                }
                break;
        }
    }

    /**
     * Edits the selection in select mode. Down decides whether a handle is grabbed, moves grow or
     * shrink the range on the current page and may arm a corner hold, and the lift either shows
     * the action popup or clears the selection.
     */
    private void lineEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press disarms any corner hold left from before.
                longPressPointX = longPressPointY = -1;
                BaseBlock baseBlock = getIndex(event.getX(), event.getY(), false);
                if (baseBlock != null) {
                    if (selectReadExcerpt == null) {
                        // A new selection only starts on a block that is not highlighted and has
                        // no selection count; it begins as the single block under the finger,
                        // marked by raising its counter, with the start handle grabbed.
                        if (!baseBlock.isHighlight() && baseBlock.getSelectNum() <= 0) {
                            selectReadExcerpt = new ReadExcerptBean();
                            selectReadExcerpt.setStart(baseBlock.getPos());
                            selectReadExcerpt.setEnd(baseBlock.getPos());
                            baseBlock.setSelectNum(baseBlock.getSelectNum() + 1);
                            isSelectMove = true;
                            selectStart = true;
                            repaint();
                        }
                    } else {
                        // With a selection present, only a press on its first or last block grabs
                        // a handle; a press anywhere else leaves isSelectMove false, so the lift
                        // clears the selection.
                        if (baseBlock.getPos() == selectReadExcerpt.getStart()) {
                            isSelectMove = true;
                            selectStart = true;
                        } else if (baseBlock.getPos() == selectReadExcerpt.getEnd()) {
                            isSelectMove = true;
                            selectStart = false;
                        } else {
                            isSelectMove = false;
                        }
                    }
                } else {
                    // Pressing outside every block also ends handle dragging and hides the popup.
                    isSelectMove = false;
                    closeSelectPop();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSelectMove) {
                    // Must mode always yields a block on a page with text, snapping to the nearest
                    // one when the finger is between blocks or off the text.
                    BaseBlock moveBlock = getIndex(event.getX(), event.getY(), true);
                    if (moveBlock != null) {
                        if (selectStart) {
                            //起始位置在前面
                            if (moveBlock.getPos() < selectReadExcerpt.getStart()) {
                                // Start dragged earlier: mark the blocks before the old start.
                                // Range 10..20 dragged to 6 marks 6..9 and becomes 6..20.
                                ReadExcerptBean tempReadExcerpt = new ReadExcerptBean();
                                tempReadExcerpt.setStart(moveBlock.getPos());
                                tempReadExcerpt.setEnd(selectReadExcerpt.getStart() - 1);
                                addExcerpt((BookPageInfo) adapter.getPageList().get(index),tempReadExcerpt);
                                selectReadExcerpt.setStart(moveBlock.getPos());
                                repaint();
                            }
                            //起始位置与结束位置之间
                            else if (moveBlock.getPos() > selectReadExcerpt.getStart() && moveBlock.getPos() <= selectReadExcerpt.getEnd()) {
                                // Start dragged inward: unmark the blocks it passed. Range 10..20
                                // dragged to 14 unmarks 10..13 and becomes 14..20.
                                ReadExcerptBean tempReadExcerpt = new ReadExcerptBean();
                                tempReadExcerpt.setStart(selectReadExcerpt.getStart());
                                tempReadExcerpt.setEnd(moveBlock.getPos() - 1);
                                deleteExcerpt((BookPageInfo) adapter.getPageList().get(index),tempReadExcerpt);
                                selectReadExcerpt.setStart(moveBlock.getPos());
                                repaint();
                            }
                            //起始超过选中的最右边
                            else if (moveBlock.getPos() > selectReadExcerpt.getEnd()) {
                                // Start dragged past the end: the handles swap. Range 10..20
                                // dragged to 25 unmarks 10..20, becomes 21..25 and is marked; a
                                // one-block range 10..10 dragged to 13 keeps its start and becomes
                                // 10..13. The end handle is the one dragged from then on.
                                deleteExcerpt((BookPageInfo) adapter.getPageList().get(index),selectReadExcerpt);
                                if (selectReadExcerpt.getEnd() != selectReadExcerpt.getStart()) {
                                    selectReadExcerpt.setStart(selectReadExcerpt.getEnd() + 1);
                                }
                                selectReadExcerpt.setEnd(moveBlock.getPos());
                                addExcerpt((BookPageInfo) adapter.getPageList().get(index),selectReadExcerpt);
                                selectStart = false;
                                repaint();
                            }
                        } else {
                            // End dragged later: mark from one past the old end to the new block;
                            // 10..20 dragged to 24 marks 21..24.
                            if (moveBlock.getPos() > selectReadExcerpt.getEnd()) {
                                ReadExcerptBean tempReadExcerpt = new ReadExcerptBean();
                                tempReadExcerpt.setStart(selectReadExcerpt.getEnd() + 1);
                                tempReadExcerpt.setEnd(moveBlock.getPos());
                                addExcerpt((BookPageInfo) adapter.getPageList().get(index),tempReadExcerpt);
                                selectReadExcerpt.setEnd(moveBlock.getPos());
                                repaint();
                            } else if (moveBlock.getPos() >= selectReadExcerpt.getStart() && moveBlock.getPos() < selectReadExcerpt.getEnd()) {
                                // End dragged inward: unmark the blocks after the new end; 10..20
                                // dragged to 15 unmarks 16..20 and becomes 10..15.
                                ReadExcerptBean tempReadExcerpt = new ReadExcerptBean();
                                tempReadExcerpt.setStart(moveBlock.getPos() + 1);
                                tempReadExcerpt.setEnd(selectReadExcerpt.getEnd());
                                deleteExcerpt((BookPageInfo) adapter.getPageList().get(index),tempReadExcerpt);
                                selectReadExcerpt.setEnd(moveBlock.getPos());
                                repaint();
                            } else if (moveBlock.getPos() < selectReadExcerpt.getStart()) {
                                // End dragged before the start: the handles swap. Range 10..20
                                // dragged to 5 unmarks 10..20, becomes 5..9 and is marked, and the
                                // start handle is dragged from then on.
                                deleteExcerpt((BookPageInfo) adapter.getPageList().get(index),selectReadExcerpt);
                                selectReadExcerpt.setEnd(selectReadExcerpt.getStart() - 1);
                                selectReadExcerpt.setStart(moveBlock.getPos());
                                addExcerpt((BookPageInfo) adapter.getPageList().get(index),selectReadExcerpt);
                                selectStart = true;
                                repaint();
                            }
                        }
                    }
                    // Holding the drag in the top-left or bottom-right corner arms selectLongPress
                    // once; a later move drifting more than scrollMin from where the hold began
                    // disarms it, and the next move in the corner arms it again. Leaving both
                    // corners cancels it.
                    if (event.getX() < longPressWidth && event.getY() < longPressHeight) {
                        if (-1 == longPressPointX) {
                            longPressPointX = event.getX();
                            longPressPointY = event.getY();
                            handler.postDelayed(selectLongPress, selectLongTouchTime);
                        } else {
                            float dis = (float) Math.hypot(event.getX() - longPressPointX, event.getY() - longPressPointY);
                            if (dis > scrollMin) {
                                handler.removeCallbacks(selectLongPress);
                                longPressPointY = longPressPointX = -1;
                            }
                        }
                    } else if (event.getX() > mWidth - longPressWidth && event.getY() > mHeight - longPressHeight) {
                        if (-1 == longPressPointX) {
                            longPressPointX = event.getX();
                            longPressPointY = event.getY();
                            handler.postDelayed(selectLongPress, selectLongTouchTime);
                        } else {
                            float dis = (float) Math.hypot(event.getX() - longPressPointX, event.getY() - longPressPointY);
                            if (dis > scrollMin) {
                                handler.removeCallbacks(selectLongPress);
                                longPressPointY = longPressPointX = -1;
                            }
                        }
                    } else {
                        handler.removeCallbacks(selectLongPress);
                        longPressPointY = longPressPointX = -1;
                    }
                }
                // Any move hides the popup, even when no handle is being dragged.
                closeSelectPop();
                break;
            case MotionEvent.ACTION_UP:
                // Lifting ends any corner hold before it can fire.
                handler.removeCallbacks(selectLongPress);
                // A grabbed handle means the selection is kept and its action popup shown;
                // otherwise the selection is unmarked on every page it overlaps and dropped.
                if (isSelectMove) {
                    showSelectPop();
                } else {
                    closeSelectPop();
                    state = STATE_NORMAL;
                    if(selectReadExcerpt != null) {
                        deleteExcerpt(null, selectReadExcerpt);
                    }
                    selectReadExcerpt = null;
                    repaint();
                }
                break;
        }
    }

    /**
     * Finds the block at a point on the current page, first choosing the line whose [startY, endY)
     * band holds y. With isMust false the block's horizontal span must contain x, else null. With
     * isMust true it takes the first block whose right edge is at or past x, the line's last block
     * when x is beyond them all, and, when y is on no line, the page's first block if above the
     * first line or its last block otherwise. Example: blocks spanning 0..30 and 30..60 give the
     * second for x 45 and the last for x 500.
     */
    private BaseBlock getIndex(float x, float y, boolean isMust) {
        BaseBlock baseBlock = null;
        PageInfo pageInfo = adapter.getPageList().get(index);
        if (pageInfo instanceof BookPageInfo) {
            BookPageInfo bookPageInfo = (BookPageInfo) pageInfo;
            for (int i=0; i<bookPageInfo.getContent().size(); i++) {
                LineInfo lineInfo = bookPageInfo.getContent().get(i);
                if (y >= lineInfo.getStartY() && y < lineInfo.getEndY()) {
                    for (int j = 0; j < lineInfo.getList().size(); j++) {
                        if (isMust) {
                            BaseBlock bb = lineInfo.getBlock(j);
                            if (x <= (bb.getX() + bb.getWidth())) {
                                baseBlock = bb;
                                break;
                            }
                        } else {
                            BaseBlock bb = lineInfo.getBlock(j);
                            if (x >= bb.getX() && x <= (bb.getX() + bb.getWidth())) {
                                baseBlock = bb;
                                break;
                            }
                        }
                    }
                    //如果必须要有值 且之前没有找到需要的值
                    if(isMust && baseBlock == null) {
                        if(lineInfo.size() > 0) {
                            baseBlock = lineInfo.getBlock(lineInfo.size() - 1);
                        }
                    }
                    break;
                }
            }
            //如果必须要有值 且之前没有找到需要的值
            if (isMust && baseBlock == null) {
                //如果在这一页的左上
                if(y < bookPageInfo.getContent().get(0).getStartY()) {
                    baseBlock = bookPageInfo.getContent().get(0).getBlock(0);
                } else {
                    LineInfo lineInfo = bookPageInfo.getContent().get(bookPageInfo.getContent().size() - 1);
                    baseBlock = lineInfo.getBlock(lineInfo.size() - 1);
                }
            }
        }
        return baseBlock;
    }

    /**
     * Raises selectNum by one on every block whose pos lies in the inclusive range, so overlapping
     * marks stack and deleteExcerpt can undo them one for one. With a page it scans only that
     * page; with null it scans every adapter page that isExcerptInPage reports as overlapping
     * selectReadExcerpt (the field, not the argument), applying the argument's range.
     */
    private void addExcerpt(BookPageInfo bookPageInfo,ReadExcerptBean readExcerpt) {
        if(bookPageInfo != null) {
            for(int k=0;k < bookPageInfo.getContent().size();k++) {
                LineInfo lineInfo = bookPageInfo.getContent(k);
                for (int l = 0; l < lineInfo.size(); l++) {
                    BaseBlock baseBlock = lineInfo.getBlock(l);
                    if (baseBlock.getPos() >= readExcerpt.getStart() && baseBlock.getPos() <= readExcerpt.getEnd()) {
                        baseBlock.setSelectNum(baseBlock.getSelectNum() + 1);
                    }
                }
            }
        } else {
            for (int i = 0; i < adapter.getCount(); i++) {
                PageInfo pageInfo = adapter.getPageList().get(i);
                if (pageInfo instanceof BookPageInfo) {
                    BookPageInfo page = (BookPageInfo) pageInfo;
                    if (isExcerptInPage(page, selectReadExcerpt)) {
                        for(int k=0;k < page.getContent().size();k++) {
                            LineInfo lineInfo = page.getContent(k);
                            for (int l = 0; l < lineInfo.size(); l++) {
                                BaseBlock baseBlock = lineInfo.getBlock(l);
                                if (baseBlock.getPos() >= readExcerpt.getStart() && baseBlock.getPos() <= readExcerpt.getEnd()) {
                                    baseBlock.setSelectNum(baseBlock.getSelectNum() + 1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of addExcerpt that lowers selectNum by one across the inclusive range; calling it
     * with the same page and range as an earlier addExcerpt restores the counts.
     */
    private void deleteExcerpt(BookPageInfo bookPageInfo,ReadExcerptBean readExcerpt) {
        if(bookPageInfo != null) {
            for(int k=0;k < bookPageInfo.getContent().size();k++) {
                LineInfo lineInfo = bookPageInfo.getContent(k);
                for (int l = 0; l < lineInfo.size(); l++) {
                    BaseBlock baseBlock = lineInfo.getBlock(l);
                    if (baseBlock.getPos() >= readExcerpt.getStart() && baseBlock.getPos() <= readExcerpt.getEnd()) {
                        baseBlock.setSelectNum(baseBlock.getSelectNum() - 1);
                    }
                }
            }
        } else {
            for (int i = 0; i < adapter.getCount(); i++) {
                PageInfo pageInfo = adapter.getPageList().get(i);
                if (pageInfo instanceof BookPageInfo) {
                    BookPageInfo page = (BookPageInfo) pageInfo;
                    if (isExcerptInPage(page, selectReadExcerpt)) {
                        for(int k=0;k < page.getContent().size();k++) {
                            LineInfo lineInfo = page.getContent(k);
                            for (int l = 0; l < lineInfo.size(); l++) {
                                BaseBlock baseBlock = lineInfo.getBlock(l);
                                if (baseBlock.getPos() >= readExcerpt.getStart() && baseBlock.getPos() <= readExcerpt.getEnd()) {
                                    baseBlock.setSelectNum(baseBlock.getSelectNum() - 1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tests whether the page's inclusive position range and the excerpt's overlap; null inputs
     * give false. For a page 100..199, excerpt 150..250 matches the first test, 50..120 the
     * second, and 200..250 none.
     */
    private boolean isExcerptInPage(BookPageInfo bookPageInfo, ReadExcerptBean readExcerpt) {
        boolean isExcerpt = false;
        if (bookPageInfo != null && readExcerpt != null) {
            int pageStart = bookPageInfo.getPageStart();
            int pageEnd = bookPageInfo.getPageEnd();
            int excerptStart = readExcerpt.getStart();
            int excerptEnd = readExcerpt.getEnd();
            if (pageStart <= excerptStart && pageEnd >= excerptStart) {
                isExcerpt = true;
            } else if (pageStart >= excerptStart && pageStart <= excerptEnd) {
                isExcerpt = true;
            } else if (pageStart >= excerptStart && pageEnd <= excerptEnd) {
                isExcerpt = true;
            } else if (pageStart <= excerptStart && pageEnd >= excerptEnd) {
                isExcerpt = true;
            }
        }
        return isExcerpt;
    }

    /**
     * Builds and shows the popup with the excerpt and copy actions, placed just above the
     * selection's first block on the current page with its arrow pointing at the selection.
     */
    private void showSelectPop() {

        // A popup already showing is replaced rather than stacked.
        if (selectDialog != null) {
            if (selectDialog.isShowing()) {
                selectDialog.dismiss();
                selectDialog = null;
            }
        }
        int viewWidth = Utils.dip2px(context, 178f);
        int viewHeight = Utils.dip2px(context, 70f);
        int arrowViewWidth = Utils.dip2px(context, 22f);
        View view = View.inflate(context, R.layout.dialog_read_select, null);
        // The excerpt action leaves select mode only when the listener accepts the range; if it
        // refuses, the selection and popup stay for another try.
        view.findViewById(R.id.dialog_read_select_layout_zhai).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIBookView.addExcerpt(selectReadExcerpt)) {
                    state = STATE_NORMAL;
                    closeSelectPop();
                    selectReadExcerpt = null;
                    MobclickAgent.onEvent(context, "C_Sign_ReadingMode");
                }
                repaint();
            }
        });
        // The copy action hands the range to the listener, unmarks it on every overlapping page
        // and returns to normal mode.
        view.findViewById(R.id.dialog_read_select_layout_copy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIBookView != null) {
                    mIBookView.copyToClipboard(selectReadExcerpt);
                }
                deleteExcerpt(null, selectReadExcerpt);
                closeSelectPop();
                selectReadExcerpt = null;
                state = STATE_NORMAL;
                repaint();
            }
        });
        selectDialog = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // startBlock is the first block at or after the selection start and endBlock the last
        // block inside the range, both searched on the current page only.
        BaseBlock startBlock = null;
        BaseBlock endBlock = null;
        BookPageInfo pageInfo = (BookPageInfo) adapter.getPageList().get(index);
        for (int i=0; i<pageInfo.getContent().size(); i++) {
            LineInfo lineInfo = pageInfo.getContent().get(i);
            for (int j = 0; j < lineInfo.size(); j++) {
                BaseBlock baseBlock = lineInfo.getBlock(j);
                if (startBlock == null && baseBlock.getPos() >= selectReadExcerpt.getStart()) {
                    startBlock = baseBlock;
                }
                if (baseBlock.getPos() >= selectReadExcerpt.getStart() && baseBlock.getPos() <= selectReadExcerpt.getEnd()) {
                    endBlock = baseBlock;
                }
            }
        }
        ImageView arrowView = (ImageView) view.findViewById(R.id.dialog_read_select_arrow);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();

        // The popup's top sits 10 dp plus its own height above the start block, clamped at 0.
        int y = (int) startBlock.getContentY() - Utils.dip2px(ZhaiApplication.getContext(), 10) - viewHeight;
        int x;
        if (y < 0) {
            y = 0;
        }
        // A selection spanning more than one row centres the popup horizontally in the view, with
        // the arrow in the middle.
        if (startBlock.getY() < endBlock.getY()) {
            x = (mWidth - viewWidth) / 2;
            layoutParams.leftMargin = (viewWidth - arrowViewWidth) / 2;
        } else {
            // On one row the popup is centred over the selection and pushed back inside the view
            // when it would overflow, moving the arrow so it still points at the selection centre.
            // With a 534 px popup and 66 px arrow, a selection at x 30 and 120 px wide gives x =
            // -177, so the popup goes to 0 and the arrow margin is 30 + 60 - 33 = 57.
            float selectWidth = endBlock.getContentX() + endBlock.getWidth() - startBlock.getContentX();
            x = (int) (startBlock.getContentX() + (selectWidth - viewWidth) / 2);
            if (x < 0) {
                layoutParams.leftMargin = (int) (startBlock.getContentX() + (selectWidth / 2) - arrowViewWidth/2);
                x = 0;
            } else if (x + viewWidth > mWidth) {
                x = mWidth - viewWidth;
                layoutParams.leftMargin = (int) (viewWidth - (mWidth - startBlock.getContentX() - (selectWidth / 2)) - arrowViewWidth/2);
            } else {
                layoutParams.leftMargin = (viewWidth - arrowViewWidth) / 2;
            }
        }
        selectDialog.setAnimationStyle(R.style.PopuAnimationAlpha);
        selectDialog.showAtLocation(view, Gravity.LEFT | Gravity.TOP, x, y);
        selectDialog.update();
    }

    /**
     * Hides the selection popup when it is on screen.
     */
    public void closeSelectPop() {
        if (selectDialog != null) {
            if (selectDialog.isShowing()) {
                selectDialog.dismiss();
                selectDialog = null;
            }
        }
    }

    /**
     * Handles touches in normal mode: a press held still becomes a selection after
     * selectLongTouchTime, a drag beyond scrollMin switches to MOVE with its direction fixed by
     * the first such move, and a lift without a drag is a tap.
     */
    private void normalEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointX = event.getX();
                pointY = event.getY();
                handler.removeCallbacks(longPress);
                // Any earlier pending long press is dropped first; a drag or a lift cancels this
                // one, so only a press held in place for 500 ms starts selection.
                handler.postDelayed(longPress, selectLongTouchTime);
                break;
            case MotionEvent.ACTION_MOVE:
                float dis = (float) Math.hypot(event.getX() - pointX, event.getY() - pointY);
                if (dis > scrollMin) {
                    handler.removeCallbacks(longPress);
                    state = STATE_MOVE;
                    // A rightward drag pulls in the previous page; anything else, including a drag
                    // with no horizontal movement, turns forward.
                    if (event.getX() > pointX) {
                        state_Dir = DIR_PRE;
                    } else {
                        state_Dir = DIR_NEXT;
                    }
                    if (mIBookView != null && mIBookView.isShowAppbar()) {
                        mIBookView.hideAppbar();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Tap zones: the left third turns back, the upper two-thirds of the middle column
                // toggles the app bar, and everything else turns forward. With a 1080×1920 view a
                // tap at (500, 1500) is in the middle column but below 1280, so it turns forward.
                if (event.getX() < (mWidth / 3)) {
                    if (index > 0) {
                        state = STATE_FLIP;
                        state_Dir = DIR_PRE;
                        startFlip();
                        if (mIBookView != null && mIBookView.isShowAppbar()) {
                            mIBookView.hideAppbar();
                        }
                    }
                } else if (event.getX() < (mWidth*2 / 3) && event.getY() < (mHeight*2/3)) {
                    if (mIBookView != null) {
                        if (mIBookView.isShowAppbar()) {
                            mIBookView.hideAppbar();
                        } else {
                            mIBookView.showAppbar();
                        }
                    }
                } else {
                    if (index < adapter.getCount() - 1) {
                        state = STATE_FLIP;
                        state_Dir = DIR_NEXT;
                        startFlip();
                        if (mIBookView != null && mIBookView.isShowAppbar()) {
                            mIBookView.hideAppbar();
                        }
                    }
                }
                handler.removeCallbacks(longPress);
                break;
        }
    }

    /**
     * On every page except the first and last, all touches are taken from the child page views for
     * this view's gestures; on the first and last pages, or before setAdapter, the default lets
     * children receive them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (0 == index || null == adapter || (adapter.getCount() - 1 == index)) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Routes each action to the handler for the current state. It returns true in every case,
        // so the view keeps receiving the rest of each gesture even while an animation ignores
        // input.
        if (adapter != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // After a second pointer goes down or up, the next move is dropped and only
                    // resets the counter.
                    if (mEvents == 0) {
                        switch (state) {
                            case STATE_NORMAL:
                                normalEvent(event);
                                break;
                            case STATE_MOVE:
                                flipEvent(event);
                                break;
                            case STATE_FLIP:
                                break;
                            case STATE_SELECT:
                                lineEvent(event);
                                break;
                            case STATE_SELECTFLIP:
                                // While a selection turn animates, moves only keep the corner hold
                                // armed as lineEvent does, so continued holding in a corner can
                                // trigger further turns.
                                if (event.getX() < longPressWidth && event.getY() < longPressHeight) {
                                    if (-1 == longPressPointX) {
                                        longPressPointX = event.getX();
                                        longPressPointY = event.getY();
                                        handler.postDelayed(selectLongPress, selectLongTouchTime);
                                    } else {
                                        float dis = (float) Math.hypot(event.getX() - longPressPointX, event.getY() - longPressPointY);
                                        if (dis > scrollMin) {
                                            handler.removeCallbacks(selectLongPress);
                                            longPressPointY = longPressPointX = -1;
                                        }
                                    }
                                } else if (event.getX() > mWidth - longPressWidth && event.getY() > mHeight - longPressHeight) {
                                    if (-1 == longPressPointX) {
                                        longPressPointX = event.getX();
                                        longPressPointY = event.getY();
                                        handler.postDelayed(selectLongPress, selectLongTouchTime);
                                    } else {
                                        float dis = (float) Math.hypot(event.getX() - longPressPointX, event.getY() - longPressPointY);
                                        if (dis > scrollMin) {
                                            handler.removeCallbacks(selectLongPress);
                                            longPressPointY = longPressPointX = -1;
                                        }
                                    }
                                } else {
                                    handler.removeCallbacks(selectLongPress);
                                    longPressPointY = longPressPointX = -1;
                                }
                                break;
                        }
                    } else {
                        mEvents = 0;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    mEvents = 0;
                    switch (state) {
                        case STATE_NORMAL:
                            normalEvent(event);
                            break;
                        case STATE_MOVE:
                            break;
                        case STATE_FLIP:
                            break;
                        case STATE_SELECT:
                            lineEvent(event);
                            break;
                        case STATE_SELECTFLIP:
                            break;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_DOWN:
                    mEvents = -1;
                    break;
                case MotionEvent.ACTION_UP:
                    switch (state) {
                        case STATE_NORMAL:
                            normalEvent(event);
                            break;
                        case STATE_MOVE:
                            flipEvent(event);
                            break;
                        case STATE_FLIP:
                            break;
                        case STATE_SELECT:
                            lineEvent(event);
                            break;
                        case STATE_SELECTFLIP:
                            // Lifting during the turn disarms the corner hold, which stops flip()
                            // from re-arming selectLongPress when the turn completes.
                            longPressPointY = longPressPointX = -1;
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Starts the tick source: any running animation is stopped, then a new task fires at once and
     * every 5 ms. A fresh TimerTask and Timer are needed each time because a cancelled one cannot
     * be scheduled again, and quitMove leaves timer null.
     */
    private void startFlip() {
        quitMove();
        // 开启线程进行绘图
        mTask = new MyTimerTask(updateHandler);
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(mTask, 0, 5);
    }

    /**
     * In select modes, draws the two selection handles on the current page: at the start block a
     * stickWidth bar along its left edge rising radius above the text with a circle on top, and at
     * the end block a bar on its right edge dropping radius below with a circle under it. A handle
     * whose block is on another page is not drawn.
     */
    private void drawSelect(Canvas canvas) {
        if ( (STATE_SELECT == state || STATE_SELECTFLIP == state) && selectReadExcerpt !=null ) {
            Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectPaint.setColor(0xfffe6000);
            selectPaint.setStyle(Paint.Style.FILL);
            List<LineInfo> lineList = ((BookPageInfo)adapter.getPageList().get(index)).getContent();
            int scrSize=lineList.size();
            float radius = Utils.dip2px(ZhaiApplication.getContext(), 5);
            float stickWidth = Utils.dip2px(ZhaiApplication.getContext(), 2);
            for (int i=0;i<scrSize;i++) {
                LineInfo lineInfo=lineList.get(i);
                for (int j = 0; j < lineInfo.size(); j++) {
                    BaseBlock baseBlock = lineInfo.getBlock(j);
                    if (baseBlock.getPos() == selectReadExcerpt.getStart()) {
                        canvas.drawRect(baseBlock.getContentX(), baseBlock.getContentY() - radius,
                                baseBlock.getContentX()+stickWidth,
                                baseBlock.getContentY()+baseBlock.getContentHeight() , selectPaint);
                        canvas.drawCircle(baseBlock.getContentX() + stickWidth / 2,
                                baseBlock.getContentY() - radius,
                                radius, selectPaint);
                    }
                    if (baseBlock.getPos() == selectReadExcerpt.getEnd()) {
                        canvas.drawRect(
                                baseBlock.getContentX() + baseBlock.getContentWidth() - stickWidth,
                                baseBlock.getContentY(),
                                baseBlock.getContentX() + baseBlock.getContentWidth(),
                                baseBlock.getContentY() + baseBlock.getContentHeight() + radius, selectPaint);
                        canvas.drawCircle(baseBlock.getContentX() + baseBlock.getContentWidth() - stickWidth/2,
                                baseBlock.getContentY() + baseBlock.getContentHeight() + radius,
                                radius, selectPaint);
                    }
                }
            }
        }
    }

    /**
     * Draws the children, then the selection handles over them, then the turn shadow while a page
     * is mid-move.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawSelect(canvas);
        // The shadow fills from the moving page's right edge to the view's right side; the
        // gradient spans the first 20 px and CLAMP holds the end colour for the rest. It is
        // skipped when right is 0 (no move) or mWidth.
        if (right != 0 && right != mWidth) {
            RectF rectF = new RectF(right, 0, mWidth,
                    mHeight);
            Paint shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            LinearGradient shadowGradient = new LinearGradient(right, 0,
                    right+20, 0, 0x4C000000, 0x00000000,
                    Shader.TileMode.CLAMP);
            shadowPaint.setShader(shadowGradient);
            shadowPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectF, shadowPaint);
        }
    }

    /**
     * Records the view size used by every offset and tap zone. Initial offsets are set only on the
     * first pass, because requestLayout on each animation tick triggers new measures that would
     * otherwise snap pages back mid-turn.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        if (isInit) {
            prePageLeft = -mWidth;
            curPageLeft = 0;
            nextPageLeft = 0;
            isInit = false;
        }
    }

    /**
     * Places the three children at their current left offsets on each layout pass, which is how
     * drags and animation ticks become visible; nothing is placed before setAdapter.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter != null) {
            prePage.layout(prePageLeft, 0, prePageLeft + prePage.getMeasuredWidth(), prePage.getMeasuredHeight());
            curPage.layout(curPageLeft, 0, curPageLeft + curPage.getMeasuredWidth(), curPage.getMeasuredHeight());
            nextPage.layout(nextPageLeft, 0, nextPageLeft + nextPage.getMeasuredWidth(), nextPage.getMeasuredHeight());
            invalidate();
        }
    }

    /**
     * Invalidates each page view and this view, so the pages and the handle overlay redraw after
     * the selection changes.
     */
    private void repaint() {
        prePage.invalidate();
        curPage.invalidate();
        nextPage.invalidate();
        invalidate();
    }

    /**
     * Callbacks to the host; addExcerpt's result decides whether select mode ends after the
     * excerpt action.
     */
    public interface IBookView {
        boolean addExcerpt(ReadExcerptBean readExcerpt);

        void copyToClipboard(ReadExcerptBean readExcerpt);

        void showAppbar();
        void hideAppbar();

        boolean isShowAppbar();

        void deleteExcerpt(ReadExcerptBean readExcerpt);
    }

    /**
     * Runs on the Timer's background thread and only posts an empty message, moving each tick onto
     * updateHandler's thread.
     */
    class MyTimerTask extends TimerTask {
        Handler handler;
        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }
        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }
}
