/*
 * Defines the new-reader experiment with two treatments, NO_POPUP and SHOW_POPUP, passing NO_POPUP
 * to the base as the default. As in the login experiment, SDKCore.isLiveServer() picks the live or
 * non-live ids once at class load. isMerchantEligibleForReader lets callers test an assigned
 * treatment without comparing ids themselves.
 */
package com.paypal.here.services.pxp.experiments;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchantcore.domain.pxp.PXPExperiment;
import com.paypal.merchantcore.domain.pxp.PXPTreatmentDTO;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OrderReaderExperiment extends PXPExperiment {
    public static final String PAGE_ID = "us_pph_mobile_newreader";
    public static final int EXPERIMENT_ID = SDKCore.isLiveServer() ? 1185 : 1853;
    public static final PXPTreatmentDTO NO_POPUP = SDKCore.isLiveServer() ? new PXPTreatmentDTO(EXPERIMENT_ID, 2686) : new PXPTreatmentDTO(EXPERIMENT_ID, 4046);
    public static final PXPTreatmentDTO SHOW_POPUP = SDKCore.isLiveServer() ? new PXPTreatmentDTO(EXPERIMENT_ID, 2687) : new PXPTreatmentDTO(EXPERIMENT_ID, 4047);

    private static final List<PXPTreatmentDTO> TREATMENT_LIST = Collections.unmodifiableList(Arrays.asList(NO_POPUP, SHOW_POPUP));

    public OrderReaderExperiment(){
        super(PAGE_ID, NO_POPUP, TREATMENT_LIST, EXPERIMENT_ID);
    };

    /**
     * Only SHOW_POPUP counts as eligible; equals is called on the constant, so a null treatment
     * returns false instead of throwing.
     */
    public static boolean isMerchantEligibleForReader(PXPTreatmentDTO treatment) { return SHOW_POPUP.equals(treatment); }
}
