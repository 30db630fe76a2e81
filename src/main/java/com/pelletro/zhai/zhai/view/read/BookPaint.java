/*
 * Holds the text styles and page geometry that PageView draws with, all set up by init from the
 * display size and fixed dp sizes. The constructor calls init, which fills sizes, colors, the
 * seven Paint objects, the body area's origin and size, and how many lines fit in it. An exception
 * stops init partway and is only printed. The setters afterwards store single fields: none of them
 * rebuild a Paint or recompute startX, startY, paintWidth, paintHeight or pageLineNum. BookAdapter
 * creates one per new PageView.
 */
package com.pelletro.zhai.zhai.view.read;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Typeface;

import com.pelletro.zhai.utils.Utils;

public class BookPaint {

    private Activity activity;

    /**
     * init replaces these color initializers, so they remain only if init throws before its color
     * assignments.
     */
    private int bgColor = 0xff0ffff0;

    private int startX;
    private int startY;

    /**
     * Display size in pixels, read in init. PageView uses it, not the view's own size, to place
     * the page index.
     */
    private float srcWidth;
    private float srcHeight;

    /**
     * The body area left after the side margins and the top and bottom strips.
     */
    private float paintWidth;
    private float paintHeight;
    /**
     * Pixel height of one body line, 34dp after init. pageLineNum is paintHeight divided by this.
     */
    private float lineHeight = 0;

    /**
     * init never sets this, so it stays 0 unless setBlockSpace is called.
     */
    private float blockSpace = 0;

    private Paint bgPaint = null;
    private Paint bodyPaint = null;
    private Paint topPaint = null;
    private Paint bottomPaint = null;
    private Paint unlinePaint = null;
    private Paint highlightPaint = null;
    private Paint selectPaint = null;

    /**
     * Taken from bodyPaint right after its size is set. There is no setter, so it stays fixed
     * after init, and it is null if init failed before this point.
     */
    private Paint.FontMetricsInt bodyFontMetricsInt = null;

    private int bodyFontColor = 0xff000000;

    private int topFontColor = 0xff000ff0;

    private int bottomFontColor = 0xff0ff000;

    private int highlightFontColor = 0xffff0000;

    private int underlineColor = 0xff00ff00;

    private int selectBgColor = 0xffff00ff;

    private int fontSize;

    private int marginLeft = 0;
    private int marginRight = 0;

    private int bottomHeight = 0;

    private int bottomFontSize = 0;
    private int bottomMargin = 0;

    private int topHeight = 0;

    private int topFontSize = 0;
    private int topMargin = 0;

    /**
     * How many whole body lines fit in paintHeight.
     */
    private int pageLineNum = 0;

    /**
     * Starts at 6; init leaves it alone.
     */
    private int excerptIndex = 6;

    public BookPaint(Activity context) {
        this.activity = context;
        init();
    }

