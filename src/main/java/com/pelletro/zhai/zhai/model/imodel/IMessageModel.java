/*
 * Declares one operation that loads the user's messages as an Observable.
 */
package com.pelletro.zhai.zhai.model.imodel;

import com.pelletro.zhai.zhai.model.bean.MessageBean;

import rx.Observable;

public interface IMessageModel {
    Observable<MessageBean> getMessage();
}
