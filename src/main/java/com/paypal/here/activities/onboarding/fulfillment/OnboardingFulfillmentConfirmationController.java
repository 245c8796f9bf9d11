/*
 * Builds the onboarding variant of the reader-order confirmation screen. It reads an optional
 * order id from the launching intent, then wires the shared fulfillment model, the onboarding view
 * and the confirmation presenter together and shows the view. When asked to move on, it opens the
 * setup-complete screen and closes itself.
 */
package com.paypal.here.activities.onboarding.fulfillment;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.fulfillment.FulfillmentModel;
import com.paypal.here.activities.fulfillment.confirmation.OrderReaderConfirmationController;
import com.paypal.here.activities.fulfillment.confirmation.OrderReaderConfirmationPresenter;
import com.paypal.here.activities.onboarding.setupcomplete.SetupCompleteController;

/**
 * Uses the intent passed into it to personalize the confirmation screen.
 */
public class OnboardingFulfillmentConfirmationController extends OrderReaderConfirmationController {

    @Override
    public void initComponents() {
        // Stays empty when the intent carries no order id extra.
        String orderId = "";

        Intent confirmationIntent = getIntent();
        if ( confirmationIntent.hasExtra( Extra.ORDER_ID.name() ) ) {
            orderId = confirmationIntent.getStringExtra( Extra.ORDER_ID.name() );
        }

        OnboardingFulfillmentConfirmationView view = new OnboardingFulfillmentConfirmationView();
        _model = getModel(FulfillmentModel.class);
        OrderReaderConfirmationPresenter presenter = new OrderReaderConfirmationPresenter(_model, view, this);
        presenter.setOrderId(orderId);

        MVPFactory.hookupMVP(this, _model, presenter, view);

        setContentView(view.getView());
    }

    @Override
    public void showNext() {
        Intent onboardingCompleteIntent = new Intent(this, SetupCompleteController.class);
        startActivity(onboardingCompleteIntent);
        // Finishing removes this screen from the back stack, so Back from setup-complete does not
        // return here.
        finish();
    }
}
