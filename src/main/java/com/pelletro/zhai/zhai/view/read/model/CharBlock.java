/*
 * A block holding one character, with its own font-size change and bold flag. It is clickable when
 * it carries a non-empty url.
 */
package com.pelletro.zhai.zhai.view.read.model;

import android.graphics.Paint;

/**
 * 字块
 */
public class CharBlock extends BaseBlock
{

    private char ch;
    /**
     * Size change for this character, stored and copied with the block.
     */
    private float fontSizeChange;
    private boolean isBold = false;
    
    public void setFontSizeChange(float fontSizeChange)
    {
        this.fontSizeChange = fontSizeChange;
    }

    public float getFontSizeChange()
    {
        return fontSizeChange;
    }

    public int getFontSize(Paint paint)
    {
        paint.getTextSize();
        return 0;
    }

    public void setChar(char ch)
    {
        this.ch = ch;
    }

    public char getChar()
    {
        return ch;
    }

    @Override
    public BaseBlock cloneBlock()
    {
        // The copy keeps the character, font change, gravity, bold flag, height and url. Width,
        // position, pos, highlight, underline and selectNum go back to their defaults, so the copy
        // must be laid out again.
        CharBlock re = new CharBlock();
        re.setChar(ch);
        re.setFontSizeChange(this.fontSizeChange);
        re.setGravity(this.getGravity());
        re.setIsBold(isBold);
        re.setHeight(this.getHeight());
        re.setUrl(this.getUrl());
        return re;
    }

    @Override
    public boolean isClick()
    {
        // A null or empty url makes the block plain text.
        String url = this.getUrl();
        boolean re = (url != null && url.length() > 0);
        return re;
    }

    
    public void setIsBold(boolean isBold)
    {
        this.isBold = isBold;
    }

    public boolean getIsBold()
    {
        return isBold;
    }
}
