/*
 * Builds the network calls that read and set interests and that look up a Sina user, returning
 * each call as an rx Observable. Three methods get a service proxy from
 * RestAdapterUtils.getRestAPI and wrap their payload in a BasePostBody. The Sina lookup uses
 * getHttpsRestAPI instead and passes its two arguments straight to the proxy with no envelope. The
 * class holds no state, so the methods can be called in any order.
 */
package com.pelletro.zhai.zhai.model.modelimpl;

import com.pelletro.zhai.utils.RestAdapterUtils;
import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.api.IGetInterestAPI;
import com.pelletro.zhai.zhai.model.api.IGetNewInterestAPI;
import com.pelletro.zhai.zhai.model.api.IGetSinaUserInfoAPI;
import com.pelletro.zhai.zhai.model.api.ISetInterestAPI;
import com.pelletro.zhai.zhai.model.bean.InterestBean;
import com.pelletro.zhai.zhai.model.bean.NewInterestBean;
import com.pelletro.zhai.zhai.model.bean.SinaUserBean;
import com.pelletro.zhai.zhai.model.imodel.IIntersetModel;
import com.pelletro.zhai.zhai.model.postbody.SetInterestPostBody;

import java.util.ArrayList;

import rx.Observable;

public class InterestModelImpl implements IIntersetModel {
    @Override
    public Observable<NewInterestBean> getNewInterest() {
        IGetNewInterestAPI api = RestAdapterUtils.getRestAPI(IGetNewInterestAPI.class);

        // Both fetch methods send an envelope whose payload is null, so the request carries only
        // what BasePostBody itself adds.
        return api.getNewInterest(new BasePostBody(null));
    }

    @Override
    public Observable<InterestBean> getInterest() {
        IGetInterestAPI api = RestAdapterUtils.getRestAPI(IGetInterestAPI.class);
        return api.getInterest(new BasePostBody(null));
    }

    @Override
    public Observable<SimpleBean> setInterest(ArrayList<String> interest) {
        ISetInterestAPI api = RestAdapterUtils.getRestAPI(ISetInterestAPI.class);
        // The list is not checked here, so null or empty input reaches SetInterestPostBody as
        // given.
        SetInterestPostBody postBody = new SetInterestPostBody();
        postBody.setInterest(interest);
        return api.setInterest(new BasePostBody<>(postBody));
    }

    @Override
    public Observable<SinaUserBean> getSinaUserInfo(String uid, String token) {
        IGetSinaUserInfoAPI api = RestAdapterUtils.getHttpsRestAPI(IGetSinaUserInfoAPI.class);
        return api.getSinaUserInfo(uid, token);
    }

}
