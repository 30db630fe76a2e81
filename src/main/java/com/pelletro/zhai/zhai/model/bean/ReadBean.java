package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

/**
 * The chapter text around an excerpt for reading mode; chapterIndex is the absolute position of
 * the first character of content, and excerptList holds the excerpt the page opens at first.
 */
public class ReadBean extends BaseBean<ReadBean> {
    private String bookID;
    private String bookName;
    private String bookCover;//封面链接
    private String chapterID;
    private String chapterName;
    /**
     * Subtract this from an excerpt's start and end to index content, e.g. chapterIndex 1000 and
     * start 1005 is content.charAt(5).
     */
    private int chapterIndex;//章节内容起始位置
    private String content;//章节内容
    /**
     * Null when the reply leaves it out.
     */
    private ReadExcerptBean[] excerptList;

    public String getBookID() {
        return bookID;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getChapterID() {
        return chapterID;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getContent() {
        return content;
    }

    public ReadExcerptBean[] getExcerptList() {
        return excerptList;
    }
}
