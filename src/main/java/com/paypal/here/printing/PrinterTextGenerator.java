/*
 * Builds receipt text for an invoice, either as plain printer text or, when isForPrinter is false,
 * as a string wrapped in an html tag for on-screen display. For a completed sale, each public
 * getReceiptData overload appends sections in a fixed order: header, business address, order
 * details, items, totals, payment, terminal, VAT id, billing name, policies, note, tax footnote
 * and the transaction type and copy labels. Each section comes from a private helper that returns
 * a fragment, and PrinterTextFormatter does the layout. One overload reads payment and card
 * details by parsing the invoice memo and takes refunds as a map keyed by timestamp strings; the
 * other takes a SecureCreditCard and reads refunds from the invoice. GB tax letters live in static
 * state shared by the item and tax helpers, so items must be rendered before the tax totals that
 * look those letters up.
 */
package com.paypal.here.printing;

import android.content.res.Resources;

import com.paypal.android.base.Logging;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.domain.TaxInfo;
import com.paypal.here.domain.invoicing.RefundDetails;
import com.paypal.here.domain.invoicing.RefundHistory;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.util.AddressUtils;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.here.util.NameUtils;
import com.paypal.here.util.invoice.DiscountUtil;
import com.paypal.here.util.invoice.InvoiceItemUtil;
import com.paypal.here.util.invoice.TaxUtil;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

public class PrinterTextGenerator {

    /**
     * Character code of 'A'. getTaxReference adds the number of letters handed out so far, so the
     * first new GB rate gets A, the second B, and so on.
     */
    public static final int ASCII_FIRST_CHARACTER = 65;
    /**
     * Tax lettering state is static, so every receipt built in the process shares it. Within this
     * class the referenced counter only grows and letters are only added; the setters are the only
     * way to reset them. The unique-tax counter is recounted for each item list.
     */
    private static int numberOfTaxesReferenced = 0;
    private static int numberOfUniqueTaxes = 0;
    /**
     * Maps a tax rate, as a double, to the letter printed beside items at that rate.
     * getTaxReference fills it and getTaxRefInTotal only reads it, so a tax line in the totals
     * shows a letter only after some item at that rate has been rendered.
     */
    private static Map<Double, String> taxCharMaping = new HashMap<Double, String>();
    /**
     * Maximum length of the business name used as the billing name when the merchant has no name
     * on statements.
     */
    public static final int BUSINESSNAME_LAST_TEN = 10;
    /**
     * Number of trailing serial-number characters left visible on the terminal line; shorter
     * serials print no terminal line at all.
     */
    public static final int LAST_FOUR = 4;

    public static int getNumberOfUniqueTaxes() {
        return numberOfUniqueTaxes;
    }

    public static void setNumberOfUniqueTaxes(int numberOfUniqueTaxes) {
        PrinterTextGenerator.numberOfUniqueTaxes = numberOfUniqueTaxes;
    }

    public static int getNumberOfTaxesReferenced() {
        return numberOfTaxesReferenced;
    }

    public static void setNumberOfTaxesReferenced(int numberOfTaxesReferenced) {
        PrinterTextGenerator.numberOfTaxesReferenced = numberOfTaxesReferenced;
    }

    /**
     * Returns the live map rather than a copy, so entries that getTaxReference puts through it
     * land in the shared static field.
     */
    public static Map<Double, String> getTaxCharMap() {
        return taxCharMaping;
    }

    public static void setTaxCharMap(Map<Double, String> taxCharMaping) {
        PrinterTextGenerator.taxCharMaping = taxCharMaping;
    }

