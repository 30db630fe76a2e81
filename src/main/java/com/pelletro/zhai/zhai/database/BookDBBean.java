/*
 * LitePal-persisted record for one book. The constructor builds it from an Excerpt by copying the
 * book ID, name, image and my-excerpt count, and toExcerpt turns it back into a new Excerpt
 * carrying those same four values. Equality and hash code depend on bookID alone, so two records
 * with the same ID but different names or counts count as equal in sets, maps and list lookups.
 */
package com.pelletro.zhai.zhai.database;

import com.pelletro.zhai.zhai.model.bean.Excerpt;

import org.litepal.crud.DataSupport;

public class BookDBBean extends DataSupport {
    private String bookID  ;
    private String  bookName  ;
    private String  bookImage ;
    private int myExcerptNum;

    public  BookDBBean(){}

    /**
     * Reads the four book fields straight from excerpt, so a null argument throws
     * NullPointerException.
     */
    public  BookDBBean(Excerpt excerpt){
      bookID  = excerpt.getBookID();
      bookName  = excerpt.getBookName();
      bookImage = excerpt.getBookImage();
      myExcerptNum = excerpt.getMyExcerptNum();
    }

    public Excerpt toExcerpt(){
        Excerpt excerpt = new Excerpt();
        excerpt.setBookID(bookID);
        excerpt.setBookName(bookName);
        excerpt.setBookImage(bookImage);
        excerpt.setMyExcerptNum(myExcerptNum);
        return excerpt;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookImage() {
        return bookImage;
    }

    public void setBookImage(String bookImage) {
        this.bookImage = bookImage;
    }

    public int getMyExcerptNum() {
        return myExcerptNum;
    }

    public void setMyExcerptNum(int myExcerptNum) {
        this.myExcerptNum = myExcerptNum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BookDBBean that = (BookDBBean) o;

        // Two null IDs compare equal; a null ID and a non-null ID do not.
        return bookID != null ? bookID.equals(that.bookID) : that.bookID == null;

    }

    @Override
    public int hashCode() {
        // A null ID hashes to 0, which keeps hashCode consistent with equals treating two null IDs
        // as equal.
        return bookID != null ? bookID.hashCode() : 0;
    }
}
