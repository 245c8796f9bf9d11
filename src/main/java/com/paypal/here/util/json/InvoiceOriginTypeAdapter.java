/*
 * Reads an InvoiceOrigin from a JSON primitive by looking it up by name. JsonUtil registers it in
 * its shared Gson.
 */
package com.paypal.here.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.paypal.here.domain.invoicing.InvoiceOrigin;

import java.lang.reflect.Type;

public class InvoiceOriginTypeAdapter implements JsonDeserializer<InvoiceOrigin>
{

    @Override
    public InvoiceOrigin deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException
    {
        // getAsString renders any JSON primitive as text, but a JSON object throws before the
        // lookup runs.
        return InvoiceOrigin.getOriginByName(jsonElement.getAsString());
    }

}
