/*
 * Builds the comment requests. All three methods use the same GetCommentPostBody with book,
 * excerpt and comment ids, wrap it in BasePostBody, and hand it to a separate API interface for
 * get, put and delete. The class keeps no state, so its calls need no particular order.
 */
package com.pelletro.zhai.zhai.model.modelimpl;

import com.pelletro.zhai.utils.RestAdapterUtils;
import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.model.api.IDeleteCommentAPI;
import com.pelletro.zhai.zhai.model.api.IGetCommentAPI;
import com.pelletro.zhai.zhai.model.api.IPutCommentAPI;
import com.pelletro.zhai.zhai.model.bean.Comment;
import com.pelletro.zhai.zhai.model.bean.PutCommentBean;
import com.pelletro.zhai.zhai.model.imodel.ICommentModel;
import com.pelletro.zhai.zhai.model.postbody.GetCommentPostBody;

import rx.Observable;

public class CommentModelImpl implements ICommentModel {
    @Override
    public Observable<Comment> getComment(String bookID, String excerptID, String commentId) {
        GetCommentPostBody postBody = new GetCommentPostBody();
        postBody.setBookID(bookID);
        postBody.setExcerptID(excerptID);
        postBody.setCommentId(commentId);
        BasePostBody<GetCommentPostBody> info = new BasePostBody<>(postBody);
        IGetCommentAPI iGetCommentAPI = RestAdapterUtils.getRestAPI(IGetCommentAPI.class);
        return iGetCommentAPI.getComment(info);
    }

    @Override
    public Observable<PutCommentBean> putComment(String bookID, String excerptID, String commentId, String comment) {
        GetCommentPostBody postBody = new GetCommentPostBody();
        postBody.setBookID(bookID);
        postBody.setExcerptID(excerptID);
        postBody.setCommentId(commentId);
        postBody.setComment(comment);
        BasePostBody<GetCommentPostBody> info = new BasePostBody<>(postBody);
        IPutCommentAPI putCommentAPI = RestAdapterUtils.getRestAPI(IPutCommentAPI.class);
        return putCommentAPI.putComment(info);
    }

    @Override
    public Observable<SimpleBean> deleteComment(String bookID, String excerptID, String commentId) {
        GetCommentPostBody postBody = new GetCommentPostBody();
        postBody.setBookID(bookID);
        postBody.setExcerptID(excerptID);
        postBody.setCommentId(commentId);
        BasePostBody<GetCommentPostBody> info = new BasePostBody<>(postBody);
        IDeleteCommentAPI deleteCommentAPI = RestAdapterUtils.getRestAPI(IDeleteCommentAPI.class);
        return deleteCommentAPI.deleteComment(info);
    }
}
