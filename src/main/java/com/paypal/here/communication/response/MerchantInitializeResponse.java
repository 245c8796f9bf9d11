/*
 * Parses the merchant-initialize JSON reply with Gson into a MerchantInitialize. It then asks the
 * inventory service to clean up each option the record lists for removal, and reports success. A
 * null response or body, or a body the parse step turns into null, records ServiceError 01034 and
 * calls onFailure; the error for an unparseable body includes the raw body text. The parse step is
 * protected, so a subclass can supply its own Gson setup while this parseResponse keeps the error
 * handling and the order of cleanup.
 */
package com.paypal.here.communication.response;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.paypal.android.base.Logging;
import com.paypal.here.domain.merchant.MerchantInitialize;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.util.json.AddressTypeAdapter;
import com.paypal.here.util.json.JsonUtil;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * MerchantInitializeResponse
 */
public class MerchantInitializeResponse extends
        com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeResponse {

    private static final String LOG_TAG = MerchantInitializeResponse.class.getSimpleName();
    private MerchantInitialize _merchantInitialize;
    private IInventoryService _inventoryService;

    public MerchantInitializeResponse(IInventoryService inventoryService) {
        _inventoryService = inventoryService;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse httpResponse) {
        // This check runs before networkResponse is stored, so a null reply leaves the previously
        // stored response in place.
        if (httpResponse == null || httpResponse.data == null) {
            addError(new ServiceError("01034", "", null));
            onFailure(httpResponse);
            return;
        }
        this.networkResponse = httpResponse;
        // Each call overwrites the stored record, and a failed parse leaves it null.
        _merchantInitialize = tryParseMerchantInitializeResponse(httpResponse.data);

        if (_merchantInitialize == null) {
            String errMessage = new String(httpResponse.data);
            addError(new ServiceError("01034",
                    "Error parsing JSON response! " + errMessage, null));
            onFailure(httpResponse);
        } else {
            //
            // Clean up options discontinued on the server now that
            //  we know we have a good _merchantInitialize.
            //
            for (String cleanOption : _merchantInitialize.getOptionsToRemove()) {
                _inventoryService.optionCleanup(cleanOption);
            }

            // onSuccess ignores its argument, so passing null only marks success.
            onSuccess(null);
        }
    }

    protected MerchantInitialize tryParseMerchantInitializeResponse(final byte[] responseData) {
        MerchantInitialize merch = null;
        try {
            GsonBuilder gson = JsonUtil.createGsonBuilder();
            gson.registerTypeAdapter(Address.class, new AddressTypeAdapter());

            String responseStr = new String(responseData);
            // Gson returns null for an empty body, and postCreate is skipped in that case.
            merch = gson.create().fromJson(responseStr, MerchantInitialize.class);
            // process post-load operations within Merchant Init
            if (merch != null) {
                merch.postCreate();
            }
        }
        catch (JsonSyntaxException ex) {
            // A malformed body is logged and turned into a null return, which parseResponse
            // reports as error 01034.
            Logging.e(LOG_TAG, ex.getMessage());
        }
        catch (JsonParseException ex) {
            Logging.e(LOG_TAG, ex.getMessage());
        }
        return merch;
    }

    @Override
    public void onSuccess(JSONObject jsonObj) {
            isSuccess = true;
    }


    public MerchantInitialize getMerchantInitialize() {
        return _merchantInitialize;
    }

}
