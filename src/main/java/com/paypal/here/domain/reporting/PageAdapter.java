/*
 * Converts an SDK page into a reporting Page, calling itself for each parent so the whole ancestor
 * chain is converted too.
 */
package com.paypal.here.domain.reporting;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.merchant.sdk.internal.tracking.PageImpl;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.reporting.PageBuilder;

import java.util.Map;

public class PageAdapter {

    public static Page convertSDKPage(final PageImpl page) {
        PageBuilder builder = new PageBuilder();

        builder.setName(page.getPageName());
        // The additional info is not copied here. The evaluator reads page.getAdditionalInfo()
        // when it is invoked, so it reflects the SDK page at that time.
        builder.setAdditionalInfoEvaluator(new Action<Map<String, String>, Void>() {
            @Override
            public Map<String, String> invoke(Void aVoid) {
                return page.getAdditionalInfo();
            }
        });

        // The recursion stops at the first page that has no parent.
        if (page.hasParent()) {
            builder.setParent(convertSDKPage(page.getParent()));
        }

        return builder.create();
    }
}
