/*
 * Renders the onboarding confirmation inside the large screen template. It inflates the
 * reader-order confirmation layout into the template's content stub and relabels the done button.
 * It then fills the message fields depending on whether the model holds an order id. With no id it
 * sets three congratulation and order-later texts; with an id it sets only the order-number line.
 */
package com.paypal.here.activities.onboarding.fulfillment;

import android.content.res.Resources;
import android.widget.Button;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.fulfillment.confirmation.OrderReaderConfirmation;

/**
 * A view for the onboarding reader order confirmation
 */
public class OnboardingFulfillmentConfirmationView extends BindingView<OrderReaderConfirmation.Model>
        implements OrderReaderConfirmation.View {

    @ViewWithId( R.id.confirmation_msg1 )
    private TextView _txtDescription;
    @ViewWithId( R.id.confirmation_msg2 )
    private TextView _txtInstruction1;
    @ViewWithId( R.id.confirmation_msg3 )
    private TextView _txtInstruction2;
    @ViewWithId( R.id.done )
    private Button _btnStartSelling;

    public OnboardingFulfillmentConfirmationView() {
        super(R.layout.screen_template_large);
    }

    @Override
    protected void initLayout(){
        final ViewStub stub = (ViewStub) findViewById( R.id.content_stub, ViewStub.class);
        // Inflated before super.initLayout, so the confirmation layout's views already exist when
        // the base initialization runs.
        stub.inflate( _inflater, R.layout.emv_order_reader_confirmation );
        super.initLayout();

        String orderId = _model.getOrderId();
        // Despite its name, this is true when the order id is empty, which selects the
        // three-message branch. A non-empty id such as "12345" goes to the else branch instead.
        boolean reconGiven = StringUtils.isEmpty( orderId );
        Resources res = _parent.getResources();

        String startSalesLabel = res.getString(R.string.OnboardingComplete_Button);
        _btnStartSelling.setText( startSalesLabel);

        if ( reconGiven ) {
            String descriptionText = res.getString( R.string.OrderCardReader_Congratulations );
            String instruction1 = res.getString( R.string.OrderCardReader_ReadyToAcceptPaymentOrderLater );
            String instruction2 = res.getString( R.string.OrderCardReader_OrderCardReaderInTheSettings );

            _txtDescription.setText( descriptionText );
            _txtInstruction1.setText( instruction1 );
            _txtInstruction2.setText( instruction2 );
        }
        else {
            String instruction1 = res.getString(R.string.OrderCardReader_OrderNum);
            // The order-number string is a format pattern whose placeholder receives the id. The
            // other two message fields keep whatever text the layout gives them.
            _txtInstruction1.setText(String.format(instruction1, orderId));
        }
    }

    /**
     * Left empty because the text is set once in initLayout and never refreshed afterwards.
     */
    @Override
    public void modelChanged( final ModelChangeEvent modelChangeEvent ) {

    }
}
