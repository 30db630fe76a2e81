/*
 * Declares the excerpt data source, which has two kinds of members. The network operations return
 * Observables: the home feed, like and dislike batches, the user's excerpts, excerpt details, and
 * liking or cancelling a like on a single excerpt. The local-database operations are mostly
 * synchronous: saving, listing and deleting home-feed excerpts, and keeping the liked-book
 * records.
 */
package com.pelletro.zhai.zhai.model.imodel;

import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.database.BookDBBean;
import com.pelletro.zhai.zhai.database.MainExcerptDB;
import com.pelletro.zhai.zhai.model.bean.CancelLIkeExcerptBean;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.GetExcerptBean;
import com.pelletro.zhai.zhai.model.bean.GetMyExcerptBean;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public interface IExcerptModel {
    /**
     * Loads the home feed of excerpts.
     */
    Observable<GetExcerptBean> getExcerpt();

    /**
     * Sends a batch of liked and disliked excerpt ids in one request.
     */
    Observable<SimpleBean> addExcerptOperate(List<String> likes, List<String> disLikes);

    Observable<GetMyExcerptBean> getMyExcerpt();

    Observable<Excerpt> getExcerptDetails(String excerptId, String commentId);

    Observable<List<MainExcerptDB>> getDBExcerpt();

    boolean deleteDBExcerpt(String excerptID);

    void addBDExcerpts(ArrayList<Excerpt> excerpts);

    void addAllLikeNetBDExcerpts(ArrayList<Excerpt> excerpts);

    void addLikeDBExcerpt(Excerpt mCurrentExcerpt);

    void removLikeDBExcerpt(String bookId);

    List<BookDBBean> getAllLikeDBExcerpts();

    Observable<CancelLIkeExcerptBean> cancelLikedExcerpt(String excerptID);

    Observable<SimpleBean> likeSingleExcerpt(String id);
}
