/*
 * Holds two lists of excerpt work that travel with a request: excerpt operations and excerpts to
 * add. Both start empty, and the getters return the live lists, so callers can append in place.
 */
package com.pelletro.zhai.zhai.base;

import com.pelletro.zhai.zhai.database.ExcerptOperateDB;
import com.pelletro.zhai.zhai.model.postbody.PutExcerptPostBody;

import java.util.ArrayList;
import java.util.List;

public class PostCache {

    private List<ExcerptOperateDB> excerptOperate = new ArrayList<>();
    private List<PutExcerptPostBody> addExcerpt = new ArrayList<>();

    public List<PutExcerptPostBody> getAddExcerpt() {
        return addExcerpt;
    }

    public void setAddExcerpt(List<PutExcerptPostBody> addExcerpt) {
        this.addExcerpt = addExcerpt;
    }

    public List<ExcerptOperateDB> getExcerptOperate() {
        return excerptOperate;
    }

    /**
     * Replaces the list reference outright; the old list is no longer held.
     */
    public void setExcerptOperate(List<ExcerptOperateDB> excerptOperate) {
        this.excerptOperate = excerptOperate;
    }
}
