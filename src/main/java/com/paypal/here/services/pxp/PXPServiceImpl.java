/*
 * Returns the cached treatment for an experiment and, in the same call, asks the backend for a
 * fresh one. The first treatment ID of a successful, non-empty reply is saved for later calls.
 * Failures are only logged, which leaves the cached value as it was.
 */
package com.paypal.here.services.pxp;

import com.paypal.android.base.Logging;
import com.paypal.here.communication.response.pxp.PXPResponse;
import com.paypal.here.communication.response.pxp.PXPTreatmentDTO;
import com.paypal.here.services.pxp.experiments.PXPExperiment;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

public class PXPServiceImpl implements PXPService{
    private static final String LOG_TAG = PXPService.class.getSimpleName();

    private final PXPServiceInterface _pxpServiceInterface;
    private final PXPContext _pxpContext;


    public PXPServiceImpl(PXPServiceInterface pxpServiceInterface, PXPContext pxpContext) {
        _pxpServiceInterface = pxpServiceInterface;
        _pxpContext = pxpContext;
    }

    @Override
    public PXPTreatmentDTO getAndRefreshExperimentData(final PXPExperiment experiment, final String uuid) {
        // The single-argument form sends an empty email with the request.
        return getAndRefreshExperimentData(experiment, uuid, "");
    }

    @Override
    public PXPTreatmentDTO getAndRefreshExperimentData(final PXPExperiment experiment, final String uuid, final String email) {
        DefaultResponseHandler<PXPResponse, PPError<PPError.BasicErrors>> handler = new DefaultResponseHandler<PXPResponse, PPError<PPError.BasicErrors>>() {
            @Override
            public void onSuccess(PXPResponse response) {
                // An unsuccessful or empty reply saves nothing. When several treatments come back,
                // only the first one's ID is kept.
                if (response.isSuccess() && !response.getPxpTreatmentListDTO().getTreatmentDTOList().isEmpty()) {
                    _pxpContext.saveTreatment(experiment, uuid, response.getPxpTreatmentListDTO().getTreatmentDTOList().get(0).getTreatmentID());
                }
            }

            @Override
            public void onError(PPError ppError) {
                Logging.e(LOG_TAG, "Failed to load data for experiment - " + experiment.getPageName());
            }
        };

        // The cache is read before the request is submitted, so this call returns the previously
        // saved treatment. What the handler saves appears only on a later call, as the
        // experiment's class note describes for first-time merchants.
        PXPTreatmentDTO treatment = _pxpContext.getCachedTreatment(experiment, uuid);
        _pxpServiceInterface.getExperimentData(experiment, uuid, email, handler);

        return treatment; //return most recently cached treatment
    }

    @Override
    public PXPTreatmentDTO getCachedExperimentData(final PXPExperiment experiment, final String uuid) {
        return _pxpContext.getCachedTreatment(experiment, uuid); //return most recently cached treatment
    }


}
