/*
 * Reads an Invoice.Status from a JSON primitive through Status.fromString. JsonUtil registers it
 * in its shared Gson.
 */
package com.paypal.here.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.paypal.merchant.sdk.domain.Invoice;

import java.lang.reflect.Type;

public class InvoiceStatusTypeAdapter implements JsonDeserializer<Invoice.Status>
{

    @Override
    public Invoice.Status deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException
    {
        // Handling of unknown text rests entirely on fromString, not on this adapter.
        return Invoice.Status.fromString(jsonElement.getAsString());
    }

}
