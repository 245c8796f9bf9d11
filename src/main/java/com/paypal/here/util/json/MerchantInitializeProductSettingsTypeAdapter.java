/*
 * Reads a flat JSON object into a list of MerchantInitialize.ProductSettings, each key and its
 * string value becoming one entry, in source order.
 */
package com.paypal.here.util.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.paypal.here.domain.merchant.MerchantInitialize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MerchantInitializeProductSettingsTypeAdapter extends TypeAdapter<List<MerchantInitialize.ProductSettings>>
{

    @Override
    public void write(JsonWriter out, List<MerchantInitialize.ProductSettings> productSettings) throws IOException
    {
        // serialization is not supported; nothing is written
    }

    @Override
    public List<MerchantInitialize.ProductSettings> read(JsonReader in) throws IOException
    {
        List<MerchantInitialize.ProductSettings> productSettings = new ArrayList<MerchantInitialize.ProductSettings>();

        in.beginObject();
        // An empty object {} skips the loop and yields an empty list, never null.
        while (in.hasNext())
        {
            String key = in.nextName();
            // nextString accepts strings and numbers only; any nested object, array, boolean or
            // null value throws an IllegalStateException.
            String value = in.nextString();
            MerchantInitialize.ProductSettings productSetting = new MerchantInitialize.ProductSettings(key, value);
            productSettings.add(productSetting);
        }
        // endObject consumes the closing brace, leaving the reader at the caller's next token.
        in.endObject();

        return productSettings;
    }
}
