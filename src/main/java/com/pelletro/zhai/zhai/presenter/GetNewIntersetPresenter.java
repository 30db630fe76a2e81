/*
 * Drives the interest-tag and third-party-login screens. Each public method builds an RxJava chain
 * that runs the model request on the io scheduler. A map step, still off the main thread, updates
 * the user stored in ZhaiApplication.mApplication, and the result then reaches the view on the
 * Android main thread. The model is an InterestModelImpl created in the constructor, while each
 * login call makes its own LoginModel. getNewInterest, loginSNS and getSinaUser show the progress
 * bar first and hide it on completion or error; setInterest does not touch it. getSinaUser first
 * turns a Sina profile into login arguments and then ends in the same store-and-report steps as
 * loginSNS.
 */
package com.pelletro.zhai.zhai.presenter;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.bean.InterstInfo;
import com.pelletro.zhai.zhai.model.bean.NewInterestBean;
import com.pelletro.zhai.zhai.model.bean.SinaUserBean;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.imodel.IIntersetModel;
import com.pelletro.zhai.zhai.model.modelimpl.InterestModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.LoginModel;
import com.pelletro.zhai.zhai.view.iview.IGetNewIntersetView;

import java.util.ArrayList;
import java.util.Collection;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GetNewIntersetPresenter {

    private IIntersetModel model;
    private IGetNewIntersetView view;

    public GetNewIntersetPresenter(IGetNewIntersetView view) {
        this.view = view;
        model = new InterestModelImpl();
    }

    public void getNewInterest() {
        view.showProgressBar();
        // The map runs on the io thread, so the stored user is updated before the view receives
        // the list; any exception thrown inside it skips onNext and goes to onError.
        model.getNewInterest().subscribeOn(Schedulers.io()).map(new Func1<NewInterestBean, ArrayList<InterstInfo>>() {
            @Override
            public ArrayList<InterstInfo> call(NewInterestBean newIntersetBean) {
                if (newIntersetBean.isSuccess()) {
                    UserInfo userInfo = ZhaiApplication.mApplication.getUserInfo();
                    // The visitor ID from the response becomes the token of the stored user.
                    userInfo.setToken(newIntersetBean.getBody().getVisiterID());
                    ZhaiApplication.mApplication.setUserInfo(userInfo);
                }
                // The list is read from the body whether or not isSuccess is true; only the token
                // update depends on success.
                return newIntersetBean.getBody().getInterstInfo();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<InterstInfo>>() {
            @Override
            public void onCompleted() {
                view.dismissProgressBar();
            }

            @Override
            public void onError(Throwable e) {
                view.dismissProgressBar();
                LogUtils.LOGE("获取首页用户兴趣标签出错", e);
                view.onShowError();
            }

            @Override
            public void onNext(ArrayList<InterstInfo> interstInfos) {
                // Receives the list taken from the response body, after any token update has
                // already been stored.
                view.onNewInterset(interstInfos);
            }
        });
    }

    public void setInterest(final Collection<InterstInfo> interests) {
        // Wrapping the collection in an Observable lets both the id mapping and the request run on
        // the io scheduler instead of the caller's thread.
        Observable
                .just(interests)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Collection<InterstInfo>, Observable<SimpleBean>>() {
                    @Override
                    public Observable<SimpleBean> call(Collection<InterstInfo> interstInfos) {
                        // Presized to the collection size; ids keep the collection's iteration
                        // order, and duplicates or an empty collection pass unchanged to
                        // model.setInterest.
                        ArrayList<String> ids = new ArrayList<String>(interstInfos.size());
                        for (InterstInfo info : interstInfos) {
                            ids.add(info.getId());
                        }
                        return model.setInterest(ids);
                    }
                })
        .map(new Func1<SimpleBean, SimpleBean>() {
            @Override
            public SimpleBean call(SimpleBean simpleBean) {

                if(simpleBean.isSuccess()){
                    UserInfo userInfo= ZhaiApplication.mApplication.getUserInfo();
                    // Stores a copy of the collection given to setInterest, not the ids, so later
                    // changes to that collection do not alter the saved user; this runs only after
                    // the server reports success.
                    userInfo.setInterstInfo(new ArrayList<InterstInfo>(interests));
                    LogUtils.LOGE("设置用户兴趣标签");
                    ZhaiApplication.mApplication.setUserInfo(userInfo);
                }
                return simpleBean;
            }
        })
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SimpleBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.onSetIntersetError();
                LogUtils.LOGE("设置用户兴趣标签出错",e);
            }

            @Override
            public void onNext(SimpleBean simpleBean) {
                // A response that arrives but is not successful is reported through the same error
                // callback as a thrown failure.
                if(simpleBean.isSuccess()){
                    view.onSetIntersetSuccess();
                }else{

                    view.onSetIntersetError();
                }

            }
        });
    }

    /**
     * loginBySNS below takes nickName before photo, the reverse of this method's parameter order.
     */
    public void loginSNS(String openId,String photo,String nickName,int type){
        view.showProgressBar();
        final LoginModel loginModel=new LoginModel();
        loginModel.loginBySNS(openId,nickName,photo,type).subscribeOn(Schedulers.io()).map(new Func1<UserInfo, UserInfo>() {
            @Override
            public UserInfo call(UserInfo userInfo) {
                // Only a successful response replaces the stored user; the whole response,
                // successful or not, still continues to onNext.
                if(userInfo.isSuccess()){
                    UserInfo bean=userInfo.getBody();
                    // After an SNS login the user is no guest; the server says whether it is new.
                    bean.setGuestUser(false);
                    ZhaiApplication.mApplication.setUserInfo(bean);
                }
                return userInfo;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {
                view.dismissProgressBar();
            }

            @Override
            public void onError(Throwable e) {

                view.dismissProgressBar();
                view.onLoginSNSError("网络错误");
                LogUtils.LOGE("第三方登录出错",e);
            }

            @Override
            public void onNext(UserInfo userInfo) {
                LogUtils.LOGD("登录成功"+userInfo.isSuccess()+"   "+String.valueOf(userInfo.getBody()));
                if(userInfo.isSuccess()){
                    view.onLoginSNSSuccess(userInfo.getBody());
                }else{
                    // A failed response passes an empty message, while a thrown error in onError
                    // passes a fixed one.
                    view.onLoginSNSError("");
                }
            }
        });
    }

    public void getSinaUser(final String uid, final String token){

        view.showProgressBar();
        // flatMap turns the Sina profile into a second request, so the two calls run in sequence
        // on the io scheduler and a failure in either ends in onError.
        model.getSinaUserInfo(uid,token).subscribeOn(Schedulers.io()).flatMap(new Func1<SinaUserBean, Observable<UserInfo>>() {
            @Override
            public Observable<UserInfo> call(SinaUserBean sinaUserBean) {
                Observable<UserInfo> observable;
                if(sinaUserBean!=null){
                    String openid=sinaUserBean.getId();
                    String photo=sinaUserBean.getProfile_image_url();
                    String nickName=sinaUserBean.getScreen_name();
                    final LoginModel loginModel=new LoginModel();
                    // 5 is the Weibo login type
                    observable=loginModel.loginBySNS(openid,nickName,photo,5);
                }else{
                    // A null profile becomes an error signal instead of a login, so it reaches
                    // onError and shows the same message as a network failure.
                    observable= Observable.error(new NullPointerException("微博获取用户信息失败"));
                }
                return observable;
            }
        }).map(new Func1<UserInfo, UserInfo>() {
            // Same storing step as in loginSNS: only a successful login marks the user non-guest
            // and replaces the stored user.
            @Override
            public UserInfo call(UserInfo userInfo) {
                if(userInfo.isSuccess()){
                    UserInfo bean=userInfo.getBody();
                    bean.setGuestUser(false);
                    ZhaiApplication.mApplication.setUserInfo(bean);
                }
                return userInfo;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {
                view.dismissProgressBar();
            }

            @Override
            public void onError(Throwable e) {

                view.dismissProgressBar();
                view.onLoginSNSError("网络错误");
                LogUtils.LOGE("第三方登录出错",e);
            }

            @Override
            public void onNext(UserInfo userInfo) {
                LogUtils.LOGD("登录成功"+userInfo.isSuccess()+"   "+String.valueOf(userInfo.getBody()));
                if(userInfo.isSuccess()){
                    view.onLoginSNSSuccess(userInfo.getBody());
                }else{
                    view.onLoginSNSError("");
                }
            }
        });
    }

}
