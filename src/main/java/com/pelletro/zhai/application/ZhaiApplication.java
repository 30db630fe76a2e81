/*
 * Serves as the app's process-wide object. It publishes itself in a static field, and in the main
 * process alone it sets up leak watching, an activity list, the user presenter and the Umeng
 * share, analytics and push services. The current user lives in mUserInfo. The presenter's
 * callback fills it, getUserInfo creates it empty on demand, and every change is written back
 * through the presenter. Changing or clearing the user also rebinds the push alias under the type
 * "YANGER". Push clicks open a details screen chosen from IDs in the payload, and push messages
 * update the user's unread counts and broadcast them on RxBus.
 */
package com.pelletro.zhai.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.multidex.MultiDex;
import android.text.TextUtils;

import com.pelletro.zhai.R;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.database.BookDBBean;
import com.pelletro.zhai.zhai.database.ExcerptOperateDB;
import com.pelletro.zhai.zhai.database.MainExcerptDB;
import com.pelletro.zhai.zhai.database.NetworkCache;
import com.pelletro.zhai.zhai.database.UserDBData;
import com.pelletro.zhai.zhai.model.bean.MessageNumBean;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.postbody.PutExcerptPostBody;
import com.pelletro.zhai.zhai.presenter.NativeUserInfoPresenter;
import com.pelletro.zhai.zhai.view.book.BookDetailsActivity;
import com.pelletro.zhai.zhai.view.iview.INativeUserInfoView;
import com.pelletro.zhai.zhai.view.zhaidetails.ZhaiDetailsActivity;
import com.google.gson.Gson;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.utils.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONObject;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

/**
 * Implements INativeUserInfoView so the presenter created in onCreate can hand the stored user
 * back through modelDBSetUserInfo.
 */
public class ZhaiApplication extends LitePalApplication implements INativeUserInfoView {
    /**
     * Assigned in onCreate in every process; static helpers such as ToastUtil and
     * SharedPreferenceUtils take their context from here.
     */
    public static ZhaiApplication mApplication;
    private UserInfo mUserInfo;
    private NativeUserInfoPresenter mPresecter;
    private RefWatcher mRefWatcher;
    @Override
    public void onCreate() {
        super.onCreate();
        UMShareAPI.get(this);
        // 多DEX文件解决超过65535问题
        MultiDex.install(this);
        mApplication = this;
        /*
         * 仅在主进程中执行以下初始化，推送等其他进程跳过。
         */
        String processName = Utils.getProcessName(this, android.os.Process.myPid());
        // Only the process whose name equals the package name runs this block. Elsewhere
        // mRefWatcher, mActivityList, mPresecter and mPushAgent stay null, so the methods that use
        // them can't be called there.
        if(!TextUtils.isEmpty(processName) && processName.equals(getPackageName())){
            mRefWatcher = LeakCanary.install(this);
            mActivityList = new ArrayList<>();
            Log.LOG = false;
            Config.IsToastTip = false;
            mPresecter = new NativeUserInfoPresenter(this);
            // The stored user comes back through modelDBSetUserInfo; until it does, getUserInfo
            // hands out an empty UserInfo.
            mPresecter.getNativeUserInfo();
            /**
             * 初始化umeng的第三方库
             */
            initUmeng();
        }
    }


    public RefWatcher getRefWatcher() {
        // Null outside the main process, where LeakCanary is not installed.
        return mApplication.mRefWatcher;
    }

    /**
     * Soft references let the collector reclaim finished activities, so get() on an entry may
     * yield null; nothing here removes entries.
     */
    private ArrayList<SoftReference<BaseActivity>> mActivityList;
    public void onActivityCreate(BaseActivity baseActivity){
        mActivityList.add(new SoftReference<BaseActivity>(baseActivity));
    }


    @Override
    public void modelDBSetUserInfo(UserInfo userInfo){
        mUserInfo = userInfo;
    }

    /**
     * Never returns null: it creates an empty user on first need, which modelDBSetUserInfo or
     * setUserInfo may later replace.
     */
    public UserInfo getUserInfo(){
        if(mUserInfo == null){
            mUserInfo = new UserInfo();
        }
        return mUserInfo;
    }


