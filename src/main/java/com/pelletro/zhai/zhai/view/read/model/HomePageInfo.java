/*
 * Cover page data for the reader. The constructor fixes the page type, and the book id, name and
 * cover arrive through setters.
 */
package com.pelletro.zhai.zhai.view.read.model;

/**
 * 封面页：排在内容页的前后，显示书的封面并可进入图书详情
 */
public class HomePageInfo extends PageInfo {
    private String bookId;
    private String bookName;
    private String bookCover;

    public HomePageInfo() {
        // The type is set here, so every instance reads as a cover page without a separate setType
        // call.
        setType(TYPE_HOME);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }
}
