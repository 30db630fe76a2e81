/*
 * Holds one laid-out page of a chapter as an ordered list of LineInfo rows, together with book and
 * chapter identity and the page's start and end positions. size() and getContent(int) treat
 * trailing null rows as absent. resetPose stacks the rows down the page by composing each one at a
 * running y. releaseMemory empties the rows but keeps the list, while close also drops the list
 * itself.
 */
package com.pelletro.zhai.zhai.view.read.model;

import java.util.ArrayList;

/**
 * 完整章节页
 */
public class BookPageInfo extends PageInfo {
    
    /** 书ID */
    private String bookID = "";
    /** 书名 */
    private String bookName = "";
    /** 章节ID */
    private String chapterID = "";
    /** 章节名称 */
    private String chapterName = "";
    
    /** 开始位置 */
    private int pageStart = 0;
    /** 结束位置 */
    private int pageEnd = 0;

    /**
     * Display text for the page index; it stays "0/0" until set.
     */
    private String indexFormat = "0/0";
    /**
     * 段落内容.每一行一个LineInfo
     */
    private ArrayList<LineInfo> content;

    /**
     * Marks the page as type 0 in PageInfo and starts with an empty row list.
     */
    public BookPageInfo(String chapterID, String chapterName) {
        super();
        super.setType(0);
        this.chapterID = chapterID;
        this.chapterName = chapterName;
        content = new ArrayList<LineInfo>();
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getPageStart() {
        return pageStart;
    }

    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }

    public int getPageEnd() {
        return pageEnd;
    }

    public void setPageEnd(int pageEnd) {
        this.pageEnd = pageEnd;
    }

    public String getIndexFormat() {
        return indexFormat;
    }

    public void setIndexFormat(String indexFormat) {
        this.indexFormat = indexFormat;
    }

    public ArrayList<LineInfo> getContent() {
        return content;
    }

    public void setContent(ArrayList<LineInfo> content) {
        this.content = content;
    }

    /** 获取总行数 */
    public int size() {
        // Counts rows up to the last non-null entry, so trailing nulls are ignored while nulls
        // before it still count. Example: [a, b, null] gives 2, [a, null, c] gives 3, and an empty
        // list gives 0.
        int i;
        
        for (i = content.size() - 1; i >= 0; i--) {
            if (content.get(i) != null) {
                break;
            }
        }
        
        return i + 1;
    }

    /** 替换内容 */
    public void changeContent(int num, LineInfo info) {
        // Replaces an existing row; num must already be a valid index into the list.
        content.set(num, info);
    }

    /** 添加内容 */
    public void addContent(LineInfo content) {
        this.content.add(content);
    }

    /** 获取第几行 */
    public LineInfo getContent(int index) {
        // An index at or beyond size() returns null instead of throwing.
        if (index < size())
            return content.get(index);
            
        return null;
    }

    /** 释放内存 */
    public void releaseMemory() {
        // Empties the rows but keeps the list, so rows can be added again.
        content.clear();
    }

    public void resetPose(int startX, int startY) {
        
        // Each row is composed at the running y, which then grows by that row's height. Example:
        // startY 40 and row heights 30, 30 place the rows at 40 and 70.
        int tempy = startY;
        
        int size = content.size();
        for (int i = 0; i < size; i++) {
            content.get(i).compose(startX, tempy);
            tempy += content.get(i).getLineHeight();
            
        }
        
    }

    /**
     * Lists each row with its text and position, then the total number of blocks over all rows.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        int sum = 0;
        for (int i = 0; i < content.size(); i++) {
            LineInfo li = content.get(i);
            
            sb.append(i + "行----");
            try {
                sum += li.size();
                sb.append(li.toString());
            } catch (Exception e) {
            }
            sb.append("----x = " + li.getStartX() + " y == " + li.getStartY()
                    + "\n");
        }
        
        sb.append("总字数=" + sum);
        
        return sb.toString();
    }

    public void close() {
        // After close the row list is null, so getContent() returns null.
        if (content != null) {
            content.clear();
            content = null;
        }
    }
}
