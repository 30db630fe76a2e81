/*
 * Draws the laid-out text itself instead of using TextView's drawing. Each line from the framework
 * Layout goes to its baseline. A line that does not end a paragraph is drawn character by
 * character, with an equal extra gap, so that it spans the content width.
 */
package com.pelletro.zhai.zhai.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的 TextView：除段落的末行外，每行的字间距拉开到铺满宽度
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first layout pass there are no line breaks to read, so the normal drawing is
        // used.
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // The state color is applied by hand because super.onDraw, which would normally do it, is
        // skipped.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // 设置了 maxLines 时只画前几行
        int lineCount = getMaxLines() < 0 ? layout.getLineCount() : Math.min(layout.getLineCount(), getMaxLines());
        float left = getCompoundPaddingLeft();
        for (int i = 0; i < lineCount; i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float y = getExtendedPaddingTop() + layout.getLineBaseline(i);
            // Compared with the full line count rather than lineCount, so the last line kept by
            // maxLines is still justified unless it ends a paragraph.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            line = line.replace("\n", "");
            // The spare width is split across length - 1 gaps. For example, width 300, text width
            // 240 and 7 characters give (300 - 240) / 6 = 10 per gap.
            float gap = line.length() < 2 ? 0 : (width - paint.measureText(line)) / (line.length() - 1);
            // Single characters (gap 0) and lines already as wide as the view are drawn as one
            // string at the left padding.
            if (lastOfParagraph || gap <= 0) {
                canvas.drawText(line, left, y, paint);
                continue;
            }
            float x = left;
            for (int j = 0; j < line.length(); j++) {
                String c = String.valueOf(line.charAt(j));
                canvas.drawText(c, x, y, paint);
                x += paint.measureText(c) + gap;
            }
        }
    }
}
