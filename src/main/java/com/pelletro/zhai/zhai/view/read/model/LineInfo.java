/*
 * Lays out one row of blocks across a fixed width. Callers set the line width, content width, left
 * margin, default spacing and alignment, then add blocks. compose then works out the gap between
 * blocks for the alignment, gives each block a slot, and has each block place its content inside
 * that slot. The type and offset fields only describe where the row falls in its paragraph.
 */
package com.pelletro.zhai.zhai.view.read.model;

import java.util.ArrayList;

/**
 * 整行数据类
 */
public class LineInfo
{
    /**  0完全两端，1左边对齐，2右边对齐，3居中对齐 */
    public final static int ALIGN_FULL = 0;
    public final static int ALIGN_LEFT = 1;
    public final static int ALIGN_RIGHT = 2;
    public final static int ALIGN_CENT = 3;

    /** 类型 0,正常行，1，首行，2,尾行(顶格至最后以为字符而且不够排版，那么延至下一行,3，单行，独占一行而且排版不全 */
    public final static int TYP_NORMAL = 0;//正常不用变
    public final static int TYP_FIRSTLINE = 1;
    public final static int TYP_ENDLINE = 2;
    public final static int TYP_SINGLE = 3;

    /**
     * First-line indent: counted in the width in compose, and shifts x for full and left
     * alignment.
     */
    private float marginLeft = 0;
    /** 行高 */
    private float lineHeight = 0;

    /** 一行所占宽 */
    private float lineWidth = 0;
    /** 内容宽 */
    private float conWidth = 0;
    
    private float conHeight = 0;

    /** 行位置 */
    private float x = 0;
    private float y = 0;

    /** 当前行的字间距 */
    private float blockSpace = 0;
    /**
     * Spacing as configured; compose starts from it on every call, so a gap shrunk on one call is
     * not carried into the next.
     */
    private float defaultBlockSpace = 0;
    /** 首行起点在此段的位置 */
    private int startPos = -1;

    /** 偏移量 */
    private int offsetLen = 0;
    /** 0完全两端，1左边对齐，2右边对齐，3居中对齐 */
    private int alignType = ALIGN_FULL;
    /** 0,正常行，1，首行，2,尾行,3，单行，独占一行而且排版不全 */
    private int type = TYP_NORMAL;
    /** 数据 */
    private ArrayList<BaseBlock> list = new ArrayList<BaseBlock>();

