/*
 * Breaks a chapter's text into measured lines, then groups those lines into pages for the reader
 * view. layout() first runs composeLine, which calls getLine again and again from the current
 * offset. Each LineInfo records how many characters it consumed, and that count moves the offset
 * forward for the next call. getLine measures every character with the BookPaint body paint,
 * gathers runs of ASCII letters into word blocks, and applies the rules for punctuation that may
 * not start or end a line. layoutPage puts a fixed number of lines on each page, records each
 * page's character range, and places a cover page before and after the content pages.
 */
package com.pelletro.zhai.zhai.presenter.read;

import android.graphics.Paint;

import com.pelletro.zhai.zhai.model.bean.ReadBean;
import com.pelletro.zhai.zhai.view.read.BookPaint;
import com.pelletro.zhai.zhai.view.read.model.BaseBlock;
import com.pelletro.zhai.zhai.view.read.model.BookPageInfo;
import com.pelletro.zhai.zhai.view.read.model.CharBlock;
import com.pelletro.zhai.zhai.view.read.model.HomePageInfo;
import com.pelletro.zhai.zhai.view.read.model.LineInfo;
import com.pelletro.zhai.zhai.view.read.model.PageInfo;
import com.pelletro.zhai.zhai.view.read.model.StringBlock;

import java.util.ArrayList;
import java.util.List;

/**
 *  阅读图书页面排版实现类
 */

public class LayoutBook {

    private ReadBean bookInfo; // 图书内容
    private BookPaint bookpaint; // 阅读内容画笔
    /**
     * Taken once in the constructor, and every index used in getLine points into this array, so
     * later changes to the bean's content are not seen by this instance.
     */
    private char[] charContent; // 内容
    // 禁止标点符号处理
    private char[] lineStartProChar = new char[] { '、', '，', '。', '.', '；', ';',
            '：', ':', '？', '?', '！', '!', '）', ')', '”', '\"', '-', '】', ']',
            '}', '’' }; // 标点符号第一位不能为
    /**
     * Opening marks that must not be left at the end of a line; when the next character does not
     * fit, getLine moves such a mark to the following line together with that character.
     */
    private char[] lineEndProChar = new char[] { '(', '（', '“', '\"', '【', '[',
            '{', '‘' }; // 标点符号必须带到下一行

    /**
     * Only its measured width is used, to size the first-line indent of each paragraph.
     */
    private char ch_SpaceC = '　'; // 全角空格
    private char ch_Space_E = ' '; // 半角空格
    /**
     * Ends a line, and a line whose preceding character is this one is treated as the start of a
     * new paragraph.
     */
    private char ch_Enter = '\n'; // 回车符
    private char ch_Table = '\t'; // TAB制表符
    /**
     * Also ends a line; when it is directly followed by '\n', the pair is consumed as a single
     * break.
     */
    private char ch_NewLine = '\r'; // 回车换行
    private char ch_Link = '-'; // 换行连字符
    private char ch_Ying = '赢';
    public LayoutBook(ReadBean bookInfo, BookPaint paint) {
        this.bookInfo = bookInfo;
        this.bookpaint = paint;

        charContent = bookInfo.getContent().toCharArray();
    }

    public void setBookPaint(BookPaint bp) {
        // Takes effect only on the next layout() call, because measurement reads this field each
        // time.
        bookpaint = bp;
    }

    public BookPaint getBookPaint() {
        return bookpaint;
    }

    /**
     * Both stages read the BookPaint, so its width, line height and page line count must be final
     * before this is called.
     */
    public List<PageInfo> layout() {
        List<PageInfo> re;
        // 首先解析全部图书内容
        List<LineInfo> lineInfoList = composeLine();
        // 然后排版页面
        re = layoutPage(lineInfoList);
        return re;
    }

