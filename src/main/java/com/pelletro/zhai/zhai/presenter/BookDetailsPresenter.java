/*
 * Connects a book detail screen to its models: each public method starts an RxJava request on the
 * io scheduler, switches to the main thread and reports the outcome through IBookView callbacks.
 * Detail and paging requests go through the book-details model, comment posting through the
 * comment model, and liking or unliking through an excerpt model created on first use. The like
 * and unlike flows also write local data before results reach the view: when the server call
 * throws or reports failure, an ExcerptOperateDB record with the excerpt id and like flag is
 * saved, otherwise the excerpt model's local like store is updated. Methods that show the progress
 * bar dismiss it in both onCompleted and onError.
 */
package com.pelletro.zhai.zhai.presenter;

import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.database.ExcerptOperateDB;
import com.pelletro.zhai.zhai.model.bean.BookDetailBean;
import com.pelletro.zhai.zhai.model.bean.BookExcerptBean;
import com.pelletro.zhai.zhai.model.bean.CancelLIkeExcerptBean;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.PutCommentBean;
import com.pelletro.zhai.zhai.model.imodel.IBookDetailsModel;
import com.pelletro.zhai.zhai.model.imodel.ICommentModel;
import com.pelletro.zhai.zhai.model.imodel.IExcerptModel;
import com.pelletro.zhai.zhai.model.modelimpl.BookDetailsModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.CommentModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.view.book.ViewCommentBean;
import com.pelletro.zhai.zhai.view.iview.IBookView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BookDetailsPresenter {
    private IBookView mView;
    private IBookDetailsModel mModel;
    /**
     * Null until onLikeExcerpt, onDeleteExcerpt or onDisLikeExcerpt first runs; each of those
     * three creates it if missing, so other methods cannot rely on it being set.
     */
    private IExcerptModel mExcerptModel;
    private ICommentModel mCommentModel;

    /**
     * The details and comment models are created here, while the excerpt model is left for lazy
     * creation.
     */
    public BookDetailsPresenter(IBookView view) {
        this.mView = view;
        this.mModel = new BookDetailsModelImpl();
        this.mCommentModel = new CommentModelImpl();
    }

    /**
     * Shows the progress bar and passes both ids to the model. Rx delivers only one of onCompleted
     * or onError, so both dismiss the bar. A response with isSuccess false is reported like an
     * error, and the bar then closes in onCompleted.
     */
    public void getBookDetails(String bookId, String excerptId) {
        mView.showProgressBar();
        mModel.getBookDetail(bookId, excerptId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BookDetailBean>() {
            @Override
            public void onCompleted() {
                mView.dismissProgressBar();
            }

            @Override
            public void onError(Throwable e) {
                mView.dismissProgressBar();
                mView.onBookDetailsError();
            }

            @Override
            public void onNext(BookDetailBean simpleBean) {
                if (simpleBean.isSuccess()) {
                    mView.setBookDetail(simpleBean.getBody());
                } else {
                    mView.onBookDetailsError();
                }
            }
        });
    }

    /**
     * Likes one excerpt without a progress bar; the view hears only of failure, through
     * onLikeExcerptError, and is told nothing on success.
     */
    public void onLikeExcerpt(Excerpt excerpt) {
        if (mExcerptModel == null) {
            mExcerptModel = new ExcerptModelImpl();
        }
        mExcerptModel.likeSingleExcerpt(excerpt.getId()).subscribeOn(Schedulers.io())
                .map(new Func1<SimpleBean, SimpleBean>() {
                    @Override
                    public SimpleBean call(SimpleBean simpleBean) {
                        LogUtils.LOGD("图书主页收藏单条书摘=" + excerpt.getBookImage());
                        // This step runs before the switch to the main thread. A response with
                        // isSuccess false saves a local record with like set to true, and a
                        // successful one adds the excerpt to the model's local likes.
                        if (!simpleBean.isSuccess()) {
                            ExcerptOperateDB exDB = new ExcerptOperateDB();
                            exDB.setExcerptID(excerpt.getId());
                            exDB.setLike(true);
                            exDB.save();
                        } else {
                            mExcerptModel.addLikeDBExcerpt(excerpt);
                        }
                        return simpleBean;
                    }
                }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ExcerptOperateDB exDB = new ExcerptOperateDB();
                exDB.setExcerptID(excerpt.getId());
                exDB.setLike(true);
                exDB.save();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SimpleBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mView.onLikeExcerptError(excerpt);
            }

            @Override
            public void onNext(SimpleBean simpleBean) {
                // A server-reported failure reaches the view the same way as a thrown error.
                if (!simpleBean.isSuccess()) {
                    mView.onLikeExcerptError(excerpt);
                }
            }
        });
    }

    /**
     * Cancels the like on an excerpt while the progress bar is shown, then lets flags in the
     * response body decide how the view changes. The request and local writes match
     * onDisLikeExcerpt; only the reporting to the view differs.
     */
    public void onDeleteExcerpt(final Excerpt excerpt) {
        mView.showProgressBar();
        if (mExcerptModel == null) {
            mExcerptModel = new ExcerptModelImpl();
        }
        mExcerptModel.cancelLikedExcerpt(excerpt.getId())
                .subscribeOn(Schedulers.io()).map(new Func1<CancelLIkeExcerptBean, CancelLIkeExcerptBean>() {
            @Override
            public CancelLIkeExcerptBean call(CancelLIkeExcerptBean simpleBean) {
                // A response with isSuccess false saves a local record with like set to false; on
                // success the model's removLikeDBExcerpt is called with excerpt.getBookID().
                if (!simpleBean.isSuccess()) {
                    ExcerptOperateDB exDB = new ExcerptOperateDB();
                    exDB.setExcerptID(excerpt.getId());
                    exDB.setLike(false);
                    exDB.save();
                } else {
                    mExcerptModel.removLikeDBExcerpt(excerpt.getBookID());
                }
                return simpleBean;
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ExcerptOperateDB exDB = new ExcerptOperateDB();
                exDB.setExcerptID(excerpt.getId());
                exDB.setLike(false);
                exDB.save();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CancelLIkeExcerptBean>() {
            @Override
            public void onCompleted() {
                mView.dismissProgressBar();
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.LOGE("图书主页取消喜欢一条书摘出错", e);
                mView.onError("");
                mView.dismissProgressBar();
            }

            @Override
            public void onNext(CancelLIkeExcerptBean simpleBean) {
                // The body flags are checked in order, so isDelete wins over isUpData when both
                // are set, and a body with neither gets an empty error message. onUpdataExcerpt
                // also receives the user name carried in the body.
                if (simpleBean.isSuccess()) {
                    CancelLIkeExcerptBean body = simpleBean.getBody();
                    if (body.isDelete()) {
                        mView.onDeleteExcerpt(excerpt);
                    } else if (body.isUpData()) {
                        mView.onUpdataExcerpt(excerpt, body.getSysUserName());
                    } else {
                        mView.onError("");
                    }
                } else {
                    mView.onError("");
                }
            }
        });
    }

    /**
     * Sends the same cancel request and makes the same local writes as onDeleteExcerpt, but shows
     * no progress bar and tells the view only when something goes wrong.
     */
    public void onDisLikeExcerpt(final Excerpt excerpt) {
        if (mExcerptModel == null) {
            mExcerptModel = new ExcerptModelImpl();
        }
        mExcerptModel.cancelLikedExcerpt(excerpt.getId()).subscribeOn(Schedulers.io())
                .map(new Func1<CancelLIkeExcerptBean, CancelLIkeExcerptBean>() {
                    @Override
                    public CancelLIkeExcerptBean call(CancelLIkeExcerptBean simpleBean) {
                        if (!simpleBean.isSuccess()) {
                            ExcerptOperateDB exDB = new ExcerptOperateDB();
                            exDB.setExcerptID(excerpt.getId());
                            exDB.setLike(false);
                            exDB.save();
                        } else {
                            mExcerptModel.removLikeDBExcerpt(excerpt.getBookID());
                        }
                        return simpleBean;
                    }
                }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ExcerptOperateDB exDB = new ExcerptOperateDB();
                exDB.setExcerptID(excerpt.getId());
                exDB.setLike(false);
                exDB.save();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CancelLIkeExcerptBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.LOGE("图书主页取消喜欢一条书摘出错", e);
                mView.onError("");
                mView.onDefaultExcerptError(excerpt);
            }

            @Override
            public void onNext(CancelLIkeExcerptBean simpleBean) {
                // Success alone is not enough, because the body must also report isDefault;
                // otherwise the view gets onError plus onDefaultExcerptError. Short-circuit
                // evaluation means getBody() is read only when isSuccess is true.
                if (!simpleBean.isSuccess() || !simpleBean.getBody().isDefault()) {
                    mView.onError("");
                    mView.onDefaultExcerptError(excerpt);
                }
            }
        });
    }

    /**
     * Posts the comment text for the book and excerpt, passing null as the third argument of
     * putComment, with the progress bar shown until onCompleted or onError.
     */
    public void onCommentExcerpt(final String bookID, final String excerptID, final String comments) {
        mView.showProgressBar();
        mCommentModel.putComment(bookID, excerptID, null, comments)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PutCommentBean>() {
                    @Override
                    public void onCompleted() {
                        mView.dismissProgressBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.dismissProgressBar();
                        mView.onError("");
                    }

                    @Override
                    public void onNext(PutCommentBean putCommentBean) {
                        if (putCommentBean.isSuccess()) {
                            // The new comment is built locally from the excerpt id, the signed-in
                            // user's nickname and the submitted text, and only the comment id
                            // comes from the response. getUserInfo() must return non-null here, or
                            // the nickname lookup throws inside onNext.
                            ViewCommentBean commentBean = new ViewCommentBean(excerptID,
                                    ZhaiApplication.mApplication.getUserInfo().getNickName(), comments);
                            commentBean.setCommentID(putCommentBean.getBody().getCommentID());
                            mView.onComment(commentBean);
                        } else {
                            // On failure the message from the response header is shown, rather
                            // than the empty string the other error paths use.
                            mView.onError(putCommentBean.getHeader().getMessage());
                        }
                    }
                });
    }

    /**
     * 加载更多喜欢的书摘
     */
    public void onLoadMoreMyExcerpts(String bookID, String excerptID) {
        // Shows the load-more indicator for the liked-excerpt list and asks the model for excerpts
        // by book id and excerptID. This method never hides the indicator itself.
        // setBookLikeExcerpt receives the list, or null on either failure path, so the view must
        // treat null as a failed load.
        mView.showMyExcerptLoadMoreView();
        mModel.getMyExcerpts(bookID, excerptID).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BookExcerptBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.setBookLikeExcerpt(null);
                    }

                    @Override
                    public void onNext(BookExcerptBean excerptBean) {
                        if (excerptBean.isSuccess()) {
                            mView.setBookLikeExcerpt(excerptBean.getBody().getExcerpt());
                        } else {
                            LogUtils.LOGE("获取书籍的更多书摘出错");
                            mView.setBookLikeExcerpt(null);
                        }
                    }
                });
    }

    /**
     * 加载更多的所有书摘
     */
    public void onLoadMoreAllExcerpts(String bookID, String excerptID) {
        // Mirrors onLoadMoreMyExcerpts for the all-excerpts list: showAllExcerptLoadMoreView
        // starts it, and setBookAllExcerpt receives the list or null on either failure path.
        LogUtils.LOGD("开始加载更多全部书摘");
        mView.showAllExcerptLoadMoreView();
        mModel.getAllExcerpts(bookID, excerptID).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BookExcerptBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.setBookAllExcerpt(null);
                    }

                    @Override
                    public void onNext(BookExcerptBean excerptBean) {
                        if (excerptBean.isSuccess()) {
                            mView.setBookAllExcerpt(excerptBean.getBody().getExcerpt());
                        } else {
                            LogUtils.LOGE("获取更多书摘出错");
                            mView.setBookAllExcerpt(null);
                        }
                    }
                });
    }
}
