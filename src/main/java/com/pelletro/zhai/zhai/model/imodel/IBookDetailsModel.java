/*
 * Declares the book-details data source: loading one book's detail and loading its excerpts,
 * either the user's own or all of them. Each call takes a book id and an excerpt id, and results
 * come back as RxJava Observables.
 */
package com.pelletro.zhai.zhai.model.imodel;

import com.pelletro.zhai.zhai.model.bean.BookDetailBean;
import com.pelletro.zhai.zhai.model.bean.BookExcerptBean;

import rx.Observable;

public interface IBookDetailsModel {
    Observable<BookDetailBean> getBookDetail(String bookId, String excerptID);

    Observable<BookExcerptBean> getMyExcerpts(String bookID, String excerptID);

    Observable<BookExcerptBean> getAllExcerpts(String bookID, String excerptID);
}
