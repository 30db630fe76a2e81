/*
 * Loads a chapter, lays it out with LayoutBook, marks saved excerpts on the resulting pages, and
 * hands the pages and a starting page index to the view. The network variant does its work on an
 * IO thread and delivers on the main thread, passing the starting page through the pageIndex
 * field, which the map step writes before onNext reads it. Adding an excerpt posts an event at
 * once, sends the range to the model, and stores requests that are rejected or fail in the local
 * database. Excerpt matching compares character positions, which LayoutBook stores as chapter
 * index plus offset.
 */
package com.pelletro.zhai.zhai.presenter.read;

import android.app.Activity;

import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RxBus;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.ReadBean;
import com.pelletro.zhai.zhai.model.bean.ReadExcerptBean;
import com.pelletro.zhai.zhai.model.imodel.IReadMode;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.model.postbody.PutExcerptPostBody;
import com.pelletro.zhai.zhai.view.read.BookPaint;
import com.pelletro.zhai.zhai.view.read.IReadView;
import com.pelletro.zhai.zhai.view.read.model.BaseBlock;
import com.pelletro.zhai.zhai.view.read.model.BookPageInfo;
import com.pelletro.zhai.zhai.view.read.model.LineInfo;
import com.pelletro.zhai.zhai.view.read.model.PageInfo;

