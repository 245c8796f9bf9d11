/*
 * Wraps the PXP network call in an observable. Subscribing submits a PXPRequest built from the
 * experiment's page name, the payer and the country code through the network client. The callback
 * then turns the filled PXPResponse into onNext with its treatment list, or into onError carrying
 * the first error code.
 */
package com.paypal.merchantcore.services.pxp;

import com.google.gson.Gson;
import com.paypal.merchantcore.UIObservable;
import com.paypal.merchantcore.domain.pxp.PXPExperiment;
import com.paypal.merchantcore.domain.pxp.PXPRequest;
import com.paypal.merchantcore.domain.pxp.PXPResponse;
import com.paypal.merchantcore.domain.pxp.PXPTreatmentListDTO;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.NetworkEnvironment;
import com.paypal.networking.domain.ServiceError;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Class that implements PXPServiceInterface for PXPService implementation
 */
public class PXPServiceInterfaceImpl implements PXPServiceInterface {

  private final NetworkEnvironment _networkEnvironment;
  private final Gson _objectMapper;

  /**
   * Constructor for this class
   */
  public PXPServiceInterfaceImpl(NetworkEnvironment networkEnvironment, Gson objectMapper) {
    this._networkEnvironment = networkEnvironment;
    this._objectMapper = objectMapper;
  }

  @Override
  public Observable<PXPTreatmentListDTO> getExperimentData(final PXPExperiment experiment, final String payerID,
      final String countryCode) {
    return UIObservable.create(new Observable.OnSubscribe<PXPTreatmentListDTO>() {

      // The request and response are built once per getExperimentData call and shared by every
      // subscription to the returned observable.
      final PXPRequest request = new PXPRequest(experiment.getPageName(), payerID, countryCode, _networkEnvironment);
      final PXPResponse response = new PXPResponse(_objectMapper);

      @Override
      public void call(final Subscriber<? super PXPTreatmentListDTO> subscriber) {
        InternalServiceCallback<PXPResponse> callback = new InternalServiceCallback<PXPResponse>() {
          @Override
          public void invoke(PXPResponse pxpResponse) {
            // Results that arrive after the subscriber has unsubscribed are dropped.
            if (!subscriber.isUnsubscribed()) {
              if (pxpResponse.isSuccess()) {
                PXPTreatmentListDTO  pxpTreatmentListDTO = pxpResponse.getPxpTreatmentListDTO();
                subscriber.onNext(pxpTreatmentListDTO);
              } else {
                List<ServiceError> errors = pxpResponse.getErrors();
                // An empty error list yields the message "Unknown error".
                String errorCode = errors.isEmpty() ? "Unknown error" : errors.get(0).getErrorCode();
                subscriber.onError(new Throwable(errorCode));
              }
            }
          }

          @Override
          public PXPResponse getResponse() {
            // The network layer fills this object; in fake server mode
            // FakeServerRequestInterceptor parses the canned body into it before invoke runs.
            return response;
          }
        };
    _networkEnvironment.getNetworkClient().submit(request, callback);
      }
    });
  }
}
