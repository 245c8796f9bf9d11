/*
 * Reads a flat JSON object into a list of MerchantInitialize.Preferences, one entry per key and
 * value pair, kept in the order the pairs appear.
 */
package com.paypal.here.util.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.paypal.here.domain.merchant.MerchantInitialize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MerchantInitializePreferencesTypeAdapter extends TypeAdapter<List<MerchantInitialize.Preferences>>
{

    @Override
    public void write(JsonWriter out, List<MerchantInitialize.Preferences> preferences) throws IOException
    {
        // serialization is not supported; nothing is written
    }

    @Override
    public List<MerchantInitialize.Preferences> read(JsonReader in) throws IOException
    {
        List<MerchantInitialize.Preferences> preferences = new ArrayList<MerchantInitialize.Preferences>();

        in.beginObject();
        // For {"a":"1","b":"2"} the loop adds two entries, a/1 then b/2, and a repeated key adds
        // another entry instead of replacing one.
        while (in.hasNext())
        {
            String key = in.nextName();
            // A number is returned as its text, but a nested object, array, boolean or null value
            // makes nextString throw an IllegalStateException.
            String value = in.nextString();
            MerchantInitialize.Preferences preference = new MerchantInitialize.Preferences(key, value);
            preferences.add(preference);
        }
        in.endObject();

        return preferences;
    }
}
