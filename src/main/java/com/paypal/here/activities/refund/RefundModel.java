/*
 * Holds the refund screen's state as named properties, on top of the merchant locale fields of the
 * base model. The controller fills the order, amount and cash-or-check fields from the intent. The
 * presenter sets the invoice id, country, date and receipt flag, and rewrites refundAmount as the
 * user types. The success and receipt flags are read back when the thank-you screen is launched.
 */
package com.paypal.here.activities.refund;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.domain.Country;
import com.paypal.here.activities.merchantlocaleinfo.MerchantLocaleInfoModel;
import com.paypal.here.domain.merchant.IMerchant;

import java.math.BigDecimal;
import java.util.Date;

public class RefundModel extends MerchantLocaleInfoModel {

    public RefundModel(IMerchant merchant)
    {
        super(merchant);
        // Field initialisers run after super() and before this call, so every annotated property
        // already exists when validation is set up.
        tryInitValidation();
    }

    @NotEmpty
    public final Property<Country> country = new Property<Country>("COUNTRY", this);

    @NotEmpty
    public final Property<BigDecimal> refundAmount = new Property<BigDecimal>("REFUND_AMOUNT", this);

    @NotEmpty
    public final Property<BigDecimal> remainingAmount = new Property<BigDecimal>("REMAINING_AMOUNT", this);

    @NotEmpty
    public final Property<String> orderNumber = new Property<String>("ORDER_NUMBER", this);

    @NotEmpty
    public final Property<String> paymentInfo = new Property<String>("PAYMENT_INFO", this);

    @NotEmpty
    public final Property<Boolean> cashOrCheck = new Property<Boolean>("CASH_OR_CHECK", this);

    @NotEmpty
    public final Property<String> invoiceId = new Property<String>("INVOICE_ID", this);
    
    @NotEmpty
    public final Property<Boolean> receiptSent = new Property<Boolean>("RECEIPT_SENT", this);
    
    @NotEmpty
    public final Property<Boolean> isSuccess = new Property<Boolean>("IS_SUCCESS", this);
    
    @NotEmpty
    public final Property<Date> date = new Property<Date>("DATE", this);
}
