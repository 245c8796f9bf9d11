/*
 * Holds one shared, preconfigured Gson and wraps it in parse helpers for streams, strings and byte
 * arrays. The shared instance lives in the nested Lazy holder, built with a fixed date format and
 * deserializers for invoice origin, invoice status, payment terms and addresses. createGsonBuilder
 * instead returns a bare builder with none of that setup. AddressTypeAdapter and
 * BuyerInfoTypeAdapter use that bare builder to parse concrete classes.
 */
package com.paypal.here.util.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.paypal.here.domain.invoicing.InvoiceOrigin;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PaymentTerms;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class JsonUtil
{

    private JsonUtil()
    {

    }

    public static Gson createGson()
    {
        // Despite the name, every call returns the same Gson from Lazy rather than a new one.
        return Lazy.INSTANCE;
    }

    public static GsonBuilder createGsonBuilder() {
        return new GsonBuilder();
    }

    public static <T> T tryParseResponse(InputStream inputStream)
    {
        Type type = new TypeToken<T>() {}.getType();
        // InputStreamReader with no charset decodes using the platform default, and the stream is
        // left open for the caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        return Lazy.INSTANCE.fromJson(reader, type);
    }

    public static <T> T tryParseResponse(InputStream inputStream, Class<T> tClass)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        return Lazy.INSTANCE.fromJson(reader, tClass);
    }

    public static <T> T tryParseResponse(String jsonString)
    {
        Type type = new TypeToken<T>() {}.getType();
        return Lazy.INSTANCE.fromJson(jsonString, type);
    }

    public static <T> T tryParseResponse(String jsonString, Class<T> tClass)
    {
        return Lazy.INSTANCE.fromJson(jsonString, tClass);
    }

    public static <T> T tryParseResponse(byte[] bytes)
    {
        // new String(bytes) also decodes with the platform default charset before delegating to
        // the string overload.
        return tryParseResponse(new String(bytes));
    }

    public static <T> T tryParseResponse(byte[] bytes, Class<T> tClass)
    {
        return Lazy.INSTANCE.fromJson(new String(bytes), tClass);
    }

    /**
     * Drops the first character of each field name, i.e. mError becomes Error.
     */
    public static class PphFieldNamingStrategy implements FieldNamingStrategy {

        @Override
        public String translateName(Field field)
        {
            // A one-letter field name such as x maps to an empty JSON key.
            return field.getName().substring(1); // remove the m at the beginning of each field
        }

    }

    /**
     * The JVM runs the static block only when Lazy is first touched, so the Gson is built once, on
     * first use, and class initialization makes that build thread-safe.
     */
    static class Lazy
    {
        public static final Gson INSTANCE;
        static {
            final GsonBuilder gsonBuilder = new GsonBuilder();
            INSTANCE = gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .registerTypeAdapter(InvoiceOrigin.class, new InvoiceOriginTypeAdapter())
                    .registerTypeAdapter(Invoice.Status.class, new InvoiceStatusTypeAdapter())
                    .registerTypeAdapter(PaymentTerms.class, new PaymentTermsTypeAdapter())
                    .registerTypeAdapter(Address.class, new AddressTypeAdapter())
                    .create();

        }

        private Lazy(){

        }
    }
}
