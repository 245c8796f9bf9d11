/*
 * Builds the analytics descriptor for the tax screen, choosing the add or edit variant by whether
 * the launching intent carries a TaxRate bundle. Each variant maps view ids to the link events to
 * log: the action bar buttons, the default switch and, for edit, delete. Each variant also names
 * its page.
 */
package com.paypal.here.activities.managetax;

import android.content.Intent;

import com.paypal.here.R;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;

public class ManageTaxReportingDescriptor {
  public static ReportingDescriptor createNew(final Intent intent) {
    // Only the presence of the bundle decides; the rate inside it is not read.
    if (intent.getBundleExtra(TaxRate.class.getName()) != null) {
      return new EditTaxRateReportingDescriptor();
    } else {
      return new AddTaxRateReportingDescriptor();
    }
  }

  static class AddTaxRateReportingDescriptor extends DefaultReportingDescriptor {
    /**
     * The private constructors keep creation inside createNew.
     */
    private AddTaxRateReportingDescriptor() {
      _links.put(R.id.ab_left_image, Links.AddTaxCancel);
      _links.put(R.id.ab_right_button, Links.AddTaxDone);
      _links.put(R.id.default_tax, Links.AddTaxDefault);
    }

    @Override
    public Page getPageName() {
      return Pages.TaxSettingsAdd;
    }
  }

  static class EditTaxRateReportingDescriptor extends DefaultReportingDescriptor {
    private EditTaxRateReportingDescriptor() {
      _links.put(R.id.delete, Links.EditTaxDelete);
      _links.put(R.id.ab_left_image, Links.EditTaxCancel);
      _links.put(R.id.ab_right_button, Links.EditTaxDone);
      _links.put(R.id.default_tax, Links.EditTaxDefault);
    }

    @Override
    public Page getPageName() {
      return Pages.TaxSettingsEdit;
    }
  }
}
