/*
 * Callbacks for the my-excerpts screen: the full excerpt list, and error texts, with a separate
 * method for errors raised off the main thread.
 */
package com.pelletro.zhai.zhai.view.iview;

import com.pelletro.zhai.zhai.base.BaseView;
import com.pelletro.zhai.zhai.model.bean.Excerpt;

import java.util.ArrayList;

/**
 * 我的摘页界面
 */
public interface IMyExcerptView extends BaseView {
    void setAllMyExcerpt(ArrayList<Excerpt> excerpts);

    void onError(String msg);

    //非主线程的错误
    void onMainThreadError(String msg);
}
