/*
 * RxJava subscriber that screens each response: failures show the header's message as a short
 * toast, and successes go to onCallBack.
 */
package com.pelletro.zhai.zhai.base;

import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.ToastUtil;

import rx.Subscriber;

public abstract class BaseSubscriber<T extends BaseBean> extends Subscriber<T> {
    @Override
    public void onError(Throwable e) {
        // Transport errors are only logged; no toast is shown and onCallBack is not reached.
        LogUtils.LOGE("网络错误", e);
    }

    @Override
    public final void onNext(T t) {
        if (!t.isSuccess()) {
            ToastUtil.showNormalShortToast(t.getHeader().getMessage());
        } else {
            onCallBack(t);
        }
    }

    public abstract void onCallBack(T t);
}
