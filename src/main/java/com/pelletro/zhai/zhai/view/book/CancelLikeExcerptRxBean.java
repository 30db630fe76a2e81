/*
 * Carries an excerpt id and a book id, set only by the constructor and read through getters, with
 * nothing in the class changing them.
 */
package com.pelletro.zhai.zhai.view.book;

public class CancelLikeExcerptRxBean {
    private String excerptId;
    private String bookId;
    public CancelLikeExcerptRxBean( String excerptId,String bookId) {
        this.excerptId = excerptId;
        this.bookId = bookId;
    }

    public String getExcerptId() {
        return excerptId;
    }

    public String getBookId() {
        return bookId;
    }
}
