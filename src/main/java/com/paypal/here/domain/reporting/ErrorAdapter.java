/*
 * Turns an SDK page error into a reporting Error by copying its name and converting its page,
 * including any parent pages, through PageAdapter.
 */
package com.paypal.here.domain.reporting;

import com.paypal.merchant.sdk.internal.tracking.PageErrorImpl;
import com.paypal.merchantcore.reporting.ErrorBuilder;

public class ErrorAdapter {

    public static com.paypal.merchantcore.reporting.Error convertSDKError(final PageErrorImpl error) {
        ErrorBuilder builder = new ErrorBuilder();

        builder.setName(error.getName());
        builder.setPage(PageAdapter.convertSDKPage(error.getPage()));

        return builder.create();
    }
}
