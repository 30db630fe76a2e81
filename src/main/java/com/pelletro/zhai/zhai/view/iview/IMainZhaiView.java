/*
 * Callbacks MainPresenter drives for the home cards: new cards appended, toasts, exit and an error
 * view; showToast(int) receives string resource ids there.
 */
package com.pelletro.zhai.zhai.view.iview;

import com.pelletro.zhai.zhai.base.BaseView;
import com.pelletro.zhai.zhai.model.bean.Excerpt;

import java.util.ArrayList;

/**
 * 首页卡片界面
 */
public interface IMainZhaiView extends BaseView {
    void addExcerpts(ArrayList<Excerpt> excerpts);

    void showToast(String toast);

    void showToast(int toast);

    //退出应用
    void exitAPP();

    void showErrorView();

    //可能在非主线程调用
    void onMainErrorMSG(int msg);
}
