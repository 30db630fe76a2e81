/*
 * Declares one operation that submits a user's feedback text and returns the server reply as an
 * Observable.
 */
package com.pelletro.zhai.zhai.model.imodel;

import com.pelletro.zhai.zhai.base.SimpleBean;

import rx.Observable;

public interface IFeedBackModel {
    Observable<SimpleBean> feedBack(String problem);
}
