/*
 * Drives the home card screen: it fills IMainZhaiView with excerpts from the local cache or the
 * network, records which cards were collected, and uploads likes and dislikes in batches.
 * onStartGetExcerpt loads the first batch; setExcerptOperate turns cards swiped past into dislikes
 * unless collected, uploads them together with any operations saved offline, drops those cards
 * from the cache and fetches more. The isLoading flag keeps these two loads from overlapping and
 * is cleared when excerpts or an error come back. A batch whose upload fails is stored as
 * ExcerptOperateDB rows and merged into the next upload.
 */
package com.pelletro.zhai.zhai.presenter;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.database.ExcerptOperateDB;
import com.pelletro.zhai.zhai.database.MainExcerptDB;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.model.bean.GetExcerptBean;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.model.imodel.IExcerptModel;
import com.pelletro.zhai.zhai.model.modelimpl.ExcerptModelImpl;
import com.pelletro.zhai.zhai.view.iview.IMainZhaiView;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 首页卡片：读取缓存或网络书摘，收藏，喜欢和不喜欢的书摘批量上传，双击返回退出
 */
public class MainPresenter {
    // MainActivity 在距列表末尾 10 张以内时请求更多，此前的卡片都已滑过
    private static final int LOAD_MORE_GAP = 10;
    /**
     * Window in milliseconds between two back presses that exits the app.
     */
    private static final long EXIT_GAP_TIME = 2000;

    private IMainZhaiView mView;
    private IExcerptModel mModel;
    // 已交给界面的书摘，顺序与卡片一致
    private ArrayList<Excerpt> mExcerpts = new ArrayList<>();
    // 已计入操作的卡片数
    private int mOperatedCount;
    /**
     * Every id collected through collectExcerpt; unlike mLikes it is never cleared, so
     * setExcerptOperate can still recognise a collected card after its like has been uploaded.
     */
    private Set<String> mCollectIds = new HashSet<>();
    /**
     * Likes and dislikes not yet handed to an upload; sendOperate copies and empties both each
     * time it is called.
     */
    private List<String> mLikes = new ArrayList<>();
    private List<String> mDislikes = new ArrayList<>();
    /**
     * Set when a load starts; a second load requested before excerpts or an error arrive is
     * dropped.
     */
    private boolean isLoading;
    /**
     * Time of the last back press that showed the hint; it starts at 0, so the first press never
     * exits.
     */
    private long mBackPressedTime;

    public MainPresenter(IMainZhaiView view) {
        this.mView = view;
        this.mModel = new ExcerptModelImpl();
    }

