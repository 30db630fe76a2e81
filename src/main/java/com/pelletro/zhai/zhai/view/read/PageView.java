/*
 * Draws one BookPageInfo using the paints and geometry of a BookPaint. The order is background,
 * body lines, chapter name at the top, then page index at the bottom. Body blocks carry
 * precomputed coordinates, so drawing does no layout. Consecutive underlined or selected blocks in
 * a line are merged into one dotted line or one translucent rectangle. Nothing page-specific is
 * drawn until both the page info and the BookPaint are set. The setters do not invalidate, so a
 * redraw must be triggered elsewhere.
 */
package com.pelletro.zhai.zhai.view.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelletro.zhai.zhai.view.read.model.BaseBlock;
import com.pelletro.zhai.zhai.view.read.model.BookPageInfo;
import com.pelletro.zhai.zhai.view.read.model.CharBlock;
import com.pelletro.zhai.zhai.view.read.model.LineInfo;
import com.pelletro.zhai.zhai.view.read.model.StringBlock;

import java.util.List;

public class PageView extends View {

    /**
     * Source of every paint, margin and font metric used below.
     */
    private BookPaint bookPaint;

    private BookPageInfo pageInfo;

    public PageView(Context context) {
        super(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookPaint getBookPaint() {
        return bookPaint;
    }

    public void setBookPaint(BookPaint bookPaint) {
        this.bookPaint = bookPaint;
    }

    public BookPageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * A reused view shows the new page on its next draw pass.
     */
    public void setPageInfo(BookPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any exception during drawing is printed. Whatever was drawn before it stays, and later
        // steps are skipped.
        try {
            if (null != bookPaint && null != pageInfo) {
                // 画背景
                drawBackground(canvas);
                // 画正文
                drawBodyText(canvas);
                // 画状态
                drawTopText(canvas);
                //画页码
                drawBottomText(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawBackground(Canvas canvas) {
        try {
            // Fills the whole view, not just the body area, so it must come before any text.
            canvas.drawRect(0, 0, getWidth(), getHeight(), bookPaint.getBgPaint());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws lines in list order. pageLineNum is not consulted, so every line in the page is drawn.
     */
    private void drawBodyText(Canvas canvas) {
        List<LineInfo> lineList = pageInfo.getContent();
        int scrSize = lineList.size();
        for (int n = 0; n < scrSize; n++) {
            LineInfo lineInfo = lineList.get(n);
            drawLine(canvas, lineInfo);
        }
    }

    /**
     * Merges runs of adjacent flagged blocks. -1 marks that no run is open, and a block without
     * the flag closes and draws the open run. For example, underlined blocks at x 10 and x 30,
     * each 20 wide, then an unflagged block, give one dotted line from 10 to 50.
     */
    private void drawLine(Canvas canvas, LineInfo lineInfo) {
        float uls_x = -1;
        float ule_x = -1;
        float ul_y = -1;
        float selects_x = -1;
        float selects_y = -1;
        float selecte_x = -1;
        float selecte_y = -1;
        int lineSize = lineInfo.size();
        for (int n = 0; n < lineSize; n++) {
            BaseBlock baseBlock = lineInfo.getBlock(n);
            drawBlock(canvas, baseBlock);
            // 划线逻辑
            if (baseBlock.isUnLine()) {
                if (-1 == uls_x) {
                    uls_x = baseBlock.getContentX();
                    ule_x = baseBlock.getContentX() + baseBlock.getContentWidth();
                    ul_y = baseBlock.getContentY() + baseBlock.getContentHeight();
                } else {
                    ule_x = baseBlock.getContentX() + baseBlock.getContentWidth();
                    float tempY = baseBlock.getContentY() + baseBlock.getContentHeight();
                    // Keeps the lowest bottom edge, so the line clears the tallest block in the
                    // run.
                    if (tempY > ul_y) {
                        ul_y = tempY;
                    }
                }
            } else {
                if (-1 != uls_x) {
                    Path path = new Path();
                    path.moveTo(uls_x, ul_y);
                    path.lineTo(ule_x, ul_y);
                    canvas.drawPath(path, bookPaint.getUnlinePaint());
                    uls_x = -1;
                    ule_x = -1;
                    ul_y = -1;
                }
            }
            // 选中逻辑
            if (baseBlock.getSelectNum() > 0) {
                if (-1 == selects_x) {
                    selects_x = baseBlock.getContentX();
                    selecte_x = baseBlock.getContentX() + baseBlock.getContentWidth();
                    selects_y = baseBlock.getContentY();
                    selecte_y = baseBlock.getContentY() + baseBlock.getContentHeight();
                } else {
                    selecte_x = baseBlock.getContentX() + baseBlock.getContentWidth();
                    float tempY = baseBlock.getContentY() + baseBlock.getContentHeight();
                    if (tempY > selecte_y) {
                        selecte_y = tempY;
                    }
                    tempY = baseBlock.getContentY();
                    if (tempY < selects_y) {
                        selects_y = tempY;
                    }
                }
            } else {
                if (-1 != selects_x) {
                    // Drawn after the covered blocks' text, so it lies on top. The translucent
                    // select color keeps the text readable.
                    canvas.drawRect(selects_x, selects_y, selecte_x, selecte_y, bookPaint.getSelectPaint());
                    selects_x = -1;
                    selecte_x = -1;
                    selects_y = -1;
                    selecte_y = -1;
                }
            }
        }
        // Closes runs that reach the end of the line.
        if (-1 != uls_x) {
            Path path = new Path();
            path.moveTo(uls_x, ul_y);
            path.lineTo(ule_x, ul_y);
            canvas.drawPath(path, bookPaint.getUnlinePaint());
        }
        if (-1 != selects_x) {
            canvas.drawRect(selects_x, selects_y, selecte_x, selecte_y, bookPaint.getSelectPaint());
        }
    }

    /**
     * Blocks of other types draw nothing, but drawLine still uses their flags and bounds for
     * underline and selection runs.
     */
    private void drawBlock(Canvas canvas, BaseBlock baseBlock) {
        if (baseBlock instanceof CharBlock) {
            drawCharBlock(canvas, (CharBlock) baseBlock);
        } else if (baseBlock instanceof StringBlock) {
            drawStringBlock(canvas, (StringBlock) baseBlock);
        }
    }

    private void drawCharBlock(Canvas canvas, CharBlock block) {
        Paint paint;
        if (block.isHighlight()) {
            paint = bookPaint.getHighlightPaint();
        } else {
            paint = bookPaint.getBodyPaint();
        }

        // The baseline is the block's bottom edge minus the font's bottom extent. For example,
        // contentY 100, height 34 and a metrics bottom of 5 give a baseline of 129.
        canvas.drawText(String.valueOf(block.getChar()), block.getContentX(), block.getContentY() + block.getContentHeight() - bookPaint.getBodyFontMetricsInt().bottom, paint);
    }

    private void drawStringBlock(Canvas canvas, StringBlock block) {
        Paint paint;
        if (block.isHighlight()) {
            paint = bookPaint.getHighlightPaint();
        } else {
            paint = bookPaint.getBodyPaint();
        }

        // Same baseline rule as single characters, with the whole string drawn from the block's
        // left edge.
        canvas.drawText(block.getString(), block.getContentX(), block.getContentY() + block.getContentHeight() - bookPaint.getBodyFontMetricsInt().bottom, paint);
    }

    private void drawTopText(Canvas canvas) {
        String str = pageInfo.getChapterName();
        // Allows paintWidth / topFontSize characters, treating each as about one font size wide.
        // With 978 and 33, a name of 30 or more characters is cut to 29 plus "...". A null chapter
        // name throws, which onDraw catches, so the bottom text is skipped.
        if (str.length() > bookPaint.getPaintWidth() / bookPaint.getTopFontSize()) {
            str = str.substring(0, (int) (bookPaint.getPaintWidth() / bookPaint.getTopFontSize())) + "...";
        }

        // Drawn at the left margin. topMargin plus the font size serves as the baseline.
        canvas.drawText(str, bookPaint.getMarginLeft(),
                bookPaint.getTopMargin() + bookPaint.getTopFontSize(), bookPaint.getTopPaint());
    }

    private void drawBottomText(Canvas canvas) {
        // Centered across the display width by measuring the text, with the baseline bottomMargin
        // above the display's bottom edge.
        canvas.drawText(pageInfo.getIndexFormat(), (bookPaint.getSrcWidth() - bookPaint.getBottomPaint().measureText(pageInfo.getIndexFormat())) / 2, bookPaint.getSrcHeight() - bookPaint.getBottomMargin(), bookPaint.getBottomPaint());
    }
}
