/*
 * Drives the interest-tag screen: getInterest loads the available tags into the view, and
 * setInterest sends the ids of the tags marked as selected. After a successful save, the selected
 * tags are written into the application's UserInfo, and that UserInfo is posted on RxBus so other
 * subscribers see the new interests. Requests run on the io scheduler and view callbacks on the
 * main thread. Both methods show progress and hide it in onCompleted or onError.
 */
package com.pelletro.zhai.zhai.presenter;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.bean.InterestBean;
import com.pelletro.zhai.zhai.model.bean.InterstInfo;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.imodel.IIntersetModel;
import com.pelletro.zhai.zhai.model.modelimpl.InterestModelImpl;
import com.pelletro.zhai.zhai.view.iview.IChangeInterestView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChangeInterestPresenter {
    private IChangeInterestView view;
    private IIntersetModel model;

    public ChangeInterestPresenter(IChangeInterestView view) {
        this.view = view;
        this.model = new InterestModelImpl();
    }

    /**
     * A response with isSuccess false shows the same error text as a thrown error, and progress is
     * then hidden by onCompleted.
     */
    public void getInterest() {
        view.showProgress();
        model.getInterest().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InterestBean>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.doGetInterestError("获取兴趣标签失败!");
                        view.hideProgress();
                    }

                    @Override
                    public void onNext(InterestBean interestBean) {
                        if (interestBean.isSuccess()) {
                            view.setInterest(interestBean.getBody().getInterstInfo());
                        } else {
                            view.doGetInterestError("获取兴趣标签失败!");
                        }
                    }
                });
    }

    /**
     * The same list object is read twice, first to collect ids and again after the server accepts
     * them. A change made to it in between would make the tags stored in UserInfo differ from the
     * ids that were sent.
     */
    public void setInterest(final List<InterstInfo> interestInfos) {
        view.showProgress();
        // Wrapping the list in Observable.just puts the id collection on the io thread together
        // with the request.
        Observable.just(interestInfos).subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<InterstInfo>, Observable<SimpleBean>>() {
                    @Override
                    public Observable<SimpleBean> call(List<InterstInfo> interstInfos) {
                        // Only selected tags contribute ids, kept in list order. For example,
                        // three tags with the first and third selected send a two-id list, and
                        // with none selected an empty list is sent.
                        ArrayList<String> list = new ArrayList<>(interstInfos.size());
                        for (InterstInfo info : interstInfos) {
                            if (info.isSelect()) {
                                list.add(info.getId());
                            }
                        }
                        return model.setInterest(list);
                    }
                }).map(new Func1<SimpleBean, SimpleBean>() {
            @Override
            public SimpleBean call(SimpleBean simpleBean) {
                // This runs before observeOn, so the shared UserInfo already holds the new tags
                // when onNext posts it. getUserInfo() must not return null here.
                if (simpleBean.isSuccess()) {
                    UserInfo userInfo = ZhaiApplication.mApplication.getUserInfo();
                    ArrayList<InterstInfo> list = new ArrayList<>();
                    for (InterstInfo info : interestInfos) {
                        if (info.isSelect()) {
                            list.add(info);
                        }
                    }
                    userInfo.setInterstInfo(list);
                    ZhaiApplication.mApplication.setUserInfo(userInfo);
                }
                return simpleBean;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SimpleBean>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.doSetInterestError("设置用户兴趣标签出错");
                        view.hideProgress();
                    }

                    @Override
                    public void onNext(SimpleBean simpleBean) {
                        if (simpleBean.isSuccess()) {
                            // Posts the UserInfo updated in the map step. A failed save leaves
                            // UserInfo untouched and posts nothing.
                            RxBus.getDefault().post(ZhaiApplication.mApplication.getUserInfo());
                            view.setInterestSuccess();
                        } else {
                            view.doSetInterestError("设置用户兴趣标签出错");
                        }
                    }
                });
    }
}
