/*
 * Maps JSON for the Address interface onto the concrete AddressImpl class, which Gson can
 * instantiate. JsonUtil registers it for Address in its shared Gson.
 */
package com.paypal.here.util.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.paypal.here.domain.merchant.AddressImpl;
import com.paypal.merchant.sdk.domain.Address;

import java.lang.reflect.Type;

public class AddressTypeAdapter implements JsonDeserializer<Address>
{

    @Override
    public Address deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException
    {
        // A bare Gson with none of the shared adapters or date format is built on each call, so
        // AddressImpl fields follow Gson's default rules.
        Gson gson = JsonUtil.createGsonBuilder().create();
        return gson.fromJson(jsonElement, AddressImpl.class);
    }

}
