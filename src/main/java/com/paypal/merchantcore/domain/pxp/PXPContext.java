/*
 * Stores and reads back the chosen treatment id of a PXP experiment through the repository given
 * to the base class. Both methods build the same Integer variable named by the experiment id as
 * text; saveTreatment writes an id and getCachedTreatment maps the stored id to a treatment.
 */
package com.paypal.merchantcore.domain.pxp;

import com.paypal.android.base.commons.context.AbstractContext;
import com.paypal.android.base.commons.context.ContextVariable;
import com.paypal.android.base.commons.context.ContextVariableRepository;

/**
 * The PXPContext is responsible for communicating with the ContextVariableRepository to set
 * and obtain values around PXP experiments
 */
public class PXPContext extends AbstractContext {

   public PXPContext(ContextVariableRepository repository){
      super(repository);
   }

   public PXPTreatmentDTO getCachedTreatment(PXPExperiment experiment, String payerID) {
      ContextVariable experimentVariableID = newVariable(String.valueOf(experiment.getExperimentID()), experiment.getDefaultTreatment().getTreatmentID(), Integer.class);
      // Experiment 42 storing 3 yields treatment 3, or the default if none has id 3.
      return experiment.getTreatment(experimentVariableID.getValue());
   }

   public void saveTreatment(PXPExperiment experiment, String payerID, int treatmentID) {
      ContextVariable experimentVariableId = newVariable(String.valueOf(experiment.getExperimentID()), experiment.getDefaultTreatment().getTreatmentID(), Integer.class);
      experimentVariableId.setValue(treatmentID);
      save(experimentVariableId);
   }

}