    /**
     * Calling init again overwrites any sizes, colors and paints changed through setters with the
     * fixed values below. It reads the display through activity, so activity must be set.
     */
    public void init() {
        try {
            srcWidth = activity.getWindowManager()
                    .getDefaultDisplay()
                    .getWidth();
            srcHeight = activity.getWindowManager()
                    .getDefaultDisplay()
                    .getHeight();

            // Every dp size is converted to pixels for this activity's display through
            // Utils.dip2px.
            bottomFontSize = Utils.dip2px(activity, 11);
            bottomHeight = Utils.dip2px(activity, 52);
            bottomMargin = Utils.dip2px(activity, 19);
            topFontSize = Utils.dip2px(activity, 11);
            topHeight = Utils.dip2px(activity, 41);
            topMargin = Utils.dip2px(activity, 19);

            // 当前字号
            fontSize = Utils.dip2px(activity, 17);
            lineHeight = Utils.dip2px(activity, 34);
            // 页面边距
            marginLeft = Utils.dip2px(activity, 17);
            marginRight = Utils.dip2px(activity, 17);

            // These replace the field initializers above.
            bgColor = 0xfff3f3f3;
            bodyFontColor = 0xff131313;
            topFontColor = 0xff6d6d6d;
            bottomFontColor = 0xff6d6d6d;
            highlightFontColor = 0xffd5510f;
            underlineColor = 0xffd5510f;
            selectBgColor = 0x4dfe6000;

            bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(bgColor);

            bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bodyPaint.setTextSize(fontSize);
            bodyPaint.setTextAlign(Paint.Align.LEFT);
            bodyPaint.setColor(bodyFontColor);
            bodyPaint.setTypeface(Typeface.SANS_SERIF);
            // Must come after setTextSize, since the metrics depend on the size set.
            bodyFontMetricsInt = bodyPaint.getFontMetricsInt();

            topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            topPaint.setTextSize(topFontSize);
            topPaint.setColor(topFontColor);

            bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bottomPaint.setTextSize(bottomFontSize);
            bottomPaint.setColor(bottomFontColor);

            // Same size as bodyPaint, so PageView places highlighted text with the body metrics.
            // Fake bold makes it heavier without another typeface.
            highlightPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            highlightPaint.setTextSize(fontSize);
            highlightPaint.setTextAlign(Paint.Align.LEFT);
            highlightPaint.setColor(highlightFontColor);

            // The underline is a dotted line: a circle of radius 0.5dp is stamped every 2dp along
            // the path and rotated with it.
            unlinePaint = new Paint();
            unlinePaint.setColor(underlineColor);
            unlinePaint.setStrokeWidth(Utils.dip2px(activity, 2));
            unlinePaint.setStyle(Paint.Style.STROKE);
            Path p = new Path();
            p.addCircle(0, 0, Utils.dip2px(activity, 0.5f), Path.Direction.CCW);
            PathEffect effect = new PathDashPathEffect(p, Utils.dip2px(activity, 2f), 1.0f,
                    PathDashPathEffect.Style.ROTATE);
            unlinePaint.setPathEffect(effect);

            selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The color's alpha is 0x4d (about 30%), so text under a selection rectangle stays
            // visible.
            selectPaint.setColor(selectBgColor);

            // 坐标系统原点
            startX = marginLeft;

            // For example, 1080 px wide with 51 px margins gives 1080 - 51 - 51 = 978.
            paintWidth = (srcWidth - marginLeft - marginRight);
            // For example, 1920 px high with a 123 px top strip and a 156 px bottom strip gives
            // 1641. With a 102 px line height, pageLineNum is (int) 16.09 = 16.
            paintHeight = (srcHeight - topHeight - bottomHeight);
            // The body starts below the top strip; startX, set just above, is the left margin.
            startY = topHeight;

            // 绘画行数计算
            pageLineNum = (int) (paintHeight / lineHeight);
        } catch (Exception e) {
            // Fields after the failing step keep their defaults. Paints not yet built stay null,
            // and pageLineNum stays 0.
            e.printStackTrace();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * init does not run again. Sizes and paints stay those of the previous activity until init is
     * called.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * bgPaint keeps its old color. To change the drawn background, change the paint from
     * getBgPaint or call setBgPaint.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public float getSrcWidth() {
        return srcWidth;
    }

    public void setSrcWidth(float srcWidth) {
        this.srcWidth = srcWidth;
    }

    public float getSrcHeight() {
        return srcHeight;
    }

    public void setSrcHeight(float srcHeight) {
        this.srcHeight = srcHeight;
    }

    public float getPaintWidth() {
        return paintWidth;
    }

    public void setPaintWidth(float paintWidth) {
        this.paintWidth = paintWidth;
    }

    public float getPaintHeight() {
        return paintHeight;
    }

    public void setPaintHeight(float paintHeight) {
        this.paintHeight = paintHeight;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    /**
     * pageLineNum is not recomputed from the new height.
     */
    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getBlockSpace() {
        return blockSpace;
    }

    public void setBlockSpace(float blockSpace) {
        this.blockSpace = blockSpace;
    }

    public Paint getBgPaint() {
        return bgPaint;
    }

    public void setBgPaint(Paint bgPaint) {
        this.bgPaint = bgPaint;
    }

    public Paint getBodyPaint() {
        return bodyPaint;
    }

    public void setBodyPaint(Paint bodyPaint) {
        this.bodyPaint = bodyPaint;
    }

    public Paint getTopPaint() {
        return topPaint;
    }

    public void setTopPaint(Paint topPaint) {
        this.topPaint = topPaint;
    }

    public Paint getBottomPaint() {
        return bottomPaint;
    }

    public void setBottomPaint(Paint bottomPaint) {
        this.bottomPaint = bottomPaint;
    }

    public Paint getUnlinePaint() {
        return unlinePaint;
    }

    public void setUnlinePaint(Paint unlinePaint) {
        this.unlinePaint = unlinePaint;
    }

    public int getBodyFontColor() {
        return bodyFontColor;
    }

    /**
     * bodyPaint keeps its old color.
     */
    public void setBodyFontColor(int bodyFontColor) {
        this.bodyFontColor = bodyFontColor;
    }

    public int getTopFontColor() {
        return topFontColor;
    }

    public void setTopFontColor(int topFontColor) {
        this.topFontColor = topFontColor;
    }

    public int getBottomFontColor() {
        return bottomFontColor;
    }

    public void setBottomFontColor(int bottomFontColor) {
        this.bottomFontColor = bottomFontColor;
    }

    public int getHighlightFontColor() {
        return highlightFontColor;
    }

    public void setHighlightFontColor(int highlightFontColor) {
        this.highlightFontColor = highlightFontColor;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * bodyPaint, highlightPaint and the body font metrics keep the size set in init.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    /**
     * startX and paintWidth are not recomputed. PageView reads this value directly as the top
     * text's x.
     */
    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getBottomHeight() {
        return bottomHeight;
    }

    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public int getBottomFontSize() {
        return bottomFontSize;
    }

    public void setBottomFontSize(int bottomFontSize) {
        this.bottomFontSize = bottomFontSize;
    }

    public int getTopHeight() {
        return topHeight;
    }

    /**
     * startY, paintHeight and pageLineNum are not recomputed.
     */
    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public int getTopFontSize() {
        return topFontSize;
    }

    /**
     * topPaint keeps its size. PageView still uses this value for chapter-name truncation and the
     * top baseline.
     */
    public void setTopFontSize(int topFontSize) {
        this.topFontSize = topFontSize;
    }

    public int getPageLineNum() {
        return pageLineNum;
    }

    public void setPageLineNum(int pageLineNum) {
        this.pageLineNum = pageLineNum;
    }

    public int getExcerptIndex() {
        return excerptIndex;
    }

    public void setExcerptIndex(int excerptIndex) {
        this.excerptIndex = excerptIndex;
    }

    public Paint getHighlightPaint() {
        return highlightPaint;
    }

    public void setHighlightPaint(Paint highlightPaint) {
        this.highlightPaint = highlightPaint;
    }

    public int getSelectBgColor() {
        return selectBgColor;
    }

    public void setSelectBgColor(int selectBgColor) {
        this.selectBgColor = selectBgColor;
    }

    public Paint getSelectPaint() {
        return selectPaint;
    }

    public void setSelectPaint(Paint selectPaint) {
        this.selectPaint = selectPaint;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public Paint.FontMetricsInt getBodyFontMetricsInt() {
        return bodyFontMetricsInt;
    }
}
