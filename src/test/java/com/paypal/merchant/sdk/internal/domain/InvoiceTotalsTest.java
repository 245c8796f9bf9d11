package com.paypal.merchant.sdk.internal.domain;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.SDKCore;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Currency;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Invoice totals as the charge, payment and refund jobs read them: a USD merchant, two items at
 * 8.25% tax (10.00 x 2 and 5.50 x 1, subtotal 25.50), a 10% discount and a 15% tip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InvoiceTotalsTest {

    private InvoiceImpl mInvoice;
    private InvoiceItem mShirt;
    private InvoiceItem mSocks;

    @Before
    public void setUp() throws Exception {
        // The SDK reads its context from SDKCore; the test gives it the application's without
        // running SDKCore.init, which would start the network services.
        Field context = SDKCore.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());

        TaxRate salesTax = DomainFactory.newTaxRate("Sales tax", new BigDecimal("0.0825"));
        mShirt = DomainFactory.newInvoiceItem("Shirt", "1", new BigDecimal("10.00"), salesTax);
        mSocks = DomainFactory.newInvoiceItem("Socks", "2", new BigDecimal("5.50"), salesTax);

        mInvoice = (InvoiceImpl) DomainFactory.newEmptyInvoice();
        mInvoice.setMerchant(DomainFactory.newMerchant("Store", null, null, null, Currency.getInstance("USD"), null));
        mInvoice.addItem(mShirt, new BigDecimal(2));
        mInvoice.addItem(mSocks, BigDecimal.ONE);
    }

    private void discountAndTip() {
        mInvoice.setDiscount(DomainFactory.newDiscount(Discount.Type.PercentOff, BigDecimal.TEN));
        mInvoice.setTip(new Tip(Tip.Type.PERCENT, new BigDecimal(15)));
    }

    private void assertTotals(String subTotal, String tax, String discount, String tip, String grandTotal) {
        assertEquals(subTotal, mInvoice.getSubTotal().toPlainString());
        assertEquals(tax, mInvoice.getTaxAmount().toPlainString());
        assertEquals(discount, mInvoice.getDiscountTotal().toPlainString());
        assertEquals(tip, mInvoice.getTipAmount().toPlainString());
        assertEquals(grandTotal, mInvoice.getGrandTotal().toPlainString());
    }

    /**
     * Tax after discount (the default): the 2.55 discount is spread over the lines by their share
     * of the subtotal (2.00 and 0.55) before taxing: 18.00 x 0.0825 = 1.485 -> 1.49 and
     * 4.95 x 0.0825 = 0.408 -> 0.41. The tip is 15% of the subtotal, 3.825 -> 3.83.
     * 25.50 + 1.90 - 2.55 + 3.83 = 28.68. With prices that include tax the tax is carved out of
     * the discounted lines (18.00 - 18.00 / 1.0825 = 1.37, 4.95 - 4.95 / 1.0825 = 0.38) and not
     * added: 25.50 - 2.55 + 3.83 = 26.78.
     */
    @Test
    public void twoItemsWithTaxDiscountAndTip() {
        discountAndTip();
        assertTotals("25.50", "1.90", "2.55", "3.83", "28.68");

        mInvoice.setTaxInclusive(true);
        assertTotals("25.50", "1.75", "2.55", "3.83", "26.78");
        assertEquals("26.78", Invoice.Formatter.formatTotalAsString(mInvoice));
    }

    /**
     * Tax before discount: the lines are taxed whole (1.65 + 0.45 = 2.10), then 10% comes off
     * subtotal plus tax (27.60 -> 2.76). 25.50 + 2.10 - 2.76 + 3.83 = 28.67.
     */
    @Test
    public void taxBeforeDiscount() {
        discountAndTip();
        mInvoice.setTaxCalculatedAfterDiscount(false);
        assertTotals("25.50", "2.10", "2.76", "3.83", "28.67");
    }

    /**
     * Shipping whose tax rate comes in percent form (8.25, as invoice details carry it) is taxed
     * at 0.0825: 10.00 x 0.0825 = 0.825 -> 0.83. 27.60 + 10.00 + 0.83 = 38.43.
     */
    @Test
    public void shippingTaxGivenInPercent() {
        mInvoice.setShipping(DomainFactory.newShipping(new BigDecimal("10.00"),
                DomainFactory.newTaxRate("Shipping tax", new BigDecimal("8.25"))));
        assertEquals("38.43", mInvoice.getGrandTotal().toPlainString());
    }

    /**
     * Adding an item again raises its quantity, setting a quantity replaces it, a quantity that
     * sums to zero removes the line, and a removed item leaves the totals at the next
     * recalculation.
     */
    @Test
    public void quantityChangesAndRemoval() {
        assertTotals("25.50", "2.10", "0", "0", "27.60");

        mInvoice.addItem(mShirt, BigDecimal.ONE);
        assertEquals(0, new BigDecimal(3).compareTo(mInvoice.getQuantityForItem(mShirt)));
        assertTotals("35.50", "2.93", "0", "0", "38.43");

        mInvoice.setQuantityForItem(mSocks, new BigDecimal(4));
        assertTotals("52.00", "4.30", "0", "0", "56.30");

        mInvoice.addItem(mShirt, new BigDecimal(-3));
        assertEquals(1, mInvoice.getItems().size());
        assertTotals("22.00", "1.82", "0", "0", "23.82");

        mInvoice.removeItem(mSocks);
        mInvoice.recalculate();
        assertEquals(0, mInvoice.getItems().size());
        assertTotals("0.00", "0.00", "0", "0", "0.00");
    }
}
