/*
 * Reporting descriptor whose factory picks the add-item or edit-item page name from the intent's
 * ismanageitemadd extra, falling back to edit when the extra is missing. Each nested subclass
 * overrides only getPageName. Their private constructors leave createNew as the way to obtain one
 * from outside this class.
 */
package com.paypal.here.activities.managecatalog.associations.categories;

import android.content.Intent;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class AssociateCategoryReportingDescriptor extends DefaultReportingDescriptor {

    public static AssociateCategoryReportingDescriptor createNew(Intent intent) {
        boolean isAdd = intent.getBooleanExtra("ismanageitemadd", false);
        // A true flag gives AddItemAssociateProductCategory; anything else gives
        // EditItemAssociateProductCategory.
        return isAdd ? new AddCategoryAssociateReportingDescriptor() : new EditCategoryAssociateReportingDescriptor();
    }

    static class AddCategoryAssociateReportingDescriptor extends AssociateCategoryReportingDescriptor {
        private AddCategoryAssociateReportingDescriptor() {
        }

        @Override
        public Page getPageName() {
            return Pages.AddItemAssociateProductCategory;
        }
    }

    static class EditCategoryAssociateReportingDescriptor extends AssociateCategoryReportingDescriptor {
        private EditCategoryAssociateReportingDescriptor() {
        }

        @Override
        public Page getPageName() {
            return Pages.EditItemAssociateProductCategory;
        }
    }

}
