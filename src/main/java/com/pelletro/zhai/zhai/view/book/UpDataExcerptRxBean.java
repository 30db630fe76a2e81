/*
 * Carries an excerpt id, a book id and an author name, set only in the constructor and read
 * through getters; the constructor takes the excerpt id before the book id.
 */
package com.pelletro.zhai.zhai.view.book;

public class UpDataExcerptRxBean {
    private String excerptId;
    private String bookId;
    private String authorName;
    public UpDataExcerptRxBean(String excerptId,String bookId, String authorName) {
        this.excerptId = excerptId;
        this.authorName = authorName;
        this.bookId=bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getExcerptId() {
        return excerptId;
    }

    public String getAuthorName() {
        return authorName;
    }
}
