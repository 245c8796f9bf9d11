/*
 * Routes the order-card-reader view's events to its controller; it keeps no state and ignores
 * model changes.
 */
package com.paypal.here.activities.ordercardreader;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;

public class OrderCardReaderPresenter extends AbstractPresenter<OrderCardReader.View,
        OrderCardReaderModel, OrderCardReader.Controller> {
    protected OrderCardReaderPresenter(OrderCardReaderModel model, OrderCardReader.View view,
                                       OrderCardReader.Controller controller) {
        super(model, view, controller);
    }

    @Override
    public void initComponents() {
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
    }

    @Override
    public void processViewEvent(ViewEvent e) {
        // Only the contact-customer-service action is handled, and any other event type passes
        // with no effect; the dialog itself is opened by the controller, not here.
        if (e.type.equals(OrderCardReader.View.ViewActions.CONTACT_CUSTOMER_SERVICE_PRESSED)) {
            _controller.launchCustomerServiceDialog();
        }

    }
}
