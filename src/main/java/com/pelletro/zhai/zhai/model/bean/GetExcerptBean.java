/*
 * Wraps a list of Excerpt objects under the field excerpt; the getter returns the stored list
 * itself, not a copy.
 */
package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

import java.util.ArrayList;

public class GetExcerptBean extends BaseBean<GetExcerptBean> {
    private ArrayList<Excerpt> excerpt;

    public ArrayList<Excerpt> getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(ArrayList<Excerpt> excerpt) {
        this.excerpt = excerpt;
    }
}
