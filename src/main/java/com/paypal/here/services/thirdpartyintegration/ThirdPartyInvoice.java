package com.paypal.here.services.thirdpartyintegration;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.validation.EmailValidator;
import com.paypal.android.base.commons.validation.Errors;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.domain.invoicing.BusinessInfo;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.invoicing.InvoiceIdentity;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * To integrate into a third party application.
 * This class can be used to generate the third party return url.
 */
public class ThirdPartyInvoice {

    public static final String QUERY_START = "?";
    public static final String UNKNOWN = "UNKNOWN";
    private static final String TYPE = "Type=";
    private static final String NUMBER = "Number=";
    private static final String AND = "&";
    private static final String INVOICE_ID = "InvoiceId=";
    private static final String TIP = "Tip=";
    private static final String TX_ID = "TxId=";
    private static final String EMAIL = "Email=";
    private final String _number;

    private String _returnUrl;
    private final List<PaymentMethod> _acceptedPaymentMethodList;
    private final BusinessInfo _customerInfo;
    private final InvoiceDetails.Invoice _invoice;
    private String _step;
    private String _callerId = "";
    private SideLoaderVersion _version = SideLoaderVersion.ONE;

    public ThirdPartyInvoice(String returnUrl, String step, InvoiceDetails.Invoice invoice, List<PaymentMethod> acceptedPaymentMethodList, BusinessInfo customerInfo, SideLoaderVersion version) {
        _returnUrl = returnUrl;
        _step = step;
        _invoice = invoice;
        _number = _invoice != null ? _invoice.getNumber() : null;
        _acceptedPaymentMethodList = acceptedPaymentMethodList;
        _customerInfo = customerInfo;
        // The argument always overwrites the ONE default (the Builder passes ONE when no version
        // is set); createThirdPartyReturnUrl dereferences it.
        _version = version;
        int index = _returnUrl != null ? _returnUrl.indexOf("://") : -1;
        if (index != -1) {
            _callerId = _returnUrl.substring(0, index);
        }
    }

    public String getCallerId() {
        return _callerId;
    }

    public String getStep() {
        return _step;
    }

    public PPHInvoice getInvoice(InvoiceManagementService invoiceManagementService,
                                  ITaxService taxService, IInventoryService inventoryService, IMerchantService merchantService,
                                  ThirdPartyIntegrationService thirdPartyIntegrationService) {
        // The first create() only supplies a fresh invoice id; the draft summary built below
        // carries it into the real create(details).
        String guid = invoiceManagementService.create().getInvoiceID();
        InvoiceDetails details = new InvoiceDetails();
        details.setInvoice(_invoice);
        InvoiceSummary summary = new InvoiceSummary();
        summary.setStatus(Invoice.Status.DRAFT.getName());
        summary.setInvoiceID(guid);
        details.setInvoiceDetails(summary);
        PPHInvoice pphInvoice = invoiceManagementService.create(details);
        pphInvoice.setAcceptedPaymentMethodList(_acceptedPaymentMethodList);
        pphInvoice.setCustomerInfo(_customerInfo);
        pphInvoice.setInvoiceNumber(_invoice.getNumber());
        pphInvoice.setTaxEnabled(taxService.isTaxEnabled());
        pphInvoice.setPaymentMethod(PaymentMethod.OTHER);
        pphInvoice.setTaxInclusive(taxService.isTaxIncludedInPrice());

        // sync the invoice's tax rates and items into the local tax list and inventory
        List<InventoryItem> inventory = inventoryService.getInventoryItems();
        List<InvoiceItem> invoiceItems = pphInvoice.getItems();
        for (InvoiceItem invoiceItem : invoiceItems) {
            TaxRate invoiceTaxRate = invoiceItem.getTaxRate();
            com.paypal.here.domain.shopping.TaxRate tax = invoiceTaxRate != null
                    ? taxService.getTaxRateBy(invoiceTaxRate.getName()) : null;
            if (invoiceTaxRate != null) {
                BigDecimal taxPercent = invoiceTaxRate.getRateAsPercent();
                if (tax == null) {
                    // Tax was not added (not in the tax list)
                    tax = taxService.addNewTaxRate(invoiceTaxRate.getName(), taxPercent, false);
                    invoiceItem.setTaxRate(tax);
                } else {
                    // compareTo ignores scale, so 8.0 and 8.00 count as the same rate and trigger
                    // no update.
                    if (tax.getRateAsPercent().compareTo(taxPercent) != 0) {
                        // Tax must be updated
                        tax = taxService.updateTaxRate(tax, invoiceTaxRate.getName(), taxPercent, tax.isDefault());
                        invoiceItem.setTaxRate(tax);
                    }
                }
            }

            boolean found = false;
            long itemId = 0;
            // Items are matched by exact product name, and the first match wins.
            for (InventoryItem item : inventory) {
                Product inventoryProduct = item.getProduct();
                if (inventoryProduct.getName().equals(invoiceItem.getName())) {
                    found = true;
                    itemId = item.getId();
                    break;
                }
            }
            // The tax rate is looked up again by name so the product refers to the stored rate
            // after any add or update above, not the invoice's own object.
            Product newProduct = new Product.Builder(Product.Type.IN_APP, invoiceItem.getName(), invoiceItem.getPrice()).setTaxRate(invoiceTaxRate != null ? taxService.getTaxRateBy(invoiceTaxRate.getName()) : null).setBarcode("").setPictureID(-1).create();
            if (found) {
                InventoryItem item = inventoryService.getInventoryItem(itemId);
                Product inventoryProduct = item.getProduct();
                // Prices are compared as doubles, so values that differ only in scale do not cause
                // an update.
                if (inventoryProduct.getPrice().doubleValue() != invoiceItem.getPrice().doubleValue()
                        || inventoryProduct.getTax() != invoiceItem.getTaxRate()) {
                    inventoryService.updateItemInInventory(itemId, newProduct);
                }
            } else {
                inventoryService.addItemToInventory(newProduct);
            }
        }

        // Runs once, after every item's tax and inventory entry has been synced.
        merchantService.storeMerchantPreferences();


        return pphInvoice;
    }

