/*
 * Turns an invoice-details JSON response into typed objects and derives display values from them.
 * The outer object holds the invoice, its summary, its URL and its payment details, each filled
 * from the JSON key named in its annotation. Invoice turns its raw discount, shipping and
 * custom-amount fields into domain objects on request. Its nested Tools builds a list-row
 * description from the line items and reads the payment method, card and location out of the
 * merchant memo. Item converts its string tax rate into a fraction and computes a line total, and
 * the payment classes report how the invoice was paid.
 */
package com.paypal.here.domain.invoicing;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.commons.CardIssuer;
import com.paypal.here.domain.helpers.DefaultResponse;
import com.paypal.here.domain.reporting.PPHErrorReporter;
import com.paypal.here.domain.reporting.exception.InvalidPaymentInfoException;
import com.paypal.here.domain.shopping.CustomAmount;
import com.paypal.here.domain.shopping.OtherCosts;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.util.invoice.PaymentMethodUtil;
import com.paypal.here.util.json.JsonUtil;
import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.PaymentTerms;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.Shipping;
import com.paypal.merchant.sdk.internal.PPCreditCard;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Invoice details response: the invoice, its summary, URL and payment details.
 */
public final class InvoiceDetails extends DefaultResponse {

    /**
     * Line items whose name equals this exact string are skipped when picking the most expensive
     * item and when counting items for the description.
     */
    public final static String GRATUITY_AKA_TIP = "Gratuity";

    @SerializedName(value = "invoice")
    private Invoice _invoice;

    /**
     * The JSON key "invoiceDetails" fills the summary object, which is read back through
     * getInvoiceSummary; the summary's origin decides how the merchant memo is trimmed before
     * parsing.
     */
    @SerializedName(value = "invoiceDetails")
    private InvoiceSummary _invoiceDetails;

    @SerializedName(value = "paymentDetails")
    private PaymentDetails _paymentDetails;

    @SerializedName(value = "invoiceURL")
    private String _invoiceURL;

    public PaymentDetails getPaymentDetails() {
        return _paymentDetails;
    }

    public void setPaymentDetails(PaymentDetails paymentDetails) {
        this._paymentDetails = paymentDetails;
    }

    public String getInvoiceURL() {
        return _invoiceURL;
    }

    public void setInvoiceURL(String invoiceURL) {
        this._invoiceURL = invoiceURL;
    }

    public InvoiceSummary getInvoiceSummary() {
        return _invoiceDetails;
    }

    public void setInvoiceDetails(InvoiceSummary invoiceDetails) {
        this._invoiceDetails = invoiceDetails;
    }

    public Invoice getInvoice() {
        return _invoice;
    }

    public void setInvoice(Invoice invoice) {
        _invoice = invoice;
    }

    /**
     * Represents a full invoice data
     */
    public static final class Invoice {

        @SerializedName(value = "customAmountLabel")
        private String customAmountLabel;
        @SerializedName(value = "customAmountValue")
        private Double customAmountValue;

        @SerializedName(value = "discountPercent")
        private Double discountPercent;
        @SerializedName(value = "discountAmount")
        private Double discountAmount;
        @SerializedName(value = "shippingAmount")
        private Double shippingAmount;
        @SerializedName(value = "shippingTaxAmount")
        private Double shippingTaxRate;
        @SerializedName(value = "shippingTaxName")
        private String shippingTaxName;
        @SerializedName(value = "taxInclusive")
        private boolean _taxInclusive;
        @SerializedName(value = "taxCalculatedAfterDiscount")
        private boolean _taxCalculatedAfterDiscount;

        /**
         * Built by getShipping once a non-zero shipping amount is present and kept afterwards; it
         * stays null until then.
         */
        private Shipping shipping;

        public boolean getTaxCalculatedAfterDiscount() {
            return _taxCalculatedAfterDiscount;
        }

        public void setTaxCalculatedAfterDiscount(boolean taxCalculatedAfterDiscount) {
            this._taxCalculatedAfterDiscount = taxCalculatedAfterDiscount;
        }

        public void setTaxInclusive(boolean taxInclusive) {
            _taxInclusive = taxInclusive;
        }

        public boolean isTaxIncludedInPrice() {
            return _taxInclusive;
        }

        @SerializedName(value = "merchantMemo")
        private String merchantMemo;

        @SerializedName(value = "merchantEmail")
        private String merchantEmail;

        @SerializedName(value = "payerEmail")
        private String payerEmail;

        @SerializedName(value = "note")
        private String note;

        @SerializedName(value = "number")
        private String number;

        @SerializedName(value = "currencyCode")
        private String currencyCode;

        @SerializedName(value = "invoiceDate")
        private Date invoiceDate;

        @SerializedName(value = "dueDate")
        private Date dueDate;

        @SerializedName(value = "paymentTerms")
        private PaymentTerms paymentTerms;

        @SerializedName(value = "terms")
        private String terms;

        @SerializedName(value = "billingInfo")
        private BusinessInfo billingInfo;

        @SerializedName(value = "description")
        private String _description;

