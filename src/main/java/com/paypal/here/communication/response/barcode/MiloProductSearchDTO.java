/*
 * Top-level product search reply whose products array Gson turns into a list of MiloProductDTO
 * entries; extending JSONObject lets MiloResponse pass it to onSuccess, which takes a JSONObject.
 */
package com.paypal.here.communication.response.barcode;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.commons.lang.Optional;

import java.util.List;

import org.json.JSONObject;

public class MiloProductSearchDTO extends JSONObject {

    @SerializedName("products")
    private List<MiloProductDTO> _miloProductDTOList;

    public void setMiloProductDTOList(List<MiloProductDTO> miloProductDTOList) {
        this._miloProductDTOList = miloProductDTOList;
    }

    public Optional<List<MiloProductDTO>> getMiloProductDTOList(){
        return Optional.of(_miloProductDTOList);
    }

}
