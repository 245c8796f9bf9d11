/*
 * Sends an experiment data request built from the page name, uuid and email through the networking
 * ServiceInterface. A callback then routes the parsed response to the caller's handler. The
 * response object is created up front with the Gson mapper, and the callback hands it to the
 * networking layer via getResponse.
 */
package com.paypal.here.services.pxp;

import com.google.gson.Gson;
import com.paypal.here.communication.requests.pxp.PXPRequest;
import com.paypal.here.communication.response.pxp.PXPResponse;
import com.paypal.here.services.pxp.experiments.PXPExperiment;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;

public class PXPServiceInterfaceImpl implements PXPServiceInterface{
    private final ServiceInterface _serviceInterface;
    private final Gson _objectMapper;

    public PXPServiceInterfaceImpl(ServiceInterface si, Gson om) {
        _serviceInterface = si;
        _objectMapper = om;
    }

    @Override
    public void getExperimentData(final PXPExperiment experiment, final String uuid, final String email, final DefaultResponseHandler<PXPResponse, PPError<PPError.BasicErrors>> handler) {
        final PXPRequest request = new PXPRequest(experiment.getPageName(), uuid, email);
        // getResponse returns this one instance, so it must exist before submit is called.
        final PXPResponse response = new PXPResponse(_objectMapper);

        final InternalServiceCallback callback = new InternalServiceCallback<PXPResponse>() {
            @Override
            public void invoke(PXPResponse result) {
                // This success check is repeated by PXPServiceImpl's onSuccess, which also
                // requires a non-empty treatment list.
                if (result.isSuccess()) {
                    handler.onSuccess(result);
                } else {
                    // Any unsuccessful result becomes a generic Failure error, so the caller only
                    // learns that the request failed and receives no backend details.
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
                }
            }

            @Override
            public PXPResponse getResponse() {
                return response;
            }
        };

        _serviceInterface.submit(request, callback);
    }
}