    /*
       // Cancel Status
    
       Third Party App Url?Type=UNKNOWN&InvoiceId=123456
    */
    public String createCancelStatusThirdPartyReturnUrl() {
        String returnUrl = "";
        if (StringUtils.isNotEmpty(_returnUrl)) {
            StringBuilder tpIntegrationStringBuilder = new StringBuilder(_returnUrl).append(QUERY_START).
                    append(TYPE).append(UNKNOWN);
            if (StringUtil.isNotEmpty(_number)) {
                tpIntegrationStringBuilder.append(AND).
                        append(INVOICE_ID).
                        append(_number);
            }
            returnUrl = tpIntegrationStringBuilder.toString();
        } else {
            // An empty return URL is rejected here, whereas createThirdPartyReturnUrl returns an
            // empty string for it.
            throw new IllegalArgumentException("Impossible code path reached!");
        }
        return returnUrl;
    }
    /*
    The return url received from the calling app is extended with a query string
    describing the outcome of the payment process.

    Version ONE appends the values:
    Third Party App Url?Type=PAYPAL&Number=9876&InvoiceId=1234&Tip=8.00&TxId=2345&Email=...

    Type is one of CASH, CHECK, PAYPAL, KEY, SCAN, SWIPE, EMV_SWIPE, CHIP or UNKNOWN.
    TxId is the merchant's business tax id.
    When the invoice is not paid only Type=UNKNOWN, Number and InvoiceId are returned.

    Other versions replace the placeholders {Type}, {InvoiceId}, {Tip}, {TxId},
    {GrandTotal}, {Number} and {Email} inside the return url.
    */


