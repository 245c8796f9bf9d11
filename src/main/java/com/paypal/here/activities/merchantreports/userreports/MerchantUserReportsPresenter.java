/*
 * Presenter for the per-user report screen. Its constructor copies the report figures from the
 * intent extras into the model, together with the currency symbol the controller supplies, so the
 * view can render them when its layout is built. It sends back navigation through the controller
 * and logs link clicks through the tracking dispatcher. Page-view and error-view reporting do
 * nothing here.
 */
package com.paypal.here.activities.merchantreports.userreports;

import android.content.Intent;
import android.os.Bundle;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;

/**
 * 
 *Presenter for UserReport screen 
 */

public class MerchantUserReportsPresenter extends AbstractPresenter<MerchantUserReports.View,MerchantUserReportsModel, MerchantUserReports.Controller>
            implements MerchantUserReports.Presenter, FPTIInstrumentation {
    /**
     * Receives every link click this presenter reports.
     */
    private final TrackingServiceDispatcher _trackingServiceDispatcher;
    
    public MerchantUserReportsPresenter(final MerchantUserReportsModel model, final MerchantUserReports.View view,
     final MerchantUserReports.Controller controller, final TrackingServiceDispatcher fptiServiceDispatcher, final Intent intent, final String currencySymbol){
        super(model, view, controller);
        this._trackingServiceDispatcher = fptiServiceDispatcher;
        
        // The launching intent must carry a bundle of extras, and each figure is read from it by
        // key. A key that is absent yields null in that property.
        Bundle bundle = intent.getExtras();
        _model.userName.set(bundle.getString("userName"));
        _model.grossQuantity.set(bundle.getString("grossQuantity"));
        _model.grossAmount.set(bundle.getString("grossAmount"));
        _model.discountAmount.set(bundle.getString("discountAmount"));
        _model.taxAmount.set(bundle.getString("taxAmount"));
        _model.tipAmount.set(bundle.getString("tipAmount"));
        // This key is all lower case, unlike the camel-case keys above, so the sender must use
        // exactly this spelling.
        _model.totalAmount.set(bundle.getString("totalamount"));
        // The symbol comes from the active user rather than the intent, so every amount on the
        // screen uses the merchant's currency.
        _model.currencySymbol.set(currencySymbol);
    }

    @Override
    public void initComponents() { }

    @Override
    public void modelChanged(ModelChangeEvent event) { }

    /**
     * The controller's onBackPressed calls this before it finishes the activity, so each hardware
     * back press logs exactly one back-link event.
     */
    @Override
    public void onBackKeyPressed() {
        reportLinkClick(Links.BackMerchantReportsByUser);
    }
    
    /**
     * Leaving through the action bar goes directly to goBack, which skips both the network cancel
     * and the log call made on a hardware back press. The reporting descriptor maps this image's
     * id to the same back link.
     */
    @Override
    public void onABLeftImageClicked() {
        _controller.goBack();
    }

    @Override
    public void reportPageView(Pages pageName) {
        
    }

    @Override
    public void reportErrorPageView(Errors errors) {
        
    }

    /**
     * Hands the link straight to the dispatcher, with no filtering or batching.
     */
    @Override
    public void reportLinkClick(final Links link) {
        _trackingServiceDispatcher.logLink(link);
    }

}
