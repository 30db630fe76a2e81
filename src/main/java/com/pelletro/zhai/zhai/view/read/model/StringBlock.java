/*
 * A block holding a run of text, with its own font-size change and bold flag; it mirrors the
 * character block but stores a string.
 */
package com.pelletro.zhai.zhai.view.read.model;

public class StringBlock extends BaseBlock
{
    private String str;
    private float fontSizeChange;
    private boolean isBold = false;

    public StringBlock()
    {
        // Starts as an empty string, so getString returns "" until text is set.
        str = "";
    }

    public void setFontSizeChange(float fontSizeChange)
    {
        this.fontSizeChange = fontSizeChange;
    }

    public float getFontSizeChange()
    {
        return fontSizeChange;
    }

    /** 获取内容 */
    public String getString()
    {
        return str;
    }

    /** 设置内容 */
    public void setString(String str)
    {
        this.str = str;
    }


    @Override
    public BaseBlock cloneBlock()
    {
        // The copy keeps the text, font change, gravity, bold flag, height and url. Width,
        // position, pos, highlight, underline and selectNum go back to their defaults.
        StringBlock re = new StringBlock();
        re.setString(this.str);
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
        // Clickable only when a non-empty url is set; null or "" counts as plain text.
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
