/*
 * Maps JSON for the BuyerInfo interface onto the concrete BusinessInfo class, giving Gson a type
 * it can construct.
 */
package com.paypal.here.util.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.paypal.here.domain.invoicing.BusinessInfo;
import com.paypal.merchant.sdk.domain.BuyerInfo;

import java.lang.reflect.Type;

public class BuyerInfoTypeAdapter implements JsonDeserializer<BuyerInfo>
{

    @Override
    public BuyerInfo deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException
    {
        // A fresh plain builder is used on every call, so BusinessInfo fields get Gson defaults
        // rather than the shared date format or registered adapters.
        Gson gson = JsonUtil.createGsonBuilder().create();
        return gson.fromJson(jsonElement, BusinessInfo.class);
    }
}