    /**
     * 先读首页缓存，没有缓存时从网络获取并缓存
     */
    public void onStartGetExcerpt() {
        // A call made while a load is running is ignored, not queued.
        if (isLoading) return;
        isLoading = true;
        mView.showProgressBar();
        // The cache read runs on an io thread and the result is delivered on the main thread.
        mModel.getDBExcerpt().subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<MainExcerptDB>, Observable<ArrayList<Excerpt>>>() {
                    @Override
                    public Observable<ArrayList<Excerpt>> call(List<MainExcerptDB> dbs) {
                        // An empty cache falls through to the network, and getNetExcerpt writes
                        // what it gets into the cache.
                        if (dbs == null || dbs.isEmpty()) {
                            return getNetExcerpt();
                        }
                        ArrayList<Excerpt> excerpts = new ArrayList<>(dbs.size());
                        for (MainExcerptDB db : dbs) {
                            excerpts.add(db.toExcerpt());
                        }
                        return Observable.just(excerpts);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Excerpt>>() {
                    @Override
                    public void onCompleted() {
                        // The loading flag is handled in onNext; this only hides the progress bar.
                        mView.dismissProgressBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.LOGE("获取首页书摘出错", e);
                        isLoading = false;
                        mView.dismissProgressBar();
                        mView.showErrorView();
                        mView.showToast(R.string.network_error_msg);
                    }

                    @Override
                    public void onNext(ArrayList<Excerpt> excerpts) {
                        // An empty list here means getNetExcerpt found no usable response, so the
                        // error view is shown instead of cards.
                        if (excerpts == null || excerpts.isEmpty()) {
                            isLoading = false;
                            mView.showErrorView();
                        } else {
                            onExcerpts(excerpts);
                        }
                    }
                });
    }

    /**
     * 上传已滑过卡片的喜欢和不喜欢，然后加载更多书摘
     */
    public void setExcerptOperate() {
        if (isLoading) return;
        isLoading = true;
        // 末尾 10 张之前的卡片都已滑过：收藏过的是喜欢，其余是不喜欢，同时移出首页缓存
        final List<String> passed = new ArrayList<>();
        // Example: with 25 cards shown and mOperatedCount 0, indices 0 to 14 are swept and
        // mOperatedCount ends at 15; with 10 or fewer cards the bound is 0 or less and nothing is
        // swept.
        for (; mOperatedCount < mExcerpts.size() - LOAD_MORE_GAP; mOperatedCount++) {
            String id = mExcerpts.get(mOperatedCount).getId();
            passed.add(id);
            if (!mCollectIds.contains(id)) { // 同一条再出现时仍是喜欢
                mDislikes.add(id);
            }
        }
        // A failed upload becomes a null value so loading more still goes ahead; sendOperate has
        // already stored that batch.
        sendOperate().onErrorReturn(new Func1<Throwable, SimpleBean>() {
            @Override
            public SimpleBean call(Throwable throwable) {
                return null;
            }
        }).flatMap(new Func1<SimpleBean, Observable<ArrayList<Excerpt>>>() {
            @Override
            public Observable<ArrayList<Excerpt>> call(SimpleBean simpleBean) {
                // Passed cards leave the cache only after the upload attempt, whatever its result,
                // so the cache keeps only cards not yet swept.
                for (String id : passed) {
                    mModel.deleteDBExcerpt(id);
                }
                return getNetExcerpt();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Excerpt>>() {
                    // No progress bar is shown for loading more, so there is nothing to hide here.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.LOGE("加载更多首页书摘出错", e);
                        isLoading = false;
                        mView.showToast(R.string.network_error_msg);
                    }

                    @Override
                    public void onNext(ArrayList<Excerpt> excerpts) {
                        // Unlike the first load, an empty result keeps the current cards and only
                        // shows a toast.
                        if (excerpts == null || excerpts.isEmpty()) {
                            isLoading = false;
                            mView.showToast(R.string.network_error_msg);
                        } else {
                            onExcerpts(excerpts);
                        }
                    }
                });
    }

    /**
     * 离开首页时只上传未上传的操作
     */
    public void setExcerptOperateOnly() {
        // Only what is already in mLikes and mDislikes goes up; cards passed since the last sweep
        // are not turned into dislikes here, and the result is ignored.
        sendOperate().subscribe(new Subscriber<SimpleBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.LOGE("上传首页书摘操作出错", e);
            }

            @Override
            public void onNext(SimpleBean simpleBean) {

            }
        });
    }

    /**
     * 收藏：书保存到本地喜欢的书，书摘id随下一次操作上传
     */
    public void collectExcerpt(final Excerpt excerpt) {
        // The id goes into both collections: mLikes for the next upload, mCollectIds so the sweep
        // does not also count it as a dislike.
        mLikes.add(excerpt.getId());
        mCollectIds.add(excerpt.getId());
        // Saving the liked book runs on an io thread; a failure is only logged, and the like stays
        // queued for upload.
        Observable.just(excerpt).subscribeOn(Schedulers.io()).subscribe(new Action1<Excerpt>() {
            @Override
            public void call(Excerpt excerpt) {
                mModel.addLikeDBExcerpt(excerpt);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogUtils.LOGE("保存喜欢的书出错", throwable);
            }
        });
    }

