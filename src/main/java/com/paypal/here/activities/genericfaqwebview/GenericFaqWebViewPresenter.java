/*
 * Holds the active merchant and the tracking dispatcher given by the controller. When contact
 * customer service is clicked, it asks the view to show the customer service dialog with them; it
 * has no setup or model-change logic.
 */
package com.paypal.here.activities.genericfaqwebview;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public class GenericFaqWebViewPresenter extends AbstractPresenter<GenericFaqWebView.View,
		GenericFaqWebViewModel,
		GenericFaqWebView.Controller>
		implements GenericFaqWebView.Presenter {

    private IMerchant _merchant;
    private TrackingServiceDispatcher _trackingServiceDispatcher;

    public GenericFaqWebViewPresenter(GenericFaqWebViewModel model, GenericFaqWebView.View view,
                                      GenericFaqWebView.Controller controller, IMerchant merchant,
                                      TrackingServiceDispatcher trackingServiceDispatcher) {
		super(model, view, controller);
        _merchant = merchant;
        _trackingServiceDispatcher = trackingServiceDispatcher;
	}

	@Override
	public void initComponents() {
        // empty
	}

	@Override
	public void modelChanged(ModelChangeEvent e) {
        // empty
	}

    @Override
    public void onContactCustomerServiceClicked() {
        // The view gets both objects on each click and keeps no copy of its own.
        _view.showCustomerServiceDialog(_merchant, _trackingServiceDispatcher);
    }
}
