/*
 * Chooses the reporting page for the option set detail screen from the launching intent. An
 * inventoryitemid of zero or more selects the add-option-from-item page, and a missing or negative
 * one selects the option details page.
 */
package com.paypal.here.activities.manageoptions;

import android.content.Intent;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class ManageOptionDetailReportingDescriptor extends DefaultReportingDescriptor{

    public static ManageOptionDetailReportingDescriptor createNew(Intent intent){

        ManageOptionDetailReportingDescriptor reportingDescriptor;

        if(intent.getLongExtra("inventoryitemid",-1) > -1) {
            reportingDescriptor = new ManageItemManageOptionDetailReportingDescriptor();
        } else {
            reportingDescriptor = new ManageOptionsManageOptionDetailReportingDescriptor();
        }

        return reportingDescriptor;
    }

    static class ManageOptionsManageOptionDetailReportingDescriptor extends ManageOptionDetailReportingDescriptor{
        /**
         * Private constructors leave createNew as the only way to make either subclass from
         * outside this class.
         */
        private ManageOptionsManageOptionDetailReportingDescriptor(){}
        @Override
        public Page getPageName() {
            return Pages.ManageProductOptionDetails;
        }
    }

    static class ManageItemManageOptionDetailReportingDescriptor extends ManageOptionDetailReportingDescriptor{
        private ManageItemManageOptionDetailReportingDescriptor(){}

        @Override
        public Page getPageName() {
            return Pages.ManageItemsAddProductOption;
        }
    }
}
