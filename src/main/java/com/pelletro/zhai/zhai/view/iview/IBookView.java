/*
 * Callbacks for the book detail screen: the book's details, the liked and full excerpt lists with
 * their load-more footers, posted comments, and the outcome of deleting, updating, unliking and
 * liking an excerpt. Progress display comes from BaseView.
 */
package com.pelletro.zhai.zhai.view.iview;

import com.pelletro.zhai.zhai.base.BaseView;
import com.pelletro.zhai.zhai.model.bean.BookDetailBean;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.view.book.ViewCommentBean;

import java.util.ArrayList;

/**
 * 图书详情界面
 */
public interface IBookView extends BaseView {
    void setBookDetail(BookDetailBean bookDetail);

    //加载失败时为null
    void setBookLikeExcerpt(ArrayList<Excerpt> excerpts);

    void setBookAllExcerpt(ArrayList<Excerpt> excerpts);

    void onError(String msg);

    void onBookDetailsError();

    void onComment(ViewCommentBean comment);

    void showMyExcerptLoadMoreView();

    void showAllExcerptLoadMoreView();

    void onDeleteExcerpt(Excerpt excerpt);

    void onUpdataExcerpt(Excerpt excerpt, String name);

    void onDefaultExcerpt(Excerpt excerpt);

    /**
     * Excerpt-specific errors carry the excerpt involved, while onError carries only a message.
     */
    void onDefaultExcerptError(Excerpt excerpt);

    void onLikeExcerptError(Excerpt excerpt);
}
