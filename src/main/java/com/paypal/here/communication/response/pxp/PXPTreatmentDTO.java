/*
 * Holds one experiment and treatment id pair that Gson reads from the experiment_id and
 * treatment_id keys. The no-argument constructor lets Gson build it, and a missing key leaves its
 * field at 0.
 */
package com.paypal.here.communication.response.pxp;

import com.google.gson.annotations.SerializedName;

public class PXPTreatmentDTO {
    @SerializedName("experiment_id")
    private int _experimentID;
    @SerializedName("treatment_id")
    private int _treatmentID;

    public PXPTreatmentDTO(){}

    public PXPTreatmentDTO(int experimentId, int treamentId){
        _experimentID = experimentId;
        _treatmentID = treamentId;
    }

    public int getExperimentID() {
        return _experimentID;
    }

    /**
     * Writes the experiment id, not a list.
     */
    public void setTreatmentDTOList(int _experimentID) {
        this._experimentID = _experimentID;
    }

    public int getTreatmentID() {
        return _treatmentID;
    }

    public void setTreatmentID(int _treatmentID) {
        this._treatmentID = _treatmentID;
    }
}
