package com.pelletro.zhai.zhai.presenter.read;

import com.pelletro.zhai.zhai.model.bean.ReadBean;
import com.pelletro.zhai.zhai.model.bean.ReadExcerptBean;
import com.pelletro.zhai.zhai.view.read.BookPaint;

/**
 * Reading screen operations: paginate text with the given BookPaint, add an excerpt by index
 * range, and delete an excerpt.
 */
public interface IReadPresenter {
    /**
     * 阅读界面 分页
     *
     * @param readBean
     * @param bookPaint
     */
    void doRead(ReadBean readBean, BookPaint bookPaint);

    /**
     * 阅读界面 分页
     *
     * @param excerptID
     * @param bookPaint
     */
    void doRead(String excerptID, BookPaint bookPaint);

    /**
     * 添加 书摘
     *
     * @param readBean
     * @param fromIndex
     * @param toIndex
     */
    boolean addExcerpt(ReadBean readBean, int fromIndex, int toIndex);


    /**
     * Removes the given excerpt from the book described by readBean.
     */
    void deleteExcerpt(ReadBean readBean, ReadExcerptBean readExcerptBean);
}
