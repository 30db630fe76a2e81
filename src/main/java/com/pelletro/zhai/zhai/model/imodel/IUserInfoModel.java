/*
 * Declares two profile operations: uploading a file with a token, and changing the nickname, photo
 * and description.
 */
package com.pelletro.zhai.zhai.model.imodel;

import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.bean.UpLoadFileBean;

import rx.Observable;

public interface IUserInfoModel {
    Observable<UpLoadFileBean> uploadFile(String token, String filePath);

    Observable<SimpleBean> changeUserInfo(String nickName, String photo, String describe);
}
