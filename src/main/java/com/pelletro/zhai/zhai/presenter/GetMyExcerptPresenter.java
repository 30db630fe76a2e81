/*
 * Loads the user's liked excerpts by merging a network fetch with the local liked-excerpt table,
 * then hands the merged list to the view. A successful network response is first written to the
 * database through the model. The database rows are then read back and converted to Excerpt
 * objects, and each network excerpt either replaces the database entry with the same book ID or is
 * appended. A network failure is replaced by a bean with header code -1, so the database rows are
 * still shown and an error is reported as well.
 */
package com.pelletro.zhai.zhai.presenter;

import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.zhai.base.StatusBean;
import com.pelletro.zhai.zhai.database.BookDBBean;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.GetMyExcerptBean;
import com.pelletro.zhai.zhai.model.imodel.IExcerptModel;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.view.iview.IMyExcerptView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GetMyExcerptPresenter {

    private IMyExcerptView view;
    private IExcerptModel model;

    public GetMyExcerptPresenter(IMyExcerptView view) {
        this.view = view;
        this.model = new ExcerptModelImpl();
    }

    /**
     * 获取所有的我的书摘
     */
    public void getAllMyExcerpt() {
        this.view.showProgressBar();
        //网络请求数据，并保存到数据库
        Observable<GetMyExcerptBean> netObservable = this.model.getMyExcerpt()
                .subscribeOn(Schedulers.io())
                .onErrorReturn(new Func1<Throwable, GetMyExcerptBean>() {
                    // The fallback reports the failure to the view with an empty message and
                    // returns a bean with code -1 and no body. The map step below still runs and
                    // builds the list from database rows only.
                    @Override
                    public GetMyExcerptBean call(Throwable throwable) {
                        LogUtils.LOGE("网络获取我的书摘出错", throwable);
                        view.onMainThreadError("");
                        GetMyExcerptBean bean = new GetMyExcerptBean();
                        StatusBean statusBean = new StatusBean();
                        statusBean.setCode(-1);
                        bean.setHeader(statusBean);
                        return bean;
                    }
                }).map(new Func1<GetMyExcerptBean, GetMyExcerptBean>() {
                    @Override
                    public GetMyExcerptBean call(GetMyExcerptBean getMyExcerptBean) {
                        ArrayList<Excerpt> allExcerpt = new ArrayList<Excerpt>();
                        ArrayList<Excerpt> netExcerpts = null;
                        LogUtils.LOGD("获取我的喜欢的摘的数据库数据");
                        // netExcerpts stays null unless the response succeeded, which skips both
                        // the database sync and the merge loop.
                        if (getMyExcerptBean.isSuccess()) {
                            LogUtils.LOGD("获取我的喜欢的摘的网络数据成功" +getMyExcerptBean.getBody().getExcerpt().size());
                            netExcerpts = getMyExcerptBean.getBody().getExcerpt();
                            //1.同步到数据库
                            model.addAllLikeNetBDExcerpts(netExcerpts);
                        }
                        //2。读取数据库到的所有书架，然后返回到界面上
                        List<BookDBBean> dbExcerpts = model.getAllLikeDBExcerpts();
                        if (dbExcerpts != null && !dbExcerpts.isEmpty()) {
                            LogUtils.LOGD("获取书架数据库" + dbExcerpts.size());
                            for (int i = 0; i < dbExcerpts.size(); i++) {
                                allExcerpt.add(dbExcerpts.get(i).toExcerpt());
                            }
                        }
                        //把网络数据合并到数据库数据上
                        if (netExcerpts != null && !netExcerpts.isEmpty()) {
                            LogUtils.LOGD("开始保存网络数据");
                            for (Excerpt excerpt : netExcerpts) {
                                // Merging is keyed by book ID: the first entry with an equal
                                // getBookID is replaced in place, keeping its position; otherwise
                                // the network excerpt is appended. Example: database [A(book1),
                                // B(book2)] with network [C(book2), D(book3)] gives [A, C, D].
                                int index = -1;
                                for (int i = 0; i < allExcerpt.size(); i++) {
                                    if (allExcerpt.get(i).getBookID().equals(excerpt.getBookID())) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index != -1) {
                                    allExcerpt.remove(index);
                                    allExcerpt.add(index, excerpt);
                                } else
                                    allExcerpt.add(excerpt);
                            }
                        }
                        // The merged list is wrapped in a fresh bean and set as the body of the
                        // original response. The header, including a -1 fallback code, therefore
                        // reaches the subscriber unchanged.
                        GetMyExcerptBean bean = new GetMyExcerptBean();
                        bean.setExcerpt(allExcerpt);
                        getMyExcerptBean.setBody(bean);
                        LogUtils.LOGD("返回的数据=" + allExcerpt.size());
                        return getMyExcerptBean;
                    }
                });

        netObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetMyExcerptBean>() {
                    @Override
                    public void onCompleted() {
                        view.dismissProgressBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissProgressBar();
                        LogUtils.LOGE("获取我喜欢的所有书摘出错", e);
                        // An IllegalArgumentException shows its own message; any other error shows
                        // the fixed network error text.
                        if (e instanceof IllegalArgumentException) {
                            view.onError(e.getMessage());
                        } else {
                            view.onError("网络错误");
                        }

                    }

                    @Override
                    public void onNext(GetMyExcerptBean getMyExcerptBean) {
                        // The list is shown whenever a body list exists, independent of the header
                        // check below. A -1 fallback bean therefore still displays the database
                        // rows.
                        if (getMyExcerptBean != null && getMyExcerptBean.getBody() != null && getMyExcerptBean.getBody().getExcerpt() != null)
                            view.setAllMyExcerpt(getMyExcerptBean.getBody().getExcerpt());
                        // The code must lie between 200 and 300 inclusive. For example, 200
                        // passes, while -1 or 404 raises an error after the list has already been
                        // set.
                        if (getMyExcerptBean == null || getMyExcerptBean.getHeader() == null || getMyExcerptBean.getHeader().getCode() < 200 || getMyExcerptBean.getHeader().getCode() > 300)
                            view.onError("网络错误");
                    }
                });

    }

}
