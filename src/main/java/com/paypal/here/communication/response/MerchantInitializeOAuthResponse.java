/*
 * Overrides the JSON step of MerchantInitializeResponse. The merchant record is read with extra
 * Gson type adapters for addresses, preference lists and product-settings lists, and it gets a
 * ResponseEnvelope built from its own fields. The base class's parseResponse still drives the flow
 * and treats a null return as a parse error. A reply with a non-empty errorCode still produces a
 * MerchantInitialize, but its envelope is marked Failure rather than the method returning null.
 */
package com.paypal.here.communication.response;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.paypal.android.base.Logging;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.domain.helpers.ResponseEnvelope;
import com.paypal.here.domain.helpers.ResponseStatus;
import com.paypal.here.domain.merchant.MerchantInitialize;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.util.json.AddressTypeAdapter;
import com.paypal.here.util.json.JsonUtil;
import com.paypal.here.util.json.MerchantInitializePreferencesTypeAdapter;
import com.paypal.here.util.json.MerchantInitializeProductSettingsTypeAdapter;
import com.paypal.merchant.sdk.domain.Address;

import java.lang.reflect.Type;
import java.util.List;

/**
 * MerchantInitializeOAuthResponse
 */
public class MerchantInitializeOAuthResponse extends MerchantInitializeResponse {

    public MerchantInitializeOAuthResponse(IInventoryService inventoryService) {
        super(inventoryService);
    }

    @Override
    protected MerchantInitialize tryParseMerchantInitializeResponse(final byte[] responseBytes) {
        MerchantInitialize merch = null;
        try {
            GsonBuilder gson = JsonUtil.createGsonBuilder();
            gson.registerTypeAdapter(Address.class, new AddressTypeAdapter());

            // Need TypeToken to uniquely identify class types from a List
            Type prefType = new TypeToken<List<MerchantInitialize.Preferences>>() {
            }.getType();
            Type prodSettingsType = new TypeToken<List<MerchantInitialize.ProductSettings>>() {
            }.getType();
            gson.registerTypeAdapter(prefType, new MerchantInitializePreferencesTypeAdapter());
            gson.registerTypeAdapter(prodSettingsType, new MerchantInitializeProductSettingsTypeAdapter());


            String responseStr = new String(responseBytes);
            merch = gson.create().fromJson(responseStr, MerchantInitialize.class);
            // Gson returns null for an empty body. Returning early skips postCreate and the
            // envelope, and the base class reports the parse error.
            if (merch == null) {
                return null;
            }
            // process post-load operations within Merchant Init
            merch.postCreate();

            // Set up the ResponseEnvelope from the parsed correlation id and error code
            final ResponseEnvelope responseEnvelope = new ResponseEnvelope();
            responseEnvelope.setCorrelationId(merch.getCorrelationID());
            // A non-empty error code marks the envelope Failure, and anything else marks it
            // Success. The correlation ID is copied in either case.
            if (StringUtils.isNotEmpty(merch.getErrorCode())) {
                responseEnvelope.setStatus(ResponseStatus.Failure);
            }
            else {
                responseEnvelope.setStatus(ResponseStatus.Success);
            }
            merch.setResponseEnvelope(responseEnvelope);
        }
        catch (JsonSyntaxException ex) {
            Logging.e(Logging.LOG_PREFIX, ex.getMessage());
        }
        catch (JsonParseException ex) {
            Logging.e(Logging.LOG_PREFIX, ex.getMessage());
        }
        return merch;
    }
}
