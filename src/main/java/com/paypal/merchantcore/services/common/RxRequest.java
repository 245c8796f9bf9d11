/*
 * Describes a request that maps arguments to an Observable of results.
 */
package com.paypal.merchantcore.services.common;

import rx.Observable;

public interface RxRequest<TResult, TArgs> {
    Observable<TResult> call(TArgs args);
}
