/*
 * Plain bean carrying a book id and an excerpt id, each read and written through its own getter
 * and setter.
 */
package com.pelletro.zhai.zhai.model.postbody;

public class BookPostBody {
    private String bookID;
    private String excerptID;

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getExcerptID() {
        return excerptID;
    }

    public void setExcerptID(String excerptID) {
        this.excerptID = excerptID;
    }
}
