/*
 * Callbacks for the feedback screen, with its own progress methods instead of BaseView.
 */
package com.pelletro.zhai.zhai.view.iview;

/**
 * 意见反馈界面
 */
public interface IFeedBackView {
    void showProgress();

    void hideProgress();

    void doError(String msg);

    void onSuccess();

    //反馈后的倒计时
    void onTimeTick();

    void onTimeFinish();
}