    public LineInfo()
    {
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getStartPos()
    {
        return startPos;
    }

    public void setStartPos(int startPos)
    {
        this.startPos = startPos;
    }

    public int getAlignType()
    {
        return alignType;
    }

    public void setAlignType(int alignType)
    {
        this.alignType = alignType;
    }

    /** 设置偏移 */
    public void setOffsetLen(int offsetLen)
    {
        this.offsetLen = offsetLen;
    }

    /** 获取偏移 */
    public int getOffsetLen()
    {
        return offsetLen;
    }

    /******************** 属性部分 **********************/
    public void setAlign(int alignType)
    {
        this.alignType = alignType;
    }

    public int getAlign()
    {
        return alignType;
    }

    /**
     * Sets both the working gap and the default that compose resets to.
     */
    public void setLineSpace(float lineSpace)
    {
        this.blockSpace = lineSpace;
        this.defaultBlockSpace = lineSpace;
    }

    /**
     * Returns the gap in effect after the last compose, which may differ from what was configured.
     */
    public float getLinSpace()
    {
        return blockSpace;
    }

    public void setLineHeight(float lineHeight)
    {
        this.lineHeight = lineHeight;
    }

    public float getLineHeight()
    {
        return lineHeight;
    }

    public void setLineWidth(float lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    /** 设置宽 */
    public void setConWidth(float conWidth)
    {
        this.conWidth = conWidth;
    }

    /** 获取宽 */
    public float getConWidth()
    {
        return this.conWidth;
    }
    public float getConHeight()
    {
        return conHeight;
    }

    /** 设置高度 */
    public void setConHeight(float conHeight)
    {
        this.conHeight = conHeight;
    }

    public void setStartX(float startX)
    {
        this.x = startX;
    }

    public float getStartX()
    {
        return x;
    }

    /**
     * End of the row's full width, not of its content.
     */
    public float getEndX()
    {
        return x + lineWidth;
    }

    public void setStartY(float startY)
    {
        this.y = startY;
    }

    public float getStartY()
    {
        return y;
    }

    public float getEndY()
    {
        return y + lineHeight;
    }

    /**
     * 首行缩进位置
     * @param stance
     */
    public void setMarginLeft(float stance)
    {
        marginLeft = stance;
    }
    /** 获取首行缩进位置 */
    public float getMarginLeft()
    {
        return marginLeft;
    }

    /******************** 功能部分 **********************/
    /**
     * 添加数据
     * 
     * @param block
     */
    public void addList(BaseBlock block)
    {
        list.add(block);
    }

    public void removeList(int i)
    {
        // An index at or beyond the size is ignored rather than throwing.
        if (list != null && i < list.size())
        {
            list.remove(i);
        }
    }

    /** 获取内容部分 */
    public ArrayList<BaseBlock> getList()
    {
        return list;
    }

    /** 获取具体某块 */
    public BaseBlock getBlock(int id)
    {
        return list.get(id);
    }

    /** 获取内容部分个数 */
    public int size()
    {
        return list.size();
    }

    /**
     * 排板
     * 初始位置(第一行)为sLeft+首行缩紧宽
     * @param sLeft 左
     * @param sTop  顶
     */
    public void compose(int sLeft, int sTop)
    {

        x = sLeft;
        y = sTop;
        
        // Width the row needs before gaps: the content plus the indent.
        float len = conWidth
                + marginLeft;// 首行缩进放到外面去，首行只是整体右移
        
        int num = size();

        // Starts from the configured gap, so compose gives the same result on repeated calls for
        // the same blocks.
        blockSpace = defaultBlockSpace;

        switch (alignType)
        {

            // The leftover width is spread across the gaps. Example: lineWidth 300, conWidth 240,
            // margin 20, 5 blocks gives (300-260)/4 = 10. A single block keeps the default gap.
            case ALIGN_FULL:
                if (len >= lineWidth)
                {
                    blockSpace = 0;
                }
                else if ((num - 1) > 0)
                {
                    blockSpace = (lineWidth - len) / (num - 1);
                }

                x += marginLeft;
                break;
            // Keeps the default gap unless it would overflow, then shrinks it to fit. Example: a
            // gap of 15 over 4 gaps with len 260 gives 320 > 300, so the gap becomes 10.
            case ALIGN_LEFT:
                if (len >= lineWidth)
                {
                    blockSpace = 0;
                }
                else if ((num - 1) > 0 && (blockSpace * (num - 1) + len) > lineWidth)
                {
                    blockSpace = (lineWidth - len) / (num - 1);
                }

                x += marginLeft;
                break;
            // The margin counts toward the shrink test but not toward placement; x moves so that
            // the content plus the gaps ends at the right edge.
            case ALIGN_RIGHT:

                if ((num - 1) > 0 && (blockSpace * (num - 1) + len) > lineWidth)
                {
                    blockSpace = (lineWidth - len) / (num - 1);
                }

                x = x + lineWidth - (conWidth + ((num - 1) * blockSpace));
                break;
            // Same shrink rule, then the content plus the gaps are centred in the line width.
            case ALIGN_CENT:
                if ((num - 1) > 0 && (blockSpace * (num - 1) + len) > lineWidth)
                {
                    blockSpace = (lineWidth - len) / (num - 1);
                }
                x += (lineWidth - (conWidth + ((num - 1) * blockSpace))) / 2;
                break;
        }
        // Each block's width grows by the gap: half for the first and last block and a full gap
        // for the middle ones. Example: 5 blocks with a gap of 10 add 5 + 10 + 10 + 10 + 5 = 40,
        // which matches the 4 gaps. This adds to the block's current width rather than setting it.
        float temp_x = x;
        for (int i = 0; i < num; i++)
        {
            BaseBlock temp = list.get(i);

            // Every slot gets the full line height so that layout() centres the content vertically
            // in the row.
            temp.setHeight(lineHeight);
            temp.setY(y);
            temp.setX(temp_x);
            if (i == 0)
            {
                // The first block sits at the left of its slot, the last at the right and the rest
                // in the centre, so the row's outer edges stay flush.
                temp.setGravity(BaseBlock.GRAVITY_LEFT);
                temp.setWidth(temp.getWidth() + (blockSpace / 2));
                temp_x += temp.getWidth();
            }
            else if ((num - 1) == i)
            {
                temp.setGravity(BaseBlock.GRAVITY_RIGHT);
                temp.setWidth(temp.getWidth() + (blockSpace / 2));
                temp_x += temp.getWidth();
            }
            else
            {
                temp.setGravity(BaseBlock.GRAVITY_CENTER);
                temp.setWidth(temp.getWidth() + blockSpace);
                temp_x += temp.getWidth();
            }
             // The slot is final at this point, so the content position can be worked out inside
             // it.
             temp.layout();
            list.set(i, temp);
        }
    }


    /** 输出 */
    public String toString()
    {
        // Collects the text of character and string blocks in order and stops at the first null;
        // other block types add nothing.
        String re = "";
        for (int i = 0; i < size(); i++)
        {
            if (list.get(i) == null)
            {
                break;
            }
            if (list.get(i) instanceof CharBlock)
            {
                re += ((CharBlock)list.get(i)).getChar();
            }
            else if (list.get(i) instanceof StringBlock)
            {
                re += ((StringBlock)list.get(i)).getString();
            }
        }
        return re;
    }
    
}
