/*
 * Moves the signed-in user's profile between the local database and the screen. getNativeUserInfo
 * reads the stored UserDBData through the model, copies it into a UserInfo and hands that to the
 * view. setNativeUserInfo goes the other way on an IO thread: it merges a UserInfo into the first
 * stored row and saves it through the same model. The model is created in the constructor and used
 * by both directions.
 */
package com.pelletro.zhai.zhai.presenter;

import android.text.TextUtils;

import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.zhai.database.MainExcerptDB;
import com.pelletro.zhai.zhai.database.UserDBData;
import com.pelletro.zhai.zhai.model.bean.InterstInfo;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.imodel.IUserDBModel;
import com.pelletro.zhai.zhai.model.modelimpl.UserDBModelImpl;
import com.pelletro.zhai.zhai.view.iview.INativeUserInfoView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * describe:个人信息接口
 */

public class NativeUserInfoPresenter{
    private IUserDBModel model;
    private INativeUserInfoView view;

    public NativeUserInfoPresenter(INativeUserInfoView view) {
        this.view = view;
        model=new UserDBModelImpl();
    }


    public void getNativeUserInfo(){
        LogUtils.LOGE("getNativeUserInfo");
        // Observable.just evaluates model.getUserDBData() at once on the calling thread. With no
        // subscribeOn or observeOn, the mapping and the view callback also run synchronously on
        // that thread.
        Observable.just(model.getUserDBData()).map(new Func1<UserDBData, UserInfo>() {
            @Override
            public UserInfo call(UserDBData userDBData) {
                // A row without a token counts as no signed-in user. The map then returns null,
                // and since RxJava 1 lets null through, modelDBSetUserInfo receives null.
                if (userDBData!=null&&!TextUtils.isEmpty(userDBData.getToken())){
                    LogUtils.LOGD("数据库查询的ID="+userDBData.getUserID());
                    UserInfo userInfo =new UserInfo();
                    userInfo.setUserID(userDBData.getUserID());
                    userInfo.setNickName(userDBData.getNickName());
                    userInfo.setPhoto(userDBData.getPhoto());
                    userInfo.setDescribe(userDBData.getDescribe());
                    userInfo.setNewUser(userDBData.isNewUser());
                    userInfo.setGuestUser(userDBData.isGuester());
                    userInfo.setExcellenceNum(userDBData.getExcellenceNum());
                    userInfo.setLikeNum(userDBData.getLikeNum());
                    userInfo.setCommentNum(userDBData.getCommentNum());
                    userInfo.setReplyNum(userDBData.getReplyNum());
                    userInfo.setPraise(userDBData.getPraise());
                    userInfo.setFollow(userDBData.getFollow());
                    userInfo.setToken(userDBData.getToken());
                    LogUtils.LOGE("getNativeUserInfo"+userDBData.getInterstInfo());
                    LogUtils.LOGD("用户标签信息="+userDBData.getInterstInfo());
                    // The interest tags are copied into a new ArrayList sized to the source, so
                    // the UserInfo holds its own list rather than the database object's. A null or
                    // empty list leaves the UserInfo's tags unset.
                    List<InterstInfo> interstInfoList=userDBData.getInterstInfoList();
                    if (interstInfoList!=null&&!interstInfoList.isEmpty()){
                        ArrayList<InterstInfo>arrayList=new ArrayList<InterstInfo>(interstInfoList.size());
                        for (InterstInfo tag:interstInfoList){
                            arrayList.add(tag);
                        }
                        userInfo.setInterstInfo(arrayList);
                    }

                    return userInfo;
                }
                return null;
            }
        }).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any exception in the read or the mapping stops here and is only logged; the view
                // is not called.
                LogUtils.LOGE("设置用户信息出错", e);
            }

            @Override
            public void onNext(UserInfo userInfo) {
                view.modelDBSetUserInfo(userInfo);
            }
        });
    }



    public void setNativeUserInfo( UserInfo bean){
        // subscribeOn(Schedulers.io()) moves both the map and the final update off the caller's
        // thread, so this method returns before the save is done.
        Observable.just(bean).subscribeOn(Schedulers.io())
                .map(new Func1<UserInfo, UserDBData>() {
            @Override
            public UserDBData call(UserInfo userInfo) {
                // Reuses the first stored UserDBData row if there is one, so a save overwrites
                // that record instead of adding another; otherwise a new row is filled.
                UserDBData user = DataSupport.findFirst(UserDBData.class);
                if (user == null)
                    user = new UserDBData();
                user.setUserID(userInfo.getUserID());
                user.setToken(userInfo.getToken());
                user.setDescribe(userInfo.getDescribe());
                user.setInterstInfo(userInfo.getInterstInfo());
                user.setNewUser(userInfo.isNewUser());
                user.setNickName(userInfo.getNickName());
                user.setPhoto(userInfo.getPhoto());
                user.setGuester(userInfo.isGuestUser());
                user.setExcellenceNum(userInfo.getExcellenceNum());
                user.setLikeNum(userInfo.getLikeNum());
                user.setCommentNum(userInfo.getCommentNum());
                user.setReplyNum(userInfo.getReplyNum());
                user.setPraise(userInfo.getPraise());
                user.setFollow(userInfo.getFollow());
                LogUtils.LOGE("保存用户标签="+user.getInterstInfo());
                // Every save also removes all MainExcerptDB rows, whatever profile fields changed.
                DataSupport.deleteAll(MainExcerptDB.class);
                return user;
            }
        }).subscribe(new Action1<UserDBData>() {
            @Override
            public void call(UserDBData userDBData) {
                // The merged row is persisted by the model, still on the IO thread.
                model.updataUserDBData(userDBData);
            }
        });
    }
}
