/*
 * Renders the screen shown after a transaction. It inflates the thank-you layout into the screen
 * template's content stub and builds the action bar during initLayout. When
 * updateWithTransactionStatus is called, it sets the message, the status image and which follow-up
 * controls show, all from the bound ThankYouModel. The action bar is built inside initLayout and
 * reads the cash-drawer, declined and cancelled flags, so those model values must be set before
 * the layout is initialised.
 */
package com.paypal.here.activities.thankyou;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.here.ui.views.actionbarViews.PPHActionBarBuilder;

public class ThankYouView extends BindingView<ThankYouModel> implements ThankYou.View {
    private final ActionBarActivity _parentActivity;
    private TextView _addCustomerInfo;
    private View _dividerBottom;
    private TextView _nextOrder;
    private ImageView _transactionStatusImage;
    private TextView _thankYouMessage;

    public ThankYouView(final ActionBarActivity parentActivity) {
        super(R.layout.screen_template);
        _parentActivity = parentActivity;
    }

    @Override
    public void initLayout() {
        // The thank-you content must be inflated into the stub first, because the views looked up
        // below live in that inflated layout rather than in the screen template.
        ViewStub contentStub = findViewById(R.id.content_stub, ViewStub.class);
        contentStub.inflate(_inflater, R.layout.thank_you);

        setupActionBar();

        _nextOrder = findViewById(R.id.next_order, TextView.class);
        _addCustomerInfo = findViewById(R.id.add_customer_info, TextView.class);
        _dividerBottom = findViewById(R.id.cell_horizontal_divider_bottom, View.class);
        _transactionStatusImage = findViewById(R.id.newsale_checkmark, ImageView.class);
        _thankYouMessage = findViewById(R.id.thank_you_message, TextView.class);
    }

    @Override
    public void updateWithTransactionStatus() {
        // Order matters here: hideOrDisplayAddCustomerInfo can make the add-customer-info row
        // visible, and the check below then overrides that. For example, a successful sale with
        // customer info disabled is first set VISIBLE, then set GONE.
        setThankYouMessage();
        setStatusImage();
        hideOrDisplayAddCustomerInfo();
        if (!_model.customerInfoEnabled.value()) {
            _addCustomerInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Only a failed transaction changes the image. A successful one keeps whatever image the
     * layout already defines for this view.
     */
    private void setStatusImage() {
        if (!_model.isTransactionSuccess.value()) {
            _transactionStatusImage.setImageResource(R.drawable.ic_declined);
        }
    }

    /**
     * A refund relabels the next-order button as Done and hides both the customer-info row and its
     * divider. Any other type shows them, and relabels the button only when the transaction
     * failed. The type is matched against the enum's toString() form.
     */
    private void hideOrDisplayAddCustomerInfo() {
        String type = _model.transactionType.value();
        if (type != null && type.equals(TransactionType.Refund.toString())) {
            _nextOrder.setText(R.string.Done);
            _addCustomerInfo.setVisibility(View.GONE);
            _dividerBottom.setVisibility(View.GONE);
        }
        else {
            if (!_model.isTransactionSuccess.value()) {
                _nextOrder.setText(R.string.Done);
            }
            _addCustomerInfo.setVisibility(View.VISIBLE);
            _dividerBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both action bar buttons are hidden. The cash-drawer icon is shown on the left only when the
     * cash drawer is enabled.
     */
    private void setupActionBar() {
        boolean isCashDrawerEnabled = _model.cashDrawerEnabled.value();
        PPHActionBarBuilder builder = new PPHActionBarBuilder(_parentActivity, _parentActivity.getSupportActionBar());
        builder.withInflater(_inflater);
        builder.withLeftButtonVisible(false);
        builder.withRightButtonVisible(false);
        builder.withLeftImageVisible(isCashDrawerEnabled);
        builder.withLeftImageResource(R.drawable.ic_opencashdrawer);
        setActionBarTitle(builder);
        builder.createPPHActionBar();
    }

    /**
     * The declined flag is checked before the cancelled one, so declined wins if both are set.
     * With neither set, the title is the payment-complete message.
     */
    private PPHActionBarBuilder setActionBarTitle(PPHActionBarBuilder builder) {
        if (_model.isDeclinedTxn.value()) {
            return builder.withActionBarTitle(_parentActivity.getString(R.string.thank_you_screen_declined_title));
        }
        if (_model.isCancelledTxn.value()) {
            return builder.withActionBarTitle(_parentActivity.getString(R.string.thank_you_screen_cancelled_title));
        }
        return builder.withActionBarTitle(_parentActivity.getString(R.string.Payment_Complete_ThankYouMessage));
    }

    /**
     * The first matching flag wins, in this order: receipt sent, invoice, cancelled, declined, and
     * otherwise the all-set message. A cancelled refund is told apart from a cancelled payment by
     * comparing the enum's name() with the model's type.
     */
    private void setThankYouMessage() {
        if (_model.receiptSent.value()) {
            _thankYouMessage.setText(R.string.payment_complete_example);
        } else if (_model.isInvoiceTxn.value()) {
            _thankYouMessage.setText(R.string.thank_you_invoice_sent);
        } else if (_model.isCancelledTxn.value()) {
            if (TransactionType.Refund.name().equals(_model.transactionType.value())) {
                _thankYouMessage.setText(R.string.Refund_cancelled);
            } else {
                _thankYouMessage.setText(R.string.payment_cancelled);
            }
        } else if (_model.isDeclinedTxn.value()) {
            _thankYouMessage.setText(R.string.thank_you_screen_declined);
        } else {
            _thankYouMessage.setText(R.string.all_set_message);
        }
    }

    @Override
    public void resetOptionButtons() {
        _addCustomerInfo.setTextColor(_parent.getResources().getColor(R.color.blue));
        _addCustomerInfo.setTextColor(_parent.getResources().getColor(R.color.blue));
    }
}
