/*
 * Wraps the app's default SharedPreferences in a lazily created singleton. It gets and sets the
 * user's ID, name, photo URL, interest-tag flag and interest list, and the first-launch flag. The
 * interest list is stored as JSON from Utils.listToJson and read back with Utils.jsonToArray.
 */
package com.pelletro.zhai.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.zhai.model.bean.InterstInfo;

import java.util.List;
import java.util.Map;

public class SharedPreferenceUtils {

    public static final String UID_KEY = "user_id";

    public static final String USER_NAME = "user_name";

    public static final String USER_PHOTO = "user_photo";

    public static final String USER_IS_INTEREST = "user_is_interest";

    public static final String USER_INTEREST_LIST = "user_interest_list";

    private static SharedPreferenceUtils utils;

    private SharedPreferences mSharedPreferences;

    /**
     * Reads ZhaiApplication.mApplication, so the first getInstance call must come after the
     * application's onCreate has assigned it.
     */
    private SharedPreferenceUtils(){
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ZhaiApplication.mApplication);
    }

    public static SharedPreferenceUtils getInstance(){
        if(utils == null){
            utils = new SharedPreferenceUtils();
        }
        return utils;
    }

    /**
     * Returns a fresh Editor; the caller must call apply or commit for its changes to be written.
     */
    public SharedPreferences.Editor getEdit(){
        return mSharedPreferences.edit();
    }

    /**
     * 打印目前所有sharedperference参数
     */
    public void print(){
        Map<String,?> shareMap = mSharedPreferences.getAll();
        LogUtils.LOGI(shareMap.toString());
    }

    /**
     * 保存用户id到sharedperferenceUtils里面
     *
     * @param uid 用户id
     */
    public void saveUid(String uid) {
        // apply updates memory at once and disk in the background, so the new value is readable
        // right away.
        mSharedPreferences.edit().putString(UID_KEY, uid).apply();
    }

    /**
     * 获取用户id，默认获得为空，表示游客
     *
     * @return 用户id
     */
    public String getUID() {
        return mSharedPreferences.getString(UID_KEY, "");
    }

    /**
     * 设置用户的userName
     * @param userName
     */
    public void saveUserName(String userName){
        mSharedPreferences.edit().putString(USER_NAME,userName).apply();
    }

    /**
     * 保存用户的头像Url路径
     * @param photoUrl
     */
    public void saveUserPhoto(String photoUrl){
        mSharedPreferences.edit().putString(USER_PHOTO,photoUrl).apply();
    }

    /**
     * 保存用户是否已经完成兴趣标签
     * @param realInterest
     */
    public void saveUserIsInterest(boolean realInterest){
        mSharedPreferences.edit().putBoolean(USER_IS_INTEREST,realInterest).apply();
    }

    /**
     * 获取用户的userName
     * @return
     */
    public String getUserName(){
        return mSharedPreferences.getString(USER_NAME,"");
    }

    /**
     * 获取用户头像的路径
     * @return
     */
    public String getUserPhoto(){
        return mSharedPreferences.getString(USER_PHOTO,"");
    }

    /**
     * 保存用户选择的兴趣标签合集
     * @param infos
     */
    public void saveUserInterestInfos(List<InterstInfo> infos){
        String stringInfo = Utils.listToJson(infos);
        mSharedPreferences.edit().putString(USER_INTEREST_LIST,stringInfo).apply();
    }

    /**
     * 获取用户选择的兴趣标签列表
     * @return
     */
    public List<InterstInfo> getUserInterestInfos(){
        String json = mSharedPreferences.getString(USER_INTEREST_LIST,"");
        return Utils.jsonToArray(json,InterstInfo[].class);
    }

    /**
     * True until saveFirstOpenV1 has stored false under this key.
     */
    public boolean isFirstOpenV1(){
        return mSharedPreferences.getBoolean(Constant.FIRST_OPEN_APP_V1, true);
    }

    public void saveFirstOpenV1(){
        // Unlike the other setters, commit writes synchronously, so the flag is on disk when this
        // returns.
        mSharedPreferences.edit().putBoolean(Constant.FIRST_OPEN_APP_V1, false).commit();
    }
}
