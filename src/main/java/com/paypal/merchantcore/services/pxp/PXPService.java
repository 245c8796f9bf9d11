package com.paypal.merchantcore.services.pxp;

import com.paypal.merchantcore.domain.pxp.PXPExperiment;
import com.paypal.merchantcore.domain.pxp.PXPTreatmentDTO;

/**
 * Abstracts the details of getting PXP data from the networking
 * layer. Refreshes the values as sideeffects.
 */
public interface PXPService {

  /**
   * Returns the cached pxp experiment treatment, if available, and refreshes the cache
   * for future requests.
   *
   * @param experiment the experiment that will give us the treatment
   * @param payerID the payer the treatment is cached for
   * @return PXPTreatmentDTO the cached treatment details
   */
  public PXPTreatmentDTO getAndRefreshExperimentData(PXPExperiment experiment, String payerID);

  /**
   * Same as the two-argument form, but the country code is sent with the refresh request.
   */
  public PXPTreatmentDTO getAndRefreshExperimentData(PXPExperiment experiment, String payerID, String countryCode);

  /**
   * Reads the cache only and sends no request.
   */
  public PXPTreatmentDTO getCachedExperimentData(PXPExperiment experiment, String payerID);



}
