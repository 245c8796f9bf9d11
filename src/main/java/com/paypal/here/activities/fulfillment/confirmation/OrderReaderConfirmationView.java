/*
 * Inflates the confirmation layout and, once the layout is set up, fills the order number text
 * from a localized format string and the model's order id.
 */
package com.paypal.here.activities.fulfillment.confirmation;

import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

/**
 * Binding view of the order reader confirmation
 *
 */
public class OrderReaderConfirmationView extends BindingView<OrderReaderConfirmation.Model>
    implements OrderReaderConfirmation.View  {
    
    @ViewWithId(R.id.confirmation_msg2)
    private TextView _txtOrderId;

    /**
     * Constructor
     */
    public OrderReaderConfirmationView() {

        // Set the layout
        super(R.layout.emv_order_reader_confirmation);
    }
    
    @Override
    protected void initLayout() {
        // The base setup runs first, so the annotated text view is available before it is filled.
        super.initLayout();
        
        // Show the order number
        String orderNumberFormat = _parent.getResources().getString(R.string.OrderCardReader_OrderNum);
        // If the format holds a single %s, an id of 42 gives the fixed text with 42 in its place;
        // an empty id leaves only the fixed text.
        String orderNumberText = String.format(orderNumberFormat, _model.getOrderId());
        _txtOrderId.setText(orderNumberText);
    }

    /**
     * The text is set once in initLayout; later model changes do not refresh it.
     */
    @Override
    public void modelChanged(ModelChangeEvent e) {
    }
}
