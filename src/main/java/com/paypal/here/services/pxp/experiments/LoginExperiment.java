/*
 * Defines the login-flow experiment as a PXPExperiment with two treatments, passing its page id,
 * default treatment, treatment list and experiment id to the base constructor. The experiment and
 * treatment ids are chosen once, at class load, by SDKCore.isLiveServer(), so live and non-live
 * servers get separate id sets.
 */
package com.paypal.here.services.pxp.experiments;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchantcore.domain.pxp.PXPExperiment;
import com.paypal.merchantcore.domain.pxp.PXPTreatmentDTO;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginExperiment extends PXPExperiment {
    public static final String PAGE_ID = "US_PPH_LOGIN_STS_FLOW";
    public static final int EXPERIMENT_ID = SDKCore.isLiveServer() ? 813 : 1469;
    public static final PXPTreatmentDTO GMAPI_TREATMENT = SDKCore.isLiveServer() ? new PXPTreatmentDTO(EXPERIMENT_ID, 1641) : new PXPTreatmentDTO(EXPERIMENT_ID, 2943);
    public static final PXPTreatmentDTO STS_TREATMENT = SDKCore.isLiveServer() ? new PXPTreatmentDTO(EXPERIMENT_ID, 1642) : new PXPTreatmentDTO(EXPERIMENT_ID, 2944);

    /**
     * Both treatments carry EXPERIMENT_ID, and the list is wrapped unmodifiable so the set of
     * treatments can't change after class load.
     */
    private static final List<PXPTreatmentDTO> TREATMENT_LIST = Collections.unmodifiableList(Arrays.asList(GMAPI_TREATMENT, STS_TREATMENT));

    public LoginExperiment(){
        // STS_TREATMENT is handed to the base as the default treatment.
        super(PAGE_ID, STS_TREATMENT, TREATMENT_LIST, EXPERIMENT_ID);
    };
}
