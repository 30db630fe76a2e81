/*
 * Callbacks a reading screen implements to receive paginated pages and book data, toggle a
 * progress indicator, and learn request outcomes.
 */
package com.pelletro.zhai.zhai.view.read;

import com.pelletro.zhai.zhai.model.bean.ReadBean;
import com.pelletro.zhai.zhai.view.read.model.PageInfo;

import java.util.List;

public interface IReadView {
    void setPageList(List<PageInfo> pageInfoList, int from);

    void setBookInfo(ReadBean readBean);

    void showProgress();

    void hideProgress();

    public void doError(Throwable e);

    public void onSuccess();

    public void onError(String msg);

    //添加阅读笔记到服务器成功
    public void onAddExcerptSuccess();
}
