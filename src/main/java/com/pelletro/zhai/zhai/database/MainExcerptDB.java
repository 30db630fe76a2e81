package com.pelletro.zhai.zhai.database;

import com.pelletro.zhai.zhai.model.bean.Excerpt;

import org.litepal.crud.DataSupport;

/**
 * LitePal table of the home feed's excerpt cards, cached so the feed shows while offline; it keeps
 * only what a card shows and opens.
 */
public class MainExcerptDB extends DataSupport {
    private String excerptId;
    private String content;
    private String authorID;
    private String authorName;
    private String bookID;
    private String bookName;
    private String bookAuthor;
    private String bookImage;
    private int myExcerptNum;

    /**
     * LitePal needs a no-argument constructor to build the rows it reads back.
     */
    public MainExcerptDB() {
    }

    /**
     * Only the fields a card shows and opens are copied. A new field needs a column here and a
     * line in toExcerpt too.
     */
    public MainExcerptDB(Excerpt excerpt) {
        excerptId = excerpt.getId();
        content = excerpt.getContent();
        authorID = excerpt.getAuthorID();
        authorName = excerpt.getAuthorName();
        bookID = excerpt.getBookID();
        bookName = excerpt.getBookName();
        bookAuthor = excerpt.getBookAuthor();
        bookImage = excerpt.getBookImage();
        myExcerptNum = excerpt.getMyExcerptNum();
    }

    /**
     * Builds the card's Excerpt back from the row; the other fields stay at their defaults.
     */
    public Excerpt toExcerpt() {
        Excerpt excerpt = new Excerpt();
        excerpt.setId(excerptId);
        excerpt.setContent(content);
        excerpt.setAuthorID(authorID);
        excerpt.setAuthorName(authorName);
        excerpt.setBookID(bookID);
        excerpt.setBookName(bookName);
        excerpt.setBookAuthor(bookAuthor);
        excerpt.setBookImage(bookImage);
        excerpt.setMyExcerptNum(myExcerptNum);
        return excerpt;
    }
}
