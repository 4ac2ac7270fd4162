package com.ixnetro.base.net;

import u620.u58f.u787_2;
import u620.u58f.u798;

/**
 * Both transformers apply the same three chained calls to the upstream, in the same order.
 */
public class RxSchedulers {

    public static <T> u787_2<T, T> applyObservableSchedulers() {
        return upstream -> upstream
                .ؠ(u620.u58f.u786.u58f_2.ؠ())
                .ހ(u620.u58f.u786.u58f_2.ؠ())
                .֏(u620.u58f.u58f.u620.u58f_2.֏());
    }

    public static <T> u798<T, T> applyFlowableSchedulers() {
        return upstream -> upstream
                .ؠ(u620.u58f.u786.u58f_2.ؠ())
                .ހ(u620.u58f.u786.u58f_2.ؠ())
                .֏(u620.u58f.u58f.u620.u58f_2.֏());
    }

}
