/*
 * Submits feedback text through the feedback model on the io scheduler and reports progress,
 * success or the server's error message to the view on the main thread. A CountDownTimer field is
 * created lazily on the first response and kept until clearTimer cancels it and drops the
 * reference.
 */
package com.pelletro.zhai.zhai.presenter;

import android.os.CountDownTimer;

import com.pelletro.zhai.zhai.base.BaseSubscriber;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.imodel.IFeedBackModel;
import com.pelletro.zhai.zhai.model.modelimpl.FeedBackModel;
import com.pelletro.zhai.zhai.view.iview.IFeedBackView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedBackPresent {

    private IFeedBackView view;
    private IFeedBackModel model;
    /**
     * Three minutes in milliseconds, used as both the countdown length and the tick interval.
     */
    private final int COUNT_TIME = 180000;
    private CountDownTimer mTimer;

    public FeedBackPresent(IFeedBackView view) {
        model = new FeedBackModel();
        this.view = view;
    }

    public void feedBack(String msg) {
        view.showProgress();
        model.feedBack(msg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<SimpleBean>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs the base subscriber's own handling first.
                        // doError(null) signals a failure that carries no server message.
                        super.onError(e);
                        view.doError(null);
                        view.hideProgress();
                    }

                    @Override
                    public void onCallBack(SimpleBean simpleBean) {
                        // The timer is built once and reused on later responses. After clearTimer
                        // resets the field, the next response builds a new one.
                        if (mTimer == null) {
                            mTimer = new CountDownTimer(COUNT_TIME, COUNT_TIME) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    view.onTimeTick();
                                }

                                @Override
                                public void onFinish() {
                                    view.onTimeFinish();
                                }
                            };
                        }
                        if (simpleBean.isSuccess()) {
                            view.onSuccess();
                        } else
                            view.doError(simpleBean.getHeader().getMessage());
                    }
                });
    }


    /**
     * Cancelling before nulling stops pending onTick and onFinish callbacks. Calling this again
     * with no timer does nothing.
     */
    public void clearTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