    public String createThirdPartyReturnUrl(PPHInvoice pphInvoice) {
        IMerchant merchant = (IMerchant) pphInvoice.getMerchant();
        String businessTaxId = merchant.getBusinessTaxId();
        String thirdPartyUrl = "";
        if (StringUtils.isEmpty(_returnUrl)) {
            thirdPartyUrl = "";
        } else if (_version.equals(SideLoaderVersion.ONE)) {
            // Values are appended without URL encoding, so an email or tax id containing "&" or
            // "=" changes how the query is read.
            StringBuilder tpIntegrationStringBuilder = new StringBuilder(_returnUrl).append(QUERY_START);
            //type
            if (pphInvoice.isPaid()) {
                tpIntegrationStringBuilder.append(TYPE).append(convertPaymentType(pphInvoice.getPaymentMethod(), pphInvoice));
            } else {
                tpIntegrationStringBuilder.append(TYPE).append(UNKNOWN);
            }

            if (StringUtil.isNotEmpty(_number)) {
                tpIntegrationStringBuilder.append(AND).
                        append(NUMBER).
                        append(_number);
            }

            String invoiceId = pphInvoice.getInvoiceID();
            // Only server-created ids are reported; a locally generated draft id is left out of
            // the query.
            if (StringUtil.isNotEmpty(invoiceId) && InvoiceIdentity.Tools.isCreatedOnServer(invoiceId)) {
                tpIntegrationStringBuilder.append(AND).
                        append(INVOICE_ID).
                        append(invoiceId);
            }

            // An unpaid invoice stops after Type, Number and InvoiceId; tip, tax id and email are
            // sent only for paid invoices.
            if (!pphInvoice.isPaid()) {
                //Cancel return status
                thirdPartyUrl = tpIntegrationStringBuilder.toString();
            } else {
                // The presence check uses getTip but the value written is getTipAmount.
                if (pphInvoice.getTip() != null) {
                    tpIntegrationStringBuilder.append(AND).
                            append(TIP).
                            append(pphInvoice.getTipAmount());
                }

                if (StringUtil.isNotEmpty(businessTaxId)) {
                    tpIntegrationStringBuilder.append(AND).
                            append(TX_ID).
                            append(businessTaxId);
                }

                //if email is not empty
                if (StringUtil.isNotEmpty(pphInvoice.getCustomerEmail())) {
                    tpIntegrationStringBuilder.append(AND).
                            append(EMAIL).
                            append(pphInvoice.getCustomerEmail());
                }

                thirdPartyUrl = tpIntegrationStringBuilder.toString();
            }
        } else {
            // This branch rewrites _returnUrl itself, so the placeholders are substituted only
            // once; later calls return the already filled URL. String.replace throws on a null
            // replacement, so invoice id, tip amount and number must be non-null here; a missing
            // tax id becomes an empty string. Only the email is checked first.
            _returnUrl = _returnUrl.replace("{Type}", convertPaymentType(pphInvoice.getPaymentMethod(), pphInvoice));
            _returnUrl = _returnUrl.replace("{InvoiceId}", pphInvoice.getInvoiceID());
            _returnUrl = _returnUrl.replace("{Tip}", pphInvoice.getTipAmount().toString());
            _returnUrl = _returnUrl.replace("{TxId}", businessTaxId != null ? businessTaxId : "");
            _returnUrl = _returnUrl.replace("{GrandTotal}", pphInvoice.getGrandTotal().toString());
            _returnUrl = _returnUrl.replace("{Number}", _number);

            if (pphInvoice.getCustomerEmail() != null) {
                _returnUrl = _returnUrl.replace("{Email}", pphInvoice.getCustomerEmail());
            }
            thirdPartyUrl = _returnUrl;
        }

        return thirdPartyUrl;
    }


    private String convertPaymentType(PaymentMethod paymentMethod, PPHInvoice invoice) {
        String result = UNKNOWN;
        Invoice.Status status = invoice.getStatus();
        // A draft invoice always reports UNKNOWN, whatever payment method is set.
        if (Invoice.Status.DRAFT.equals(status)) {
            return UNKNOWN;
        }
        // Methods not listed here, such as OTHER, fall through and keep UNKNOWN.
        switch (paymentMethod) {
            case CASH:
                result = "CASH";
                break;
            case DEBITCARD:
            case CREDITCARD:
                // Card payments need a last transaction record with a secure card attached; its
                // data source decides the reported entry mode.
                result = derivePaymentTypeFromDataSourceType(
                        invoice.getLastTransactionRecord().getSecureCreditCard().getDataSourceType());
                break;
            case CHECKIN:
                result = "PAYPAL";
                break;
            case PAYPAL:
                result = "PAYPAL";
                break;
            case CHECK:
                result = "CHECK";
                break;
        }
        return result;
    }

    private String derivePaymentTypeFromDataSourceType(SecureCreditCard.DataSourceType dataSourceType) {
        String cardType = "";
        if (dataSourceType == SecureCreditCard.DataSourceType.ENTER) {
            cardType = "KEY";
        } else if (dataSourceType == SecureCreditCard.DataSourceType.SCAN) {
            cardType = "SCAN";
        } else if (dataSourceType == SecureCreditCard.DataSourceType.ROAM ||
                dataSourceType == SecureCreditCard.DataSourceType.SYVIVIA) {
            cardType = "SWIPE";
        } else if (dataSourceType == SecureCreditCard.DataSourceType.MIURA_SWIPE ||
                dataSourceType == SecureCreditCard.DataSourceType.MIURA_FB_SWIPE) {
            cardType = "EMV_SWIPE";
        } else if (dataSourceType == SecureCreditCard.DataSourceType.MIURA_CHIP) {
            cardType = "CHIP";
        } else if (dataSourceType == SecureCreditCard.DataSourceType.UNKNOWN) {
            cardType = UNKNOWN;
        }
        return cardType;
    }

