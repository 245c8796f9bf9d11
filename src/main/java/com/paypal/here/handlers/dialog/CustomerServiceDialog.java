/*
 * Builds a dialog with two option buttons, one that calls customer service and one that emails it,
 * plus a Cancel button. Each click first reports a tracking link through the
 * TrackingServiceDispatcher and then hands off to SystemUtils with the stored merchant and
 * context. The links are read when a button is clicked, not when the dialog is built. So the
 * setters work any time before a click, even after show, and a link left null means that button
 * logs nothing.
 */
package com.paypal.here.handlers.dialog;

import android.content.Context;
import android.view.View;

import com.paypal.here.R;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.util.SystemUtils;

public class CustomerServiceDialog implements FPTIInstrumentation {

    private Links _callReportingLink;
    private Links _emailReportingLink;

    final IMerchant _merchant;
    final Context _context;
    private final TrackingServiceDispatcher _trackingDispatcher;

    PPHDialog.MultipleOptionDialogBuilder _builder;

    public CustomerServiceDialog(Context context, IMerchant merchant, TrackingServiceDispatcher trackingDispatcher){

        _merchant = merchant;
        _context = context;
        _trackingDispatcher = trackingDispatcher;

        // All buttons are added in the constructor, so the builder is complete before show can be
        // called.
        _builder = new PPHDialog.MultipleOptionDialogBuilder(context);

        _builder.addOptionButton(R.string.call_customer_service_for_swiper_order,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored link switches reporting on and is the value logged.
                if(_callReportingLink != null){
                    reportLinkClick(_callReportingLink);
                }
                SystemUtils.callCustomerService(_merchant,_context);
            }
        });

        _builder.addOptionButton(R.string.Email_Customer_Service, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logged value is the link that was set.
                if(_emailReportingLink != null){
                    reportLinkClick(_emailReportingLink);
                }
                SystemUtils.sendCustomerServiceEmail(_merchant,_context);
            }
        });

        _builder.setNegativeButton(R.string.Cancel,null);
    }

    public void setEmailReportingLink(Links emailReportingLink){
        _emailReportingLink = emailReportingLink;
    }

    public void setCallReportingLink(Links callReportingLink){
        _callReportingLink = callReportingLink;
    }

    /**
     * Only shows the dialog and reports no page view itself.
     */
    public void show(){
        _builder.show();
    }

    @Override
    public void reportPageView(Pages reportingPageObject) {
        _trackingDispatcher.logPageView(reportingPageObject);
    }

    @Override
    public void reportErrorPageView(Errors reportingPageObject) {
        _trackingDispatcher.logErrorPageView(reportingPageObject);
    }

    @Override
    public void reportLinkClick(Links linkObject) {
        _trackingDispatcher.logLink(linkObject);
    }
}
