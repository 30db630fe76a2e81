/*
 * A process-wide event bus built on one RxJava subject: post pushes an event into it and
 * toObserverable filters it by class. A PublishSubject replays nothing.
 */
package com.pelletro.zhai.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线：post发出的事件交给当时订阅了该类型的订阅者
 */
public class RxBus {
    private static volatile RxBus mDefault;
    /**
     * SerializedSubject lets several threads call post at once without breaking the observer
     * contract.
     */
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    private RxBus() {
    }

    public static RxBus getDefault() {
        if (mDefault == null) {
            synchronized (RxBus.class) {
                if (mDefault == null) {
                    mDefault = new RxBus();
                }
            }
        }
        return mDefault;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    /**
     * Only events of this type (or its subclasses) posted after subscribing are delivered.
     */
    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
