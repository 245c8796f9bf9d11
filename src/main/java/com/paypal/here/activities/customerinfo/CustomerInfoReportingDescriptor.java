/*
 * Chooses reporting labels for the customer screen by how it was opened: an intent with an invoice
 * id gets the sales-details page and link names, otherwise the receipt ones.
 */
package com.paypal.here.activities.customerinfo;

import android.content.Intent;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;

public class CustomerInfoReportingDescriptor {
    /**
     * The invoiceid extra checked here is the same one the controller uses to pick the invoice.
     */
    public static ReportingDescriptor createNew(Intent intent){
        return intent.hasExtra("invoiceid") ? new SalesDetailsCustomerInfoReportingDescriptor()
                : new ReceiptCustomerInfoReportingDescriptor();
    }

    static class SalesDetailsCustomerInfoReportingDescriptor extends DefaultReportingDescriptor {
        private SalesDetailsCustomerInfoReportingDescriptor() {
            // Maps the action bar back image and right button ids to the link names reported for
            // clicks on them.
            _links.put(R.id.ab_left_image, Links.SalesDetailsAddCustomerInfoBack);
            _links.put(R.id.ab_right_button, Links.SalesDetailsAddCustomerInfoDone);
        }

        @Override
        public Page getPageName() {
            return Pages.CustomerInfoSalesDetails;
        }
    }

    static class ReceiptCustomerInfoReportingDescriptor extends DefaultReportingDescriptor {
        private ReceiptCustomerInfoReportingDescriptor() {
            // Same two controls as the sales-details variant, under receipt link names.
            _links.put(R.id.ab_left_image, Links.ReceiptAddCustomerInfoBack);
            _links.put(R.id.ab_right_button, Links.ReceiptAddCustomerInfoDone);
        }

        @Override
        public Page getPageName() {
            return Pages.ReceiptAddCustomerInfo;
        }
    }
}
