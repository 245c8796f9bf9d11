/*
 * Maps two of the screen's tappable views to reporting link names and supplies the page name for
 * tracking; the controller's ReportingMetadata annotation names this class.
 */
package com.paypal.here.activities.transfercomplete;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class TransferCompleteReportingDescriptor extends DefaultReportingDescriptor
{
    public TransferCompleteReportingDescriptor()
    {
        _links.put(R.id.done, Links.WithdrawCompleteDone);
        _links.put(R.id.transfer_checkmark, Links.WithdrawCompleteDoneCheckmark);

    }

    @Override
    public Page getPageName()
    {
        return Pages.WithdrawCompletePage;
    }
}
