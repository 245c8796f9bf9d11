/*
 * Holds the calculator screen's state as observable properties: the expression shown, the last
 * result as a string, and the invoice being built, with merchant locale data from the parent
 * model. The presenter reads and writes these properties on every tap.
 */
package com.paypal.here.activities.charge.calculator;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.activities.swiper.SwiperModelWithMerchantLocaleInfo;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.util.List;

public class SimpleCalculatorModel extends SwiperModelWithMerchantLocaleInfo {

    @NotEmpty
    public final Property<String> currentlyDisplayedExpression = new Property<String>("CURRENT_DISPLAYED_EXPRESSION", this);

    @NotEmpty
    public final Property<String> lastCalculatedResult = new Property<String>("LAST_CALCULATED_RESULT", this);

    @NotEmpty
    public final Property<PPHInvoice> invoice = new Property<PPHInvoice>("INVOICE", this);

    public SimpleCalculatorModel(IMerchant merchant) {
        super(merchant);
        // Called once the property fields exist, since Java runs field initializers after
        // super(merchant) returns.
        tryInitValidation();
    }

    /**
     * The newest invoice item is the last in the list; null comes back when there is no invoice or
     * it has no items.
     */
    public InvoiceItem getCurrentItem() {
        PPHInvoice invoice = this.invoice.value();

        InvoiceItem currentItem = null;
        
        if (invoice != null && !invoice.getItems().isEmpty()) {
            List<InvoiceItem> items = invoice.getItems();
            currentItem = items.get(items.size() - 1);
        }
        
        return currentItem;
    }
}
