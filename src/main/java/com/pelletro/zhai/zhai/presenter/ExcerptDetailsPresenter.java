/*
 * Drives the excerpt details screen. Each public method starts an RxJava request from the excerpt
 * or comment model on the io scheduler and delivers the result to the view on the Android main
 * thread. Responses are checked with isSuccess, so a request can arrive without a transport error
 * and still end in the view's error or empty state. The like and cancel-like flows also write to
 * local storage before the result reaches the main thread. A failed or rejected request leaves an
 * ExcerptOperateDB row recording the intended like state, while an accepted one updates the
 * model's local liked-excerpt table.
 */
package com.pelletro.zhai.zhai.presenter;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.base.StatusBean;
import com.pelletro.zhai.zhai.database.ExcerptOperateDB;
import com.pelletro.zhai.zhai.model.bean.CancelLIkeExcerptBean;
import com.pelletro.zhai.zhai.model.bean.Comment;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.PutCommentBean;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.imodel.ICommentModel;
import com.pelletro.zhai.zhai.model.imodel.IExcerptModel;
import com.pelletro.zhai.zhai.model.modelimpl.CommentModelImpl;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.view.iview.IExcerptDetailsView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ExcerptDetailsPresenter {
    private IExcerptDetailsView mView;
    private IExcerptModel mExcerptModel;
    private ICommentModel mCommentModel;

    /**
     * Each presenter builds its own model instances; only the view is passed in.
     */
    public ExcerptDetailsPresenter(IExcerptDetailsView view) {
        this.mView = view;
        mExcerptModel = new ExcerptModelImpl();
        mCommentModel = new CommentModelImpl();
    }

    /**
     * 获取书摘详情
     *
     * @param id
     */
    public void getExcerptDetails(String id, String commentID) {
        // The progress bar is dismissed in onCompleted or onError, so it stays visible until the
        // stream ends either way.
        this.mView.showProgressBar();
        this.mExcerptModel.getExcerptDetails(id, commentID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Excerpt>() {
                    @Override
                    public void onCompleted() {
                        mView.dismissProgressBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.dismissProgressBar();
                        mView.showEmptyView();

                        LogUtils.LOGE("获取书摘详情失败", e);
                    }

                    @Override
                    public void onNext(Excerpt excerpt) {
                        // A response that arrives but is not successful is treated like a failure
                        // and shows the empty view. The progress bar is still dismissed afterwards
                        // by onCompleted.
                        if (excerpt.isSuccess()) {
                            mView.setExcerptDetails(excerpt.getBody());
                        } else {
                            mView.showEmptyView();
                        }
                    }
                });
    }

    /**
     * 获取书摘评论
     *
     * @param bookID
     * @param excerptID
     * @param commentID
     */
    public void getExcereptComment(String bookID, String excerptID, String commentID) {
        // No progress bar is shown for this request, so onCompleted has nothing to undo.
        mCommentModel.getComment(bookID, excerptID, commentID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Comment>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onError(R.string.network_error_msg);
                    }

                    @Override
                    public void onNext(Comment comment) {
                        if (comment.isSuccess()) {
                            // An unsuccessful response is silently ignored and only transport
                            // errors reach the view.
                            mView.setComments(comment.getBody());
                        }
                    }
                });
    }

    /**
     * 添加评论
     *
     * @param bookID
     * @param excerptID
     * @param commentID
     * @param comment
     */
    public void putComment(final String bookID, final String excerptID, final String commentID, final String comment, final String commentOriginAuthorID, final String commentOriginAuthorName) {
        // The progress bar is shown before the request and dismissed in onCompleted or onError.
        mView.showProgressBar();
        mCommentModel.putComment(bookID, excerptID, commentID, comment)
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
                        mView.onError(R.string.network_error_msg);
                    }

                    @Override
                    public void onNext(PutCommentBean putCommentBean) {
                        // On success the new comment is built locally rather than fetched again.
                        // Author fields come from the signed-in user held by the application, and
                        // content and origin-author fields come from this call's arguments. Only
                        // the comment ID comes from the server response.
                        if (putCommentBean.isSuccess()) {
                            Comment commentBean = new Comment();
                            UserInfo userInfo = ZhaiApplication.mApplication.getUserInfo();
                            commentBean.setCommentAuthorID(userInfo.getUserID());
                            commentBean.setCommentAuthorName(userInfo.getNickName());
                            commentBean.setCommentContent(comment);
                            commentBean.setCommentOriginAuthorID(commentOriginAuthorID);
                            commentBean.setCommentOriginAuthorName(commentOriginAuthorName);
                            // The time is the current epoch time in milliseconds, converted to a
                            // decimal string.
                            commentBean.setTime(String.valueOf(System.currentTimeMillis()));
                            LogUtils.LOGE("评论内容=" + comment);
                            commentBean.setCommentID(putCommentBean.getBody().getCommentID());
                            mView.putComment(commentBean);
                        } else {
                            // A server rejection shows the header's message text, while a
                            // transport failure in onError shows the fixed network error string.
                            mView.onError(putCommentBean.getHeader().getMessage());
                        }
                    }
                });
    }


    /**
     * 点赞操作
     *
     * @param excerpt
     */
    public void onLikeExcerptOperate(final Excerpt excerpt) {
        // The map and doOnError steps sit before observeOn, so their database writes run on the io
        // thread rather than the main thread.
        mExcerptModel.likeSingleExcerpt(excerpt.getId())
                .subscribeOn(Schedulers.io())
                .map(new Func1<SimpleBean, SimpleBean>() {
                    @Override
                    public SimpleBean call(SimpleBean simpleBean) {
                        if (!simpleBean.isSuccess()) {
                            //如果失败的话，保存到数据库中
                            ExcerptOperateDB exDB = new ExcerptOperateDB();
                            exDB.setExcerptID(excerpt.getId());
                            exDB.setLike(true);
                            exDB.save();
                        } else {//如果成功的话，保存到本地数据库中
                            // On success the whole excerpt is added to the model's liked table;
                            // the cancel flows instead remove by book ID.
                            mExcerptModel.addLikeDBExcerpt(excerpt);
                        }
                        return simpleBean;
                    }
                }).doOnError(new Action1<Throwable>() {
            // doOnError only records the pending like=true row and lets the error continue, so the
            // subscriber's onError still fires. The cancel flows use onErrorReturn instead and
            // turn the error into a normal item.
            @Override
            public void call(Throwable throwable) {
                //保存到数据库中
                ExcerptOperateDB exDB = new ExcerptOperateDB();
                exDB.setExcerptID(excerpt.getId());
                exDB.setLike(true);
                exDB.save();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SimpleBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached for transport failures, after the pending row has been saved.
                        // The view gets both the error message and its like-error hook.
                        mView.onError(R.string.network_error_msg);
                        mView.onLikeExcerptError();
                    }

                    @Override
                    public void onNext(SimpleBean simpleBean) {
                        // A server rejection shows a toast instead of calling onError. The view's
                        // like-error hook is called in both the rejection case and the onError
                        // case.
                        if (simpleBean.isSuccess()) {
                            mView.onLikeExcerptSuccess();

                        } else {

                            mView.showToast(R.string.network_error_msg);
                            mView.onLikeExcerptError();
                        }
                    }
                });
    }


    /**
     * 删除书摘
     *
     * @param excerptId
     * @param bookId
     */
    public void onDeleteExcerpt(final String excerptId, final String bookId) {
        // Deletion uses the same cancel-like request as onDisLikeExcerptOperate. Only this method
        // shows a progress bar, and the two read the response body differently.
        mView.showProgressBar();
        this.mExcerptModel.cancelLikedExcerpt(excerptId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<CancelLIkeExcerptBean, CancelLIkeExcerptBean>() {
                    @Override
                    public CancelLIkeExcerptBean call(CancelLIkeExcerptBean simpleBean) {
                        // When the server rejects the request, a pending like=false row is saved;
                        // on success the excerpt's book is removed from the local liked table.
                        if (!simpleBean.isSuccess()) {
                            //如果失败的话，保存到数据库中
                            ExcerptOperateDB exDB = new ExcerptOperateDB();
                            exDB.setExcerptID(excerptId);
                            exDB.setLike(false);
                            exDB.save();
                        } else {
                            mExcerptModel.removLikeDBExcerpt(bookId);
                        }
                        return simpleBean;
                    }
                })
                .onErrorReturn(new Func1<Throwable, CancelLIkeExcerptBean>() {
                    // Any upstream failure saves a pending like=false row and becomes a synthetic
                    // bean with header code -1 and no body. The subscriber then receives it in
                    // onNext rather than onError.
                    @Override
                    public CancelLIkeExcerptBean call(Throwable throwable) {
                        //保存到数据库中
                        ExcerptOperateDB exDB = new ExcerptOperateDB();
                        exDB.setExcerptID(excerptId);
                        exDB.setLike(false);
                        exDB.save();
                        CancelLIkeExcerptBean simpleBean = new CancelLIkeExcerptBean();
                        StatusBean statusBean = new StatusBean();
                        statusBean.setCode(-1);
                        simpleBean.setHeader(statusBean);
                        return simpleBean;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CancelLIkeExcerptBean>() {
                    @Override
                    public void onCompleted() {
                        mView.dismissProgressBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onErrorReturn above absorbs upstream failures, so this runs only for
                        // errors raised after it.
                        mView.onError(R.string.network_error_msg);
                        mView.dismissProgressBar();
                    }

                    @Override
                    public void onNext(CancelLIkeExcerptBean simpleBean) {
                        // The body is read only after isSuccess passes. isDelete leads to
                        // onDeleteExcerpt; otherwise isUpData passes getSysUserName to
                        // onUpdataExcerpt. If neither flag is set, a generic network error toast
                        // is shown.
                        if (simpleBean.isSuccess()) {
                            CancelLIkeExcerptBean body = simpleBean.getBody();
                            if (body.isDelete()) {//删除书摘
                                mView.onDeleteExcerpt();
                            } else if (body.isUpData()) {  //修改上次删除人名字
                                mView.onUpdataExcerpt(body.getSysUserName());
                            } else {
                                //未知错误
                                mView.showToast(R.string.network_error_msg);
                            }
                        } else {
                            mView.showToast(R.string.network_error_msg);
                        }
                    }
                });
    }

    /**
     * 取消点赞
     *
     * @param excerptId
     * @param bookId
     */
    public void onDisLikeExcerptOperate(final String excerptId, final String bookId) {
        // This uses the same request, local write-back and -1 fallback as onDeleteExcerpt; only
        // the subscriber's handling differs.
        this.mExcerptModel.cancelLikedExcerpt(excerptId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<CancelLIkeExcerptBean, CancelLIkeExcerptBean>() {
                    @Override
                    public CancelLIkeExcerptBean call(CancelLIkeExcerptBean simpleBean) {
                        if (!simpleBean.isSuccess()) {
                            //如果失败的话，保存到数据库中
                            ExcerptOperateDB exDB = new ExcerptOperateDB();
                            exDB.setExcerptID(excerptId);
                            exDB.setLike(false);
                            exDB.save();
                        } else {
                            mExcerptModel.removLikeDBExcerpt(bookId);
                        }
                        return simpleBean;
                    }
                })
                .onErrorReturn(new Func1<Throwable, CancelLIkeExcerptBean>() {
                    @Override
                    public CancelLIkeExcerptBean call(Throwable throwable) {
                        //保存到数据库中
                        ExcerptOperateDB exDB = new ExcerptOperateDB();
                        exDB.setExcerptID(excerptId);
                        exDB.setLike(false);
                        exDB.save();
                        CancelLIkeExcerptBean simpleBean = new CancelLIkeExcerptBean();
                        StatusBean statusBean = new StatusBean();
                        statusBean.setCode(-1);
                        simpleBean.setHeader(statusBean);
                        return simpleBean;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CancelLIkeExcerptBean>() {
                    @Override
                    public void onCompleted() {
                        mView.dismissProgressBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onError(R.string.network_error_msg);
                        mView.dismissProgressBar();
                        mView.onDefaultExcerptError();
                    }

                    @Override
                    public void onNext(CancelLIkeExcerptBean simpleBean) {
                        // Success needs both a successful header and a body with isDefault set;
                        // anything else goes to onDefaultExcerptError. The && keeps getBody() from
                        // being read when isSuccess is false.
                        if (simpleBean.isSuccess() && simpleBean.getBody().isDefault()) {
                            mView.onDefaultExcerpt();
                        } else {
                            mView.onDefaultExcerptError();
                        }
                    }
                });
    }

    /**
     * 删除评论
     *
     * @param bookID
     * @param excerptId
     * @param comment
     */
    public void onDeleteComment(String bookID, String excerptId, final Comment comment) {

        // The Comment is final so the same instance can be handed back to onDeletedCommentSuccess.
        mCommentModel.deleteComment(bookID, excerptId, comment.getCommentID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SimpleBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onError(R.string.network_error_msg);
                    }

                    @Override
                    public void onNext(SimpleBean simpleBean) {
                        if (simpleBean.isSuccess()) {
                            mView.onDeletedCommentSuccess(comment);
                        } else {
                            // As in putComment, a server rejection shows the header's message,
                            // while onError uses the fixed network error string.
                            mView.onError(simpleBean.getHeader().getMessage());
                        }

                    }
                });
    }
}
