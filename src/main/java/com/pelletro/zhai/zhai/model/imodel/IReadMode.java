package com.pelletro.zhai.zhai.model.imodel;

import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.bean.ReadBean;
import com.pelletro.zhai.zhai.model.bean.ReadExcerptBean;

import rx.Observable;

/**
 * Reading model for book info and for adding or removing excerpts.
 */
public interface IReadMode {
    Observable<ReadBean> getBookInfo(String bookId);

    Observable<SimpleBean> addExcerpt(String bookId, String startPosition, int endPosition, int chapterNum);

    void deleteExcerpt(ReadExcerptBean readExcerptBean);
}
