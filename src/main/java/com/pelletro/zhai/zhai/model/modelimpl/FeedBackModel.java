/*
 * Sends user feedback: the problem text goes into FeedBackPostBody, is wrapped in BasePostBody,
 * and the feedback API returns the reply as an Observable. No state is kept between calls.
 */
package com.pelletro.zhai.zhai.model.modelimpl;

import com.pelletro.zhai.utils.RestAdapterUtils;
import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.api.IFeedBackAPI;
import com.pelletro.zhai.zhai.model.imodel.IFeedBackModel;
import com.pelletro.zhai.zhai.model.postbody.FeedBackPostBody;

import rx.Observable;

public class FeedBackModel implements IFeedBackModel {

    @Override
    public Observable<SimpleBean> feedBack(String problem) {
        FeedBackPostBody feedBackPostBody = new FeedBackPostBody();
        // The text is passed unchanged; an empty or null problem is not checked here.
        feedBackPostBody.setContent(problem);
        IFeedBackAPI iFeedBackAPI = RestAdapterUtils.getRestAPI(IFeedBackAPI.class);
        return iFeedBackAPI.feedback(new BasePostBody<>(feedBackPostBody));
    }
}
