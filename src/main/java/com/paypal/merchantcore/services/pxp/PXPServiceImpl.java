/*
 * Returns the cached PXP treatment for an experiment and payer while starting a fetch that
 * refreshes that cache for later calls. Each getAndRefreshExperimentData call reads PXPContext
 * first, subscribes to the observable from PXPServiceInterface, and returns the value read before
 * the refresh; the first treatment ID from a successful fetch is saved back into PXPContext.
 * getCachedExperimentData reads the cache without any fetch.
 */
package com.paypal.merchantcore.services.pxp;

import com.paypal.android.base.Logging;
import com.paypal.merchantcore.domain.pxp.PXPContext;
import com.paypal.merchantcore.domain.pxp.PXPExperiment;
import com.paypal.merchantcore.domain.pxp.PXPTreatmentDTO;
import com.paypal.merchantcore.domain.pxp.PXPTreatmentListDTO;

import rx.Observable;
import rx.Observer;

/**
 * Service provider implementation for PXPExperiment
 */
public class PXPServiceImpl implements PXPService {

  private final PXPServiceInterface _pxpServiceInterface;
  private final PXPContext _pxpContext;
  private static final String LOG_TAG = PXPService.class.getSimpleName();

  /**
   * Constructor for PXPService
   */
  public PXPServiceImpl(PXPServiceInterface pxpServiceInterface, PXPContext pxpContext) {
    this._pxpServiceInterface = pxpServiceInterface;
    this._pxpContext = pxpContext;
  }

  @Override
  public PXPTreatmentDTO getAndRefreshExperimentData(PXPExperiment experiment, String payerID) {
    // Delegates with an empty country code.
    return getAndRefreshExperimentData(experiment, payerID, "");
  }

  @Override
  public PXPTreatmentDTO getAndRefreshExperimentData(final PXPExperiment experiment, final String payerID,
      final String countryCode) {

    // Initially try and get treatment from cache
    final PXPTreatmentDTO cachedTreatment = _pxpContext.getCachedTreatment(experiment, payerID);

    // Refresh the values by calling a service method to fetch the latest experiment data
    final Observable<PXPTreatmentListDTO> pxpServiceCallback = _pxpServiceInterface
        .getExperimentData(experiment, payerID, countryCode);

    // The save runs in onNext, which may happen after this method returns, depending on how the
    // observable delivers its result.
    pxpServiceCallback.subscribe(new Observer<PXPTreatmentListDTO>() {
      @Override
      public void onCompleted() {
      }

      @Override
      public void onError(Throwable e) {
        // Failures are only logged; the cache keeps its previous treatment.
        Logging.e(LOG_TAG ,"Failed to load data for experiment - " + experiment.getPageName());
      }

      @Override
      public void onNext(PXPTreatmentListDTO pxpListDTO) {
        // A null or empty list leaves the cache unchanged; otherwise only the first treatment's ID
        // is stored.
        if ((pxpListDTO != null) &&
           (pxpListDTO.getTreatmentDTOList()!= null) &&
           (!pxpListDTO.getTreatmentDTOList().isEmpty())) {

          _pxpContext.saveTreatment(experiment, payerID,
              pxpListDTO.getTreatmentDTOList().get(0).getTreatmentID());
        }
      } });

    return cachedTreatment;

  }

  @Override
  public PXPTreatmentDTO getCachedExperimentData(PXPExperiment experiment, String payerID) {
    return _pxpContext.getCachedTreatment(experiment, payerID);
  }
}