    /**
     * 根据图书内容，排版成每一行
     */
    private List<LineInfo> composeLine() {
        List<LineInfo> re = new ArrayList<>();
        int offsetLen = 0; // 进度
        // Index of the last character; for empty content it is -1, the loop never runs and no
        // lines are produced.
        int len = charContent.length - 1;
        LineInfo temp;
        LineInfo preLine = null;
        while (offsetLen <= len) {
            // The returned line reports how many characters it consumed, including any line break
            // it swallowed, so the next call starts right after it.
            temp = getLine(preLine, offsetLen, len);
            offsetLen += temp.getOffsetLen();
            // 段落结尾行（类型2、3）使用对齐方式1，其它行使用对齐方式0
            switch (temp.getType()) {
                case LineInfo.TYP_NORMAL:
                    temp.setAlignType(LineInfo.ALIGN_FULL);
                    break;
                case LineInfo.TYP_FIRSTLINE:
                    temp.setAlignType(LineInfo.ALIGN_FULL);
                    break;
                case LineInfo.TYP_ENDLINE:
                    temp.setAlignType(LineInfo.ALIGN_LEFT);
                    break;
                case LineInfo.TYP_SINGLE:
                    temp.setAlignType(LineInfo.ALIGN_LEFT);
                    break;
            }

            re.add(temp);
            // Handed to the next getLine call so it can tell whether it starts the first line of
            // the text.
            preLine = temp;
        }
        return re;
    }

