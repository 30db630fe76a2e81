/*
 * Serves two kinds of data. Network calls each wrap a payload, or none, in BasePostBody and return
 * the Observable from their REST interface. Local LitePal storage holds home-feed excerpts
 * (MainExcerptDB) and liked books with a per-book excerpt count (BookDBBean). The liked-book
 * methods share the static list mBookDBList, which is read lazily from the table on first use. The
 * two add methods then clear and rewrite the whole BookDBBean table from that list, so list and
 * table keep the same order. The remove method instead updates or deletes single rows. Because the
 * list is static, every instance works on the same data, and loadDBBooks replaces it with a fresh
 * read.
 */
package com.pelletro.zhai.zhai.model.modelimpl;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RestAdapterUtils;
import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.database.BookDBBean;
import com.pelletro.zhai.zhai.database.MainExcerptDB;
import com.pelletro.zhai.zhai.model.api.ICancelLikeExcerptAPI;
import com.pelletro.zhai.zhai.model.api.IExcerptOperateAPI;
import com.pelletro.zhai.zhai.model.api.IGetExcerptAPI;
import com.pelletro.zhai.zhai.model.api.IGetExcerptDetailAPI;
import com.pelletro.zhai.zhai.model.api.IGetMyExcerptAPI;
import com.pelletro.zhai.zhai.model.api.ILikeSingleExcerptAPI;
import com.pelletro.zhai.zhai.model.bean.CancelLIkeExcerptBean;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.GetExcerptBean;
import com.pelletro.zhai.zhai.model.bean.GetMyExcerptBean;
import com.pelletro.zhai.zhai.model.imodel.IExcerptModel;
import com.pelletro.zhai.zhai.model.postbody.ExcerptOperatePostBody;
import com.pelletro.zhai.zhai.model.postbody.GetExcerptPostBody;
import com.pelletro.zhai.zhai.model.postbody.ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.functions.Func1;

/**
 * 获取首页数据，更新数据库数据，获取我的摘页数据，点赞、踩，获取书摘详情
 */
public class ExcerptModelImpl implements IExcerptModel {
    /**
     * Null until first use. Each liked-book method loads it if needed, and getAllLikeDBExcerpts
     * hands out this same list.
     */
    private static List<BookDBBean> mBookDBList; // 书籍书摘保存的列表

    @Override
    public Observable<GetExcerptBean> getExcerpt() { // 首页书摘
        LogUtils.LOGE("获取首页数据");
        // A null payload: the request carries only what BasePostBody itself puts around an empty
        // body. getMyExcerpt does the same.
        BasePostBody info = new BasePostBody<>(null);
        IGetExcerptAPI iGetExcerptAPI = RestAdapterUtils.getRestAPI(IGetExcerptAPI.class);
        return iGetExcerptAPI.getExcerpt(info);
    }

    @Override
    public Observable<SimpleBean> addExcerptOperate(List<String> likes, List<String> disLikes) { // 传 喜歡 和 不喜歡 id列表
        IExcerptOperateAPI excerptOperateAPI = RestAdapterUtils.getRestAPI(IExcerptOperateAPI.class);
        ExcerptOperatePostBody postBody = new ExcerptOperatePostBody();
        // Both lists are passed as given, so one request can report likes and dislikes together.
        postBody.setLike(likes);
        postBody.setDislike(disLikes);
        BasePostBody<ExcerptOperatePostBody> info = new BasePostBody<>(postBody);
        return excerptOperateAPI.excerptOperate(info);
    }


    @Override
    public Observable<GetMyExcerptBean> getMyExcerpt() {
        BasePostBody info = new BasePostBody<>(null);
        IGetMyExcerptAPI iGetMyExcerptAPI = RestAdapterUtils.getRestAPI(IGetMyExcerptAPI.class);
        return iGetMyExcerptAPI.getMyExcerpt(info);
    }


    @Override
    public Observable<Excerpt> getExcerptDetails(String excerptId, String commentId) {
        // The comment id travels with the excerpt id in the detail request.
        GetExcerptPostBody postBody = new GetExcerptPostBody(excerptId, commentId);
        BasePostBody<GetExcerptPostBody> info = new BasePostBody<>(postBody);
        IGetExcerptDetailAPI iGetExcerptDetailAPI = RestAdapterUtils.getRestAPI(IGetExcerptDetailAPI.class);
        return iGetExcerptDetailAPI.getExcerptDetail(info);
    }

