/*
 * Gson target for the response body's treatments array, with each element mapped to a
 * PXPTreatmentDTO; when the key is absent the list stays null.
 */
package com.paypal.here.communication.response.pxp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PXPTreatmentListDTO {
    @SerializedName("treatments")
    private List<PXPTreatmentDTO> _treatmentDTOList;

    public void setTreatmentDTOList(List<PXPTreatmentDTO> _pxpTreatmentList) {
        this._treatmentDTOList = _pxpTreatmentList;
    }

    public List<PXPTreatmentDTO> getTreatmentDTOList() {
        return _treatmentDTOList;
    }
}
