/*
 * Renders the order-card-reader layout: initLayout configures the action bar taken from the model,
 * fills the info text with the customer service number, and turns clicks on the call button into a
 * view event for the presenter.
 */
package com.paypal.here.activities.ordercardreader;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class OrderCardReaderView extends BindingView<OrderCardReaderModel>
        implements OrderCardReader.View {
    private Activity _activity;
    private ActionBar _actionBar;
    private TextView _orderCardReaderText;
    private LinearLayout _callCustomerServiceButton;


    public OrderCardReaderView(Activity controlling) {
        super(R.layout.order_card_reader);
        _activity = controlling;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // The action bar comes from the model, not the activity, so the controller has to set it
        // before this layout is initialised.
        _actionBar = _model.actionBar.value();
        _actionBar.setDisplayShowTitleEnabled(true);
        _actionBar.setDisplayHomeAsUpEnabled(true);
        _actionBar.setDisplayShowCustomEnabled(true);

        _orderCardReaderText = findViewById(R.id.order_card_reader_text, TextView.class);
        // The info string is a format pattern, and String.format puts the service number into its
        // placeholder.
        _orderCardReaderText.setText(String.format(
                _activity.getString(R.string.order_card_reader_info),_model.customerServiceNumber.value()));
        _callCustomerServiceButton = findViewById(R.id.call_customer_service, LinearLayout.class);
        _callCustomerServiceButton.setOnClickListener(new CallCustomerServiceClickListener());
    }
    /**
     * Sends CONTACT_CUSTOMER_SERVICE_PRESSED with the outer view as its source; the presenter
     * reacts to it.
     */
    class CallCustomerServiceClickListener implements View.OnClickListener {
        @Override
        public void onClick(android.view.View view) {
            notifyViewListener(OrderCardReaderView.this, OrderCardReader.View.ViewActions.CONTACT_CUSTOMER_SERVICE_PRESSED);
        }
    }
}
