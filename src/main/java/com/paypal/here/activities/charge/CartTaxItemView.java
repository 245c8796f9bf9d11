/*
 * Shows the invoice's tax total as a cart row, with a fixed orange percentage icon and a tax label
 * taken from resources. Tools.createNew inflates the row and caches the amount view and a
 * main-looper handler. init then records the model's currency symbol and, if the model holds an
 * invoice, shows the tax and subscribes to the invoice dispatcher. On each price, quantity, tax or
 * item update the row re-reads the tax and posts the new text to the UI thread, and detaching
 * unsubscribes it.
 */
package com.paypal.here.activities.charge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.base.commons.ui.components.LinearLayout;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.invoicing.InvoiceListenerAdapter;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.math.BigDecimal;

/**
 * A view that displays the tax amount in the shopping cart
 */
public class CartTaxItemView extends LinearLayout {

    private ChargeModel _model;
    private String _currencySymbol;
    private PPHInvoice.InvoiceEventDispatcher _invoiceEventDispatcher;
    /**
     * A single listener instance is kept, so removeInvoiceListener gives the dispatcher the same
     * object that registration added.
     */
    private final PPHInvoice.InvoiceListener _invoiceListener = new InvoiceListener();

    private TextView _taxAmountView;
    private Handler _handler;

    public CartTaxItemView(Context context) {
        super(context);
    }

    public CartTaxItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initLayout() {
        renderTaxImage();
        setTaxName();

        _taxAmountView = (TextView) findViewById(R.id.amount);
        _handler = new Handler(Looper.getMainLooper());
    }

    private void renderTaxImage() {
        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setBackgroundResource(R.color.orange);
        imageView.setImageResource(R.drawable.ic_sale_percentage);
    }

    private void setTaxName() {
        final TextView textView = (TextView) findViewById(R.id.name);
        textView.setText(R.string.Tax);
    }

    public void init(final ChargeModel model, final PPHInvoice.InvoiceEventDispatcher invoiceEventDispatcher) {
        _model = model;
        // The symbol is read only here, so a later change to the model's currency symbol is not
        // reflected in the amount text.
        _currencySymbol = _model.currencySymbol.value();
        _invoiceEventDispatcher = invoiceEventDispatcher;
        PPHInvoice invoice = _model.invoice.value();
        // With no invoice at init, the amount stays unset and no listener is registered.
        if (invoice != null) {
            setTaxAmount();
            registerInvoiceListener();
        }
    }

    /**
     * Reads the tax on the calling thread but sets the text through the main-looper handler, so
     * invoice callbacks from any thread update the view on the UI thread. The model must still
     * hold an invoice. The text is the symbol followed by BigDecimalUtils's formatting of the
     * amount.
     */
    private void setTaxAmount() {
        final BigDecimal taxAmount = _model.invoice.value().getTaxAmount();
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _taxAmountView.setText(_currencySymbol + BigDecimalUtils.formatAsString(taxAmount));
            }
        });
    }

    private void registerInvoiceListener() {
        if (_invoiceEventDispatcher != null) {
            _invoiceEventDispatcher.addInvoiceListener(_invoiceListener);
        }
    }

    /**
     * The listener is added only in init, so a row that is detached and then attached again no
     * longer follows invoice updates.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeInvoiceListener();
    }

    private void removeInvoiceListener() {
        if (_invoiceEventDispatcher != null) {
            _invoiceEventDispatcher.removeInvoiceListener(_invoiceListener);
        }
    }

    /**
     * Extends the adapter so only four update callbacks are overridden. Each one recomputes the
     * whole invoice tax rather than using the changed item.
     */
    class InvoiceListener extends InvoiceListenerAdapter {

        @Override
        public void onItemPriceUpdated(PPHInvoice source, InvoiceItem item) {
            setTaxAmount();
        }

        @Override
        public void onItemQuantityUpdated(PPHInvoice source, InvoiceItem item) {
            setTaxAmount();
        }

        @Override
        public void onItemTaxUpdated(PPHInvoice source, InvoiceItem item) {
            setTaxAmount();
        }

        @Override
        public void onItemUpdated(PPHInvoice source, InvoiceItem item) {
            setTaxAmount();
        }
    }

    static public class Validator {
        static public boolean isValidCartTaxItem(View view) {
            return view != null && R.id.shopping_cart_tax_item == view.getId();
        }
    }

    static public class Tools {
        static public CartTaxItemView createNew(LayoutInflater inflater) {
            // Inflated with no parent and initialized before it is returned, so init can be called
            // right away.
            final CartTaxItemView cartItemView = (CartTaxItemView) inflater.inflate(R.layout.shopping_cart_tax_item, null);
            cartItemView.initLayout();
            return cartItemView;
        }
    }
}
