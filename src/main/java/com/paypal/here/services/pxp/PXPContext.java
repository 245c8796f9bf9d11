/*
 * Reads and writes the treatment ID chosen for an experiment through the context variable
 * repository. The key is the experiment ID as a string, and the default value is the default
 * treatment's ID. A lookup with nothing saved therefore resolves to the default treatment.
 */
package com.paypal.here.services.pxp;

import com.paypal.here.communication.response.pxp.PXPTreatmentDTO;
import com.paypal.android.base.commons.context.AbstractContext;
import com.paypal.android.base.commons.context.ContextVariable;
import com.paypal.android.base.commons.context.ContextVariableRepository;
import com.paypal.here.services.pxp.experiments.PXPExperiment;

public class PXPContext extends AbstractContext {
    public PXPContext(ContextVariableRepository contextVariableRepository) {
        super(contextVariableRepository);
    }

    public PXPTreatmentDTO getCachedTreatment(PXPExperiment experiment, String uuid) {
        ContextVariable contextVariable = newVariable(String.valueOf(experiment.getExperimentID()), experiment.getDefaultTreatment().getTreatmentID(), Integer.class);

        int treatmentID = contextVariable.getValue();

        // getTreatment scans the experiment's list and returns the default treatment when no entry
        // has this ID, so a stale or unknown saved ID is harmless.
        return experiment.getTreatment(treatmentID);
    }

    public void saveTreatment(PXPExperiment experiment, String uuid, int treatmentId) {
        ContextVariable contextVariable = newVariable(String.valueOf(experiment.getExperimentID()), experiment.getDefaultTreatment().getTreatmentID(), Integer.class);

        contextVariable.setValue(treatmentId);

        save(contextVariable);
    }
}