    /**
     * 2 秒内再按一次返回才退出
     */
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the hint; a second press at 11500 ms is under 2000 ms
        // later and exits, while one at 12500 ms shows the hint again and restarts the window.
        if (now - mBackPressedTime < EXIT_GAP_TIME) {
            mView.exitAPP();
        } else {
            mBackPressedTime = now;
            mView.showToast("再按一次退出");
        }
    }

    /**
     * 未读消息已查看，清零并保存
     */
    public void onDeleteNew() {
        // The four unread counters are zeroed on the application's UserInfo and handed back
        // through setUserInfo.
        UserInfo userInfo = ZhaiApplication.mApplication.getUserInfo();
        userInfo.setExcellenceNum(0);
        userInfo.setLikeNum(0);
        userInfo.setCommentNum(0);
        userInfo.setReplyNum(0);
        ZhaiApplication.mApplication.setUserInfo(userInfo);
    }

    private void onExcerpts(ArrayList<Excerpt> excerpts) {
        // Appending keeps mExcerpts in card order, which the index sweep in setExcerptOperate
        // relies on.
        mExcerpts.addAll(excerpts);
        // 先清掉标志，界面添加卡片时可能马上再请求更多
        isLoading = false;
        mView.addExcerpts(excerpts);
    }

    /**
     * 网络获取首页书摘并存入缓存，失败时为空列表
     */
    private Observable<ArrayList<Excerpt>> getNetExcerpt() {
        return mModel.getExcerpt().subscribeOn(Schedulers.io())
                .map(new Func1<GetExcerptBean, ArrayList<Excerpt>>() {
                    @Override
                    public ArrayList<Excerpt> call(GetExcerptBean bean) {
                        ArrayList<Excerpt> excerpts = null;
                        // Only a successful response with a body is cached; any other response
                        // maps to an empty list, which callers treat as a failure, while network
                        // errors still arrive through onError.
                        if (bean.isSuccess() && bean.getBody() != null) {
                            excerpts = bean.getBody().getExcerpt();
                            mModel.addBDExcerpts(excerpts);
                        }
                        return excerpts == null ? new ArrayList<Excerpt>() : excerpts;
                    }
                });
    }

    /**
     * 喜欢和不喜欢一起上传，带上离线时保存的操作；失败时把本次的操作存入数据库；没有操作时发出null
     */
    private Observable<SimpleBean> sendOperate() {
        // The lists are copied and emptied when sendOperate is called, not when it is subscribed,
        // so operations added during the upload wait for the next batch.
        final List<String> likes = new ArrayList<>(mLikes);
        final List<String> dislikes = new ArrayList<>(mDislikes);
        mLikes.clear();
        mDislikes.clear();
        return Observable.just(likes).subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<String>, Observable<SimpleBean>>() {
                    @Override
                    public Observable<SimpleBean> call(List<String> list) {
                        // Reading the saved offline rows and the upload both start on an io
                        // thread.
                        final List<ExcerptOperateDB> pending = DataSupport.findAll(ExcerptOperateDB.class);
                        if (likes.isEmpty() && dislikes.isEmpty() && pending.isEmpty()) {
                            // Nothing to send yields a single null value rather than an empty
                            // stream, so the flatMap in setExcerptOperate still runs and loads
                            // more.
                            return Observable.just(null);
                        }
                        List<String> allLikes = new ArrayList<>(likes);
                        List<String> allDislikes = new ArrayList<>(dislikes);
                        // Example: likes [a], dislikes [b, c] and one saved dislike row for d
                        // upload as likes [a] and dislikes [b, c, d].
                        for (ExcerptOperateDB db : pending) {
                            (db.isLike() ? allLikes : allDislikes).add(db.getExcerptID());
                        }
                        return mModel.addExcerptOperate(allLikes, allDislikes)
                                .map(new Func1<SimpleBean, SimpleBean>() {
                                    @Override
                                    public SimpleBean call(SimpleBean simpleBean) {
                                        if (simpleBean.isSuccess()) {
                                            // Saved rows are cleared only after a successful
                                            // upload that included them.
                                            if (!pending.isEmpty())
                                                DataSupport.deleteAll(ExcerptOperateDB.class);
                                        } else {
                                            // Only this call's own likes and dislikes are saved on
                                            // failure; the older rows were not deleted, so they
                                            // are not written twice.
                                            saveOperate(likes, dislikes);
                                        }
                                        return simpleBean;
                                    }
                                }).doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        saveOperate(likes, dislikes);
                                    }
                                });
                    }
                });
    }

    /**
     * Builds like rows first, then dislike rows, and writes them in one saveAll call.
     */
    private static void saveOperate(List<String> likes, List<String> dislikes) {
        List<ExcerptOperateDB> list = new ArrayList<>();
        for (String id : likes) {
            list.add(newOperate(id, true));
        }
        for (String id : dislikes) {
            list.add(newOperate(id, false));
        }
        DataSupport.saveAll(list);
    }

    private static ExcerptOperateDB newOperate(String id, boolean like) {
        ExcerptOperateDB exDB = new ExcerptOperateDB();
        exDB.setExcerptID(id);
        exDB.setLike(like);
        return exDB;
    }
}
