package com.paypal.merchantcore.services.pxp;

import com.paypal.merchantcore.domain.pxp.PXPExperiment;
import com.paypal.merchantcore.domain.pxp.PXPTreatmentListDTO;

import rx.Observable;

/**
 * Interface that captures all PXP Service calls
 */
public interface PXPServiceInterface {

  /**
   * Gets experiment data for the given payer.
   *
   * Returns an observable list of treatments associated with the given PXPExperiment.
   */
  public Observable<PXPTreatmentListDTO> getExperimentData(PXPExperiment experiment, String payerID, String countryCode);

}