    /**
     * 从内容中读取一行
     *
     * @param preLine
     * @param startPose
     * @param endPose
     * @return
     */
    private LineInfo getLine(LineInfo preLine, int startPose, int endPose) {
        // Builds one line that starts at startPose (endPose is the last valid index) and sets
        // offsetLen to the characters consumed, which can be fewer than the characters read when a
        // word or mark is handed back to the next line.
        LineInfo lineInfo = new LineInfo();
        lineInfo.setLineWidth(bookpaint.getPaintWidth());
        // The running width includes the indent, so wrapping is checked against the full paint
        // width; the indent is subtracted again for conWidth at the end.
        float lineWidth = 0;// 行宽度
        lineInfo.setLineSpace(bookpaint.getBlockSpace());

        // 计算行处理进度
        int offsetLen = 0;

        // 行高
        float lineHeight = 0;

        // 判断是否是新段
        boolean isNewLine = false; // 是否是新行
        if (preLine == null) {
            // 第一行
            isNewLine = true;
        } else {
            // Only a preceding '\n' marks a paragraph start; a line after a lone '\r' is laid out
            // as a normal line.
            char tempChar = charContent[startPose - 1];

            if (ch_Enter == tempChar) {
                isNewLine = true;
            }
        }

        // 设置左边距
        if (isNewLine) {
            lineInfo.setType(LineInfo.TYP_FIRSTLINE);
            // 增加左边距
            float cLen = getCharWidth(ch_SpaceC);
            // The indent is two full-width spaces, each with the block spacing added: a 40px space
            // with 4px spacing gives 2 * (4 + 40) = 88.
            float float_temp = 2.0f * (bookpaint.getBlockSpace() + cLen);
            lineWidth += float_temp;
            lineInfo.setMarginLeft(float_temp);
        } else {
            lineInfo.setType(LineInfo.TYP_NORMAL);
            lineInfo.setMarginLeft(0);
        }

        lineInfo.setLineHeight(bookpaint.getLineHeight());
        // Positions are stored as chapter index plus offset, which is the form the excerpt ranges
        // are compared in.
        lineInfo.setStartPos(bookInfo.getChapterIndex() + startPose);

        boolean flag = true;
        float cLen;
        char tempChar;
        char tempChar_temp;
        boolean isLetter;
        int typeTemp;
        char charPre;
        char charNext;

        StringBuilder letterSb = new StringBuilder();
        int index = startPose;
        StringBlock stringBlock;
        CharBlock charBlock;
        char tc;
        int j;
        while (flag) {
            // Counts the character about to be read; the overflow branches below give it back when
            // it does not fit.
            offsetLen++;

            tempChar = charContent[index];
            if (ch_Enter == tempChar || ch_NewLine == tempChar) {
                // A pending word is flushed before the break, with its position set to its first
                // letter, since index points at the break character.
                if (letterSb.length() > 0) {
                    stringBlock = new StringBlock();
                    stringBlock.setString(letterSb.toString());
                    stringBlock.setWidth(getStringWidth(stringBlock
                            .getString()));
                    stringBlock.setContentWidth(stringBlock.getWidth());
                    stringBlock.setHeight(bookpaint.getLineHeight());
                    stringBlock.setContentHeight(getStringHeight());
                    stringBlock.setPos(bookInfo.getChapterIndex() + index
                            - letterSb.length());
                    letterSb.setLength(0);
                    lineInfo.addList(stringBlock);
                }
                flag = false;
                // "\r\n" 算一个换行，不多出空行
                if (ch_NewLine == tempChar && index < endPose && ch_Enter == charContent[index + 1]) {
                    offsetLen++;
                }

                // A line that both starts and ends a paragraph becomes SINGLE; otherwise it
                // becomes the paragraph's closing line.
                if (LineInfo.TYP_FIRSTLINE == lineInfo.getType()) {
                    lineInfo.setType(LineInfo.TYP_SINGLE);
                } else {
                    lineInfo.setType(LineInfo.TYP_ENDLINE);
                }

                // A blank line in the text still gets a zero-width block, so it carries a position
                // and takes up one row.
                if (lineInfo.size() == 0) {
                    charBlock = new CharBlock();
                    charBlock.setChar(ch_Space_E);
                    charBlock.setWidth(0);
                    charBlock.setHeight(bookpaint.getLineHeight());
                    charBlock.setContentWidth(0);
                    charBlock.setContentHeight(getStringHeight());
                    charBlock.setPos(bookInfo.getChapterIndex() + index);
                    lineInfo.addList(charBlock);
                }

            } else {
                isLetter = isLetter(tempChar);
                // Any non-letter ends the word being collected, so a word is kept as a single
                // block rather than split letter by letter.
                if (!isLetter && letterSb.length() > 0) {
                    // 判断英文单词是否组装完毕
                    stringBlock = new StringBlock();
                    stringBlock.setString(letterSb.toString());
                    stringBlock.setWidth(getStringWidth(stringBlock
                            .getString()));
                    stringBlock.setContentWidth(stringBlock.getWidth());
                    stringBlock.setHeight(bookpaint.getLineHeight());
                    stringBlock.setContentHeight(getStringHeight());
                    stringBlock.setPos(bookInfo.getChapterIndex() + index
                            - letterSb.length());
                    letterSb.setLength(0);
                    lineInfo.addList(stringBlock);
                }
                // 计算字符宽度
                cLen = getCharWidth(tempChar);

                lineWidth += cLen;
                // The width is added before the check, so a character that exactly reaches the
                // paint width still fits.
                if (lineWidth > bookpaint.getPaintWidth()) {
                    // 超出最大行宽了
                    lineWidth -= cLen;
                    // The current character is not taken, so the count goes back to what it was
                    // before it.
                    offsetLen--;
                    flag = false;

                    // 处理标点符号的禁止等处理
                    // 处理成标点符号必须在最前面的情况
                    typeTemp = 0;
                    // typeTemp ends as 0 when no rule applies; 1 when the overflowing character
                    // may not start a line; 2 when the character after it may not start one
                    // either; 3 when it is allowed but the character before it may not end a line.
                    for (int i = 0; i < lineStartProChar.length; i++) {
                        if (tempChar == lineStartProChar[i]) {
                            // 当前是标点符号，要处理下
                            typeTemp = 1;
                            // 判断下一个字符是否是禁止的标点
                            if (index < endPose) {
                                // Guarded by index < endPose, so nothing is read past the last
                                // character.
                                charNext = charContent[index + 1];
                                for (j = 0; j < lineStartProChar.length; j++) {
                                    if (charNext == lineStartProChar[j]) {
                                        typeTemp = 2;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    if (typeTemp == 0) {
                        // 判断是否是禁止以标点符号结尾等处理（必须结对，没结对的时候就去掉一个）
                        if (index > startPose) {
                            // Checked only when index is past startPose, so the character looked
                            // at belongs to this line.
                            charPre = charContent[index - 1];
                            for (j = 0; j < lineEndProChar.length; j++) {
                                if (charPre == lineEndProChar[j]) {
                                    typeTemp = 3;
                                }
                            }
                        }
                    }

                    switch (typeTemp) {
                        case 0:
                            // 英文单词整个移到下一行（比一行还长的单词除外）
                            if (isLetter && letterSb.length() > 0 && lineInfo.size() > 0) {
                                // The word's letters were already counted and measured as they
                                // were collected, so both are taken back and the whole word starts
                                // the next line; on an otherwise empty line the word stays and is
                                // flushed after the loop, which splits words wider than a line.
                                offsetLen -= letterSb.length();
                                lineWidth -= getStringWidth(letterSb.toString());
                                letterSb.setLength(0);
                            }
                            break;
                        case 1:
                            // 标点符号不能在行首的处理
                            tempChar_temp = ToDBC(tempChar);
                            // The mark is squeezed onto this line in half-width form to take less
                            // room, and is merged into the last block so the two are drawn as one
                            // unit at that block's position.
                            cLen = getCharWidth(tempChar_temp);
                            List<BaseBlock> tempList = lineInfo.getList();
                            if (tempList.size() > 0) {
                                BaseBlock baseBlock = tempList
                                        .get(tempList.size() - 1);
                                tempList.remove(tempList.size() - 1);
                                if (baseBlock instanceof CharBlock) {
                                    stringBlock = new StringBlock();
                                    stringBlock.setString(""
                                            + ((CharBlock) baseBlock).getChar()
                                            + tempChar_temp);
                                    stringBlock.setWidth(getStringWidth(stringBlock
                                            .getString()));
                                    stringBlock.setContentWidth(stringBlock
                                            .getWidth());
                                    stringBlock.setHeight(bookpaint
                                            .getLineHeight());
                                    stringBlock.setContentHeight(getStringHeight());
                                    stringBlock.setPos(baseBlock.getPos());
                                    lineInfo.addList(stringBlock);
                                } else {
                                    stringBlock = (StringBlock) baseBlock;
                                    stringBlock
                                            .setString(stringBlock.getString()
                                                    + tempChar_temp);
                                    stringBlock.setWidth(getStringWidth(stringBlock
                                            .getString()));
                                    stringBlock.setContentWidth(stringBlock
                                            .getWidth());
                                    stringBlock.setHeight(bookpaint
                                            .getLineHeight());
                                    stringBlock.setContentHeight(getStringHeight());
                                    stringBlock.setPos(baseBlock.getPos());
                                    lineInfo.addList(stringBlock);
                                }

                            } else {
                                charBlock = new CharBlock();
                                charBlock.setChar(tempChar_temp);
                                charBlock.setWidth(cLen);
                                charBlock.setHeight(bookpaint.getLineHeight());
                                charBlock.setContentWidth(cLen);
                                charBlock.setContentHeight(getStringHeight());
                                charBlock.setPos(bookInfo.getChapterIndex()
                                        + index);
                                lineInfo.addList(charBlock);
                            }
                            // The line may now be slightly wider than the paint width; this
                            // overflow is accepted.
                            lineWidth += cLen;
                            // Reclaims the character given up above, so the next line starts after
                            // the mark.
                            offsetLen++;
                            // 挤进来的标点后面是换行时，换行也算在本行，不多出空行
                            if (index < endPose && ch_Enter == charContent[index + 1]) {
                                offsetLen++;
                            }
                            break;
                        case 2:
                        case 3:
                            // 标点符号不能在行尾的处理
                            if (letterSb.length() > 0) {
                                // A pending word gives its last letter to the next line.
                                tc = letterSb.charAt(letterSb.length() - 1);
                                letterSb.deleteCharAt(letterSb.length() - 1);
                                lineWidth -= getCharWidth(tc);
                                offsetLen--;
                            } else {
                                // 移走行尾的块，从它起都还给下一行（英文单词整个移走）；
                                // 移走后行尾是必须带到下一行的标点时，也一起移走
                                BaseBlock last;
                                boolean carry;
                                do {
                                    // Removes the trailing block and repeats while the character
                                    // before it is an opening mark: with a line ending in “ and 字
                                    // not fitting, the “ block moves down, and so does an opener
                                    // just before it; carrying stops once only one block is left.
                                    last = lineInfo.getBlock(lineInfo.size() - 1);
                                    lineWidth -= last.getWidth();
                                    lineInfo.removeList(lineInfo.size() - 1);
                                    carry = false;
                                    for (j = 0; j < lineEndProChar.length && lineInfo.size() > 1; j++) {
                                        // Subtracting the chapter index turns the position back
                                        // into a charContent index, and the extra -1 selects the
                                        // character just before the removed block.
                                        carry |= charContent[last.getPos() - bookInfo.getChapterIndex() - 1] == lineEndProChar[j];
                                    }
                                } while (carry);
                                // The next line starts at the first removed block: startPos at
                                // chapter+100 and a removed block at chapter+130 give offsetLen
                                // 30.
                                offsetLen = last.getPos() - lineInfo.getStartPos();
                            }

                            // 需要回到前一个位置，否则标点可能会重复添加
                            index -= 2;
                            break;
                    }
                } else {
                    if (isLetter) {
                        letterSb.append(tempChar);
                    } else {
                        // 正常的情况
                        charBlock = new CharBlock();
                        charBlock.setChar(tempChar);
                        charBlock.setWidth(cLen);
                        charBlock.setHeight(bookpaint.getLineHeight());
                        charBlock.setContentWidth(cLen);
                        charBlock.setContentHeight(getStringHeight());
                        charBlock.setPos(bookInfo.getChapterIndex() + index);
                        lineInfo.addList(charBlock);
                    }
                }
            }
            if (flag) {
                // Reaching the last character ends both the line and its paragraph.
                if (index == endPose) {
                    // 处理到内容结尾
                    if (LineInfo.TYP_FIRSTLINE == lineInfo.getType()) {
                        lineInfo.setType(LineInfo.TYP_SINGLE);
                    } else {
                        lineInfo.setType(LineInfo.TYP_ENDLINE);
                    }
                    flag = false;
                }
                // Incremented even at the end, so index is one past the last character when a
                // trailing word is flushed below.
                index++;
            }
        }

        // 英文单词后面紧接着是文章末尾了
        if (letterSb.length() > 0) {
            stringBlock = new StringBlock();
            stringBlock.setString(letterSb.toString());
            stringBlock.setWidth(getStringWidth(stringBlock.getString()));
            stringBlock.setContentWidth(stringBlock.getWidth());
            stringBlock.setHeight(bookpaint.getLineHeight());
            stringBlock.setContentHeight(getStringHeight());
            // index is one past the word here, so subtracting its length gives the position of its
            // first letter.
            stringBlock.setPos(bookInfo.getChapterIndex() + index - letterSb.length());
            letterSb.setLength(0);
            lineInfo.addList(stringBlock);
        }

        lineInfo.setConHeight(lineHeight);
        // Content width without the first-line indent.
        lineInfo.setConWidth(lineWidth - lineInfo.getMarginLeft());
        lineInfo.setOffsetLen(offsetLen);
        return lineInfo;
    }


    /**
     * Starts a new page every getPageLineNum() lines; that value is used as a modulus, so it must
     * be positive.
     */
    public List<PageInfo> layoutPage(List<LineInfo> lineList) {
        List<PageInfo> re = new ArrayList<>();
        BookPageInfo pageInfo = null;

        int pageLen = 0;
        for (int i = 0; i < lineList.size(); i++) {
            LineInfo lineInfo = lineList.get(i);
            if (i % bookpaint.getPageLineNum() == 0) {
                if (pageInfo != null) {
                    // A page ends at its start plus the characters its lines consumed, minus one:
                    // a page starting at 200 whose lines consumed 350 characters ends at 549.
                    pageInfo.setPageEnd(pageInfo.getPageStart() + pageLen - 1);
                    re.add(pageInfo);
                    pageLen = 0;
                }
                pageInfo = new BookPageInfo(bookInfo.getChapterID(),
                        bookInfo.getChapterName());
                pageInfo.setPageStart(lineInfo.getStartPos());
            }
            pageInfo.addContent(lineInfo);
            pageLen += lineInfo.getOffsetLen();
        }
        if (pageInfo != null) {
            pageInfo.setPageEnd(pageInfo.getPageStart() + pageLen - 1);
            re.add(pageInfo);
        }

        //计算出每个页面中，文字的坐标
        BookPageInfo temp;
        for (int i = 0; i < re.size(); i++) {
            temp = (BookPageInfo) re.get(i);
            // The labels count only content pages, because the cover pages are added after this
            // loop.
            temp.setIndexFormat((i + 1) + " / " + re.size());
            temp.resetPose(bookpaint.getStartX(), bookpaint.getStartY());
        }

        HomePageInfo homePageInfoStart = new HomePageInfo();
        homePageInfoStart.setBookName(bookInfo.getBookName());
        homePageInfoStart.setBookId(bookInfo.getBookID());
        homePageInfoStart.setBookCover(bookInfo.getBookCover());
        // With the cover at index 0, the first content page sits at index 1; the same cover data
        // is appended again to close the list.
        re.add(0, homePageInfoStart);

        HomePageInfo homePageInfoEnd = new HomePageInfo();
        homePageInfoEnd.setBookName(bookInfo.getBookName());
        homePageInfoEnd.setBookId(bookInfo.getBookID());
        homePageInfoEnd.setBookCover(bookInfo.getBookCover());
        re.add(homePageInfoEnd);
        return re;
    }

    public void close() {
    }

    /**
     * 获取字符的宽度（指定长度的字符数组的宽度）
     */
    public float getCharWidth(char ch) {
        char[] chh = { ch };
        // Measures with a copy of the body paint, so the shared paint's settings are left as they
        // are.
        Paint paint_temp = new Paint(bookpaint.getBodyPaint());
        paint_temp.setTextSize(paint_temp.getTextSize());
        return paint_temp.measureText(chh, 0, 1);
    }

    /**
     * 获取字符串的高度
     */
    public float getStringHeight() {
        Paint.FontMetricsInt fontMetricsInt = bookpaint.getBodyFontMetricsInt();
        // The height spans the font's top to bottom, which is larger than ascent to descent.
        return Math.abs(fontMetricsInt.bottom - fontMetricsInt.top);
    }

    /**
     * 获取字符串的宽度
     */
    public float getStringWidth(String str) {
        return bookpaint.getBodyPaint().measureText(str);
    }

    /**
     * 判断一个字符是否是英文字母（A-Z、a-z）
     *
     * @param c
     * @return
     */
    private boolean isLetter(char c) {
        // Only ASCII letters form words; digits, accented letters and CJK characters are placed
        // one at a time.
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
    }

    /**
     * 转半角的函数(DBC case)
     *
     * @param input
     * @return
     */
    private char ToDBC(char input) {
        char re;
        // The ideographic space U+3000 becomes an ASCII space, and full-width forms U+FF01 to
        // U+FF5E become ASCII 33 to 126 by subtracting 0xFEE0. For example, '，' (65292) becomes
        // ',' (44), while '。' lies outside the range and is left unchanged.
        if (input == 12288) {
            re = 32;
        } else if (input > 65280 && input < 65375) {
            re = (char) (input - 65248);
        } else {
            re = input;
        }

        return re;
    }
}
