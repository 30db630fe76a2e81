/*
 * Builds the book-details requests. Each method puts the book id and excerpt id into a
 * BookPostBody, wraps that in BasePostBody, and returns the Observable from its own REST
 * interface. The three methods differ only in which interface they call, so one request shape
 * serves book detail, my excerpts and all excerpts.
 */
package com.pelletro.zhai.zhai.model.modelimpl;

import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RestAdapterUtils;
import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.model.api.IGetAllBookExcerptAPI;
import com.pelletro.zhai.zhai.model.api.IGetBookDetailAPi;
import com.pelletro.zhai.zhai.model.api.IGetMyBookExcerptAPI;
import com.pelletro.zhai.zhai.model.bean.BookDetailBean;
import com.pelletro.zhai.zhai.model.bean.BookExcerptBean;
import com.pelletro.zhai.zhai.model.imodel.IBookDetailsModel;
import com.pelletro.zhai.zhai.model.postbody.BookPostBody;

import rx.Observable;

public class BookDetailsModelImpl implements IBookDetailsModel {

    @Override
    public Observable<BookDetailBean> getBookDetail(String bookId, String excerptID) {
        // A new API proxy is taken from RestAdapterUtils on every call; this class holds no state.
        IGetBookDetailAPi iGetBookDetail = RestAdapterUtils.getRestAPI(IGetBookDetailAPi.class);
        BookPostBody info = new BookPostBody();
        info.setBookID(bookId);
        info.setExcerptID(excerptID);
        BasePostBody<BookPostBody> basePostBody = new BasePostBody<>(info);
        // Logs the book id at error level, even though the call itself is a normal request.
        LogUtils.LOGE("bookId=" + bookId);
        return iGetBookDetail.getBookDetail(basePostBody);
    }

    @Override
    public Observable<BookExcerptBean> getMyExcerpts(String bookID, String excerptID) {
        IGetMyBookExcerptAPI iGetMyBookExcerptAPI = RestAdapterUtils.getRestAPI(IGetMyBookExcerptAPI.class);
        BookPostBody info = new BookPostBody();
        info.setBookID(bookID);
        info.setExcerptID(excerptID);
        BasePostBody<BookPostBody> basePostBody = new BasePostBody<>(info);
        return iGetMyBookExcerptAPI.getMyBookExcerpt(basePostBody);
    }

    @Override
    public Observable<BookExcerptBean> getAllExcerpts(String bookID, String excerptID) {
        // The log message reads roughly "start loading all excerpts", followed by the two ids.
        LogUtils.LOGD("开始加载全部书摘" + bookID + "  " + excerptID);
        IGetAllBookExcerptAPI iGetAllBookExcerptAPI = RestAdapterUtils.getRestAPI(IGetAllBookExcerptAPI.class);
        BookPostBody info = new BookPostBody();
        info.setBookID(bookID);
        info.setExcerptID(excerptID);
        BasePostBody<BookPostBody> basePostBody = new BasePostBody<>(info);
        return iGetAllBookExcerptAPI.getAllBookExcerpt(basePostBody);
    }
}
