/*
 * A Gson model of a book-detail reply. It extends BaseBean with itself as the body type, so a
 * reply parses into an outer object that holds the header and an inner BookDetailBean whose fields
 * carry the data. There are only getters: Gson fills the fields by name, so renaming a field makes
 * it stop matching its JSON key.
 */
package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

import java.util.ArrayList;

/**
 * One book's details with its first pages of my excerpts and all excerpts, and its share texts.
 */
public class BookDetailBean extends BaseBean<BookDetailBean> {
    private String bookID;
    private String bookName;
    private String authorName;//书籍作者
    private String bookImage;//封面链接
    private String summary;//简介
    /**
     * Null, not empty, when the reply leaves the list out.
     */
    private ArrayList<Excerpt> myExcerpt;
    private ArrayList<Excerpt> allExcerpt;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareImageUrl;

    public String getBookID() {
        return bookID;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getBookImage() {
        return bookImage;
    }

    public String getSummary() {
        return summary;
    }

    public ArrayList<Excerpt> getMyExcerpt() {
        return myExcerpt;
    }

    public ArrayList<Excerpt> getAllExcerpt() {
        return allExcerpt;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }
}
