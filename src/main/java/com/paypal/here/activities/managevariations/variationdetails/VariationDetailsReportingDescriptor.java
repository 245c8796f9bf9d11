/*
 * Provides the reporting metadata for the variation details screen. There is one descriptor for
 * editing and one for adding, each giving its page name and mapping the barcode scan icon to its
 * own link.
 */
package com.paypal.here.activities.managevariations.variationdetails;

import android.content.Intent;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;

public class VariationDetailsReportingDescriptor {
    public static ReportingDescriptor createNew(Intent intent) {
        // Decides on the presence of "variationid", the same test the controller uses for its exit
        // animation.
        if (intent.hasExtra("variationid")) {
            return new EditVariationDetailsReportingDescriptor();
        } else {
            return new AddVariationDetailsReportingDescriptor();
        }
    }

    static class EditVariationDetailsReportingDescriptor extends DefaultReportingDescriptor {
        private EditVariationDetailsReportingDescriptor() {
            // Taps on the scan icon are reported as the edit-variation scan link.
            _links.put(R.id.barcode_scan_icon, Links.EditVariationScanBarcode);
        }

        @Override
        public Page getPageName() {
            return Pages.EditProductVariation;
        }
    }

    static class AddVariationDetailsReportingDescriptor extends DefaultReportingDescriptor {
        private AddVariationDetailsReportingDescriptor() {
            // The same icon is reported as the add-variation scan link when adding.
            _links.put(R.id.barcode_scan_icon, Links.AddVariationScanBarcode);
        }

        @Override
        public Page getPageName() {
            return Pages.AddProductVariation;
        }
    }
}
