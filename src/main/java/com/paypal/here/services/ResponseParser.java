/*
 * Turns a JSON response given as a String, an InputStream or a byte array into an Optional of the
 * requested type. Each public overload returns absent for missing input and for a parse that
 * throws InvalidStateException, and otherwise wraps the parsed object. Any other exception from
 * parsing propagates to the caller. The protected tryParseResponse methods delegate to JsonUtil,
 * and a subclass can override them to change how parsing is done.
 */
package com.paypal.here.services;

import android.text.TextUtils;

import com.paypal.android.base.commons.exception.InvalidStateException;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.util.json.JsonUtil;

import java.io.InputStream;

public class ResponseParser
{
    public <T> Optional<T> getResponseObject(final String jsonString, Class<T> returnType)
    {
        Optional<T> responseObject;
        // TextUtils.isEmpty treats both null and a zero-length string as empty, so neither reaches
        // the parser.
        if (TextUtils.isEmpty(jsonString))
        {
            responseObject = Optional.absent();
        }
        else
        {
            try
            {
                responseObject = Optional.of(tryParseResponse(jsonString, returnType));
            }
            catch (InvalidStateException invalidStateException)
            {
                responseObject = Optional.absent();
            }
        }

        return responseObject;
    }

    /**
     * Unlike the string overload, this rejects only null; an empty stream is still handed to the
     * parser, and the outcome depends on JsonUtil.
     */
    public <T> Optional<T> getResponseObject(final InputStream response, Class<T> returnType) {
        Optional<T> responseObject;
        if (response == null)
        {
            responseObject = Optional.absent();
        }
        else
        {
            try
            {
                responseObject = Optional.of(tryParseResponse(response, returnType));
            }
            catch (InvalidStateException invalidStateException)
            {
                responseObject = Optional.absent();
            }
        }

        return responseObject;
    }

    public <T> Optional<T> getResponseObject(byte[] response, Class<T> returnType)
    {
        Optional<T> responseObject;
        if (response == null)
        {
            responseObject = Optional.absent();
        }
        else
        {
            try
            {
                responseObject = Optional.of(tryParseResponse(response, returnType));
            }
            catch (InvalidStateException invalidStateException)
            {
                responseObject = Optional.absent();
            }
        }

        return responseObject;
    }

    /**
     * Overridable hook; the public overloads send all parsing through these three methods.
     */
    protected <T> T tryParseResponse(InputStream inpStream, Class<T> className)
    {
        return JsonUtil.tryParseResponse(inpStream, className);
    }

    protected <T> T tryParseResponse(String jsonString, Class<T> className)
    {
        return JsonUtil.tryParseResponse(jsonString, className);
    }

    protected <T> T tryParseResponse(byte[] jsonBytes, Class<T> className)
    {
        return JsonUtil.tryParseResponse(jsonBytes, className);
    }
}
