/*
 * An event bus in which post pushes any object into one subject. toObserverable returns a stream
 * narrowed to one class, so toObserverable(RefreshVoltage.class) sees only RefreshVoltage posts.
 * getInstance shares one lazily built bus.
 */
package com.renvenix.batterytest.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 *    本类利用 RxJava 实现简单总线(EventBus)
 *    调用name = getInstance().toObserverable(String.class)返回name为 string 类型
 */

public class RxBus {
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile RxBus mInstance = null;
    private final Subject bus;

    public RxBus() {
        // PublishSubject delivers only events posted after a subscriber joins, and the serialized
        // wrapper makes concurrent onNext calls arrive one at a time.
        bus = new SerializedSubject<>(PublishSubject.create());
    }

    public static RxBus getInstance() {
        RxBus rxBus = mInstance;
        if (rxBus == null) {
            synchronized (RxBus.class) {
                rxBus = mInstance;
                if (rxBus == null) {
                    rxBus = new RxBus();
                    mInstance = rxBus;
                }
            }
        }
        return rxBus;
    }

    public void post(Object o) {
        bus.onNext(o);
    }

    public <T> Observable<T> toObserverable(Class<T> tClass) {
        return bus.ofType(tClass);
    }
}
