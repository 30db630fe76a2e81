/*
 * Holds a list of Excerpt objects in the field excerpt, read and replaced through one getter and
 * setter pair.
 */
package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

import java.util.ArrayList;

public class BookExcerptBean extends BaseBean<BookExcerptBean> {
    private ArrayList<Excerpt> excerpt;

    public ArrayList<Excerpt> getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(ArrayList<Excerpt> excerpt) {
        this.excerpt = excerpt;
    }
}
