/*
 * Defines a PXP experiment as a page name, an id, a list of treatments and a default treatment,
 * and resolves a treatment id to one of them, falling back to the default.
 */
package com.paypal.merchantcore.domain.pxp;

import java.util.List;

/**
 * This is the definition of a PXP Experiment
 */
public abstract class PXPExperiment {

   protected final PXPTreatmentDTO _defaultTreatment;
   protected List<PXPTreatmentDTO> _treatmentList;
   protected int _experimentID;
   protected String _pageName;

   public PXPExperiment(String pageName, PXPTreatmentDTO defaultTreatment, List<PXPTreatmentDTO> treatments, int experimentID){
      this._defaultTreatment = defaultTreatment;
      this._treatmentList = treatments;
      this._experimentID = experimentID;
      this._pageName = pageName;
   }

   public String getPageName() {
      return _pageName;
   }

   public int getExperimentID() {
      return _experimentID;
   }

   /**
    * Linear scan returning the first treatment with a matching id, so duplicates resolve to the
    * earlier entry; an empty list or unknown id yields the default treatment.
    */
   public PXPTreatmentDTO getTreatment(int treatmentID) {

      for(PXPTreatmentDTO treatmentDTO: _treatmentList) {
         if(treatmentDTO.getTreatmentID() == treatmentID) {
            return treatmentDTO;
         }
      }

      return _defaultTreatment;
   }

   public PXPTreatmentDTO getDefaultTreatment() {
      return _defaultTreatment;
   }
}
