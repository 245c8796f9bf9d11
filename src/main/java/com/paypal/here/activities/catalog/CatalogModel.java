/*
 * Provides an empty binding model for the catalog screen, built with false and with validation
 * initialized.
 */
package com.paypal.here.activities.catalog;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;

public class CatalogModel extends BindingModel {

    public CatalogModel() {
        super(false);
        tryInitValidation();
    }

}
