/*
 * Updates the user's nickname, photo and description on the server and mirrors the change into the
 * application-wide UserInfo. changeUserInfo chains an optional photo upload, the profile update
 * call and a local merge on a background scheduler. It then reports the outcome to the view on the
 * main thread and broadcasts the new UserInfo over RxBus. The userImage field carries the image
 * URL from the upload step to the merge step.
 */
package com.pelletro.zhai.zhai.presenter;

import android.text.TextUtils;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.base.StatusBean;
import com.pelletro.zhai.zhai.model.bean.UpLoadFileBean;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.imodel.IUserInfoModel;
import com.pelletro.zhai.zhai.model.modelimpl.UserInfoModelImpl;
import com.pelletro.zhai.zhai.view.iview.ISetUserInfoView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * describe:设置用户信息接口
 */

public class UserInfoPresenter{
    ISetUserInfoView view;
    IUserInfoModel model;
    private String userImage;

    public UserInfoPresenter(ISetUserInfoView view) {
        this.view = view;
        model=new UserInfoModelImpl();
    }


    public void changeUserInfo(final String nickName,final String photo,final String describe) {
        // The progress bar is shown on the calling thread before any work starts. Both onCompleted
        // and onError hide it, because the stream ends in one of them.
        view.showProgressBar();

        // 有图片时先上传，否则用一个成功的空结果继续
        Observable.just(photo).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<UpLoadFileBean>>() {
            @Override
            public Observable<UpLoadFileBean> call(String s) {
                // A non-empty photo path is uploaded with the current user's token. An empty one
                // yields a made-up success result whose body is a fresh UpLoadFileBean, so the
                // next step runs the same way with no upload.
                if (!TextUtils.isEmpty(s)){
                    return model.uploadFile(ZhaiApplication.mApplication.getUserInfo().getToken(),photo);
                }else {
                    UpLoadFileBean bean=new UpLoadFileBean();
                    StatusBean statusBean=new StatusBean();
                    statusBean.setCode(StatusBean.SUCCESS_OPERATION);
                    bean.setHeader(statusBean);
                    UpLoadFileBean upLoadFileBean=new UpLoadFileBean();
                    bean.setBody(upLoadFileBean);
                    return Observable.just(bean);
                }
            }
        }).flatMap(new Func1<UpLoadFileBean, Observable<SimpleBean>>() {
            @Override
            public Observable<SimpleBean> call(UpLoadFileBean upLoadFileBean) {
                if (upLoadFileBean.isSuccess()){
                    String imageUrl=upLoadFileBean.getBody().getImgUrl();
                    userImage=imageUrl;
                    return model.changeUserInfo(nickName, imageUrl, describe);
                }else {
                    // A failed upload becomes an error, which skips the profile update and goes
                    // straight to onError.
                    return Observable.error(new Throwable("上传头像失败"));
                }
            }
        }).map(new Func1<SimpleBean, SimpleBean>() {
            @Override
            public SimpleBean call(SimpleBean simpleBean) {
                // Fields are copied into the shared UserInfo only on success and only when
                // non-empty, so an empty nickname or description keeps the old value. This step
                // runs before observeOn, so it runs off the main thread.
                if (simpleBean.isSuccess()){
                    UserInfo userInfo=ZhaiApplication.mApplication.getUserInfo();
                    if (!TextUtils.isEmpty(userImage)){
                        userInfo.setPhoto(userImage);
                    }
                    if (!TextUtils.isEmpty(nickName)){
                        userInfo.setNickName(nickName);
                    }
                    if (!TextUtils.isEmpty(describe)){
                        userInfo.setDescribe(describe);
                    }
                    ZhaiApplication.mApplication.setUserInfo(userInfo);
                }
                return simpleBean;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SimpleBean>() {
            @Override
            public void onCompleted() {
                view.dismissProgressBar();
            }

            @Override
            public void onError(Throwable e) {
                view.dismissProgressBar();
                LogUtils.LOGE("设置用户信息出错", e);
                view.onError("设置用户信息出错");
            }

            @Override
            public void onNext(SimpleBean simpleBean) {
                // A server reply that is not a success is not a stream error. It reaches onNext,
                // and its header message is shown.
                if (simpleBean.isSuccess()){
                    view.setChangeUserInfoSuccess();
                    // The broadcast sends the merged application UserInfo to other RxBus
                    // subscribers.
                    RxBus.getDefault().post(ZhaiApplication.mApplication.getUserInfo());
                }else {
                    view.onError(simpleBean.getHeader().getMessage());
                }
            }
        });
    }
}