    @Override
    public Observable<List<MainExcerptDB>> getDBExcerpt() {
        List<MainExcerptDB> mainExcerptDBs = new ArrayList<>(0);
        // The query runs inside map, so the table is read when a subscriber subscribes, not when
        // this method is called. Any database exception leaves the emitted list empty instead of
        // ending the stream with an error.
        return Observable.just(mainExcerptDBs)
                .map(new Func1<List<MainExcerptDB>, List<MainExcerptDB>>() {
                    @Override
                    public List<MainExcerptDB> call(List<MainExcerptDB> mainExcerptDBs) {
                        try {
                            List<MainExcerptDB> db = DataSupport.findAll(MainExcerptDB.class);
                            if (db != null && !db.isEmpty()) {
                                mainExcerptDBs.addAll(db);
                            }
                        } catch (Exception e) {
                            // database errors yield an empty list
                        }
                        return mainExcerptDBs;
                    }
                });
    }

    @Override // 删除首页某条书摘记录
    public boolean deleteDBExcerpt(String excerptID) {
        // Starts as success: an empty id gives false, and a table with too few rows skips deletion
        // but still gives true.
        boolean mExcerptSuccess = true;
        LogUtils.LOGD("删除一条首页记录的书摘=" + excerptID);
        if (!TextUtils.isEmpty(excerptID)) {
            // With one row or none in the table nothing is deleted, so the last stored home
            // excerpt is always kept.
            if (DataSupport.count(MainExcerptDB.class) > 1) {
                int i = DataSupport.deleteAll(MainExcerptDB.class, "excerptId=?", excerptID);
                LogUtils.LOGD("删除首页记录是否成功=" + DataSupport.findAll(MainExcerptDB.class).size());
                // deleteAll returns the number of rows removed, and only exactly one counts as
                // success. For example, two rows sharing the id give 2, and an id not stored gives
                // 0; both return false.
                if (i != 1) {
                    mExcerptSuccess = false;
                }
            }
        } else {
            mExcerptSuccess = false;
        }
        return mExcerptSuccess;
    }

    @Override
    public void addBDExcerpts(ArrayList<Excerpt> excerpts) {
        // Null or empty input writes nothing.
        if (excerpts == null || excerpts.isEmpty()) {
            return;
        }
        LogUtils.LOGD("存储首页的书签到数据库");
        List<MainExcerptDB> list = new ArrayList<>();
        for (Excerpt excerpt : excerpts) {
            list.add(new MainExcerptDB(excerpt));
        }
        // A failed save is logged and swallowed, so the caller gets no signal that it failed.
        try {
            DataSupport.saveAll(list);
        } catch (Exception e) {
            LogUtils.LOGE("存储首页的书签到数据库", e);
        }
    }


    @Override
    public void addLikeDBExcerpt(Excerpt excerpt) {
        // The cache is loaded before the argument is checked, so a null excerpt still triggers the
        // first read.
        if (mBookDBList == null) {
            getAllLikeDBExcerpts();
        }
        if (excerpt == null || TextUtils.isEmpty(excerpt.getBookID())) {
            return;
        }
        LogUtils.LOGD("首页保存一条喜欢的数据" + excerpt.getBookName());
        // An already-liked book has its count raised by one and its old entry dropped. For
        // example, a stored count of 3 makes the excerpt carry 4; a new book keeps the excerpt's
        // own count. The excerpt passed in is modified.
        for (BookDBBean book : mBookDBList) {
            if (excerpt.getBookID().equals(book.getBookID())) {
                excerpt.setMyExcerptNum(book.getMyExcerptNum() + 1);
                mBookDBList.remove(book);
                break;
            }
        }
        // The new entry goes to index 0, so the most recently liked book comes first in both list
        // and table.
        mBookDBList.add(0, new BookDBBean(excerpt));
        // The whole table is cleared and rewritten so its row order follows the list, newest
        // first; saved rows are inserted anew, since an update of a deleted row writes nothing.
        DataSupport.deleteAll(BookDBBean.class); // 清除所有数据
        for (BookDBBean book : mBookDBList) {
            book.clearSavedState();
        }
        DataSupport.saveAll(mBookDBList);
    }