        @SerializedName(value = "logoURL")
        private String logoURL;

        @SerializedName(value = "itemList")
        private ItemList _itemList;

        /**
         * The fallback that getCustomAmount returns when no label and non-zero value are present;
         * nothing in this class assigns it again.
         */
        private CustomAmount customAmount = CustomAmount.EMPTY;

        public String getMerchantEmail() {
            return merchantEmail;
        }

        public void setMerchantEmail(String merchantEmail) {
            this.merchantEmail = merchantEmail;
        }

        public String getPayerEmail() {
            return payerEmail;
        }

        public void setPayerEmail(String payerEmail) {
            this.payerEmail = payerEmail;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public Date getInvoiceDate() {
            return invoiceDate;
        }

        public void setInvoiceDate(Date invoiceDate) {
            this.invoiceDate = invoiceDate;
        }

        public Date getDueDate() {
            return dueDate;
        }

        public void setDueDate(Date dueDate) {
            this.dueDate = dueDate;
        }

        public PaymentTerms getPaymentTerms() {
            return paymentTerms;
        }

        /**
         * Takes the raw string and stores the value PaymentTerms.fromString parses from it, so the
         * getter and setter use different types.
         */
        public void setPaymentTerms(String paymentTerms) {
            this.paymentTerms = PaymentTerms.fromString(paymentTerms);
        }

        public String getCustomAmountLabel() {
            return customAmountLabel;
        }

        public void setCustomAmountLabel(String customAmountLabel) {
            this.customAmountLabel = customAmountLabel;
        }

        public Double getCustomAmountValue() {
            return customAmountValue;
        }

        public void setCustomAmountValue(Double customAmountValue) {
            this.customAmountValue = customAmountValue;
        }

        /**
         * A non-zero percentage takes precedence over a non-zero fixed amount, and zero counts the
         * same as missing. With discountPercent 10 and discountAmount 5 the result is a PercentOff
         * discount of 10; with 0 and 5 it is TotalOff 5; with null and 0 it is absent.
         */
        public Optional<Discount> getDiscount() {
            if (discountPercent != null && discountPercent != 0) {
                return Optional.of(DomainFactory.newDiscount(Discount.Type.PercentOff, BigDecimal.valueOf(discountPercent))) ;
            } else if (discountAmount != null && discountAmount != 0) {
                return Optional.of(DomainFactory.newDiscount(Discount.Type.TotalOff, BigDecimal.valueOf(discountAmount)));
            } else {
                return Optional.absent();
            }
        }

        /**
         * Combines the derived shipping, which may be null when no shipping amount was ever set,
         * with the derived custom amount, which falls back to CustomAmount.EMPTY.
         */
        public OtherCosts getOtherCosts() {
            final Shipping shipping = getShipping();
            final CustomAmount customAmount = getCustomAmount();
            return new OtherCosts(shipping, customAmount);
        }

        public void setDiscountPercent(Double discountPercent) {
            this.discountPercent = discountPercent;
        }

        public void setDiscountAmount(Double discountAmount) {
            this.discountAmount = discountAmount;
        }

        public String getTerms() {
            return terms;
        }

        public void setTerms(String terms) {
            this.terms = terms;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getMerchantMemo() {
            return merchantMemo;
        }

        public void setMerchantMemo(String merchantMemo) {
            this.merchantMemo = merchantMemo;
        }

        public BusinessInfo getBillingInfo() {
            return billingInfo;
        }

        public void setBillingInfo(BusinessInfo billingInfo) {
            this.billingInfo = billingInfo;
        }

        public Double getShippingAmount() {
            return shippingAmount;
        }

        public void setShippingAmount(Double shippingAmount) {
            this.shippingAmount = shippingAmount;
        }

        public String getShippingTaxName() {
            return shippingTaxName;
        }

        public void setShippingTaxName(String shippingTaxName) {
            this.shippingTaxName = shippingTaxName;
        }

        public Double getShippingTaxRate() {
            return shippingTaxRate;
        }

        public void setShippingTaxRate(Double shippingTaxRate) {
            this.shippingTaxRate = shippingTaxRate;
        }

        public String getLogoURL() {
            return logoURL;
        }

        public void setLogoURL(String logoURL) {
            this.logoURL = logoURL;
        }

        public String getDescription() {
            return _description;
        }

        /**
         * Unwraps the JSON "itemList" object and returns null, not an empty list, when that
         * wrapper is missing; callers must check for both null and empty.
         */
        public List<Item> getItemList() {
            return _itemList != null ? _itemList.getItem() : null;
        }

        public void setItemList(ItemList itemList) {
            _itemList = itemList;
        }


        /**
         * Represents invoice payment information indicating invoice payment method and location.
         */
        public final static class PaymentInformation {

            /**
             * Each field is filled only by Tools.getPaymentMethodAndLocation and stays null for
             * any part the merchant memo does not carry.
             */
            private String _cardInfoStr;
            private String _paymentMethodInfoStr;
            private Location _location;
            private SecureCreditCard _creditCard;
            private PaymentMethod _paymentMethod;

            /**
             * Private, so instances come only from Tools inside Invoice, which can also write the
             * private fields directly.
             */
            private PaymentInformation() {
            }

            public Optional<Location> getLocation() {
                return Optional.of(_location);
            }

            public Optional<String> getPaymentMethodInfoStr() {
                return Optional.of(_paymentMethodInfoStr);
            }

            public Optional<String> getCardInfoStr() {
                return Optional.of(_cardInfoStr);
            }

            public Optional<SecureCreditCard> getCreditCard() {
                return Optional.of(_creditCard);
            }

            public Optional<PaymentMethod> getPaymentMethod() {
                return Optional.of(_paymentMethod);
            }
        }

        /**
         * Represents a list of invoice line items.
         */
        public final static class ItemList {

            @SerializedName(value = "item")
            private List<Item> _item;

            /**
             * Can be null when the JSON wrapper has no "item" array.
             */
            public List<Item> getItem() {
                return _item;
            }

            public void setItem(List<Item> item) {
                _item = item;
            }
        }
        /**
         * Static helpers for building and reading Invoice objects that need a Context, string
         * resources or the whole InvoiceDetails.
         */
        public final static class Tools {

            public static Invoice createFromJson(String json) {
                return JsonUtil.tryParseResponse(json, Invoice.class);
            }

            /**
             * Returns the stored description unchanged when there is one. Otherwise it builds a
             * row title from the line items, excluding gratuity. For items Coffee 3.00, Gratuity
             * 1.00 and Bagel 2.50, the count is 2 and the highest price is Coffee, so the
             * multiple-items format receives "Coffee" and 1.
             */
            public static String formatInvoiceDescription(Context context, Invoice invoice) {

                final String invoiceDescription = invoice.getDescription();
                String formattedInvoiceDescription = invoiceDescription;

                if (formattedInvoiceDescription == null) {

                    final List<Item> items = invoice.getItemList();
                    if (items == null || items.isEmpty()) {

                        // No stored description and no items gives an empty string, not null.
                        formattedInvoiceDescription = "";
                    } else {

                        // First, we need to find most expensive item
                        final Iterator<Item> iterator = items.iterator();
                        // The list is known to be non-empty here, so next() is safe; the first
                        // item only seeds the search and is replaced if it is gratuity.
                        Item mostExpensiveItem = iterator.next();
                        mostExpensiveItem =invoice.get__most_expensive_item(mostExpensiveItem, iterator);

                        // Finally, get number of items in the invoice
                        int countOfInvoiceItems = items.size();
                        // Starts from the full size and subtracts one per item named exactly as
                        // the gratuity constant, so a list of one item plus a tip counts as one.
                        for (final Item item : items) {
                            // Filter out gratuity from the number of items
                            if(item.getName().equals(InvoiceDetails.GRATUITY_AKA_TIP)) {
                                countOfInvoiceItems -= 1;
                            }
                        }

                        // Now we can compile description
                        final Resources resources = context.getResources();

                        StringBuilder descriptionBuilder = new StringBuilder();
                        // With a single real item the description is that item's name, unless the
                        // name is a placeholder.
                        if (countOfInvoiceItems == 1) {

                            final String emptyOrderDescription = resources.getString(R.string.InvoiceSave_EmptyOrderDescription);
                            final String firstItemName = mostExpensiveItem.getName();

                            // Default or empty-order names carry no information, so the row uses
                            // the invoice number in the no-details format, followed by " - " and
                            // the invoice time from the default time format.
                            if (firstItemName.equals(Item.DEFAULT_NAME) || firstItemName.equals(emptyOrderDescription)) {

                                DateFormat dateFormat;
                                dateFormat = DateFormat.getTimeInstance();
                                String time = dateFormat.format(invoice.getInvoiceDate());
                                descriptionBuilder.append(String.format(
                                        resources.getString(R.string.OrderWithNoDetails_RowTitle),
                                        invoice.getNumber())).append(" - ").append(time).toString();
                            } else {
                                descriptionBuilder.append(firstItemName);
                            }
                        } else {

                            // The resource string gets the top item's name and the number of other
                            // non-gratuity items.
                            final String multipleItemsTitle = resources.getString(R.string.InvoiceWithMultipleItemsAndOneMain);
                            descriptionBuilder.append(String.format(
                                    multipleItemsTitle, mostExpensiveItem.getName(), (countOfInvoiceItems - 1)));
                        }

                        formattedInvoiceDescription = descriptionBuilder.toString();
                    }
                }

                return formattedInvoiceDescription;
            }

            /**
             * Reads the payment method, card and location from the merchant memo, for example
             * "[SWIPE(X,1234)@(37.5,-122.1)]". After the brackets are removed, the text before '@'
             * describes the payment and the text from '@' to the next ')' holds the coordinates. A
             * memo that fails the format check returns an object with every field null.
             */
            public static PaymentInformation getPaymentMethodAndLocation(InvoiceDetails invoiceDetails) {

                final PaymentInformation paymentInformation = new PaymentInformation();
                String merchantMemo = invoiceDetails.getInvoice().getMerchantMemo();

                // hasPaymentInfo also reports each non-matching memo, so its check must come after
                // the null check.
                if (merchantMemo != null && hasPaymentInfo(merchantMemo)) {

                    // For web-origin invoices only the text up to and including the first ']' is
                    // kept, which drops anything appended after the bracketed block.
                    String paymentInfoString = extractPaymentInfo(invoiceDetails, merchantMemo);

                    final StringBuilder paymentInfo = new StringBuilder();
                    final StringBuilder latLong = new StringBuilder();

                    // clean up original text
                    paymentInfoString = paymentInfoString.replace("[", "");
                    paymentInfoString = paymentInfoString.replace("]", "");

                    // In "SWIPE(X,1234)@(37.5,-122.1)" the separator splits off "SWIPE(X,1234)" as
                    // the payment part and "(37.5,-122.1)" as the location part, keeping both
                    // parentheses so getLocation can strip them.
                    final int separatorPos = paymentInfoString.indexOf('@');
                    if (separatorPos == -1) {
                        paymentInfo.append(paymentInfoString);
                    } else {
                        final int closeParenPos = paymentInfoString.indexOf(')', separatorPos+1);
                        paymentInfo.append(paymentInfoString.substring(0, separatorPos));
                        // reserving parens to denote location
                        latLong.append(paymentInfoString.substring(separatorPos + 1, closeParenPos + 1));
                    }

                    final String paymentInfoStr = paymentInfo.toString();
                    // The card branch fills four fields and the other branch fills two; a card
                    // payment is recognised by its entry-mode keyword anywhere in the upper-cased
                    // string.
                    if (isCreditCardPayment(paymentInfoStr)) {
                        try {
                            paymentInformation._cardInfoStr = getCardInfo(paymentInfoStr);
                            paymentInformation._paymentMethodInfoStr = getCreditCardPaymentInfo(MyApp.getContext(), paymentInfoStr);
                            paymentInformation._creditCard = getCreditCard(paymentInfoStr);
                            paymentInformation._paymentMethod = PaymentMethod.CREDITCARD;
                        } catch (StringIndexOutOfBoundsException e) {
                            // A payment part without a parenthesised "(abbreviation,last four)"
                            // group makes substring throw in getCardInfo. The exception is logged
                            // and tracked as InvalidPaymentInfoException instead of crashing the
                            // screen.
                            final String exceptionMessage = createExceptionMessage(e.getMessage(), merchantMemo, paymentInfo, paymentInfoStr);
                            Logging.e(Logging.LOG_PREFIX, exceptionMessage);
                            final InvalidPaymentInfoException invoiceDetailsException = new InvalidPaymentInfoException(exceptionMessage);
                            MyApp.getDomainServices().trackingDispatcher.logHandledException(invoiceDetailsException);
                            // Returning here also skips the location parsing below, so a memo with
                            // a bad card part yields no location.
                            return paymentInformation;
                        }
                    } else {
                        // The trimmed payment text must equal a method name exactly; these checks
                        // are case-sensitive, unlike the card check.
                        if (paymentInfoStr.trim().equals(PaymentMethod.CASH.getMethod())) {
                            paymentInformation._paymentMethodInfoStr = MyApp.getContext().getResources().getString(R.string.PaymentTypeCash);
                            paymentInformation._paymentMethod = PaymentMethod.CASH;
                        } else if (paymentInfoStr.trim().equals(PaymentMethod.BANKTRANSFER.getMethod())) {
                            paymentInformation._paymentMethodInfoStr = MyApp.getContext().getResources().getString(R.string.PaymentTypeBank);
                            paymentInformation._paymentMethod = PaymentMethod.BANKTRANSFER;
                        } else if (paymentInfoStr.trim().equals(PaymentMethod.CHECK.getMethod())) {
                            paymentInformation._paymentMethodInfoStr = MyApp.getContext().getResources().getString(R.string.PaymentTypeCheck);
                            paymentInformation._paymentMethod = PaymentMethod.CHECK;
                        } else {
                            // Any unrecognised non-card text is treated as a PayPal payment.
                            paymentInformation._paymentMethodInfoStr = MyApp.getContext().getResources().getString(R.string.PaymentTypePayPal);
                            paymentInformation._paymentMethod = PaymentMethod.PAYPAL;
                        }
                    }

                    // The location part is empty when the memo has no '@', and then the location
                    // stays null.
                    if (StringUtils.isNotEmpty(latLong.toString())) {
                        paymentInformation._location = getLocation(latLong.toString());
                    }
                }

                return paymentInformation;
            }

            /**
             * Joins the exception text with the raw memo and both forms of the parsed payment text
             * into one message, so a log entry shows which memo failed.
             */
            private static String createExceptionMessage(final String exceptionMessage,
                                                          String merchantMemo,
                                                          StringBuilder paymentInfo,
                                                          String paymentInfoStr) {
                return "StringIndexOutOfBoundsException caught with message: " + exceptionMessage
                        + " Merchant memo: " + merchantMemo
                        + " Payment InformationBuilder: " + paymentInfo.toString()
                        + " Payment info string: " + paymentInfoStr;
            }

            /*
             * Delegate to a regular expression to ensure we're seeing a merchantMemo in the expected
             * format before proceeding.
             */
            private static boolean hasPaymentInfo(String merchantMemo) {
                // The pattern requires a bracketed block that holds a word of letters with at most
                // one inner underscore, then an optional parenthesised group without '@' or ')',
                // then "@(" with two numeric coordinates separated by a comma, then ')'. Anything
                // may follow before the closing ']'. The memo is trimmed first, so surrounding
                // spaces do not fail the match.
                final boolean isValidMerchantMemo = merchantMemo.trim().matches(
                        "\\[([A-Za-z]+_?[A-Za-z]+)(?:\\(([^@)]+)\\))?@\\(([0-9\\-\\.]+),([0-9\\-\\.]+)\\).*\\]");
                if (!isValidMerchantMemo) {
                    logMalformedPaymentInfo(merchantMemo);
                }
                return isValidMerchantMemo;
            }

            /**
             * Reporting is skipped when the domain services have no error reporter, so the format
             * check works even before that reporter is set.
             */
            private static void logMalformedPaymentInfo(String merchantMemo) {
                final PPHErrorReporter pphErrorReporter = MyApp.getDomainServices().pphErrorReporter;
                if (pphErrorReporter != null) {
                    pphErrorReporter.report("MalformedPaymentInfo", merchantMemo);
                }
            }

            /**
             * Assumes the invoice summary and its origin are non-null. For non-web invoices the
             * whole memo is passed on unchanged.
             */
            private static String extractPaymentInfo(InvoiceDetails invoiceDetails, String paymentInfoString) {
                return invoiceDetails.getInvoiceSummary().getInvoiceOrigin().equals(InvoiceOrigin.WEB)
                            ? paymentInfoString.substring(0, paymentInfoString.indexOf(']') + 1) : paymentInfoString;
            }

            /**
             * Upper-cases first, so "swipe" and "SWIPE" both count as card payments; null or empty
             * input returns false.
             */
            public static boolean isCreditCardPayment(String paymentInfo) {

                boolean isCreditCardPaymentInfo = false;
                if (paymentInfo != null) {

                    paymentInfo = paymentInfo.toUpperCase();
                    if(StringUtils.isNotEmpty(paymentInfo) && (paymentInfo.contains("KEY") || paymentInfo.contains("SWIPE") || paymentInfo.contains("SCAN") || paymentInfo.contains("CHIP") || isContactlessPayment(paymentInfo))) {

                        isCreditCardPaymentInfo = true;
                    }
                }

                return isCreditCardPaymentInfo;
            }

            /**
             * Expects input that is already upper-case, because String.contains is case-sensitive.
             */
            private static boolean isContactlessPayment(final String paymentInfo) {
                return paymentInfo.contains("CONTACTLESS_CHIP") || paymentInfo.contains("CONTACTLESS_MSD");
            }

            /**
             * Takes the text between the first '(' and the first ')' and splits it on commas.
             * "SWIPE(X,1234)" gives abbreviation "X" and last four "1234", and "KEY(1234)" gives
             * only "1234". The card name and the last four digits are then put into the
             * keyed-charge format.
             */
            private static String getCardInfo(final String paymentInfoStr) {

                final int openParen = paymentInfoStr.indexOf('(');
                final int closeParen = paymentInfoStr.indexOf(')');
                final String[] propertiesInfo = paymentInfoStr.substring(openParen + 1, closeParen).split(",");
                String lastFourDigits;
                String cardAbbreviation;
                // With a single value, "T" stands in as the abbreviation, which getCardName maps
                // to the PayPal card name.
                if (propertiesInfo.length < 2) {
                    cardAbbreviation = "T"; // no card abbreviation given, only the last four digits
                    lastFourDigits = propertiesInfo[0];
                } else {
                    cardAbbreviation = propertiesInfo[0];
                    lastFourDigits = propertiesInfo[1];
                }

                final Resources resources = MyApp.getContext().getResources();
                return String.format(resources.getString(R.string.ChargeDetailsKeyed), getCardName(cardAbbreviation), lastFourDigits);
            }

            /**
             * Compares the abbreviation exactly against each issuer's memo key in turn and returns
             * the localized card name.
             */
            private static String getCardName(String cardAbbreviation) {
                final Resources resources = MyApp.getContext().getResources();

                String cardName;
                if (cardAbbreviation.equals(CardIssuer.MASTERCARD.getMerchantMemoKey())) {
                    cardName = resources.getString(CardIssuer.MASTERCARD.getCardName());
                } else if (cardAbbreviation.equals(CardIssuer.AMEX.getMerchantMemoKey())) {
                    cardName = resources.getString(CardIssuer.AMEX.getCardName());
                } else if (cardAbbreviation.equals(CardIssuer.DISCOVER.getMerchantMemoKey())) {
                    cardName = resources.getString(CardIssuer.DISCOVER.getCardName());
                } else if (cardAbbreviation.equals(CardIssuer.MAESTRO.getMerchantMemoKey())) {
                    cardName = resources.getString(CardIssuer.MAESTRO.getCardName());
                } else if (cardAbbreviation.equals("T")) {
                    cardName = resources.getString(R.string.paypal_card);
                } else {
                    // Any abbreviation that matches none of the keys above, including an empty
                    // one, is shown with the short Visa name.
                    cardName = resources.getString(R.string.ShortVisaName);
                }

                return cardName;
            }

            /**
             * Parses the same "(abbreviation,last four)" group as getCardInfo and adds the entry
             * mode, which is the text before the first '('. The card name passed to the issuer
             * lookup is the localized display name from getCardName.
             */
            private static SecureCreditCard getCreditCard(final String paymentInfoStr) {

                final int openParen = paymentInfoStr.indexOf('(');
                final int closeParen = paymentInfoStr.indexOf(')');
                final String cardType = paymentInfoStr.substring(0, openParen);
                final String[] propertiesInfo = paymentInfoStr.substring(openParen + 1, closeParen).split(",");
                String lastFourDigits;
                String cardAbbreviation;
                if (propertiesInfo.length < 2) {
                    cardAbbreviation = "T"; // no card abbreviation given, only the last four digits
                    lastFourDigits = propertiesInfo[0];
                } else {
                    cardAbbreviation = propertiesInfo[0];
                    lastFourDigits = propertiesInfo[1];
                }

                final String cardName = getCardName(cardAbbreviation);
                PPCreditCard.Builder ccBuilder = new PPCreditCard.Builder();
                ccBuilder.setDataSourceType(getCardType(cardType))
                        .setCardIssuer(com.paypal.merchant.sdk.domain.CardIssuer.getEnum(cardName))
                        .setLastFour(lastFourDigits);
                return ccBuilder.build();
            }

            private static SecureCreditCard.DataSourceType getCardType(final String cardInfo) {
                SecureCreditCard.DataSourceType cardType;

                // The order matters because "CHIP" is a substring of "CONTACTLESS_CHIP": both
                // contactless checks must come before the plain chip check, or contactless
                // payments would be typed as contact chip. Text with no known keyword gives a null
                // data source type.
                if (cardInfo.contains("KEY")) {
                    cardType = SecureCreditCard.DataSourceType.ENTER;
                } else if (cardInfo.contains("SWIPE")) {
                    cardType = SecureCreditCard.DataSourceType.ROAM;
                } else if (cardInfo.contains("SCAN")) {
                    cardType = SecureCreditCard.DataSourceType.SCAN;
                } else if (cardInfo.contains("CONTACTLESS_CHIP")) {
                    cardType = SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP;
                } else if (cardInfo.contains("CONTACTLESS_MSD")) {
                    cardType = SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD;
                } else if (cardInfo.contains("CHIP")) {
                    cardType = SecureCreditCard.DataSourceType.MIURA_CHIP;
                } else {
                    cardType = null;
                }
                return cardType;
            }

            /**
             * Chooses a localized headline by entry mode, checking contactless before plain chip
             * for the same substring reason as getCardType. Matching is case-sensitive, and text
             * with no keyword is returned as it is.
             */
            private static String getCreditCardPaymentInfo(final Context context, final String paymentInfoStr) {

                String creditCardPaymentInfo;
                if (paymentInfoStr.contains("KEY")) {
                    creditCardPaymentInfo = context.getResources().getString(R.string.KeyedCardPaymentHeadline);
                } else if (paymentInfoStr.contains("SWIPE")) {
                    creditCardPaymentInfo = context.getResources().getString(R.string.SwipedCardHeadline);
                } else if (paymentInfoStr.contains("SCAN")) {
                    creditCardPaymentInfo = context.getResources().getString(R.string.ScannedCardPaymentType);
                } else if (isContactlessPayment(paymentInfoStr)) {
                    creditCardPaymentInfo = context.getResources().getString(R.string.ContactlessPaymentHeadline);
                } else if (paymentInfoStr.contains("CHIP")) {
                    creditCardPaymentInfo = context.getResources().getString(R.string.chip_and_pin_card_headline);
                } else {
                    creditCardPaymentInfo = paymentInfoStr;
                }

                return creditCardPaymentInfo;
            }

            /**
             * Expects "(lat,long)" as produced above: "(37.5,-122.1)" splits into "(37.5" and
             * "-122.1)", the parentheses are removed, and both parts are parsed as doubles. A
             * non-numeric part makes parseDouble throw NumberFormatException, which nothing here
             * catches.
             */
            private static Location getLocation(String locationString) {

                Location location;
                if (StringUtils.isEmpty(locationString)) {
                    location = null;
                } else {
                    // Only the first two comma-separated parts are used; input with no comma has
                    // no second part and throws ArrayIndexOutOfBoundsException.
                    final String[] parts = locationString.split(",");
                    String latitude = parts[0];
                    String longitude = parts[1];

                    latitude = latitude.replace("(", "");
                    longitude = longitude.replace(")", "");

                    final Double latitudeDbl = Double.parseDouble(latitude);
                    final Double longitudeDbl = Double.parseDouble(longitude);

                    location = new Location("");
                    location.setLatitude(latitudeDbl);
                    location.setLongitude(longitudeDbl);
                }

                return location;
            }


        }

        /**
         * Rebuilds the shipping object each time a non-zero amount is present and stores it in the
         * field. With a null or 0.0 amount it returns whatever the field already holds, which is
         * null if shipping was never built.
         */
        private Shipping getShipping() {
            if (shippingAmount != null && !shippingAmount.equals(0.0)) {
                // The value read from the JSON key "shippingTaxAmount" is passed as the tax rate,
                // named by "shippingTaxName"; without a value the shipping has no tax.
                // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
                // 0.1000000000000000055511151231257827021181583404541015625. getDiscount uses
                // BigDecimal.valueOf instead.
                final TaxRate taxRate = shippingTaxRate == null ? TaxRate.NO_TAX
                        : new TaxRate(-1L, shippingTaxName, new BigDecimal(shippingTaxRate), false);
                shipping = DomainFactory.newShipping(new BigDecimal(shippingAmount), taxRate);
            }
            return shipping;
        }

        /**
         * All three conditions must hold, so a label with a zero value or a value without a label
         * gives the EMPTY fallback. Each qualifying call creates a new CustomAmount.
         */
        private CustomAmount getCustomAmount() {
            if (!TextUtils.isEmpty(customAmountLabel) && customAmountValue != null && !customAmountValue.equals(0.0)) {
                return new CustomAmount(customAmountLabel, customAmountValue);
            }
            return customAmount;
        }

        //recursive subroutine to help get the most expensive item in a list of items
        private Item get__most_expensive_item(Item most_expensive_so_far, Iterator<Item> iterator) {
            Item most_expensive_item;
            // Recurses once per remaining item, walking the shared iterator and carrying the best
            // item found so far. With a seed of Gratuity 1.00 and then Bagel 2.50 and Coffee 3.00,
            // Bagel replaces the gratuity seed whatever its price, and Coffee then wins on price.
            if (iterator.hasNext()) {
                Item item = iterator.next();
                // Gratuity is never chosen once a real item appears, and a gratuity seed is
                // replaced by the next non-gratuity item. A list made only of gratuity returns the
                // seed. Ties keep the earlier item because the price comparison is strict.
                if (item.getName().equals(GRATUITY_AKA_TIP)) {
                    // continue loop without considering item
                    most_expensive_item = get__most_expensive_item(most_expensive_so_far, iterator);
                } else if (most_expensive_so_far.getName().equals(GRATUITY_AKA_TIP)
                        || most_expensive_so_far.getUnitPrice().doubleValue()
                        < item.getUnitPrice().doubleValue()) {
                    // continue loop with a new most_expensive_so_far item
                    most_expensive_item = get__most_expensive_item(item, iterator);
                } else {
                    // continue loop without changing most_expensive_so_far item
                    most_expensive_item = get__most_expensive_item(most_expensive_so_far, iterator);
                }
            } else {
                // end of recursive loop reached.
                most_expensive_item = most_expensive_so_far;
            }
            return most_expensive_item;
        }
    }

    /**
     * Represents an invoice line item.
     */
    public static final class Item {

        /**
         * The placeholder name that both description formatters treat as "no details", the same
         * way as the localized empty-order string.
         */
        public final static String DEFAULT_NAME = "Purchase";

        @SerializedName(value = "name")
        private String _name;

        @SerializedName(value = "description")
        private String _description;

        @SerializedName(value = "date")
        private Date _date;

        @SerializedName(value = "quantity")
        private BigDecimal _quantity;

        @SerializedName(value = "unitPrice")
        private BigDecimal _unitPrice;

        @SerializedName(value = "taxName")
        private String _taxName;

        /**
         * Kept as a percentage string; getTaxRate turns it into a fraction only when a tax name is
         * also present.
         */
        @SerializedName(value = "taxRate")
        private String _taxRate;

        @SerializedName(value = "taxAmount")
        private BigDecimal _taxAmount;

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
        }

        public String getDescription() {
            return _description;
        }

        public void setDescription(String description) {
            _description = description;
        }

        public Date getDate() {
            return _date;
        }

        public void setDate(Date date) {
            _date = date;
        }

        public BigDecimal getQuantity() {
            return _quantity;
        }

        public void setQuantity(BigDecimal quantity) {
            _quantity = quantity;
        }

        public BigDecimal getUnitPrice() {
            return _unitPrice;
        }

        public void setUnitPrice(BigDecimal unitPrice) {
            _unitPrice = unitPrice;
        }


        public void setTaxName(String taxName) {
            _taxName = taxName;
        }

        /**
         * A tax rate needs both a non-empty rate and a non-empty name, otherwise it is absent.
         * "8.25" becomes 0.0825. A non-numeric rate string makes the BigDecimal constructor throw
         * NumberFormatException.
         */
        public Optional<TaxRate> getTaxRate() {
            final Optional<TaxRate> taxRate;

            if (StringUtils.isEmpty(_taxRate) || StringUtils.isEmpty(_taxName)) {
                taxRate = Optional.absent();
            } else {
                // Dividing by 100 always gives a terminating decimal, so divide without a
                // MathContext cannot throw here.
                final BigDecimal taxRateBigDecimal = new BigDecimal(_taxRate).divide(new BigDecimal(100));
                taxRate = Optional.of(new TaxRate(-1L, _taxName, taxRateBigDecimal, false));
            }

            return taxRate;
        }

        public void setTaxRate(String taxRate) {
            _taxRate = taxRate;
        }

        /**
         * Multiplies quantity by unit price before formatting, so quantity 2 at 3.50 gives 7.00.
         * Both values must be non-null.
         */
        public BigDecimal getTotalPrice() {
            return BigDecimalUtils.formatAsAmount(_quantity.multiply(_unitPrice));
        }

        public BigDecimal getTaxAmount() {
            return _taxAmount;
        }

        public static class Tools {
            /**
             * Maps the placeholder name and the localized empty-order text to the localized
             * empty-order text, and returns any other name, including null, unchanged.
             */
            public static String formatInvoiceName(final Context context, final Item item) {
                String invoiceName;
                String emptyOrderDescription = context.getString(R.string.InvoiceSave_EmptyOrderDescription);
                String itemName = item.getName();
                if (emptyOrderDescription.equals(itemName) || InvoiceDetails.Item.DEFAULT_NAME.equals(itemName)) {
                    invoiceName = emptyOrderDescription;
                } else {
                    invoiceName = itemName;
                }
                return invoiceName;
            }
        }
    }