    /**
     * ONE appends a query string; every other version substitutes placeholders in the return URL.
     */
    enum SideLoaderVersion {
        ONE,
        TWO,
    }

    public static class Tools {

        /**
         * Errors accumulate rather than stopping at the first, so one call can report merchant
         * email, payer email and payer phone together. An empty email or phone is not checked.
         */
        public static Errors isValid(ThirdPartyInvoice thirdPartyInvoice, Context context) {
            Errors errors = new Errors();

            full_invoice_check:
            {
                boolean valid = (thirdPartyInvoice != null && thirdPartyInvoice._invoice != null);
                if (!valid) {
                    errors.putError(new com.paypal.android.base.commons.validation.Error("invoice", "", ""));
                }
            }


            // The merchant and customer checks run only when the invoice check passed, because
            // both read _invoice.
            if (!errors.hasErrors()) {
                merchant_email_check:
                {
                    String merchantEmail = thirdPartyInvoice._invoice.getMerchantEmail();

                    if (StringUtils.isNotEmpty(merchantEmail)) {
                        if (!EmailValidator.isEmailValid(merchantEmail)) {
                            errors.putError(new com.paypal.android.base.commons.validation.Error("merchantEmail",
                                    merchantEmail, context.getString(R.string.InvalidEmailErrorDetail)));

                        }
                    }
                }

                customer_checks:
                if (thirdPartyInvoice._customerInfo != null) {
                    final BusinessInfo customerInfo = thirdPartyInvoice._customerInfo;
                    String customerEmail = customerInfo.getEmail();
                    if (StringUtils.isNotEmpty(customerEmail)) {
                        if (!EmailValidator.isEmailValid(customerEmail)) {
                            errors.putError(new com.paypal.android.base.commons.validation.Error("payerEmail", customerEmail,
                                    context.getString(R.string.InvalidEmailErrorDetail)));
                        }
                    }

                    String customerPhoneNumber = customerInfo.getPhone();
                    if (StringUtils.isNotEmpty(customerPhoneNumber)) {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        try {
                            // The number is parsed against the app's default locale country, so a
                            // number without an international prefix is read as a national number
                            // of that country.
                            String countryCode = PlatformUtil.getApplicatonDefaultLocale().getCountry();
                            PhoneNumber customerNumber = phoneUtil.parse(customerPhoneNumber, countryCode);
                            if (!phoneUtil.isValidNumber(customerNumber)) {
                                errors.putError(new com.paypal.android.base.commons.validation.Error("payerPhone", customerPhoneNumber,
                                        context.getString(R.string.InvalidPhoneNumberError)));
                            }
                        } catch (NumberParseException e) {
                            Logging.e(Logging.LOG_PREFIX, e.getMessage());
                            errors.putError(new com.paypal.android.base.commons.validation.Error("payerPhone", customerPhoneNumber,
                                    context.getString(R.string.InvalidPhoneNumberError)));
                        }
                    }
                }
            }
            return errors;
        }

        /**
         * Every field is optional and is passed to the constructor as set; unset fields arrive as
         * null, except the version, which stays ONE.
         */
        public static class Builder {
            private String _returnUrl;
            private String _step;
            private InvoiceDetails.Invoice _invoiceDetails;
            private List<PaymentMethod> _acceptedPaymentMethodList;
            private BusinessInfo _customerInfo;
            private SideLoaderVersion _version = SideLoaderVersion.ONE;

            public Builder() {
            }

            public Builder setReturnUrl(String returnUrl) {
                _returnUrl = returnUrl;
                return this;
            }

            public Builder setStep(String step) {
                _step = step;
                return this;
            }

            public Builder setInvoice(InvoiceDetails.Invoice invoiceDetails) {
                _invoiceDetails = invoiceDetails;
                return this;
            }

            public Builder setAcceptedPaymentMethodList(List<PaymentMethod> paymentMethodList) {
                _acceptedPaymentMethodList = paymentMethodList;
                return this;
            }

            public Builder setCustomerInfo(BusinessInfo customerInfo) {
                _customerInfo = customerInfo;
                return this;
            }

            public Builder setVersion(SideLoaderVersion version) {
                _version = version;
                return this;
            }

            public ThirdPartyInvoice build() {
                return new ThirdPartyInvoice(_returnUrl, _step, _invoiceDetails,
                        _acceptedPaymentMethodList, _customerInfo, _version);
            }
        }
    }
}
