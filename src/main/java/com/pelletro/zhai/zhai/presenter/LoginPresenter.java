/*
 * Handles phone login by SMS code. getCode requests a code while a 60-second CountDownTimer drives
 * the view's resend countdown. login checks the code and, on success, stores the user in
 * ZhaiApplication.mApplication and posts it on RxBus. Requests run on the io scheduler and view
 * callbacks run on the main thread. The single timer is built in the constructor and reused, so
 * each getCode call restarts the same countdown.
 */
package com.pelletro.zhai.zhai.presenter;

import android.os.CountDownTimer;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.imodel.ILoginModel;
import com.pelletro.zhai.zhai.model.modelimpl.LoginModel;
import com.pelletro.zhai.zhai.view.iview.ILoginView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginPresenter {

    private ILoginView view;
    private ILoginModel model;
    private  CountDownTimer mTimer;

    /**
     * 60000 ms in total with the 1000 ms tick interval used below, giving about 60 ticks; with
     * 59000 ms left, the view gets the format filled with 59.
     */
    private final int COUNT_TIME=60*1000;
    private final String timeFormatString="重新发送(%d)";

    public LoginPresenter(ILoginView view) {
        this.view = view;
        model=new LoginModel();
        mTimer =new CountDownTimer(COUNT_TIME,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                view.onTickTime(String.format(timeFormatString,millisUntilFinished/1000));
            }

            @Override
            public void onFinish() {
                view.onTickFinish();
            }
        };
    }

    public void getCode(String phone){
        // The countdown starts before the request is sent, so resending is locked at once. A
        // failure stops it and unlocks resending through onFinishTick.
        view.onTickStart();
        mTimer.start();
        this.model.sendMessageCode(phone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SimpleBean>() {
            @Override
            public void onCompleted() {
                view.dismissProgressBar();
            }

            @Override
            public void onError(Throwable e) {
                view.dismissProgressBar();
                view.onGetCodeError("未知原因");
                LogUtils.LOGE("获取验证码出错",e);
                onFinishTick();
            }

            @Override
            public void onNext(SimpleBean simpleBean) {

                // A refusal from the server only ends the countdown; unlike onError, it calls no
                // error method on the view.
                if(simpleBean.isSuccess()){
                    view.onGetCodeSuccess();
                }else{
                    onFinishTick();
                }

            }
        });
    }

    public void login(String phone,String code){
        view.showProgressBar();
        this.model.LoginByPhone(phone,code).subscribeOn(Schedulers.io()).map(new Func1<UserInfo, UserInfo>() {
            @Override
            public UserInfo call(UserInfo userInfo) {

                if(userInfo.isSuccess()) {
                    // Marked non-guest and stored on the io thread before onNext runs, so the
                    // stored user is already in place when the view is told.
                    userInfo.getBody().setGuestUser(false);
                    ZhaiApplication.mApplication.setUserInfo(userInfo.getBody());

                }

                return userInfo ;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {
                view.dismissProgressBar();
            }

            @Override
            public void onError(Throwable e) {
                view.dismissProgressBar();
                view.onLoginError("未知原因");
            }

            @Override
            public void onNext(UserInfo userInfo) {
                if(userInfo.isSuccess()){

                    // Posted before the view callback, so bus subscribers also receive the
                    // logged-in user; this happens only on success.
                    RxBus.getDefault().post(userInfo.getBody());
                    view.onLoginSuccess(userInfo.getBody());

                }else{
                    // On a failed response the view shows the message from the response header.
                    view.onLoginError(userInfo.getHeader().getMessage());
                }
            }
        });
    }

    public void onFinishTick(){
        // CountDownTimer.cancel does not invoke onFinish, so onFinish is called directly to send
        // onTickFinish to the view at once.
        mTimer.cancel();
        mTimer.onFinish();
    }
}
