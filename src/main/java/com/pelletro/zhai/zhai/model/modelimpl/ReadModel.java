/*
 * Requests the reading data for an excerpt and posts new excerpts. Each call builds a post body,
 * wraps it in BasePostBody and returns the service Observable. Posting also reads every
 * PutExcerptPostBody row stored locally through LitePal and attaches them to the request's cache
 * section. As a result, each new excerpt goes out together with all the stored ones.
 */
package com.pelletro.zhai.zhai.model.modelimpl;

import com.pelletro.zhai.utils.RestAdapterUtils;
import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.api.IGetExcerptReadAPI;
import com.pelletro.zhai.zhai.model.api.IPutExcerptAPI;
import com.pelletro.zhai.zhai.model.bean.ReadBean;
import com.pelletro.zhai.zhai.model.bean.ReadExcerptBean;
import com.pelletro.zhai.zhai.model.imodel.IReadMode;
import com.pelletro.zhai.zhai.model.postbody.ID;
import com.pelletro.zhai.zhai.model.postbody.PutExcerptPostBody;

import org.litepal.crud.DataSupport;

import rx.Observable;

public class ReadModel implements IReadMode {
    @Override
    public Observable<ReadBean> getBookInfo(String excerptId) {
        IGetExcerptReadAPI api = RestAdapterUtils.getRestAPI(IGetExcerptReadAPI.class);
        // The excerpt id is sent wrapped in an ID object rather than as a bare string.
        ID postBody = new ID(excerptId);

        BasePostBody<ID> basePostBody = new BasePostBody<ID>(postBody);

        return api.getExcerptRead(basePostBody);
    }

    @Override
    public Observable<SimpleBean> addExcerpt(String bookId, String chapterId, int start, int end) {
        IPutExcerptAPI api = RestAdapterUtils.getRestAPI(IPutExcerptAPI.class);
        PutExcerptPostBody postBody = new PutExcerptPostBody();
        postBody.setBookID(bookId);
        postBody.setChapterID(chapterId);
        // start and end are forwarded unchecked, so the server decides what a valid range is.
        postBody.setStart(start);
        postBody.setEnd(end);
        BasePostBody<PutExcerptPostBody> basePostBody = new BasePostBody<>(postBody);
        // 带上离线时没发出去的书摘
        basePostBody.getCache().setAddExcerpt(DataSupport.findAll(PutExcerptPostBody.class));

        return api.putExcerpt(basePostBody);
    }

    @Override
    public void deleteExcerpt(ReadExcerptBean readExcerpt) {

    }
}
