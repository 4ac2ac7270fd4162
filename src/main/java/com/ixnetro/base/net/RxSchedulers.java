/*
 * Gives Observable, Flowable and Single chains one compose() step that runs the upstream on the IO
 * scheduler and delivers results on the Android main thread.
 */
package com.ixnetro.base.net;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public class RxSchedulers {

    /**
     * Returns a new, stateless transformer on each call, so .compose(RxSchedulers.ioMain()) can
     * infer the element type at the call site.
     */
    public static <T> IoMainTransformer<T> ioMain() {
        return new IoMainTransformer<>();
    }

    /**
     * One transformer for every stream type, so a chain composes it whatever its upstream is.
     */
    public static class IoMainTransformer<T> implements ObservableTransformer<T, T>,
            FlowableTransformer<T, T>, SingleTransformer<T, T> {

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            // subscribeOn puts the subscription, and with it the network call, on an IO thread.
            // unsubscribeOn moves disposal there as well. observeOn hands each signal to the main
            // thread, so subscribers can touch views.
            return upstream
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            return upstream
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            return upstream
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }
}
