/*
 * Reports the feedback screen under the SendFeedBack page, as named by FeedbackController's
 * annotation.
 */
package com.paypal.here.activities.sendfeedback;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class FeedbackReportingDescriptor extends DefaultReportingDescriptor {

    @Override
    public Page getPageName() {
        return Pages.SendFeedBack;
    }
}
