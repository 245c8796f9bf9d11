/*
 * Supplies reporting metadata for the catalog screen by naming ManageCatalog as its page;
 * CatalogController refers to it through its ReportingMetadata annotation.
 */
package com.paypal.here.activities.catalog;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

/**
 * Reporting Descriptor for Catalog Manager
 *
 */
public class CatalogReportingDescriptor extends DefaultReportingDescriptor {

    /**
     * {@inheritDoc}
     */
    @Override
    public Page getPageName() {
        return Pages.ManageCatalog;
    }
}