    /**
     * Receipt for the memo-driven overload. refundMap maps timestamp strings in
     * yyyy-MM-dd'T'HH:mm:ss'Z' form to signed amounts; when it is null or empty, no refund lines
     * appear. A cancelled invoice skips items, totals and payment, and prints only the cancelled
     * header, the not-charged text, the payer name, the memo's card text and the VAT id.
     */
    public static String getReceiptData(IMerchant merchant, ITaxService taxService, PPHInvoice invoice, Map<String,Double> refundMap, PrintingService.ReceiptCopyVersion copyVersion, PrintingService.ReceiptTransactionType transactionType, boolean isForPrinter) {
        boolean taxSwitch = taxService.isTaxEnabled();
        boolean isCancelledInvoice = invoice.isCancelled();
        StringBuilder sb = null;
        // The display variant opens an html tag whose closing tag comes from getReceiptDataEnd,
        // which is appended after both branches below. Any new exit path must still append it.
        if(isForPrinter){
            sb = new StringBuilder();
        }else{
            //ANDROID - needed to fake this out and create an HTML string instead
            sb = new StringBuilder("<html style=\"font-size: 2em\">");
        }

        sb.append(PrinterTextFormatter.centerAlign(getHeaderString(merchant, isForPrinter),isForPrinter));
        sb.append(AddressUtils.getBusinessNameAndAddress(merchant, isForPrinter));
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        sb.append(getOrderDetailsString(invoice, merchant, isForPrinter));
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        sb.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));

        if(!isCancelledInvoice) {
            // Items must be rendered before getInvoiceDetailsString, because appendTax looks up
            // the GB letters that item rendering puts into the shared tax map.
            sb.append(getItemsString(merchant.getMerchantCurrency(), merchant, invoice, isForPrinter));
            sb.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
            sb.append(PrinterTextFormatter.addLine(getInvoiceDetailsString(merchant, invoice, refundMap, isForPrinter, taxSwitch), isForPrinter));
            sb.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));

            String paymentMethodString = getPaymentDetailsString(invoice, merchant, isForPrinter);
            sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
            sb.append(paymentMethodString);

            sb.append(PrinterTextFormatter.addLineIfNotEmpty(getTerminalInfo(merchant, isForPrinter), isForPrinter));
            sb.append(getOtherMerchantInformation(merchant, isForPrinter));

            // The billing-name block depends on whether the memo carries card details, meaning
            // KEY, SWIPE, SCAN or CHIP plus a parenthesised card part, not on the invoice's
            // payment method.
            if (isCCTransaction(invoice)) {
                sb.append(getBillingStringHelper(merchant, isForPrinter));
                sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
            }

            sb.append(getReturnPolicy(merchant, isForPrinter));
            sb.append(getPrivacyPolicy(merchant, isForPrinter));

            sb.append(PrinterTextFormatter.addLineIfNotEmpty(getNote(merchant, isForPrinter), isForPrinter));
            sb.append(PrinterTextFormatter.addLineIfNotEmpty(getIncludedTax(merchant,invoice.getTaxInclusive(), isForPrinter), isForPrinter));

            // Only successful receipts end with the transaction type and copy labels; the
            // cancelled branch omits them.
            sb.append(PrinterTextFormatter.centerAlign(transactionType.getName(), isForPrinter));
            sb.append(PrinterTextFormatter.addTwoLines(isForPrinter));
            sb.append(PrinterTextFormatter.centerAlign(copyVersion.getName(), isForPrinter));
        }else{
            sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
            // failSale is passed as false here, so getFailSaleStr produces the cancelled header
            // text.
            sb.append(getDeclineStr(invoice, merchant, false, isCancelledInvoice, isForPrinter));
        }
        //ANDROID - the html close tag is signature agnostic (and is included even when the invoice is marked as cancelled)
        sb.append(getReceiptDataEnd(isForPrinter));

        return sb.toString();

    }

    /**
     * Receipt for the card overload; refunds come from the invoice itself rather than from a map.
     * When failSale or isCancelled is set, the body is replaced by a not-charged block built from
     * creditCard. creditCard may be null, and then the block has no card lines.
     */
    public static String getReceiptData(IMerchant merchant, ITaxService taxService, PPHInvoice invoice, SecureCreditCard creditCard, PrintingService.ReceiptCopyVersion copyVersion, PrintingService.ReceiptTransactionType transactionType, boolean isCancelled, boolean failSale, boolean isForPrinter) {

        boolean taxSwitch = taxService.isTaxEnabled();
        StringBuilder sb = null;
        if(isForPrinter){
            sb = new StringBuilder();
        }else{
            //ANDROID - needed to fake this out and create an HTML string instead
            sb = new StringBuilder("<html style=\"font-size: 2em\">");
        }
        sb.append(PrinterTextFormatter.centerAlign(getHeaderString(merchant, isForPrinter),isForPrinter));
        sb.append(AddressUtils.getBusinessNameAndAddress(merchant, isForPrinter));
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        sb.append(getOrderDetailsString(invoice, merchant, isForPrinter));
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        sb.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));

        // Either flag alone switches to the decline body. When both are set, the header reads as
        // cancelled because getFailSaleStr checks cancellation first.
        if (!failSale && !isCancelled) {
            // As in the memo overload, items go before the totals so the GB tax letters already
            // exist when appendTax prints the tax lines.
            sb.append(getItemsString(invoice, isForPrinter));
            sb.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
            sb.append(PrinterTextFormatter.addLine(getInvoiceDetailsString(invoice, merchant, isForPrinter, taxSwitch), isForPrinter));
            sb.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
            sb.append(PrinterTextFormatter.addLine(getPaymentDetailsString(invoice, creditCard, isForPrinter), isForPrinter));
            sb.append(PrinterTextFormatter.addLineIfNotEmpty(getTerminalInfo(merchant, isForPrinter), isForPrinter));
            sb.append(getOtherMerchantInformation(merchant, isForPrinter));
            sb.append(getBillingString(invoice, merchant, isForPrinter));
            sb.append(getReturnPolicy(merchant, isForPrinter));
            sb.append(getPrivacyPolicy(merchant, isForPrinter));
            sb.append(PrinterTextFormatter.addLineIfNotEmpty(getNote(merchant, isForPrinter), isForPrinter));
            sb.append(PrinterTextFormatter.addLineIfNotEmpty(getIncludedTax(merchant,invoice.getTaxInclusive(), isForPrinter), isForPrinter));

            sb.append(PrinterTextFormatter.centerAlign(transactionType.getName(), isForPrinter));
            sb.append(PrinterTextFormatter.addTwoLines(isForPrinter));
            sb.append(PrinterTextFormatter.centerAlign(copyVersion.getName(), isForPrinter));
        } else {
            sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
            sb.append(getDeclineStr(creditCard, merchant, failSale, isCancelled, isForPrinter));
        }
        //ANDROID - the html close tag is signature agnostic (and is included even when the invoice is marked as cancelled)
        sb.append(getReceiptDataEnd(isForPrinter));


        return sb.toString();

    }

    /**
     * Not-charged block for a declined or cancelled card sale: status header, not-charged text,
     * card lines from getCreditCardInfo with no invoice, and the GB VAT id if there is one.
     */
    private static String getDeclineStr(SecureCreditCard creditCard, IMerchant merchant, boolean failSale, boolean isCancelledInvoice, boolean isForPrinter) {
        StringBuilder sb = new StringBuilder(getFailSaleStr(failSale, isCancelledInvoice, isForPrinter));
        sb.append(MyApp.getContext().getResources().getString(R.string.receipts_notcharged));
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        sb.append(getCreditCardInfo(creditCard, isForPrinter));
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        sb.append(getOtherMerchantInformation(merchant, isForPrinter));
        return sb.toString();
    }

    /**
     * Not-charged block for a cancelled invoice. The payer name comes from the invoice's customer
     * info and the card text from its memo; the card line is empty when the memo has no card part.
     */
    private static String getDeclineStr(PPHInvoice invoice, IMerchant merchant, boolean failSale, boolean isCancelledInvoice, boolean isForPrinter) {
        StringBuilder sb = new StringBuilder(getFailSaleStr(failSale, isCancelledInvoice, isForPrinter));
        sb.append(MyApp.getContext().getResources().getString(R.string.receipts_notcharged));
        sb.append(getPayerName(invoice, merchant, isForPrinter));
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        sb.append(getCardNumberForIDetails(invoice));
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        sb.append(getOtherMerchantInformation(merchant, isForPrinter));
        return sb.toString();
    }

    //Pull out the card info from the memo section, or an empty string when there is none
    private static String getCardNumberForIDetails(PPHInvoice invoice) {
        // The memo must be non-null, because parsing starts by calling replace on it.
        Map<String, String> paymentInfoAndLocation = getPaymentInfoAndLocation(invoice.getMemo());
        String cardInfo = paymentInfoAndLocation.get("cardinfo");
        if (cardInfo == null) {
            return "";
        } else {
            return cardInfo;
        }
    }

    //Method to return a string to print out as a header
    private static String getFailSaleStr(boolean failSale, boolean isCancelledInvoice, boolean isForPrinter) {
        StringBuilder sb = new StringBuilder();
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        // Cancellation is checked first, so it wins over failSale. With neither flag set, the
        // header is just the two line fragments with nothing between them.
        if (isCancelledInvoice) {
            sb.append(MyApp.getContext().getResources().getString(R.string.receipts_canceled));
        } else if (failSale) {
            sb.append(MyApp.getContext().getResources().getString(R.string.receipts_declined));
        }
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        return sb.toString();
    }

    /**
     * Printer text ends with two newline characters; display text ends by closing the html tag
     * opened in getReceiptData.
     */
    private static String getReceiptDataEnd(Boolean isForPrinter){
        if(isForPrinter){
            return "\n\n";
        }else{
            //ANDROID - gotta close the html tag
            return "</html>";
        }
    }

    //gets the payer name
    private static String getPayerName( PPHInvoice invoice, IMerchant merchant, Boolean isForPrinter) {
        // Missing customer info or missing name parts become empty strings before
        // NameUtils.formatName, so it is never handed a null name. The result starts with one line
        // fragment.
        StringBuilder sb = new StringBuilder();
        String firstName = null;
        String lastName  = null;
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));

        if(invoice.getCustomerInfo() != null){
            firstName = invoice.getCustomerInfo().getFirstName();
        }

        if(invoice.getCustomerInfo() != null){
            lastName = invoice.getCustomerInfo().getLastName();
        }

        firstName = firstName == null ? "" : firstName;
        lastName = lastName == null ? "" : lastName;

        sb.append(NameUtils.formatName(firstName, lastName, merchant));
        return sb.toString();
    }

    private static String getTerminalInfo(IMerchant merchant, boolean isForPrinter) {
        StringBuilder sb = new StringBuilder();
        // A terminal line is printed only for merchants whose features support chip and PIN, and
        // only when the serial is longer than four characters. For example, a serial of
        // ABCD12345678 prints as ****** followed by 5678.
        if (merchant.getAvailableFeatures().supportsChipAndPin()) {
            String isn = MyApp.getBondSerialNumber();
            if (StringUtils.isNotEmpty(isn) && isn.length() > LAST_FOUR) {
                sb.append(PrinterTextFormatter.addTwoLines(isForPrinter));
                String redactedName = "******" + isn.substring(isn.length() - LAST_FOUR);
                sb.append(MyApp.getContext().getResources().getString(R.string.receipts_terminal_id)).append(redactedName);
                sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
            }
        }
        return sb.toString();
    }

    private static String getIncludedTax(IMerchant merchant, boolean isInclusive, boolean isForPrinter){
        // The payer country code must be non-null, since every country check below calls
        // equalsIgnoreCase on it.
        String countryCode = merchant.getUserDetails().getPayerCountryCode();
        StringBuilder sb = new StringBuilder();
        // For tax-inclusive invoices this prints the key for the asterisks that appendTax puts
        // after each tax name and that getTaxReference puts before AU item prices; JP gets the
        // consumption-tax wording. Non-inclusive invoices print a no-GST line, but only for AU.
        if(isInclusive){
            sb.append(PrinterTextFormatter.addTwoLines(isForPrinter));
            if(countryCode.equalsIgnoreCase("JP")){
                sb.append("* = ").append(MyApp.getContext().getResources().getString(R.string.receipts_consumption_tax));
            }else{
                sb.append("* = ").append(MyApp.getContext().getResources().getString(R.string.tax_included));
            }
            sb.append(PrinterTextFormatter.addTwoLines(isForPrinter));
        }else{
            if(countryCode.equalsIgnoreCase("AU")){
                sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
                sb.append(MyApp.getContext().getResources().getString(R.string.receipts_no_gst));
                sb.append(PrinterTextFormatter.addTwoLines(isForPrinter));
            }
        }
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        return sb.toString();
    }

    /**
     * getPaymentInfoAndLocation always puts a paymentinfo entry, so the result comes down to
     * whether a cardinfo entry exists. That entry needs KEY, SWIPE, SCAN or CHIP in the memo's
     * payment part.
     */
    private static boolean isCCTransaction(PPHInvoice invoice) {
        Map<String,String> scanMemo = getPaymentInfoAndLocation(invoice.getMemo());
        String paymentMethod = scanMemo.get("paymentinfo");
        String cardInfo = scanMemo.get("cardinfo");
        return paymentMethod != null && cardInfo != null;
    }

    private static String getNote(IMerchant merchant, boolean isForPrinter) {
        String note =  merchant.getReceiptNote();
        return PrinterTextFormatter.addLineIfNotEmpty(note, isForPrinter);
    }

    private static String getReturnPolicy(IMerchant merchant, boolean isForPrinter) {
        StringBuilder sb = new StringBuilder();
        // StringUtils.isNotEmpty decides, so an empty policy adds nothing, not even the
        // surrounding line fragments.
        String returnPolicy = merchant.getReturnPolicy();
        if(StringUtils.isNotEmpty(returnPolicy) ){
            sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
            sb.append(returnPolicy);
            sb.append(PrinterTextFormatter.addTwoLines(isForPrinter));
        }

        return sb.toString();
    }

    private static String getPrivacyPolicy(IMerchant merchant, boolean isForPrinter) {
        StringBuilder sb = new StringBuilder();
        // Only AU and HK have a privacy-policy text; every other country gets an empty string.
        String countryCode = merchant.getUserDetails().getPayerCountryCode();
        if (countryCode.equalsIgnoreCase("AU")) {
            sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
            sb.append(MyApp.getContext().getResources().getString(R.string.receipts_au_policy));
            sb.append(PrinterTextFormatter.addTwoLines(isForPrinter));
        }else if(countryCode.equalsIgnoreCase("HK")){
            sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
            sb.append(MyApp.getContext().getResources().getString(R.string.receipts_hk_policy));
            sb.append(PrinterTextFormatter.addTwoLines(isForPrinter));
        }

        return sb.toString();
    }

    private static String getBillingString(PPHInvoice invoice, IMerchant merchant, Boolean isForPrinter) {
        StringBuilder sb = new StringBuilder();
        //Only credit card payments get the billing line
        PaymentMethod paymentMethod = invoice.getPaymentMethod();
        // This is decided by the invoice's payment method, on which equals is called, so the
        // invoice must have one set; the memo overload uses isCCTransaction instead.
        if(paymentMethod.equals(PaymentMethod.CREDITCARD)){
            sb.append(getBillingStringHelper(merchant, isForPrinter));
            sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        }
        return sb.toString();
    }

    private static String getBillingStringHelper(IMerchant merchant, boolean isForPrinter) {
        StringBuilder sb = new StringBuilder();
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        sb.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        String billingName = merchant.getNameOnStatements();
        StringBuilder sb2 = new StringBuilder();
        if(billingName.equalsIgnoreCase("")){
            //Fall back to the first ten characters of the business name
            String businessName = merchant.getUserDetails().getBusinessName();
            // Math.min keeps substring in range for names shorter than ten characters. For
            // example, Harbour Coffee Roasters becomes Harbour Co and Deli stays Deli.
            billingName = businessName.substring(0, Math.min(businessName.length(), BUSINESSNAME_LAST_TEN));
        }
        // The localized format string receives the billing name as its argument.
        sb2.append(String.format(MyApp.getContext().getResources().getString(R.string.receipts_transaction_name_creditcard), billingName));
        sb.append(sb2.toString());
        sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
        sb.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
        return sb.toString();
    }

    private static String getHeaderString(IMerchant merchant, boolean isForPrinter) {
        String countryCode = merchant.getUserDetails().getPayerCountryCode();
        StringBuilder sb = new StringBuilder();
        // Only AU receipts get a tax-invoice title; elsewhere the header is an empty string passed
        // to centerAlign.
        if(countryCode.equalsIgnoreCase("AU")){
            sb.append(MyApp.getContext().getResources().getString(R.string.receipts_tax_invoice));
            sb.append(PrinterTextFormatter.addTwoLines(isForPrinter));
        }
        return sb.toString();
    }

    /**
     * Totals block for the card overload: the subtotal read from the invoice, then discount, tax
     * lines when tax is on, and tip, followed by either a plain total or refund lines with an
     * adjusted total. Discount and tip lines appear only for amounts above zero.
     */
    private static String getInvoiceDetailsString(PPHInvoice invoice, IMerchant merchant, boolean isForPrinter, boolean taxSwitch) {
        Currency merchantCurrency = merchant.getMerchantCurrency();
        StringBuffer buffer = new StringBuffer();
        BigDecimal subTotal = invoice.getSubTotal();
        BigDecimal grandTotal = invoice.getGrandTotal();


        buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Subtotal), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(subTotal),isForPrinter));
        //Append the discount
        if (invoice.getDiscountTotal().compareTo(BigDecimal.ZERO) > 0) {
            appendDiscount(invoice, buffer, isForPrinter);
        }
        //Append all of the taxes
        if (taxSwitch) {
            appendTax(merchant, buffer, invoice, isForPrinter);
        }
        //Append the tip
        if (invoice.getTipAmount().compareTo(BigDecimal.ZERO) > 0) {
            appendTip(invoice, buffer, isForPrinter);
        }

        // The refunded amount becomes a negative map entry keyed by the current time, since the
        // invoice holds no date for it; for example, 10.00 refunded gives an entry of -10.00
        // stamped now.
        Double refundTotal = invoice.getRefundedAmount().doubleValue();
        if (refundTotal != null && refundTotal > 0.0) {
            Map<String, Double> refundMap = new HashMap<String, Double>();
            String key = DateTimeUtils.formatCustomDate("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date());
            Double value = refundTotal * -1.0;
            refundMap.put(key, value);
            //Append any refunds added so far
            refundTotal += addExistingRefundDetails(invoice, refundMap);
            // Called with false first, so nothing is printed and the returned sum is not used
            // here.
            appendRefund(merchantCurrency, buffer, refundMap, isForPrinter, false);


            //Refunds exceeding the grand total are shown as tip
            if (BigDecimalUtils.formatAsAmount(grandTotal).doubleValue() < refundTotal) {
                double tipAmount = refundTotal - BigDecimalUtils.formatAsAmount(grandTotal).doubleValue();
                buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Tip), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(BigDecimal.valueOf(tipAmount)), isForPrinter));
                buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));
                appendRefund(merchantCurrency, buffer, refundMap, isForPrinter, true);
                buffer.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
                buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));

                //ANDROID - No price - just showing the User the total is 0.00
                buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Default_Total_Title), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(BigDecimal.ZERO), isForPrinter));
            } else {
                buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));

                appendRefund(merchantCurrency, buffer, refundMap, isForPrinter, true);
                buffer.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
                buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));
                // Otherwise the total is the grand total less refunds; for example, 25.00 less
                // 10.00 prints 15.00. The double arithmetic is turned back into a BigDecimal for
                // formatting.
                buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Default_Total_Title), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(BigDecimal.valueOf(BigDecimalUtils.formatAsAmount(grandTotal).doubleValue() - refundTotal)), isForPrinter));
            }
        } else {
            // Without refunds, the total line shows the invoice's grand total unchanged.
            buffer.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
            buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));
            buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Default_Total_Title), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(grandTotal), isForPrinter));
        }

        return buffer.toString();
    }

    /**
     * Adds one map entry per history record, keyed by its formatted date and holding the amount as
     * given, and returns the sum of the records' amounts with the sign flipped. A missing history
     * or record list returns 0.0 and adds nothing.
     */
    private static Double addExistingRefundDetails(PPHInvoice invoice, Map<String, Double> refundMap) {
        Double refundTotal = 0.0;
        RefundHistory rHistory = invoice.getRefundHistory();
        if (rHistory != null && rHistory.getRefundHistory() != null) {
            for (RefundDetails rd : rHistory.getRefundHistory()) {
                BigDecimal amount = BigDecimalUtils.formatAsBigDecimal(rd.getAmount());
                refundTotal += (amount.doubleValue() * -1.0);
                refundMap.put(DateTimeUtils.formatCustomDate("yyyy-MM-dd'T'HH:mm:ss'Z'", rd.getDate()), amount.doubleValue());
            }
        }
        return refundTotal;
    }



    /**
     * The currency comes from the invoice's own merchant here, not from the merchant passed to
     * getReceiptData.
     */
    private static void appendTip(PPHInvoice invoice, StringBuffer buffer, boolean isForPrinter) {
        BigDecimal tipAmount = invoice.getTipAmount();
        String currencyToken = invoice.getMerchant().getMerchantCurrency().getSymbol();
        buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Tip), currencyToken + BigDecimalUtils.formatAsString(tipAmount), isForPrinter));
    }

    /**
     * Uses the invoice's stored discount total; the other appendDiscount overload recomputes the
     * amount from the Discount object.
     */
    private static void appendDiscount(PPHInvoice invoice, StringBuffer buffer, boolean isForPrinter) {
        BigDecimal discountAmount =  invoice.getDiscountTotal();
        Currency currency = invoice.getMerchant().getMerchantCurrency();
        buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Discount), "-" + currency.getSymbol() + BigDecimalUtils.formatAsString(discountAmount),isForPrinter));
    }

    /**
     * Item lines for the card overload. The country comes from the invoice merchant's user
     * country, and quantities are formatted by Money.formatStripTrailingZeros rather than rounded
     * to whole numbers as in the memo overload.
     */
    private static String getItemsString(PPHInvoice invoice, boolean isForPrinter) {
        StringBuilder stringBuilder = new StringBuilder();
        // The unique-rate count is set from this list before the loop, because the GB condition
        // inside reads numberOfUniqueTaxes.
        List<InvoiceItem> invItems = new ArrayList<InvoiceItem>(invoice.getItems());
        String countryCode = invoice.getMerchant().getUserCountry().getCode();
        //STEP 1: Determine the number of unique Taxes
        setNumberOfUniqueTaxes(countUniqueTaxRates(invItems));
        //STEP 2: Print the items
        for (InvoiceItem item : invItems) {
            // Items named gratuity, in any letter case, are left off the list; calculateSubTotal
            // skips them the same way.
            if(!item.getName().equalsIgnoreCase("gratuity")){
                BigDecimal qty = invoice.getQuantityForItem(item);
                StringBuilder sb = new StringBuilder(Money.formatStripTrailingZeros(qty));
                sb.append(" x ").append(item.getName());


                // The line amount is unit price times quantity; for example, 3 x 2.50 gives 7.50
                // before formatting.
                String itemPriceTotal = invoice.getMerchant().getMerchantCurrency().getSymbol() + BigDecimalUtils.formatAsString(item.getPrice().multiply(qty));

                //GB Taxation Requirement - add superscript letter ONLY when there are different types of taxes included
                if (countryCode.equals("GB") && invItems.size() > 1 && numberOfUniqueTaxes > 1 && item.getTaxRate() != null) {
                    String taxRef = getTaxReference(BigDecimalUtils.formatAsAmount(item.getTaxRate().getRate()).doubleValue(), countryCode, invoice.getTaxInclusive()); //Get the letter associated with the tax
                    itemPriceTotal = taxRef + itemPriceTotal;
                } else if (countryCode.equals("AU") && item.getTaxRate() != null) { //AU Taxation Requirement - add asterisk every item if it is tax inclusive
                    String taxRef = getTaxReference(BigDecimalUtils.formatAsAmount(item.getTaxRate().getRate()).doubleValue(), countryCode, invoice.getTaxInclusive());
                    itemPriceTotal = taxRef + itemPriceTotal;
                }

                stringBuilder.append(PrinterTextFormatter.fitTextToMinimalLines(sb.toString(), itemPriceTotal, isForPrinter));
                //Item description on its own row when it exists
                if (StringUtils.isNotEmpty(item.getDescription())) {
                    stringBuilder.append(PrinterTextFormatter.addTwoSpaces(isForPrinter));
                    stringBuilder.append(item.getDescription());
                    stringBuilder.append(PrinterTextFormatter.addOneLine(isForPrinter));
                }
            }
        }



        return stringBuilder.toString();
    }

    private static String getOrderDetailsString(PPHInvoice invoice, IMerchant merchant, boolean isForPrinter) {
        // The date line comes first, followed by the invoice number filled into the localized
        // order-row title.
        String dateAndTime = String.format(getFormattedDateTime( invoice.getInvoiceDate(), merchant));
        String invoiceId = String.format(MyApp.getContext().getResources().getString(R.string.OrderWithNoDetails_RowTitle), invoice.getInvoiceNumber());
        return dateAndTime + PrinterTextFormatter.addLine(invoiceId, isForPrinter);
    }

    private static String getFormattedDateTime(java.util.Date date, IMerchant merchant) {

        // The instance only supplies the default locale's date symbols; every branch below
        // replaces its pattern.
        SimpleDateFormat dateFormat = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.LONG);
        String countryCode = merchant.getUserDetails().getPayerCountryCode();

        // Four or more M letters give the full month name, so the ten used here print, for
        // example, March rather than Mar or 03.
        if(countryCode.equalsIgnoreCase("AU")){
            //e.g. 1 May 2012 at 12:34 AM
            dateFormat.applyPattern("d MMMMMMMMMM yyyy 'at' h:mm a");
        }else if(countryCode.equalsIgnoreCase("GB")){
            //e.g. 1 May 2012 at 12:34 AM
            dateFormat.applyPattern("d MMMMMMMMMM yyyy 'at' h:mm a");

        }else if(countryCode.equalsIgnoreCase("HK")){
            //e.g. 1 May 2012 at 12:34 AM
            dateFormat.applyPattern("d MMMMMMMMMM yyyy 'at' h:mm a");

        }else if(countryCode.equalsIgnoreCase("JP")){
            //Japan first checks whether the language is Japanese
            if(merchant.getCountry().getLocale().getLanguage().equalsIgnoreCase("ja")){
                //YEAR, MONTH and DAY are placeholders replaced with localized markers below
                dateFormat.applyPattern("yyyy' YEAR 'MM' MONTH 'd' DAY' 'at' HH:mm");
            }else{
              // Non-Japanese languages in JP get year, full month name, day and a 24-hour time.
              dateFormat.applyPattern("yyyy MMMMMMMMMM d 'at' HH:mm");
            }
        }else{
            //e.g. March 23, 2014 at 12:00 AM
            dateFormat.applyPattern("MMMMMMMMMM d, yyyy 'at' h:mm a");
        }


        //ANDROID ONLY - make sure the localized 'at' is used globally
        //So we string replace "at"
        String atReplacement = MyApp.getContext().getResources().getString(R.string.receipts_at_datetime);
        // YEAR, MONTH, DAY and at are quoted literals in the patterns, so they survive formatting
        // and can be swapped for localized text here.
        String yearReplacement = MyApp.getContext().getResources().getString(R.string.receipts_jp_year);
        String monthReplacement = MyApp.getContext().getResources().getString(R.string.receipts_jp_month);
        String dayReplacement = MyApp.getContext().getResources().getString(R.string.receipts_jp_day);
        // replaceAll treats its first argument as a regular expression and replaces every match in
        // the formatted string.
        return dateFormat.format(date).replaceAll("at",atReplacement)
                .replaceAll("YEAR", yearReplacement)
                .replaceAll("MONTH", monthReplacement)
                .replaceAll("DAY", dayReplacement);
    }

    /**
     * Payment section driven by the memo text. The part before the first @ becomes the payment
     * label: it is mapped to localized cash or check text when it equals those method names in any
     * case, and is otherwise printed as getPaymentInfoAndLocation returned it.
     */
    private static String getPaymentDetailsString(PPHInvoice invoice, IMerchant merchant, boolean isForPrinter) {
        StringBuffer buffer = new StringBuffer();
        Map<String, String> paymentInfoAndLocation = getPaymentInfoAndLocation(invoice.getMemo());
        String paymentInfo =  paymentInfoAndLocation.get("paymentinfo");
        String cardInfo = paymentInfoAndLocation.get("cardinfo");

        if(paymentInfo != null){

            buffer.append(MyApp.getContext().getString(R.string.PaymentInfoSectionHeader));
            if(paymentInfo.equalsIgnoreCase(PaymentMethod.CASH.name())){
                paymentInfo =  MyApp.getContext().getResources().getString(R.string.cash);
            }else if(paymentInfo.equalsIgnoreCase(PaymentMethod.CHECK.name())) {
                paymentInfo = MyApp.getContext().getResources().getString(R.string.PaymentTypeCheck);
            }

            buffer.append(PrinterTextFormatter.addLine(paymentInfo, isForPrinter));
            buffer.append(getPayerName(invoice, merchant, isForPrinter));
            if(cardInfo != null){
                // Card payments print the memo's card text and the transaction id of the invoice's
                // last transaction record, which must exist on this path.
                String transactionNumber = invoice.getLastTransactionRecord().getTransactionId();
                buffer.append(PrinterTextFormatter.addLine(cardInfo, isForPrinter));
                buffer.append(PrinterTextFormatter.addLine(MyApp.getContext().getString(R.string.receipts_transaction_number) + transactionNumber, isForPrinter));
            }else if(invoice.getPaymentMethod().getMethod().equals(PaymentMethod.PAYPAL.getMethod())){
                buffer.append(PrinterTextFormatter.addLine("#" + invoice.getTransactionID(), isForPrinter));
            }
        }

        return buffer.toString();
    }

    /**
     * Chooses lines by the invoice's payment method. Methods other than cash, check, credit card
     * and check-in print only the section header.
     */
    private static String getPaymentDetailsString(PPHInvoice invoice, SecureCreditCard creditCard, boolean isForPrinter) {
        StringBuffer buffer = new StringBuffer();
        PaymentMethod paymentMethod = invoice.getPaymentMethod();
        buffer.append(MyApp.getContext().getString(R.string.PaymentInfoSectionHeader));
        if(paymentMethod.equals(PaymentMethod.CASH)){
            buffer.append(PrinterTextFormatter.addLine(MyApp.getContext().getString(R.string.PaymentTypeCash), isForPrinter));
            buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));
        }else if(paymentMethod.equals(PaymentMethod.CHECK)){
            buffer.append(PrinterTextFormatter.addLine(MyApp.getContext().getString(R.string.PaymentTypeCheck), isForPrinter));
            buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));
        }else if(paymentMethod.equals(PaymentMethod.CREDITCARD)){
            buffer.append(getCreditCardInfo(invoice, creditCard, isForPrinter));


            // Credit card receipts need a last transaction record on the invoice, because its id
            // is read without a null check.
            String transactionNumber = invoice.getLastTransactionRecord().getTransactionId();
            buffer.append(PrinterTextFormatter.addLine(MyApp.getContext().getString(R.string.receipts_transaction_number) + transactionNumber, isForPrinter));

        }else if(paymentMethod.equals(PaymentMethod.CHECKIN)){

            // Check-in payments prefer the invoice's own transaction id and fall back to the last
            // transaction record when that id is empty. With neither, only the PayPal label is
            // printed.
            String transactionNumber = invoice.getTransactionID();
            if (StringUtils.isEmpty(transactionNumber) && invoice.getLastTransactionRecord() != null) {
                transactionNumber = invoice.getLastTransactionRecord().getTransactionId();
            }
            buffer.append(PrinterTextFormatter.addLine(MyApp.getContext().getString(R.string.PaymentTypePayPal), isForPrinter));
            if(StringUtils.isNotEmpty(transactionNumber)){
                buffer.append(PrinterTextFormatter.addLine("#" + transactionNumber, isForPrinter));
            }
        }

        return buffer.toString();
    }

    /**
     * Used by the decline path, where no invoice is passed, so a null card there produces an empty
     * string.
     */
    private static String getCreditCardInfo( SecureCreditCard creditCard, boolean isForPrinter) {
       return getCreditCardInfo(null, creditCard, isForPrinter);
    }

    /**
     * There are three outcomes. With no card but invoice payment info, the swiped headline plus
     * that info. With a card, a headline chosen by data source plus issuer and last four digits.
     * With neither, an empty string.
     */
    private static String getCreditCardInfo(PPHInvoice invoice, SecureCreditCard creditCard, boolean isForPrinter) {
        StringBuffer buffer = new StringBuffer();
        String cardDetails;
        if (creditCard == null && invoice != null && invoice.getPaymentInfo() != null) {
            //No card available: use the payment info stored on the invoice
            buffer.append(PrinterTextFormatter.addLine(MyApp.getContext().getResources().getString(R.string.SwipedCardHeadline), isForPrinter));
            buffer.append(PrinterTextFormatter.addLine(invoice.getPaymentInfo(), isForPrinter));

            cardDetails = buffer.toString();
        } else {
            SecureCreditCard.DataSourceType dataSourceType;
            if (creditCard != null) {
                dataSourceType = creditCard.getDataSourceType();
                // ENTER maps to the keyed headline and SCAN to the scanned one; every other data
                // source, including null, is labelled as swiped.
                if (dataSourceType == SecureCreditCard.DataSourceType.ENTER) {
                    buffer.append(PrinterTextFormatter.addLine(MyApp.getContext().getResources().getString(R.string.KeyedCardPaymentHeadline), isForPrinter));

                } else if (dataSourceType == SecureCreditCard.DataSourceType.SCAN) {
                    buffer.append(PrinterTextFormatter.addLine(MyApp.getContext().getResources().getString(R.string.ScannedCardPaymentType), isForPrinter));
                } else {
                    buffer.append(PrinterTextFormatter.addLine(MyApp.getContext().getResources().getString(R.string.SwipedCardHeadline), isForPrinter));
                }
                String cardInfoFmt = MyApp.getContext().getResources().getString(R.string.ChargeDetailsKeyed);
                String acctNum = creditCard.getLastFourDigits();
                String formattedMsg = String.format(cardInfoFmt, creditCard.getCardIssuer(), acctNum);
                buffer.append(PrinterTextFormatter.addLine(formattedMsg, isForPrinter));
            }
            cardDetails = buffer.toString();
        }

        return cardDetails;
    }

    public static Map<String, String> getPaymentInfoAndLocation(String memo) {
        String str = memo.replace("[","");
        str = str.replace("]","");
        // lastIndexOfAt is the index of the last piece in the split array, not a character
        // position.
        int lastIndexOfAt =  str.split("@").length - 1;
        String paymentInfo = str.split("@")[0];
        String locationInfo = str.split("@")[lastIndexOfAt];
        Map<String, String> paymentInfoAndLocation = new HashMap<String, String>();

        if(isCreditCardPayment(paymentInfo)){
            String cardInfo = getCardInfo(paymentInfo);
            //card memo shows the card type and the last digits of the card
            paymentInfoAndLocation.put("cardinfo", cardInfo);
            paymentInfo =  getCreditCardPaymentInfo(paymentInfo);
        }

        paymentInfoAndLocation.put("paymentinfo",paymentInfo);
        paymentInfoAndLocation.put("location",locationInfo);

        return paymentInfoAndLocation;
    }

    /**
     * This is a plain substring test, so these words anywhere in the payment part, even inside a
     * longer label, mark it as a card payment.
     */
    private static boolean isCreditCardPayment(String str) {
        return str.contains("KEY") || str.contains("SWIPE") || str.contains("SCAN") || str.contains("CHIP");
    }

    private static String getCardInfo(String str) {
        // Needs a parenthesised part containing a comma, such as (M,5678); otherwise substring or
        // the index 1 lookup throws. The type letter and the digits are used as written, without
        // trimming.
        String cardInfoString = str.substring(str.indexOf('(') + 1, str.indexOf(')'));
        String[] cardInfo = cardInfoString.split(",");
        String lastDigits =  cardInfo[1];
        String cardInfoFmt = MyApp.getContext().getResources().getString(R.string.ChargeDetailsKeyed);
        String cardType = cardInfo[0];
        Resources resources = MyApp.getContext().getResources();
        // M, A and D select the ShortMasterCardName, ShortAmExName and ShortDiscoverName strings;
        // any other letter gets ShortVisaName.
        String cardTypeStr = "M".equals(cardType) ? resources.getString(R.string.ShortMasterCardName) :
                "A".equals(cardType) ? resources.getString(R.string.ShortAmExName) :
                "D".equals(cardType) ? resources.getString(R.string.ShortDiscoverName) :
                resources.getString(R.string.ShortVisaName);
        return String.format(cardInfoFmt, cardTypeStr, lastDigits);
    }

    private static String getCreditCardPaymentInfo(String str) {
        String paymentString;
        // KEY is tested first, so a part containing both KEY and SWIPE gets the keyed headline;
        // SWIPE and CHIP share the swiped headline.
        if(str.contains("KEY")){
            paymentString = MyApp.getContext().getResources().getString(R.string.KeyedCardPaymentHeadline);
        }else if(str.contains("SWIPE") || str.contains("CHIP")){
            paymentString = MyApp.getContext().getResources().getString(R.string.SwipedCardHeadline);
        }else if(str.contains("SCAN")){
            paymentString = MyApp.getContext().getResources().getString(R.string.ScannedCardPaymentType);
        }else{
            paymentString = str;
        }
        return paymentString;

    }

    /**
     * Returns the prefix printed before an item price. For GB it is a letter plus two spaces,
     * reused for a rate already seen or newly assigned otherwise. For other countries it is an
     * asterisk plus two spaces when the invoice is tax inclusive. It is an empty string for a rate
     * of zero or below.
     */
    private static String getTaxReference(double taxRate, String countryCode, boolean isTaxInclusive) {
        Map<Double, String> refMap = getTaxCharMap();
        if (taxRate > 0) {
            if (countryCode.equals("GB")) {
                if (refMap.containsKey(taxRate)) {
                    return refMap.get(taxRate) + "  ";
                } else {
                    // For example, with two rates already lettered, a new rate gets C, and both
                    // the map and the counter are updated before returning.
                    String taxChar = Character.toString((char) (ASCII_FIRST_CHARACTER + getNumberOfTaxesReferenced())); //A-Z
                    setNumberOfTaxesReferenced(getNumberOfTaxesReferenced() + 1);
                    refMap.put(taxRate, taxChar);
                    return taxChar + "  ";
                }
            } else if (isTaxInclusive) {
                return "*  ";
            }

        }
        return "";
    }

    /**
     * The number of distinct tax rates among the items, as both item lists count them; items
     * without a tax rate are skipped, as in the GB and AU branches.
     */
    private static int countUniqueTaxRates(List<InvoiceItem> invItems) {
        // Rates are compared as doubles after formatting, so items at 20, 20 and 5 give a count of
        // 2.
        Set<Double> uniqueRates = new HashSet<Double>();
        for (InvoiceItem item : invItems) {
            TaxRate taxRate = item.getTaxRate();
            if (taxRate != null) {
                uniqueRates.add(BigDecimalUtils.formatAsAmount(taxRate.getRate()).doubleValue());
            }
        }
        return uniqueRates.size();
    }

    /**
     * Looks up the letter for a tax line in the totals, followed by a colon and space instead of
     * the item spacing, for example "A: " before the tax name. Rates that no item lettered get no
     * prefix.
     */
    private static String getTaxRefInTotal(double taxRate) {
        Map<Double, String> refMap = getTaxCharMap();
        if (refMap.containsKey(taxRate)) {
            return refMap.get(taxRate) + ": ";
        }
        return "";
    }


    /**
     * Item lines for the memo overload. The country is the merchant's payer country code, and
     * quantities are rounded to whole numbers by %.0f, so 1.5 prints as 2.
     */
    private static String getItemsString(Currency merchantCurrency, IMerchant merchant, PPHInvoice invoice, boolean isForPrinter) {
        StringBuilder sb = new StringBuilder();
        ArrayList<InvoiceItem> invItems = new ArrayList<InvoiceItem>(invoice.getItems());
        String countryCode = merchant.getUserDetails().getPayerCountryCode();

        //STEP 1: Determine the number of unique Taxes
        setNumberOfUniqueTaxes(countUniqueTaxRates(invItems));

        //STEP 2: Print the items
        for (InvoiceItem item : invItems) {
            if (!item.getName().equalsIgnoreCase("gratuity")) {
                String qty = String.format(Locale.US, "%.0f", invoice.getQuantityForItem(item));
                StringBuilder sb2 = new StringBuilder(qty);
                sb2.append(" x ").append(item.getName());

                StringBuilder sb3 = new StringBuilder();
                // Uses the same price-times-quantity product as calculateSubTotal, which sums
                // these lines for the memo overload's subtotal.
                sb3.append(merchantCurrency.getSymbol()).append(BigDecimalUtils.formatAsString(invoice.getQuantityForItem(item).multiply(item.getPrice())));
                TaxRate taxRate = item.getTaxRate();

                //GB Taxation Requirement - add superscript letter ONLY when there are different types of taxes included
                if (countryCode.equals("GB") && invItems.size() > 1 && numberOfUniqueTaxes > 1 && taxRate != null) {
                    String taxRef = getTaxReference(BigDecimalUtils.formatAsAmount(taxRate.getRate()).doubleValue(), countryCode, invoice.getTaxInclusive()); //Get the letter associated with the tax
                    // Inserting at index 0 puts the tax prefix before the currency symbol.
                    sb3.insert(0,taxRef);
                } else if (countryCode.equals("AU") && taxRate != null) { //AU Taxation Requirement - add asterisk every item if it is tax inclusive
                    String taxRef = getTaxReference(BigDecimalUtils.formatAsAmount(taxRate.getRate()).doubleValue(), countryCode, invoice.getTaxInclusive());
                    sb3.insert(0,taxRef);
                }

                sb.append(PrinterTextFormatter.fitTextToMinimalLines(sb2.toString(), sb3.toString(), isForPrinter));

                //Item description on its own row when it exists
                if (StringUtils.isNotEmpty(item.getDescription())) {
                    sb.append(PrinterTextFormatter.addTwoSpaces(isForPrinter));
                    sb.append(item.getDescription());
                    sb.append(PrinterTextFormatter.addOneLine(isForPrinter));
                }
            }
        }

        return sb.toString();

    }

    /**
     * Totals block for the memo overload. The subtotal is recomputed from the items, leaving
     * gratuity out, instead of being read from the invoice, and refunds come only from refundMap.
     */
    private static String getInvoiceDetailsString(IMerchant merchant, PPHInvoice invoice, Map<String, Double> refundMap, boolean isForPrinter, boolean taxSwitch) {
        Currency merchantCurrency = merchant.getMerchantCurrency();
        StringBuffer buffer = new StringBuffer();
        BigDecimal subTotal = calculateSubTotal(invoice);
        BigDecimal grandTotal = invoice.getGrandTotal();

        buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Subtotal), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(subTotal),isForPrinter));

        if (invoice.getDiscountTotal().compareTo(BigDecimal.ZERO) > 0) {
            // This discount overload prints nothing when the invoice has no Discount object.
            appendDiscount(merchantCurrency, buffer, invoice, isForPrinter);
        }
        if (taxSwitch) {
            appendTax(merchant, buffer, invoice, isForPrinter);
        }
        if (invoice.getTipAmount().compareTo(BigDecimal.ZERO) > 0) {
            appendTip(merchantCurrency, buffer, invoice, isForPrinter);
        }

        if (refundMap != null && !refundMap.isEmpty()) {
            // The first appendRefund call prints nothing and only sums the map's signed values,
            // which are added to the grand total. For example, a grand total of 20.00 with refunds
            // of -25.00 gives -5.00, printed as a tip of 5.00 and a total of 0.00.
            Double refundTotal = appendRefund(merchantCurrency, buffer, refundMap,isForPrinter, false);
            BigDecimal total = grandTotal.add(BigDecimalUtils.formatAsAmount(BigDecimal.valueOf(refundTotal)));
            if (total.doubleValue() < 0) {
                double tipAmount = -total.doubleValue();
                buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Tip), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(BigDecimal.valueOf(tipAmount)), isForPrinter));
                buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));
                appendRefund(merchantCurrency, buffer, refundMap, isForPrinter, true);
                buffer.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
                buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));
                buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Default_Total_Title), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(BigDecimal.ZERO), isForPrinter));
            } else {
                // For a total of zero or more, the refund lines follow, and the total is the grand
                // total plus the signed refunds; for example, 20.00 and -5.00 print 15.00.
                buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));
                appendRefund(merchantCurrency, buffer,refundMap, isForPrinter, true);
                buffer.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
                buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));
                buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Default_Total_Title), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(BigDecimal.valueOf(total.doubleValue())), isForPrinter));
            }
        } else {
            buffer.append(PrinterTextFormatter.addSeperatorLine(isForPrinter));
            buffer.append(PrinterTextFormatter.addOneLine(isForPrinter));
            buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Default_Total_Title), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(grandTotal),isForPrinter));
        }

        return buffer.toString();
    }



    private static String getOtherMerchantInformation(IMerchant merchant, Boolean isForPrinter) {
        StringBuilder sb = new StringBuilder();
        // Only GB merchants with a business tax id get the VAT line. The country here is the
        // merchant's country code, not the payer country code used by the other helpers.
        if (merchant.getCountry().getCode().equals("GB")) {
            if (StringUtils.isNotEmpty(merchant.getBusinessTaxId())) {
                sb.append(MyApp.getContext().getResources().getString(R.string.BusinessVAT)).append(": ").append(merchant.getBusinessTaxId());
                sb.append(PrinterTextFormatter.addTwoLines(isForPrinter));
            }
        }
        return sb.toString();
    }


    private static void appendDiscount(Currency merchantCurrency, StringBuffer buffer, PPHInvoice invoice, boolean isForPrinter) {
        Discount discountObj = invoice.getDiscount();
        if (discountObj != null) {
            // The subtotal is passed to DiscountUtil as a Double built from the BigDecimal's
            // string form.
            Double subTotal = Double.valueOf(calculateSubTotal(invoice).toString());
            BigDecimal discountAmount = DiscountUtil.Tools.getDiscountAmount(discountObj, subTotal);
            buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Discount), "-" + merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(discountAmount), isForPrinter));
        }
    }

    private static void appendTax(IMerchant merchant, StringBuffer buffer, PPHInvoice invoice, boolean isForPrinter) {
        Currency merchantCurrency = merchant.getMerchantCurrency();
        String countryCode = merchant.getUserDetails().getPayerCountryCode();
        // Prints one line per entry in the map returned by
        // InvoiceItemUtil.calculateIndividualTaxes, in that map's iteration order.
        Map<TaxRate, TaxInfo> taxes = InvoiceItemUtil.calculateIndividualTaxes(invoice, isForPrinter);
        for (Map.Entry<TaxRate, TaxInfo> taxEntry : taxes.entrySet()) {
            TaxRate taxRate = taxEntry.getKey();
            Double taxAmount = taxEntry.getValue().getAmount();
            StringBuilder stringBuilder = new StringBuilder();
            // For GB, a letter prefixes the tax line only when there is more than one tax entry,
            // mirroring the rule that items are lettered only when there is more than one rate;
            // the lookup gives no prefix for a rate no item used.
            if (taxes.size() != 1 && countryCode.equalsIgnoreCase("GB")) {
                stringBuilder.append(getTaxRefInTotal(taxRate.getRate().doubleValue())).append(taxRate.getName()).append(" ").append(TaxUtil.Formatter.formatTaxRatePercentageAsString(taxRate.getRateAsPercent())).append("%");
            } else {
                stringBuilder.append(taxRate.getName()).append(" ").append(TaxUtil.Formatter.formatTaxRatePercentageAsString(taxRate.getRateAsPercent())).append("%");
            }

            String asterisk = "";
            // Inclusive invoices mark each tax name with an asterisk, the symbol that
            // getIncludedTax explains near the foot of the receipt.
            if (invoice.getTaxInclusive()) {
                asterisk = "*";
            }

            buffer.append(PrinterTextFormatter.fitTextToMinimalLines(stringBuilder.append(asterisk).toString(), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(BigDecimal.valueOf(taxAmount)), isForPrinter));
        }
    }

    /**
     * Same tip line as the other appendTip, but using the currency of the merchant passed in.
     */
    private static void appendTip(Currency merchantCurrency, StringBuffer buffer, PPHInvoice invoice, boolean isForPrinter) {
        BigDecimal tipAmount =  invoice.getTipAmount();
        if (tipAmount != null) {
            buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.Tip), merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(invoice.getTipAmount()),isForPrinter));

        }
    }

    /**
     * Walks the refund keys in date order and returns the sum of their values. Lines are printed
     * only when hasExistingRefunds is true, each labelled with the refund title plus the date and
     * time in the default locale and time zone. A key that fails to parse prints no line, but its
     * amount still counts toward the sum.
     */
    private static Double appendRefund(Currency merchantCurrency, StringBuffer buffer, Map<String, Double> refundMap, boolean isForPrinter, boolean hasExistingRefunds) {
        String format = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        // The pattern's Z is a quoted literal, so keys are parsed as times in the formatter's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Double result = 0.0;
        SortedSet<String> keys = sortRefundMap(refundMap);
        for (String sortedKey : keys) {
            Logging.i("APPH-REFUND:", sortedKey);
            Date date = null;
            try {
                date = sdf.parse(sortedKey);
                DateFormat df1 = DateFormat.getDateInstance();
                df1.setTimeZone(TimeZone.getDefault());
                DateFormat df2 = DateFormat.getTimeInstance();
                df2.setTimeZone(TimeZone.getDefault());
                String dateTmp = df1.format(date) + " " + df2.format(date);


                if (hasExistingRefunds) {
                    buffer.append(PrinterTextFormatter.fitTextToMinimalLines(MyApp.getContext().getResources().getString(R.string.RefundTitle) + " " + dateTmp, merchantCurrency.getSymbol() + BigDecimalUtils.formatAsString(BigDecimal.valueOf(refundMap.get(sortedKey))), isForPrinter));

                }
            } catch (ParseException e) {
                 Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
            Double d = refundMap.get(sortedKey);
            result += d;
        }
        return result;
    }

    /**
     * Keys are ordered by the dates they parse to. Two keys that compare equal count as one
     * element of the TreeSet, so only one of them is kept.
     */
    private static SortedSet<String> sortRefundMap(Map<String, Double> refundMap) {
        Comparator<String> comparator = new Comparator<String>() {
            @Override
            public int compare(String d1, String d2) {
                Date date1 = DateTimeUtils.parseStr("yyyy-MM-dd'T'HH:mm:ss'Z'", d1);
                Date date2 = DateTimeUtils.parseStr("yyyy-MM-dd'T'HH:mm:ss'Z'", d2);
                return date1.before(date2) ? -1 : date1.after(date2) ? 1 : 0;
            }
        };
        SortedSet<String> sortedSet = new TreeSet<String>(comparator);
        Set<String> keys = refundMap.keySet();
        sortedSet.addAll(keys);
        return sortedSet;
    }

    /**
     * Sums price times quantity over every item except those named gratuity; for example, 2 x 3.50
     * plus a gratuity item of 5.00 gives 7.00. An invoice with no items gives zero.
     */
    private static BigDecimal calculateSubTotal(PPHInvoice invoice) {
        BigDecimal subTotal = BigDecimal.ZERO;
        //All items within the invoice
        for (InvoiceItem item : invoice.getItems()) {
            //If it gratuity, it should not be counted as a normal invoiceItem...
            if (!item.getName().equalsIgnoreCase("gratuity")) {
                subTotal = subTotal.add(item.getPrice().multiply(invoice.getQuantityForItem(item)));
            }
        }

        return subTotal;
    }


}