    @Override
    public void removLikeDBExcerpt(String bookId) {
        if (mBookDBList == null) {
            getAllLikeDBExcerpts();
        }
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        LogUtils.LOGD("删除数据库中一条喜欢的书的书摘" + bookId);
        // A matching book with a count of 0 or 1 loses its row and its list entry. A higher count
        // is lowered by one in the list and in the table: 3 becomes 2, and the book stays.
        for (int i = 0; i < mBookDBList.size(); i++) {
            BookDBBean book = mBookDBList.get(i);
            if (bookId.equals(book.getBookID())) {
                if (book.getMyExcerptNum() < 2) {
                    DataSupport.deleteAll(BookDBBean.class, "bookID=?", bookId);
                    // The removed entry's name is overwritten after it leaves the list.
                    mBookDBList.remove(i).setBookName("删除的数据");
                    break;
                }
                book.setMyExcerptNum(book.getMyExcerptNum() - 1);
                ContentValues values = new ContentValues(1);
                values.put("myExcerptNum", book.getMyExcerptNum());
                // Only the myExcerptNum column of rows with this bookID changes; the table is not
                // rewritten here.
                DataSupport.updateAll(BookDBBean.class, values, "bookID=?", bookId);
            }
        }
        LogUtils.LOGD("删除之后的个数=" + mBookDBList.size());
    }

    @Override
    public List<BookDBBean> getAllLikeDBExcerpts() {
        // Returns the cached list itself, not a copy, so callers see and share every later change.
        if (mBookDBList == null) {
            loadDBBooks();
        }
        return mBookDBList;
    }

    public static void loadDBBooks() {
        // Replaces the cache with a fresh copy of every BookDBBean row, in table order, wrapped in
        // a synchronized list.
        mBookDBList = Collections.synchronizedList(new ArrayList<>(DataSupport.findAll(BookDBBean.class)));
    }

    @Override
    public void addAllLikeNetBDExcerpts(ArrayList<Excerpt> excerpts) {
        LogUtils.LOGD("我的摘页页面保存网络数据" + excerpts.size());
        if (mBookDBList == null) {
            getAllLikeDBExcerpts();
        }
        // Books already cached are replaced in place by the network version, keeping their
        // position, and are removed from the caller's list. The books left over are new and are
        // appended at the end. For example, cache [A, B] and input [B', C] give [A, B', C], and
        // the input ends as [C]. Network counts replace cached counts instead of adding to them.
        Iterator<Excerpt> iterator = excerpts.iterator();
        while (iterator.hasNext()) {
            Excerpt excerpt = iterator.next();
            int index = -1;
            for (int i = 0; i < mBookDBList.size(); i++) {
                if (mBookDBList.get(i).getBookID().equals(excerpt.getBookID())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                mBookDBList.remove(index);
                mBookDBList.add(index, new BookDBBean(excerpt));
                iterator.remove();
            }
        }
        for (Excerpt ex : excerpts) {
            mBookDBList.add(new BookDBBean(ex));
        }
        // Full table rewrite so the stored order matches the merged list; saved rows are inserted
        // anew.
        DataSupport.deleteAll(BookDBBean.class); // 清除所有数据
        for (BookDBBean book : mBookDBList) {
            book.clearSavedState();
        }
        DataSupport.saveAll(mBookDBList);
    }

    @Override
    public Observable<CancelLIkeExcerptBean> cancelLikedExcerpt(String excerptID) {
        ICancelLikeExcerptAPI api = RestAdapterUtils.getRestAPI(ICancelLikeExcerptAPI.class);
        // The id is wrapped in ID inside the common BasePostBody; likeSingleExcerpt builds its
        // request the same way.
        ID id = new ID(excerptID);
        return api.cancelLikeExport(new BasePostBody<>(id));
    }

    @Override
    public Observable<SimpleBean> likeSingleExcerpt(String id) {
        ILikeSingleExcerptAPI api = RestAdapterUtils.getRestAPI(ILikeSingleExcerptAPI.class);
        ID excerptID = new ID(id);
        return api.likeExcerpt(new BasePostBody<>(excerptID));
    }

}
