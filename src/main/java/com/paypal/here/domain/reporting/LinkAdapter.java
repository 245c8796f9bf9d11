/*
 * Turns an SDK tracking link into a reporting Link by copying its name and converting its page,
 * with any parent chain, through PageAdapter.
 */
package com.paypal.here.domain.reporting;

import com.paypal.merchant.sdk.internal.tracking.LinkImpl;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.LinkBuilder;

public class LinkAdapter {

    public static Link convertSDKLink(final LinkImpl Link) {
        LinkBuilder builder = new LinkBuilder();

        builder.setName(Link.getName());
        builder.setPage(PageAdapter.convertSDKPage(Link.getPage()));

        return builder.create();
    }
}
