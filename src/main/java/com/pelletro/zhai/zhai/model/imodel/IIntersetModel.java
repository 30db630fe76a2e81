/*
 * Declares the interest-label operations: reading the label lists, saving the labels the user
 * chose, and fetching a Sina user profile from a uid and token. All results are Observables.
 */
package com.pelletro.zhai.zhai.model.imodel;

import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.bean.InterestBean;
import com.pelletro.zhai.zhai.model.bean.NewInterestBean;
import com.pelletro.zhai.zhai.model.bean.SinaUserBean;

import java.util.ArrayList;

import rx.Observable;

public interface IIntersetModel {
    Observable<InterestBean> getInterest();

    Observable<NewInterestBean> getNewInterest();

    Observable<SimpleBean> setInterest(ArrayList<String> labels);

    Observable<SinaUserBean> getSinaUserInfo(String uid, String token);
}
