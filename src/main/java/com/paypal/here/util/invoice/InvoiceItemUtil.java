/*
 * Hands out local and inventory item ids from static counters and splits an invoice's tax by tax
 * rate for printing. Local ids count down from -1 and inventory ids count up from the value set by
 * refreshIdCounter, so a non-negative id marks an inventory item. calculateIndividualTaxes first
 * turns the cart discount into money, spreads it over the items by their share of the subtotal,
 * then computes each taxed item's tax and sums it per rate. The counters are plain static fields
 * with no synchronization.
 */
package com.paypal.here.util.invoice;

import com.paypal.here.domain.TaxInfo;
import com.paypal.here.domain.inventory.MutableInventoryItem;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.printing.PrinterTextFormatter;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoiceItemUtil {
    /**
     * Format pattern applied to the decremented s_startId.
     */
    private static String s_localId = "%s";
    private static long idCounter = 0;
    private static int s_startId = 0;
    private static final int SCALE_FOR_DISCOUNT_CALCULATION_FOR_ITEM = 4;

    public static String createNewLocalId() {
        // The pre-decrement makes the first call return "-1", then "-2", and so on.
        return String.format(s_localId, --s_startId);
    }

    /**
     * Returns the current counter and then advances it: after refreshIdCounter with a highest id
     * of 7, the next ids are 8, 9 and so on.
     */
    public static long createNewInventoryId() {
        idCounter = idCounter + 1;
        return idCounter - 1;
    }

    public static boolean isItemFromInventory(String inventoryId) {
        // Throws NumberFormatException when the id is not a whole number.
        long id = Long.parseLong(inventoryId);
        return (id >= 0);
    }

    public static boolean isItemFromInventory(InvoiceItem invoiceItem) {
        return ((invoiceItem != null) && isItemFromInventory(invoiceItem.getInventoryId()));
    }

    public static Map<TaxRate, TaxInfo> calculateIndividualTaxes(PPHInvoice invoice, boolean TPPShowLineForWidePrinters) {
        Map<TaxRate, TaxInfo> map = new HashMap<>();
        int fractionDigits = BigDecimalUtils.getDefaultFractionDigits(invoice.getSeller().getMerchantCurrency());
        RoundingMode roundingMode = RoundingMode.HALF_UP;
        List<InvoiceItem> items = invoice.getItems();
        TaxRate tax;
        BigDecimal singleItemTax;
        BigDecimal singleItemDiscount;
        BigDecimal singleItemSubTotal;

        Discount cartDiscount = invoice.getDiscount();
        BigDecimal discountAmount = BigDecimal.ZERO;

        // Only a non-zero cart discount is converted; a null discount leaves the amount at zero,
        // which skips the spreading step below.
        if ((cartDiscount != null)
                && (cartDiscount.getType().equals(Discount.Type.PercentOff) && (!cartDiscount.getValue().equals(BigDecimal.ZERO)))) {
            // Percent-off becomes money: a subtotal of 200 with a value of 10 gives 200×0.1 = 20.
            discountAmount = invoice.getSubTotal().multiply(
                    cartDiscount.getValue().divide(new BigDecimal(100))
            );
        } else if ((cartDiscount != null)
                && (cartDiscount.getType().equals(Discount.Type.TotalOff) && (!cartDiscount.getValue().equals(BigDecimal.ZERO)))) {
            discountAmount = cartDiscount.getValue();
        }

        for (InvoiceItem item : items) {
            singleItemDiscount = BigDecimal.ZERO;
            singleItemSubTotal = item.getPrice().multiply(invoice.getQuantityForItem(item));

            // Spread the cart discount over the items by their share of the subtotal
            if (!BigDecimalUtils.isZero(discountAmount) && !BigDecimalUtils.isZero(invoice.getSubTotal())) {
                // The share is rounded to four places before multiplying: subtotal 100, item 30
                // and discount 10 give 0.3000×10 = 3.0000, stored as 3.00 for a two-digit
                // currency.
                singleItemDiscount = (discountAmount
                        .multiply(singleItemSubTotal
                                .divide(invoice.getSubTotal(),
                                        SCALE_FOR_DISCOUNT_CALCULATION_FOR_ITEM,
                                        roundingMode))
                        .setScale(fractionDigits, roundingMode));
            }

            // Items without a rate, or with a zero percentage, add nothing to the map.
            if ((item.getTaxRate() != null)
                    && (item.getTaxRate().getRateAsPercent().compareTo(BigDecimal.ZERO) != 0)) {
                tax = item.getTaxRate();
                BigDecimal rate = tax.getRate();
                singleItemSubTotal = singleItemSubTotal.setScale(fractionDigits, roundingMode);
                // The code treats rate as a fraction, adding one to it for inclusive prices.
                rate = rate.setScale(SCALE_FOR_DISCOUNT_CALCULATION_FOR_ITEM, roundingMode);

                if (invoice.getTaxInclusive()) {
                    // Inclusive prices already hold the tax: net 27.50 at rate 0.1 gives 27.50 -
                    // 27.50/1.1000 = 2.50.
                    singleItemTax = singleItemSubTotal.subtract(singleItemDiscount);
                    singleItemTax = (singleItemTax
                            .subtract(singleItemTax
                                    .divide(rate.add(BigDecimal.ONE),
                                            SCALE_FOR_DISCOUNT_CALCULATION_FOR_ITEM,
                                            roundingMode))
                            .setScale(fractionDigits, roundingMode));
                } else {
                    // Exclusive prices add tax on top: 27.50×0.1000 = 2.75.
                    singleItemTax = singleItemSubTotal.subtract(singleItemDiscount);
                    singleItemTax = (singleItemTax
                            .multiply(rate)
                            .setScale(fractionDigits, roundingMode));
                }

                // Amounts for the same rate are summed as doubles, and item names are joined with
                // a comma plus the separator PrinterTextFormatter returns for the printer-width
                // flag.
                if (map.containsKey(tax)) {
                    Double currentAmount = map.get(tax).getAmount();
                    Double newCurrentAmount = currentAmount + singleItemTax.doubleValue();
                    map.put(tax,
                            new TaxInfo(
                                    newCurrentAmount,
                                    map.get(tax).getName()
                                            + ","
                                            + PrinterTextFormatter.addOneLine(TPPShowLineForWidePrinters)
                                            + item.getName()));
                } else {
                    map.put(
                            tax,
                            new TaxInfo(
                                    singleItemTax.doubleValue(),
                                    item.getName()));
                }
            }
        }
        return map;
    }

    /**
     * Sets the next inventory id one past the highest id in the list; an empty list gives 1, since
     * the maximum starts at 0.
     */
    public static void refreshIdCounter(List<MutableInventoryItem> items) {
        setIdCounter(getMaxIdNumber(items) + 1);
    }

    private static long getMaxIdNumber(List<MutableInventoryItem> items) {
        long maxOfIdsFromInventory = 0;

        for (InventoryItem item : items) {
            maxOfIdsFromInventory = (item.getId() > maxOfIdsFromInventory) ? item.getId() : maxOfIdsFromInventory;
        }
        return maxOfIdsFromInventory;
    }

    private static void setIdCounter(long counter) {
        // Negative values are ignored, leaving the counter as it was.
        idCounter = counter > -1 ? counter : idCounter;
    }
}