    /**
     * Rebinds the push alias only when the incoming user has a non-empty ID that differs from the
     * current one. For example, with current user "A", incoming "B" deletes alias A and sets
     * exclusive alias B, while incoming "A" makes no push calls. Push failures are only printed,
     * and the user is stored and persisted even when null or without an ID.
     */
    public void setUserInfo(UserInfo userInfo){
        if(userInfo!=null && !TextUtils.isEmpty(userInfo.getUserID())) {
            // No current user yet (not loaded, or none stored) counts as a different user.
            if(mUserInfo == null || !userInfo.getUserID().equals(mUserInfo.getUserID())){
                try {
                    if (mUserInfo!= null) {
                        mPushAgent.deleteAlias(mUserInfo.getUserID(),"YANGER");
                    }
                    mPushAgent.setExclusiveAlias(userInfo.getUserID(),"YANGER");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // If null is stored here, the next getUserInfo call replaces it with an empty user.
        mUserInfo = userInfo;
        mPresecter.setNativeUserInfo(userInfo);
    }

    /**
     * Logs out to a guest: it clears the cached tables, drops the push alias, then resets the
     * in-memory user field by field and persists it.
     */
    public void deleteUserInfo(){
        // An exception in any step skips the remaining steps inside the try, yet the field reset
        // below still runs.
        try {
            DataSupport.deleteAll(BookDBBean.class);
            DataSupport.deleteAll(ExcerptOperateDB.class);
            DataSupport.deleteAll(MainExcerptDB.class);
            DataSupport.deleteAll(NetworkCache.class);
            DataSupport.deleteAll(UserDBData.class);
            DataSupport.deleteAll(PutExcerptPostBody.class);
            // Last, so a failing push call leaves the tables wiped.
            mPushAgent.deleteAlias(getUserInfo().getUserID(),"YANGER");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Fields are reset on the same object rather than replacing it, so any code holding this
        // UserInfo sees the guest state too.
        mUserInfo.setGuestUser(true);
        mUserInfo.setNickName("");
        mUserInfo.setUserID("");
        mUserInfo.setToken("");
        mUserInfo.setPhoto("");
        mUserInfo.setDescribe("");
        mUserInfo.setNewUser(true);
        mUserInfo.setInterstInfo(null);
        mUserInfo.setExcellenceNum(0);
        mUserInfo.setLikeNum(0);
        mUserInfo.setCommentNum(0);
        mUserInfo.setReplyNum(0);
        mUserInfo.setPraise(0);
        mUserInfo.setFollow(0);
        mPresecter.setNativeUserInfo(mUserInfo);
    }

    /**
     * Null until initUmeng runs; push calls made before then throw inside their try blocks and are
     * only printed.
     */
    private PushAgent mPushAgent;
    /**
     * Runs once from onCreate in the main process. It sets the share platforms' keys, then
     * configures and enables push, and registers the click and message handlers last.
     */
    private void initUmeng(){
        // wechat对应WEIXIN, 微信分享的配置
        PlatformConfig.setWeixin(getResources().getString(R.string.wechat_appkey), getString(R.string.wechat_appsecret));

        // weibo对应SINA, 微博分享的配置
        PlatformConfig.setSinaWeibo(getString(R.string.sina_appkey), getString(R.string.sina_appsecret));
        Config.REDIRECT_URL = getString(R.string.sina_redirect_url);

        // qq空间对应QZONE, qq空间分享的配置
        PlatformConfig.setQQZone(getString(R.string.qq_appid), getString(R.string.qq_appkey));

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        /**
         * 初始化消息推送
         */
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        mPushAgent.setPushCheck(false);                 //不检查集成配置文件
        mPushAgent.setNotificaitonOnForeground(false);  //app在前台时不显示
        mPushAgent.onAppStart();                        //统计应用推送次数
        mPushAgent.enable();                            //开启推送通道
        LogUtils.LOGE("deviceToken=" + UmengRegistrar.getRegistrationId(this));

        /**
         * 推送通知处理
         */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                try {
                    LogUtils.LOGE("收到通知="+msg.getRaw());
                    JSONObject jsonObject = new JSONObject(msg.custom);
                    String bookID = jsonObject.getString("bookID");
                    String commentID = jsonObject.getString("commentID");
                    String excerptID = jsonObject.getString("excerptID");
                    Bundle bundle = new Bundle();
                    if(!TextUtils.isEmpty(commentID)){
                        bundle.putString("commentId",commentID);
                        bundle.putString("excerptid",excerptID);
                        StartActivityUtils.startActivity(ZhaiApplication.this,ZhaiDetailsActivity.class,bundle,false, Intent.FLAG_ACTIVITY_NEW_TASK);
                    }else if (!TextUtils.isEmpty(excerptID)){
                        bundle.putString("excerptid",excerptID);
                        StartActivityUtils.startActivity(ZhaiApplication.this,ZhaiDetailsActivity.class,bundle,false, Intent.FLAG_ACTIVITY_NEW_TASK);
                    }else if(!TextUtils.isEmpty(bookID)){
                        bundle.putString("bookid",bookID);
                        StartActivityUtils.startActivity(ZhaiApplication.this,BookDetailsActivity.class,bundle,false, Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        /**
         * 设置处理推送消息的接口
         */
        UmengMessageHandler messageHandler = new UmengMessageHandler(){
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                LogUtils.LOGE("收到推送消息："+msg.custom);
                try {
                    MessageNumBean messageNumBean = new Gson().fromJson(msg.custom, MessageNumBean.class);
                    mUserInfo.setExcellenceNum(messageNumBean.getExcellence());
                    mUserInfo.setLikeNum(messageNumBean.getLike());
                    mUserInfo.setCommentNum(messageNumBean.getComment());
                    mUserInfo.setReplyNum(messageNumBean.getReply());
                    mUserInfo.setPraise(messageNumBean.getPraise());
                    mUserInfo.setFollow(messageNumBean.getFollow());
                    mPresecter.setNativeUserInfo(mUserInfo);
                    RxBus.getDefault().post(messageNumBean);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        mPushAgent.setMessageHandler(messageHandler);
    }

    /**
     * A user not loaded yet, or none stored, counts as a guest.
     */
    public boolean isGuestUser() {
        return getUserInfo().isGuestUser();
    }

    /**
     * Returns the live list, not a copy, and null outside the main process.
     */
    public ArrayList<SoftReference<BaseActivity>> getActivityList() {
        return mActivityList;
    }
}
