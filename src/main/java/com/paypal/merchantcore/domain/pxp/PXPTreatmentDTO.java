package com.paypal.merchantcore.domain.pxp;

import com.google.gson.annotations.SerializedName;

/**
 * Data Transfer Object for a PXPTreatment which represents a treatment in a PXPExperiment
 */
public class PXPTreatmentDTO {

   @SerializedName("experiment_id")
   private int _experimentID;

   @SerializedName("treatment_id")
   private int _treatmentID;

   /**
    * Gson uses this constructor. Ids missing from the JSON stay 0.
    */
   public PXPTreatmentDTO() {
   }

   public PXPTreatmentDTO(int experimentID, int treatmentID) {
      this._experimentID = experimentID;
      this._treatmentID = treatmentID;
   }

   public int getExperimentID() {
      return _experimentID;
   }

   // Sets the experiment id despite its name
   public void setTreatmentDTOList(int experimentID) {
      this._experimentID = experimentID;
   }

   public int getTreatmentID() {
      return _treatmentID;
   }

   public void setTreatmentID(int treatmentID) {
      this._treatmentID = treatmentID;
   }
}
