package com.paypal.here.services.pxp;

import com.paypal.here.communication.response.pxp.PXPTreatmentDTO;
import com.paypal.here.services.pxp.experiments.PXPExperiment;

/**
 * Both refresh variants return the treatment cached before the server call. The server's answer
 * only changes what later reads return, so a first-time merchant gets the default treatment.
 */
public interface PXPService {
    /**
     * Fires an experiment data request to the backend to see if there is a new experiment to be run.
     * Returns the cached treatment if existent, and sets the experiment treatment based on the most recently acquired treatment id
     * @param experiment - The experiment to fetch data for
     * @param uuid - The merchant's uuid
     * @return The cached treatment if existent
     */
    public PXPTreatmentDTO getAndRefreshExperimentData(PXPExperiment experiment, String uuid);

    /**
     * Fires an experiment data request to the backend to see if there is a new experiment to be run.
     * Returns the cached treatment if existent, and sets the experiment treatment based on the most recently acquired treatment id
     * @param experiment - The experiment to fetch data for
     * @param uuid - The merchant's uuid
     * @param email - The merchant's email
     * @return The cached treatment if existent
     */
    public PXPTreatmentDTO getAndRefreshExperimentData(PXPExperiment experiment, String uuid, String email);

    /**
     * Gets the cached treatment for a given experiment. Does not do a server call to check for new experiments.
     * @param experiment - The experiment to fetch data for
     * @param uuid - The merchant's uuid
     * @return A treatment from cache, defaultTreatment if non-existent
     */
    public PXPTreatmentDTO getCachedExperimentData(PXPExperiment experiment, String uuid);


}
