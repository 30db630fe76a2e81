/*
 * Loads the message list for INewMessageView: it shows progress, fetches through MessageModelImpl
 * on an io thread and delivers on the main thread. The progress bar is hidden on completion or on
 * error, and a successful response's body goes to setNewMessages.
 */
package com.pelletro.zhai.zhai.presenter;

import com.pelletro.zhai.zhai.base.BaseSubscriber;
import com.pelletro.zhai.zhai.model.bean.MessageBean;
import com.pelletro.zhai.zhai.model.imodel.IMessageModel;
import com.pelletro.zhai.zhai.model.modelimpl.MessageModelImpl;
import com.pelletro.zhai.zhai.view.iview.INewMessageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 获取消息列表
 */
public class MessagePresenter {
    private INewMessageView mView;
    private IMessageModel mModel;

    public MessagePresenter(INewMessageView view) {
        this.mView = view;
        this.mModel = new MessageModelImpl();
    }

    public void getNewMessage() {
        mView.showProgressBar();
        mModel.getMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MessageBean>() {
                    @Override
                    public void onCompleted() {
                        mView.dismissProgressBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handling runs first, then the progress bar is hidden and a
                        // fixed network error text is passed on.
                        super.onError(e);
                        mView.dismissProgressBar();
                        mView.onError("网络错误");
                    }

                    // 失败的响应由BaseSubscriber提示
                    @Override
                    public void onCallBack(MessageBean messageBean) {
                        mView.setNewMessages(messageBean.getBody());
                    }
                });
    }
}
