package com.paypal.merchant.sdk.internal.errormapper;

import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.SDKCore;

/**
 * Base of the error mappers: they map service errors to PPErrors whose messages come from the
 * SDK's string resources.
 */
public abstract class BaseErrorMapper implements ErrorMapper<PPError<?>> {

    protected String getString(int resourceId) {
        return SDKCore.getContext().getString(resourceId);
    }
}
