/*
 * Adapts a callback-based ServiceInterface submission into an Observable that emits one Result per
 * subscription. Subclasses supply the request built from the arguments and an empty response
 * object. call wires both into a callback that turns the filled response into a Result and then
 * completes. Errors are carried inside the Result, and the shown code never calls onError.
 */
package com.paypal.merchantcore.services.common;

import com.paypal.merchantcore.UIObservable;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.domain.ServiceError;
import com.paypal.networking.domain.ServiceNetworkResponse;

import rx.Observable;
import rx.Subscriber;

/**
 *  An implementation of {@link RxRequest} which models requests sent using a {@link ServiceInterface}.
 */
public abstract class ServiceInterfaceRequest<TRequest extends ServiceRequest,
            TArgs,
            TResult,
            TResponse extends ServiceInterfaceResponse<TResult, ServiceNetworkResponse>>
            implements RxRequest<Result<TResult,ServiceError>, TArgs>
    {
    private final ServiceInterface _serviceInterface;

    @Override
    public Observable<Result<TResult, ServiceError>> call(final TArgs args) {

        // Both are built once per call, not per subscription, so subscribing twice to the returned
        // Observable submits the same request with the same response object.
        final TRequest request = createRequest(args);
        final TResponse response = createResponse();

        return UIObservable.create(new Observable.OnSubscribe<Result<TResult, ServiceError>>() {
            @Override
            public void call(final Subscriber<? super Result<TResult, ServiceError>> subscriber) {
                subscriber.onStart();
                InternalServiceCallback<TResponse> callback = new InternalServiceCallback<TResponse>() {
                    @Override
                    public void invoke(TResponse response) {
                        // A subscriber that unsubscribed before the reply arrives gets neither a
                        // value nor completion.
                        if (!subscriber.isUnsubscribed()) {
                            if (response.isSuccess()) {
                                Result<TResult, ServiceError> result =
                                         new Result<>(response.getResult(),null);
                                subscriber.onNext(result);
                            } else {
                                // An empty error list gets a placeholder error filled with
                                // "Unknown". Otherwise only the first error is reported.
                                ServiceError error = response.getErrors().isEmpty() ?
                                        new ServiceError(response.getNetworkResponse(), response.getCorrelationId(), "Unknown", "Unknown", "Unknown") : response.getErrors().get(0);
                                // The result value is passed along even on failure, so hasErrors,
                                // not a null value, is what tells failure apart.
                                Result<TResult, ServiceError> result = new Result<>(response.getResult(), error);
                                subscriber.onNext(result);
                            }
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public TResponse getResponse() {
                        return response;
                    }
                };

                _serviceInterface.submit(request, callback);
            }
        });
    }

    public ServiceInterfaceRequest(ServiceInterface serviceInterface){
        _serviceInterface = serviceInterface;
    }

    /**
     * Called synchronously inside call, before anything is submitted.
     */
    public abstract TRequest createRequest(TArgs args);
    public abstract TResponse createResponse();
}
