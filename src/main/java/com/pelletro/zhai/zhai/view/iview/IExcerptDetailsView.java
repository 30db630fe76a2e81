/*
 * Callbacks for the excerpt detail screen: the excerpt and its comments, a posted or deleted
 * comment, deleting, updating, liking and unliking the excerpt, and an empty view. onError and
 * showToast each come in a String and an int form.
 */
package com.pelletro.zhai.zhai.view.iview;

import com.pelletro.zhai.zhai.base.BaseView;
import com.pelletro.zhai.zhai.model.bean.Comment;
import com.pelletro.zhai.zhai.model.bean.Excerpt;

import java.util.ArrayList;

/**
 * 书摘详情界面
 */
public interface IExcerptDetailsView extends BaseView {
    void setExcerptDetails(Excerpt excerptDetails);

    void setComments(ArrayList<Comment> comments);

    void putComment(Comment comment);

    void onError(String msg);

    void onError(int msg);

    void onDeletedCommentSuccess(Comment comment);

    void onDeleteExcerpt();

    void onUpdataExcerpt(String name);

    //取消喜欢成功、失败
    void onDefaultExcerpt();

    void onDefaultExcerptError();

    void onLikeExcerptSuccess();

    void onLikeExcerptError();

    void showToast(String toast);

    void showToast(int toast);

    void showEmptyView();
}
