/*
 * Chooses the reporting page name for the option-association screen, based on whether it was
 * opened while adding or while editing an item. The two nested subclasses have private
 * constructors, so code outside this class gets them through createNew.
 */
package com.paypal.here.activities.managecatalog.associations.items;

import android.content.Intent;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class AssociateItemsReportingDescriptor extends DefaultReportingDescriptor {

    public static AssociateItemsReportingDescriptor createNew (Intent intent) {
        // A missing "ismanageitemadd" extra defaults to false, which gives the edit page.
        return intent.getBooleanExtra("ismanageitemadd", false)
                ? new AddItemAssociateReportingDescriptor()
                : new EditItemAssociateReportingDescriptor();
    }

    static class EditItemAssociateReportingDescriptor extends AssociateItemsReportingDescriptor {
        private EditItemAssociateReportingDescriptor() {}

        @Override
        public Page getPageName() {
            // Page reported when an existing item's options are being edited.
            return Pages.EditItemAssociateProductOptions;
        }
    }

    static class AddItemAssociateReportingDescriptor extends AssociateItemsReportingDescriptor {
        private AddItemAssociateReportingDescriptor() {}

        @Override
        public Page getPageName() {
            // Page reported when options are chosen for an item being added.
            return Pages.AddItemAssociateProductOptions;
        }
    }
}