    /**
     * Represents a PayPal payment.
     */
    public static final class PaypalPayment {

        @SerializedName(value = "transactionID")
        private String _transactionID;

        @SerializedName(value = "date")
        private Date _date;

        public String getTransactionID() {
            return _transactionID;
        }

        public void setTransactionID(String transactionID) {
            _transactionID = transactionID;
        }

        public Date getDate() {
            return _date;
        }

        public void setDate(Date date) {
            _date = date;
        }
    }

    /**
     * Represents a list of PayPal payments.
     */
    public static final class PaypalPayments {

        @SerializedName(value = "payment")
        private List<PaypalPayment> _paypalPayments;

        /**
         * Returns an empty list instead of null when the JSON has no "payment" array, so callers
         * can iterate without checking.
         */
        public List<PaypalPayment> getPaypalPayments() {
            return _paypalPayments == null ? Collections.<PaypalPayment>emptyList() : _paypalPayments;
        }
    }

    /**
     * Represents 'other' payment details.
     */
    public static final class OtherPayment {

        @SerializedName(value = "method")
        private PaymentMethod _method;

        @SerializedName(value = "date")
        private Date _date;

        @SerializedName(value = "note")
        private String _note;

        public Date getDate() {
            return _date;
        }

        public void setDate(Date date) {
            _date = date;
        }

