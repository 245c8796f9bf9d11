/*
 * Holds the treatment list that Gson fills from the JSON treatments array when PXPResponse parses
 * a reply.
 */
package com.paypal.merchantcore.domain.pxp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data Transfer Object for holding a list of PXPTreatmentDTO's
 */
public class PXPTreatmentListDTO {

   /**
    * Stays null when the reply has no treatments key.
    */
   @SerializedName("treatments")
   private List<PXPTreatmentDTO> _treatmentDTOList;

   public void setTreatmentDTOList(List<PXPTreatmentDTO> treatmentDTOList) {
      this._treatmentDTOList = treatmentDTOList;
   }

   public List<PXPTreatmentDTO> getTreatmentDTOList() {
      return _treatmentDTOList;
   }

}
