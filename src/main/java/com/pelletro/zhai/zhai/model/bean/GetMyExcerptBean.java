/*
 * Holds a list of Excerpt objects in one field, excerpt, which is null until setExcerpt assigns a
 * list.
 */
package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

import java.util.ArrayList;

public class GetMyExcerptBean extends BaseBean<GetMyExcerptBean> {
    private ArrayList<Excerpt> excerpt;

    public ArrayList<Excerpt> getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(ArrayList<Excerpt> excerpt) {
        this.excerpt = excerpt;
    }
}
