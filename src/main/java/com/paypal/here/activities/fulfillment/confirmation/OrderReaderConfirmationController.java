/*
 * Reads the order id from the launching intent, builds the confirmation view and presenter over
 * the fulfillment model, wires them together and shows the view. Calling showNext closes the
 * screen.
 */
package com.paypal.here.activities.fulfillment.confirmation;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.fulfillment.FulfillmentModel;

/**
 * Controller for the order reader confirmation screen
 */
public class OrderReaderConfirmationController 
extends DefaultController<OrderReaderConfirmation.Model>
implements OrderReaderConfirmation.Controller {
   
    /**
     * Input extra required to create the activity
     */
    @SuppressWarnings("javadoc")
    public static enum Extra {
        ORDER_ID
    }

    @Override
    public void initComponents() {

        // Create the model and put in the order id
        Intent i = getIntent();

        // A missing extra leaves the id as the empty string, which the presenter's reporting step
        // then treats as no order id.
        String orderId = "";
        if(i.hasExtra(Extra.ORDER_ID.name())) {
            orderId = i.getStringExtra(Extra.ORDER_ID.name());
        }
        
        OrderReaderConfirmationView view = new OrderReaderConfirmationView();

        _model = getModel(FulfillmentModel.class);
        OrderReaderConfirmation.Presenter presenter = new OrderReaderConfirmationPresenter(
                _model, view, this);
        // The id is written into the model before the MVP hookup, so it is already there when the
        // view is wired to the model.
        presenter.setOrderId(orderId);

        MVPFactory.hookupMVP(this, _model, presenter, view);
        setContentView(view.getView());
    }

    @Override
    public void showNext() {
        // Finishing the activity ends the confirmation step here; no next screen is started.
        finish();
    }
}
