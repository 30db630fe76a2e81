/*
 * Declares the comment operations on an excerpt: fetch, post and delete. Each is addressed by a
 * book id, an excerpt id and a comment id, and each result is delivered as an RxJava Observable.
 */
package com.pelletro.zhai.zhai.model.imodel;

import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.bean.Comment;
import com.pelletro.zhai.zhai.model.bean.PutCommentBean;

import rx.Observable;

public interface ICommentModel {
    Observable<Comment> getComment(String bookID, String excerptID, String commentId);

    Observable<PutCommentBean> putComment(String bookID, String excerptID, String commentId, String comment);

    Observable<SimpleBean> deleteComment(String bookID, String excerptID, String commentId);
}
