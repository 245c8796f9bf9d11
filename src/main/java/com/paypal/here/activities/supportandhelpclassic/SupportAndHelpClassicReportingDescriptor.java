/*
 * Reporting metadata for the support-and-help screen: pages are reported as SupportHelp, and the
 * constructor maps the order_new_card_reader view id to the EmvOrderNewCardReader link.
 */
package com.paypal.here.activities.supportandhelpclassic;

import com.paypal.here.R;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;

public class SupportAndHelpClassicReportingDescriptor extends
		DefaultReportingDescriptor {

	public SupportAndHelpClassicReportingDescriptor() {
		_links.put(R.id.order_new_card_reader, Links.EmvOrderNewCardReader);
	}

	@Override
	public Page getPageName() {
		return Pages.SupportHelp;
	}
}
