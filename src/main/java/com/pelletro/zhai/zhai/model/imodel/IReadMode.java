/*
 * Declares the reading-screen operations: load a book from an excerpt id, and save a new excerpt
 * as a start and end position in a chapter. It also declares a synchronous call that deletes an
 * excerpt.
 */
package com.pelletro.zhai.zhai.model.imodel;

import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.bean.ReadBean;
import com.pelletro.zhai.zhai.model.bean.ReadExcerptBean;

import rx.Observable;

public interface IReadMode {
    Observable<ReadBean> getBookInfo(String excerptId);

    Observable<SimpleBean> addExcerpt(String bookId, String chapterId, int start, int end);

    void deleteExcerpt(ReadExcerptBean readExcerptBean);
}