        public PaymentMethod getMethod() {
            return _method;
        }

        /**
         * Accepts the raw method string and stores the PaymentMethod that PaymentMethodUtil
         * derives from it, so the setter and getter use different types.
         */
        public void setMethod(String paymentMethod) {
            this._method = PaymentMethodUtil.getMethodFrom(paymentMethod);
        }

        public String getNote() {
            return _note;
        }

        public void setNote(String note) {
            _note = note;
        }
    }

    /**
     * Represents invoice payment details: Was it paid via PayPal?
     */
    public static final class PaymentDetails {

        @SerializedName(value = "paypalPayment")
        private PaypalPayment _payPalPayment;

        @SerializedName(value = "otherPayment")
        private OtherPayment _otherPayment;

        @SerializedName(value = "paypalPayments")
        private PaypalPayments _payPalPaymentHistory;

        @SerializedName(value = "viaPayPal")
        private boolean _viaPayPal;

        /**
         * The flag alone is not enough: a payment counts as via PayPal only when the paypalPayment
         * object is also present.
         */
        public boolean isViaPayPal() {
            return _viaPayPal && _payPalPayment != null;
        }

        public void setViaPayPal(boolean _viaPayPal) {
            this._viaPayPal = _viaPayPal;
        }

        public PaypalPayment getPayPalPayment() {
            return _payPalPayment;
        }

        public void setPaypalPayment(PaypalPayment payPalPayment) {
            this._payPalPayment = payPalPayment;
        }

        public OtherPayment getOtherPayment() {
            return _otherPayment;
        }

        public void setOtherPayment(OtherPayment otherPayment) {
            this._otherPayment = otherPayment;
        }

        /**
         * Unlike PaypalPayments.getPaypalPayments, this can return null when the JSON has no
         * "paypalPayments" object.
         */
        public PaypalPayments getPayPalPaymentHistory() {
            return _payPalPaymentHistory;
        }
    }
}
