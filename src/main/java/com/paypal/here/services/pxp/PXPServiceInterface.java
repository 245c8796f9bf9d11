/*
 * Declares the backend call for an experiment's treatment data. The outcome reaches the caller
 * through the supplied response handler, not through a return value.
 */
package com.paypal.here.services.pxp;

import com.paypal.here.communication.response.pxp.PXPResponse;
import com.paypal.here.services.pxp.experiments.PXPExperiment;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

public interface PXPServiceInterface {
    void getExperimentData(final PXPExperiment experiment, final String uuid, String email, final DefaultResponseHandler<PXPResponse, PPError<PPError.BasicErrors>> handler);
}