import org.litepal.crud.DataSupport;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ReadPresenter implements IReadPresenter {

    private IReadView bookView;
    private IReadMode bookMode;
    private Activity activity;
    /**
     * Written on the IO thread in the map step and read in onNext on the main thread; each network
     * doRead resets it to 1 first.
     */
    private int pageIndex;
    public ReadPresenter(Activity activity, IReadMode bookMode, IReadView bookView) {
        this.activity = activity;
        this.bookMode = bookMode;
        this.bookView = bookView;
    }

    @Override
    public void doRead(String excerptID, final BookPaint bookPaint) {
        bookView.showProgress();
        // The try covers only building the chain; failures while loading or laying out arrive in
        // onError instead.
        try {
            pageIndex = 1;
            bookMode.getBookInfo(excerptID)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<ReadBean, List<PageInfo>>() {
                        @Override
                        public List<PageInfo> call(ReadBean readBean) {
                            // Runs on the IO thread, before the pages reach the main thread.
                            bookView.setBookInfo(readBean.getBody());
                            List<PageInfo> pageList = layout(readBean.getBody(), bookPaint);
                            pageIndex = doExcerpt(pageList, readBean.getBody().getExcerptList());
                            return pageList;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<PageInfo>>() {
                        @Override
                        public void onCompleted() {
                            // onCompleted comes after onNext, so the view has its pages before
                            // success is reported and the progress is hidden.
                            bookView.onSuccess();
                            bookView.hideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            bookView.doError(e);
                            bookView.hideProgress();
                        }

                        @Override
                        public void onNext(List<PageInfo> pageList) {
                            bookView.setPageList(pageList, pageIndex);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            bookView.doError(e);
            bookView.hideProgress();
        }

    }

    @Override
    public void doRead(ReadBean bookInfo, BookPaint bookPaint) {
        bookView.showProgress();
        try {
            // Runs on the caller's thread; the progress is hidden after both success and error.
            List<PageInfo> pageList = layout(bookInfo, bookPaint);
            int index = doExcerpt(pageList, bookInfo.getExcerptList());
            bookView.setPageList(pageList, index);
        } catch (Exception e) {
            e.printStackTrace();
            bookView.doError(e);
        }
        bookView.hideProgress();
    }

    /**
     * 添加书摘
     * @param bookInfo
     * @param start
     * @param end
     */
    @Override
    public boolean addExcerpt(final ReadBean bookInfo, final int start, final int end) {
        try {
            Excerpt excerpt = new Excerpt();
            excerpt.setBookID(bookInfo.getBookID());
            excerpt.setBookImage(bookInfo.getBookCover());
            excerpt.setBookName(bookInfo.getBookName());
            excerpt.setChapterID(bookInfo.getChapterID());
            excerpt.setChapterName(bookInfo.getChapterName());
            excerpt.setIsLike(true);
            excerpt.setExcerptNum(1);
            // Posted before the server answers, so listeners receive the excerpt even when the
            // request later fails.
            RxBus.getDefault().post(excerpt);
            bookMode.addExcerpt(bookInfo.getBookID(), bookInfo.getChapterID(), start, end)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<SimpleBean, SimpleBean>() {
                        @Override
                        public SimpleBean call(SimpleBean simpleBean) {
                            LogUtils.LOGD("发布书摘"+ simpleBean.isSuccess());
                            // A rejected request is saved locally with its range through LitePal's
                            // save().
                            if(!simpleBean.isSuccess()) {
                                // 添加到数据中
                                PutExcerptPostBody postBody = new PutExcerptPostBody();
                                postBody.setBookID(bookInfo.getBookID());
                                postBody.setChapterID(bookInfo.getChapterID());
                                postBody.setStart(start);
                                postBody.setEnd(end);
                                postBody.save();
                            } else {
                                // 离线的书摘已随本次请求发出
                                DataSupport.deleteAll(PutExcerptPostBody.class);
                                // 添加到书摘列表中
                                Excerpt ex = new Excerpt();
                                ex.setBookID(bookInfo.getBookID());
                                ex.setBookName(bookInfo.getBookName());
                                ex.setBookImage(bookInfo.getBookCover());
                                ex.setMyExcerptNum(1);
                                new ExcerptModelImpl().addLikeDBExcerpt(ex);
                            }
                            return simpleBean;
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // 添加到数据中
                            PutExcerptPostBody postBody = new PutExcerptPostBody();
                            // A network or server error saves the range the same way as a rejected
                            // request.
                            postBody.setBookID(bookInfo.getBookID());
                            postBody.setChapterID(bookInfo.getChapterID());
                            postBody.setStart(start);
                            postBody.setEnd(end);
                            postBody.save();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        // Errors stop here without reaching the view, after doOnError has already
                        // saved the range.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(SimpleBean simpleBean) {
                            // Only a successful add is reported to the view; a rejected one is
                            // just kept in local storage.
                            if(simpleBean.isSuccess()) {
                                bookView.onAddExcerptSuccess();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            bookView.doError(e);
            bookView.hideProgress();
        }
        // Returns true whether or not the request succeeds, because the result arrives
        // asynchronously.
        return true;
    }

    /**
     * 删除书摘
     *
     * @param readExcerpt
     */
    @Override
    public void deleteExcerpt(ReadBean bookInfo, ReadExcerptBean readExcerpt) {

    }


    // 图书内容进行排版
    private List<PageInfo> layout(ReadBean bookInfo, BookPaint bookPaint) {
        // A new LayoutBook is built on each call, because it holds the chapter text it was created
        // with.
        LayoutBook layoutBook = new LayoutBook(bookInfo, bookPaint);
        List<PageInfo> pageList = layoutBook.layout();
        return pageList;
    }

    /**
     * 处理书摘内容
     *
     * @param pageList
     * @param readExcerptList
     */
    private int doExcerpt(List<PageInfo> pageList, ReadExcerptBean[] readExcerptList) {
        // Stays -1 until a block of the first excerpt is found, and then holds that page's list
        // index; if nothing matches, 1 is returned, the first page after the cover.
        int index = -1;
        if (pageList != null && pageList.size() > 0 && readExcerptList != null && readExcerptList.length > 0) {
            for (int i = 0; i < pageList.size(); i++) {
                PageInfo pageInfo = pageList.get(i);
                // 只处理图书内容页（类型0）
                if (pageInfo.getType() != 0) {
                    continue;
                }
                BookPageInfo bookPageInfo = (BookPageInfo) pageInfo;
                for (int j = 0; j < readExcerptList.length; j++) {
                    ReadExcerptBean readExcerpt = readExcerptList[j];
                    // Pages are first filtered by overlap with the excerpt range, then each
                    // block's position is checked against the range, ends included.
                    if (isExcerptInPage(bookPageInfo.getPageStart(), bookPageInfo.getPageEnd(), readExcerpt.getStart(), readExcerpt.getEnd())) {
                        for (int k = 0; k < bookPageInfo.getContent().size(); k++) {
                            LineInfo lineInfo = bookPageInfo.getContent(k);
                            for (int l = 0; l < lineInfo.size(); l++) {
                                BaseBlock baseBlock = lineInfo.getBlock(l);
                                if (baseBlock.getPos() >= readExcerpt.getStart() && baseBlock.getPos() <= readExcerpt.getEnd()) {
                                    // Only the first excerpt in the array is highlighted,
                                    // underlined and used to choose the opening page; each other
                                    // excerpt adds one to the selection count of the blocks it
                                    // covers.
                                    if (j == 0) {
                                        if (-1 == index) {
                                            index = i;
                                        }
                                        baseBlock.setHighlight(true);
                                        baseBlock.setUnLine(true);
                                    } else {
                                        baseBlock.setSelectNum(
                                                baseBlock.getSelectNum() + 1
                                        );

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if(-1 == index) {
            index = 1;
        }
        return index;
    }

    /**
     * 判断书摘位置是否在当前阅读的位置
     * @param pageStart
     * @param pageEnd
     * @param excerptStart
     * @param excerptEnd
     * @return
     */
    private boolean isExcerptInPage(int pageStart, int pageEnd, int excerptStart, int excerptEnd) {
        // True when the two closed ranges overlap: page 100–549 with excerpt 540–600 matches the
        // first branch, and excerpt 50–120 matches the second.
        boolean re = false;
        if (pageStart <= excerptStart && pageEnd >= excerptStart) {
            re = true;
        } else if (pageStart >= excerptStart && pageStart <= excerptEnd) {
            re = true;
        } else if (pageStart >= excerptStart && pageEnd <= excerptEnd) {
            re = true;
        } else if (pageStart <= excerptStart && pageEnd >= excerptEnd) {
            re = true;
        }
        return re;
    }

}
