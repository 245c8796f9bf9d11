package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.PaymentTerms;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.Shipping;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;
import com.paypal.merchant.sdk.internal.TransactionRecordImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.DiscountImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.ShippingImpl;
import com.paypal.merchant.sdk.internal.service.InvoiceServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.domain.ServiceError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mutable invoice that holds items, quantities and discount, shipping and tip settings. Subtotal,
 * tax, discount total and grand total are cached and only change when recalculate() runs.
 */
public class InvoiceImpl implements Invoice {
    //region Private Members
    private PaymentMethod mPaymentMethod;
    private PaymentTerms mPaymentTerms;
    private ReceiptDetails mReceiptDetails;
    private Invoice.Status mStatus;
    private boolean mIsPaid;
    private boolean mIsDirty;

    private Merchant mMerchant;
    private BuyerInfo mBuyerInfo;
    private String mInvoiceId;
    private String mInvoiceUrl;
    private String mInvoiceNumber;
    private Date mInvoiceDate;
    private Date mDueDate;
    private String mCashierId;
    private String mMerchantMemo;
    private ArrayList<TransactionRecord> mTransactionRecords;
    private PPError<TransactionManager.PaymentErrors> mlastError;
    private String mTxNum;
    private String mReferrerCode = null;

    private List<InvoiceFlag> mFlags = new ArrayList<>();

    // Amount of money;
    private BigDecimal mCustomAmount;
    private String mCustomAmountDescription;
    private BigDecimal mDiscountedAmount;

    // Group info
    private List<InvoiceItem> mItems = new ArrayList<>();
    private HashMap<InvoiceItem, BigDecimal> mItemQuantities = new HashMap<>();
    private Discount mDiscount = DiscountImpl.Empty;
    private Shipping mShipping = ShippingImpl.Empty;

    private BigDecimal mSubTotal = null;
    private BigDecimal mGrandTotal = null;
    private BigDecimal mTaxAmount;
    private BigDecimal mDiscountTotal = BigDecimal.ZERO;

    private Tip mTip;
    private boolean mTaxEnabled = true;
    private boolean mTaxInclusive = false;
    private int mChargeAboveMaximumAllowedCount = 0;

    private boolean mTaxCalculatedAfterDiscount = true;
    //endregion

    //region Transient proxy objects and classes
    private CopyOnWriteArrayList<InvoiceUpdateListener> mInvoiceUpdateListeners = new CopyOnWriteArrayList<>();

    public interface InvoiceUpdateListener {
        void onGrandTotalUpdated(InvoiceImpl invoice);
    }

    public enum InvoiceFlag {
        RESUBMIT
    }

    /**
     * Collects items and settings, then builds an invoice whose totals are recomputed on build.
     */
    public static class Builder {
        private List<InvoiceItem> mItems;
        HashMap<InvoiceItem, BigDecimal> mItemQuantities;
        private Discount mDiscount;
        private Shipping mShipping;
        private boolean mTaxEnabled;
        private Tip mTip;
        private BigDecimal mSubTotal;
        private BigDecimal mTotalTax;
        private boolean mTaxInclusive;
        private boolean mTaxCalculatedAfterDiscount;

        public Builder() {
            mItems = new ArrayList<>();
            mItemQuantities = new HashMap<>();
            mDiscount = DiscountImpl.Empty;
            mShipping = ShippingImpl.Empty;
            mTip = new Tip(Tip.Type.AMOUNT, BigDecimal.ZERO);
            mTaxEnabled = true;
            mTaxInclusive = false;
            mTaxCalculatedAfterDiscount = true;
        }

        /**
         * For an InvoiceImpl source, the item list and quantity map arrive as copies, so editing
         * the copy's items leaves the source alone. Discount, shipping and tip objects are shared.
         */
        private Builder(Invoice invoice) {
            mDiscount = invoice.getDiscount();
            mShipping = invoice.getShipping();

            mItems = invoice.getItems();
            mItemQuantities = invoice.getItemQuantities();

            mSubTotal = invoice.getSubTotal();
            mTaxEnabled = invoice.getTaxEnabled();
            mTip = invoice.getTip();
            mTotalTax = invoice.getTaxAmount();

            mShipping = invoice.getShipping();

            mTaxInclusive = invoice.getTaxInclusive();
            mTaxCalculatedAfterDiscount = invoice.getTaxCalculatedAfterDiscount();
        }

        public Builder setIsTaxEnabled(boolean taxEnabled) {
            mTaxEnabled = taxEnabled;
            return this;
        }

        public Builder setTaxInclusive(boolean taxInclusive) {
            mTaxInclusive = taxInclusive;
            return this;
        }

        public Builder setTaxCalculatedAfterDiscount(boolean taxCalculatedAfterDiscount) {
            mTaxCalculatedAfterDiscount = taxCalculatedAfterDiscount;
            return this;
        }

        public Builder setSubTotal(BigDecimal subTotal) {
            mSubTotal = subTotal;
            return this;
        }

        public Builder setDiscount(Discount discount) {
            mDiscount = discount;
            return this;
        }

        public Builder setTip(Tip tip) {
            mTip = tip;
            return this;
        }

        /**
         * Same merge rules as the invoice's own addItem. A quantity that rounds to null is
         * dropped. A repeated item adds to its quantity, and a sum of exactly zero removes the
         * line. Items match by equals.
         */
        public Builder addItem(InvoiceItem item, BigDecimal quantity) {
            quantity = BigDecimalUtils.roundingQuantityFraction(quantity);

            if (quantity == null) {
                // Invalid state, short circuit
                return this;
            }

            if (!mItems.contains(item)) {
                mItems.add(item);
                mItemQuantities.put(item, quantity);
            } else {
                BigDecimal existingQuantity = mItemQuantities.get(item);
                BigDecimal newQuantity = quantity.add(existingQuantity);
                if (newQuantity.compareTo(BigDecimal.ZERO) == 0) {
                    mItems.remove(item);
                    mItemQuantities.remove(item);
                } else {
                    mItemQuantities.put(item, newQuantity);
                }
            }
            return this;
        }

        public Builder setShipping(Shipping shipping) {
            mShipping = shipping;
            return this;
        }

        /**
         * build goes through the no-arg constructor, so the new invoice takes the active merchant
         * and default buyer, not the source's. The builder's lists are handed over without
         * copying, so later addItem calls on this builder reach the built invoice.
         */
        public InvoiceImpl build() {
            InvoiceImpl invoice = new InvoiceImpl();
            invoice.mDiscount = mDiscount;
            invoice.mItems = mItems;
            invoice.mSubTotal = mSubTotal;
            invoice.mTaxEnabled = mTaxEnabled;
            invoice.mTip = mTip;
            invoice.mTaxAmount = mTotalTax;
            invoice.mShipping = mShipping;
            invoice.mItemQuantities = mItemQuantities;
            invoice.mTaxInclusive = mTaxInclusive;
            invoice.mTaxCalculatedAfterDiscount = mTaxCalculatedAfterDiscount;
            // Any subtotal or tax set on the builder is overwritten here.
            invoice.recalculate();

            return invoice;
        }
    }

    /**
     * Static calculators that read an invoice only through Invoice getters. Each one rounds
     * HALF_UP to the merchant currency's default digits, so getSeller() must return a merchant.
     */
    public static class Tools {
        /**
         * Sum of already-rounded line costs, so per-line rounding carries into the subtotal.
         */
        public static BigDecimal calculateSubTotal(Invoice invoice) {
            RoundingMode mode = RoundingMode.HALF_UP;
            int fractionDigits = BigDecimalUtils.getDefaultFractionDigits(invoice.getSeller().getMerchantCurrency());
            BigDecimal subTotal = BigDecimal.ZERO;

            for (InvoiceItem item : invoice.getItems()) {
                subTotal = subTotal.add(Tools.calculateItemCost(invoice, item));
            }

            return subTotal.setScale(fractionDigits, mode);
        }

        /**
         * Line cost is price × quantity less the line discount. A PercentOff value is a fraction:
         * 0.25 on 40.00 takes off 10.00, leaving 30.00. A fixed discount greater than the line
         * cost brings the line to zero.
         */
        public static BigDecimal calculateItemCost(Invoice invoice, InvoiceItem item) {
            RoundingMode mode = RoundingMode.HALF_UP;
            int fractionDigits = BigDecimalUtils.getDefaultFractionDigits(invoice.getSeller().getMerchantCurrency());
            BigDecimal cost = item.getPrice().multiply(invoice.getQuantityForItem(item));
            Discount dis = item.getLineItemDiscount();

            if (dis != null) {
                if (dis.getType() == Discount.Type.PercentOff) {
                    cost = cost.subtract(cost.multiply(dis.getValue()).setScale(fractionDigits, mode));
                } else {
                    BigDecimal costDiscount = dis.getValue();
                    if (costDiscount.compareTo(cost) > 0) {
                        cost = new BigDecimal(0);
                    } else {
                        cost = cost.subtract(costDiscount);
                    }
                }
            }

            return cost.setScale(fractionDigits, mode);
        }

        /**
         * Per-item tax with no invoice discount spread. Line discounts lower the taxed amount only
         * when tax is calculated after discount. Each item's tax is rounded before summing, so the
         * total can differ by a cent from taxing the sum.
         */
        public static BigDecimal calculateTaxesForItems(Invoice invoice) {
            BigDecimal totalTax = BigDecimal.ZERO;
            RoundingMode mode = RoundingMode.HALF_UP;
            int fractionDigits = BigDecimalUtils.getDefaultFractionDigits(invoice.getSeller().getMerchantCurrency());

            for (InvoiceItem item : invoice.getItems()) {
                BigDecimal price = item.getPrice();
                BigDecimal quantity = invoice.getQuantityForItem(item);
                BigDecimal itemTotal = BigDecimal.ZERO;
                if (!BigDecimalUtils.isZero(price)) {
                    itemTotal = price.multiply(quantity);
                    if (invoice.getTaxCalculatedAfterDiscount()) {
                        Discount dis = item.getLineItemDiscount();
                        if (dis != null) {
                            if (dis.getType() == Discount.Type.PercentOff) {
                                itemTotal = itemTotal.subtract(itemTotal.multiply(dis.getValue()).setScale(fractionDigits, mode));
                            } else {
                                BigDecimal costDiscount = dis.getValue();
                                if (costDiscount.compareTo(itemTotal) > 0) {
                                    itemTotal = BigDecimal.ZERO;
                                } else {
                                    itemTotal = itemTotal.subtract(costDiscount);
                                }
                            }
                        }
                    }
                }

                // Items with no rate or a zero rate add nothing. getRate is used as a multiplier,
                // so a rate of 0.08 taxes 100.00 at 8.00.
                if (item.getTaxRate() != null && item.getTaxRate().getRateAsPercent().compareTo(BigDecimal.ZERO) != 0) {
                    BigDecimal rate = item.getTaxRate().getRate();
                    BigDecimal round2x = (itemTotal.setScale(fractionDigits, mode));
                    BigDecimal addTax;
                    if (invoice.getTaxInclusive()) {
                        // Inclusive prices already contain the tax, so it is carved out: 108.00 /
                        // 1.08 = 100, leaving 8.00 tax.
                        BigDecimal temp = round2x.divide(rate.add(BigDecimal.ONE));
                        addTax = round2x.subtract(temp).setScale(fractionDigits, mode);
                    } else {
                        // Exclusive prices get tax on top: 100.00 × 0.08 = 8.00.
                        addTax = round2x.multiply(rate).setScale(fractionDigits, mode);
                    }

                    totalTax = totalTax.add(addTax);
                }
            }
            totalTax = totalTax.setScale(fractionDigits, mode);

            return totalTax;
        }

        // Spreads the invoice discount over the items in proportion to their share of the subtotal before taxing them
        public static BigDecimal calculateTaxesAmountForWithTaxDiscount(Invoice invoice, BigDecimal discountTotal, BigDecimal subTotal) {
            // Example: a 30.00 line in a 50.00 subtotal with a 5.00 invoice discount takes a
            // 0.6000 share, so 3.00 of the discount. Tax-exclusive at rate 0.08, that gives 27.00
            // × 0.08 = 2.16. Tax-inclusive, 27.00 / 1.08 = 25.0000, leaving 2.00 tax.
            BigDecimal totalTax = BigDecimal.ZERO;
            RoundingMode roundingMode = RoundingMode.HALF_UP;
            int fractionDigits = BigDecimalUtils.getDefaultFractionDigits(invoice.getSeller().getMerchantCurrency());

            for (InvoiceItem item : invoice.getItems()) {
                BigDecimal price = item.getPrice();
                BigDecimal quantity = invoice.getQuantityForItem(item);
                BigDecimal itemTotal = BigDecimal.ZERO;
                // Zero-price items add no tax and take no share of the discount.
                if (!BigDecimalUtils.isZero(price)) {
                    itemTotal = price.multiply(quantity);

                    Discount dis = item.getLineItemDiscount();
                    if (dis != null) {
                        if (dis.getType() == Discount.Type.PercentOff) {
                            itemTotal = itemTotal.subtract(itemTotal.multiply(dis.getValue()).setScale(fractionDigits, roundingMode));
                        } else {
                            BigDecimal costDiscount = dis.getValue();
                            if (costDiscount.compareTo(itemTotal) > 0) {
                                itemTotal = BigDecimal.ZERO;
                            } else {
                                itemTotal = itemTotal.subtract(costDiscount);
                            }
                        }
                    }

                    // itemPostDiscount holds this item's share of the invoice discount, not the
                    // amount left after it. It is subtracted before taxing.
                    BigDecimal itemPostDiscount = BigDecimal.ZERO;
                    // The spread is skipped when either total is zero, which also keeps the
                    // division below from dividing by zero.
                    if (!BigDecimalUtils.isZero(discountTotal) && !BigDecimalUtils.isZero(subTotal)) {
                        // The share is kept to four decimals before being applied to the discount.
                        BigDecimal percentageOfSubTotal = itemTotal.divide(subTotal, 4, roundingMode);
                        BigDecimal itemPortionOfDiscount = discountTotal.multiply(percentageOfSubTotal);
                        itemPortionOfDiscount = itemPortionOfDiscount.setScale(fractionDigits, roundingMode);
                        itemPostDiscount = itemPortionOfDiscount;
                    }

                    if (item.getTaxRate() != null && item.getTaxRate().getRateAsPercent().compareTo(BigDecimal.ZERO) != 0) {
                        BigDecimal taxRate = item.getTaxRate().getRate();
                        BigDecimal round2x = (itemTotal.setScale(fractionDigits, roundingMode));
                        BigDecimal addTax = BigDecimal.ZERO;

                        if (invoice.getTaxInclusive()) {
                            BigDecimal totalLessDiscount = round2x.subtract(itemPostDiscount);
                            BigDecimal temp = totalLessDiscount.divide(taxRate.add(BigDecimal.ONE), 4, roundingMode);
                            addTax = totalLessDiscount.subtract(temp).setScale(fractionDigits, roundingMode);
                        } else {
                            addTax = round2x.subtract(itemPostDiscount).multiply(taxRate).setScale(fractionDigits, roundingMode);
                        }

                        totalTax = totalTax.add(addTax);
                    }
                }
            }

            totalTax = totalTax.setScale(fractionDigits, roundingMode);

            return totalTax;
        }

        /**
         * Tax is added only when prices are tax-exclusive and tax is enabled, since inclusive tax
         * already sits inside the subtotal. The discount total always comes off. Example: subtotal
         * 50.00, exclusive tax 4.00, discount 5.00, tip 2.00 and shipping 3.00 give 54.00.
         */
        public static BigDecimal calculateGrandTotal(Invoice invoice, boolean taxEnabled) {
            RoundingMode rounding = RoundingMode.HALF_UP;
            int fractionDigits = BigDecimalUtils.getDefaultFractionDigits(invoice.getSeller().getMerchantCurrency());

            BigDecimal subtotal = invoice.getSubTotal();
            BigDecimal taxForTotal = BigDecimal.ZERO;
            BigDecimal runningTotal;

            if (!invoice.getTaxInclusive() && taxEnabled) {
                taxForTotal = subtotal.add(invoice.getTaxAmount());
            } else {
                taxForTotal = subtotal;
            }
            runningTotal = taxForTotal.subtract(invoice.getDiscountTotal());

            BigDecimal tipAmount = invoice.getTipAmount();
            if (tipAmount != BigDecimal.ZERO) {
                runningTotal = runningTotal.add(tipAmount);
            }

            // Shipping and its tax count only when the shipping passes validation.
            if (ShippingImpl.Validators.isValid(invoice.getShipping())) {
                Shipping shipping = invoice.getShipping();
                runningTotal = runningTotal.add(shipping.getCost());

                if (ShippingImpl.Validators.hasTax(shipping)) {
                    runningTotal = runningTotal.add(ShippingImpl.Tools.getTaxAmount(shipping));
                }
            }

            return runningTotal.setScale(fractionDigits, rounding);
        }
    }

    //endregion

    //region Constructors
    public InvoiceImpl() {
        // Delegates to the String constructor for status, payment and date defaults, then replaces
        // the buyer and zeroes the totals. Constructors without an amount leave the totals null
        // until the first recalculate.
        this("noreply@invoices.example");

        mMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();
        // The SDK referrer code is taken only when non-empty, otherwise the code stays null.
        if (StringUtil.isNotEmpty(PayPalHereSDK.getReferrerCode())) {
            mReferrerCode = PayPalHereSDK.getReferrerCode();
        }

        mBuyerInfo = new BuyerInfoImpl.Builder()
                .setEmail("noreply@invoices.example")
                .build();

        mPaymentTerms = PaymentTerms.DUE_ON_RECEIPT;

        mSubTotal = BigDecimal.ZERO;
        mGrandTotal = BigDecimal.ZERO;
    }

    public InvoiceImpl(BuyerInfo buyerInfo) {
        invoiceSetup(buyerInfo);
    }

    public InvoiceImpl(BuyerInfo buyerInfo, BigDecimal amount) {
        invoiceSetup(buyerInfo);
        // Adds one line named Amount at quantity one. addItem recalculates, so the totals are set
        // on return.
        addItem(new InvoiceItemImpl("Amount", "0", amount), BigDecimal.ONE);
    }

    public InvoiceImpl(String buyerInfo) {
        invoiceSetup(buyerInfo);
    }

    public InvoiceImpl(String buyerInfo, BigDecimal amount) {
        invoiceSetup(buyerInfo);
        addItem(new InvoiceItemImpl("Amount", "0", amount), BigDecimal.ONE);
    }

    //endregion

    //region Calculated getters

    private BigDecimal calculatePreTaxDiscountForItemSubtotal(BigDecimal itemSubtotal) {
        RoundingMode roundingMode = RoundingMode.HALF_UP;
        int decimals = BigDecimalUtils.getDefaultFractionDigits(getSeller().getMerchantCurrency());

        Discount discount;
        BigDecimal discountAmount = BigDecimal.ZERO;

        discount = getDiscount();
        if (discount != null && DiscountImpl.Validator.isValid(mDiscount)) {
            BigDecimal discountValue = discount.getValue();
            if (BigDecimalUtils.isZero(discountValue)) {
                discountValue = BigDecimal.ZERO;
            } else if (discount.getType() != Discount.Type.TotalOff) {
                BigDecimal percentRate = discountValue.multiply(new BigDecimal(".01"));
                discountValue = percentRate.multiply(itemSubtotal);
                discountValue = discountValue.setScale(decimals, roundingMode);
            }

            discountAmount = discountValue;
        }

        return discountAmount;
    }

    /**
     * Invoice-level discount taken after tax. A non-TotalOff value is a percentage of subtotal
     * plus tax, as in the pre-tax case: 10 with subtotal 50.00 and tax 4.00 gives 5.40. A TotalOff
     * value passes through unchanged. A missing, invalid or zero discount gives zero.
     */
    private BigDecimal calculateDiscountWithItemSubTotal(BigDecimal itemSubtotal, BigDecimal taxAmount) {
        RoundingMode roundingMode = RoundingMode.HALF_UP;
        int decimals = BigDecimalUtils.getDefaultFractionDigits(getSeller().getMerchantCurrency());

        Discount discount;
        BigDecimal discountAmount = BigDecimal.ZERO;

        discount = getDiscount();
        if (discount != null && DiscountImpl.Validator.isValid(mDiscount)) {
            BigDecimal discountValue = discount.getValue();
            if (BigDecimalUtils.isZero(discountValue)) {
                discountValue = BigDecimal.ZERO;
            } else if (discount.getType() != Discount.Type.TotalOff) {
                BigDecimal taxPlusSubTotal = taxAmount.add(itemSubtotal);
                discountValue = discountValue.multiply(new BigDecimal(".01")).multiply(taxPlusSubTotal);
                discountValue = discountValue.setScale(decimals, roundingMode);
            }

            discountAmount = discountValue;
        }

        return discountAmount;
    }

    //endregion

    //region Public Getters
    @Override
    public BigDecimal getGrandTotal() {
        return mGrandTotal;
    }

    @Override
    public BigDecimal getSubTotal() {
        return mSubTotal;
    }

    @Override
    public Discount getDiscount() {
        return mDiscount;
    }

    @Override
    public void setDiscount(Discount discount) {
        mDiscount = discount;
        recalculate();
    }

    @Override
    public Shipping getShipping() {
        return mShipping;
    }

    @Override
    public void setShipping(Shipping shipping) {
        mShipping = shipping;
        recalculate();
    }

    @Override
    public Merchant getSeller() {
        return mMerchant;
    }

    @Override
    public void setCustomAmount(BigDecimal amount, String description) {
        mCustomAmount = amount;
        mCustomAmountDescription = description;
    }

    @Override
    public String getMemo() {
        return mMerchantMemo;
    }

    @Override
    public String getCardLastFour() {
        return null;
    }

    @Override
    public String getId() {
        return mInvoiceId;
    }

    @Override
    public String getAsJSON() {
        return InvoiceServiceImpl.Converters.toJSONObject(this).toString();
    }
    //endregion

    //region Invoice Service Methods Exposed
    public void sync(final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {
        // Does nothing when handler is null. A failed fetch reports its first service error, as
        // save does (the service adds one to every failure).
        if (handler != null) {
            InvoiceServiceImpl.getInstance().getInvoice(InvoiceImpl.this, new ServiceCallback<InvoiceImpl>() {
                @Override
                public void invoke(InvoiceImpl data) {
                    if (isSuccess()) {
                        handler.onSuccess(true);
                    } else {
                        ServiceError sE = getErrors().get(0);
                        handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, sE.getErrorCode(), sE.getMessage()));
                    }
                }

                @Override
                public String getCorrelationId() {
                    return null;
                }
            });
        }
    }

    @Override
    public void save(final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {
        // handler must be non-null. On success the server's id, URL and number replace the local
        // ones, and only the first service error is passed on.
        InvoiceServiceImpl.getInstance().updateInvoice(this, new ServiceCallback<InvoiceStatus>() {
            @Override
            public void invoke(InvoiceStatus data) {
                if(isSuccess() && data != null) {
                    mInvoiceId = data.getInvoiceId();
                    mInvoiceUrl = data.getUrl();
                    mInvoiceNumber = data.getInvoiceNumber();
                    handler.onSuccess(true);
                } else if (hasErrors()){
                    ServiceError sE = getErrors().get(0);
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, sE.getErrorCode(), sE.getMessage()));
                } else {
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown, "An unknown error occurred while performing this operation."));
                }
            }

            @Override
            public String getCorrelationId() {
                return null;
            }
        });
    }

    @Override
    public void send(final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {
        // Sends by mInvoiceId, so an id must already be stored. The invoice number is not updated
        // here.
        InvoiceServiceImpl.getInstance().sendInvoice(mInvoiceId, new ServiceCallback<InvoiceStatus>() {
            @Override
            public void invoke(InvoiceStatus data) {
                if(isSuccess() && data != null) {
                    mInvoiceId = data.getInvoiceId();
                    mInvoiceUrl = data.getUrl();
                    handler.onSuccess(true);
                } else if (hasErrors()){
                    ServiceError sE = getErrors().get(0);
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, sE.getErrorCode(), sE.getMessage()));
                } else {
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown, "An unknown error occurred while performing this operation."));
                }
            }

            @Override
            public String getCorrelationId() {
                return null;
            }
        });
    }

    @Override
    public void cancel(final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {
        InvoiceServiceImpl.getInstance().cancelInvoice(mInvoiceId, new ServiceCallback<InvoiceStatus>() {
            @Override
            public void invoke(InvoiceStatus data) {
                if(isSuccess() && data != null) {
                    mInvoiceId = data.getInvoiceId();
                    mInvoiceUrl = data.getUrl();
                    mInvoiceNumber = data.getInvoiceNumber();
                    handler.onSuccess(true);
                } else if (hasErrors()){
                    ServiceError sE = getErrors().get(0);
                    handler.onError(new PPError<>(PPError.BasicErrors.Failure, sE.getErrorCode(), sE.getMessage()));
                } else {
                    handler.onError(new PPError<>(PPError.BasicErrors.Unknown, "An unknown error occurred while performing this operation."));
                }
            }

            @Override
            public String getCorrelationId() {
                return null;
            }
        });
    }
    //endregion

    //region Calculators and Math related methods
    @Override
    public BigDecimal getTipAmount() {
        // Computed against mSubTotal, so the subtotal must already be current; recalculate sets it
        // first.
        BigDecimal tipAmount = BigDecimal.ZERO;

        if (mTip != null) {
            int fractionDigits = BigDecimalUtils.getDefaultFractionDigits(getSeller().getMerchantCurrency());
            tipAmount = Tip.Tools.calculateTipAmount(mTip, mSubTotal, fractionDigits);
        }

        return tipAmount;
    }
    //endregion

    //region Public setters and getters
    public int getChargeAttemptAboveMaxCount() {
        return mChargeAboveMaximumAllowedCount;
    }

    public void setChargeAttemptAboveMaxCount(int count) {
        mChargeAboveMaximumAllowedCount = count;
    }

    @Override
    public Tip getTip() {
        return mTip;
    }

    @Override
    public void setTip(Tip tip) {
        mTip = tip;

        recalculate();
    }

    @Override
    public boolean getTaxEnabled() {
        return mTaxEnabled;
    }

    @Override
    public void setTaxEnabled(boolean taxEnabled) {
        // Does not recalculate, so the grand total reflects the old setting until the next
        // recalculate().
        mTaxEnabled = taxEnabled;
    }

    @Override
    public BigDecimal getTaxAmount() {
        // Tax is null before the first recalculate. Returning zero keeps the grand total
        // arithmetic working.
        return mTaxAmount != null ? mTaxAmount : BigDecimal.ZERO;
    }
    //endregion

    //region Adders, Removers, and Item Related
    @Override
    public void clearAllItems() {
        mItems.clear();
        mItemQuantities.clear();
        recalculate();
    }

    @Override
    public List<InvoiceItem> getItems() {
        // Returns a copy, so changing it does not change the invoice.
        return new ArrayList<InvoiceItem>(this.mItems);
    }

    @Override
    public HashMap<InvoiceItem, BigDecimal> getItemQuantities() {
        return new HashMap<>(this.mItemQuantities);
    }

    @Override
    public void addItem(InvoiceItem item, BigDecimal quantity, boolean recalculate) {
        quantity = BigDecimalUtils.roundingQuantityFraction(quantity);

        if (quantity == null) {
            // Invalid state should short-circut
            return;
        }

        if (!mItems.contains(item)) {
            mItems.add(item);
            mItemQuantities.put(item, quantity);
        } else {
            updateItemInInvoice(item, quantity);
        }

        if (recalculate) {
            recalculate();
        }
    }

    // Items are matched with InvoiceItemImpl.compare; iterates over a copy so the local list is not mutated while iterating
    public void addItemViaService(InvoiceItem item, BigDecimal quantity, boolean recalculate) {
        quantity = BigDecimalUtils.roundingQuantityFraction(quantity);

        if (quantity == null) {

            // Do not add invalid state
            return;
        }

        // The item must be an InvoiceItemImpl, otherwise this cast throws ClassCastException.
        InvoiceItemImpl addingItem = (InvoiceItemImpl) item;

        List<InvoiceItem> alternativeIterator = new ArrayList<InvoiceItem>(mItems);

        boolean matched = false;
        for (InvoiceItem anItem: alternativeIterator) {
            if (addingItem.compare(anItem)) {
                matched = true;
                item = anItem;
                break;
            }
        }

        if (matched) {
            updateItemInInvoice(item, quantity);
        } else {
            mItems.add(item);
            mItemQuantities.put(item, quantity);
        }

        if (recalculate) {
            recalculate();
        }
    }

    /**
     * Adds to the existing quantity. 2 plus -2 removes the line, while 2 plus -3 stores -1, since
     * only an exact zero removes it.
     */
    private void updateItemInInvoice(InvoiceItem item, BigDecimal quantity) {
        quantity = BigDecimalUtils.roundingQuantityFraction(quantity);

        if (quantity == null) {

            // Should short circut
            return;
        }

        BigDecimal existingQuantity = getQuantityForItem(item);
        BigDecimal newQuantity = quantity.add(existingQuantity);
        if (newQuantity.compareTo(BigDecimal.ZERO) == 0) {
            mItems.remove(item);
            mItemQuantities.remove(item);
        } else {
            mItemQuantities.put(item, newQuantity);
        }
    }

    @Override
    public void addItem(InvoiceItem item, BigDecimal quantity) {
        addItem(item, quantity, true);
    }

    public void addItemViaService(InvoiceItem item, BigDecimal quantity) {
        addItemViaService(item, quantity, true);
    }

    public BigDecimal getTotalOfAllQuantitiesInCart() {
        //Tally up total number of Quantities of items with a positive price
        BigDecimal totalOfAllQuantities = BigDecimal.ZERO;
        for (InvoiceItem item: getItems()) {
            totalOfAllQuantities = (item.getPrice().compareTo(BigDecimal.ZERO) > 0) ?
                    totalOfAllQuantities.add(getQuantityForItem(item)) : totalOfAllQuantities;
        }
        return totalOfAllQuantities;
    }

    @Override
    public void removeItem(InvoiceItem item) {
        // Does not recalculate, so totals keep their old values until the next recalculate().
        mItems.remove(item);
        mItemQuantities.remove(item);
    }

    @Override
    public void setQuantityForItem(InvoiceItem item, BigDecimal quantity) {
        quantity = BigDecimalUtils.roundingQuantityFraction(quantity);

        if (quantity == null) {

            // Now short circuit instead of adding an invalid state
            return;
        }

        // Only the quantity map is written. An item not already in the item list is not counted,
        // because the calculators iterate getItems(). A zero quantity keeps the line.
        mItemQuantities.put(item, quantity);
        recalculate();
    }

    @Override
    public BigDecimal getQuantityForItem(InvoiceItem item) {
        // A missing item reads as zero quantity, which the calculators treat as no cost.
        if (!mItemQuantities.containsKey(item)) {
            return BigDecimal.ZERO;
        } else {
            return mItemQuantities.get(item);
        }
    }

    //endregion

    //region Invoice Base details
    public Builder getBuilder() {
        return new Builder(this);
    }

    public String getTxNum() {
        return mTxNum;
    }

    @Override
    public Invoice getCopy() {
        return new Builder(this).build();
    }

    @Override
    public boolean getTaxInclusive() {
        return mTaxInclusive;
    }

    @Override
    public void setTaxInclusive(boolean taxInclusive) {
        // Recalculates only when the value actually changes.
        if (mTaxInclusive != taxInclusive) {
            mTaxInclusive = taxInclusive;
            recalculate();
        }
    }

    @Override
    public boolean getTaxCalculatedAfterDiscount() {
        return mTaxCalculatedAfterDiscount;
    }

    @Override
    public void setTaxCalculatedAfterDiscount(boolean taxCalculatedAfterDiscount) {
        if (mTaxCalculatedAfterDiscount != taxCalculatedAfterDiscount) {
            mTaxCalculatedAfterDiscount = taxCalculatedAfterDiscount;
            recalculate();
        }
    }

    /**
     * Recomputes the derived amounts in a fixed order. The subtotal comes first, because both
     * discount branches and the tip read it. Discount and tax come next. The grand total comes
     * last, since it reads all three through the getters. Listeners are told only after every
     * field is current.
     */
    @Override
    public void recalculate() {
        mSubTotal = Tools.calculateSubTotal(this);

        //NOTE: tax after discount - those are calculated like so:
        //1 - get calculated subtotal with discounts on lines, remove total discount, add taxes
        //2 - or get calculated subtotal with discounts on lines, ADD taxes, remove total discount
        if (getTaxCalculatedAfterDiscount() || getTaxInclusive()) {
            // When tax is calculated after discount, or prices include tax, the discount is taken
            // off first. The tax step then gets the finished discount total to spread over the
            // items.
            mDiscountTotal = calculatePreTaxDiscountForItemSubtotal(mSubTotal);
            mTaxAmount = Tools.calculateTaxesAmountForWithTaxDiscount(this, mDiscountTotal, mSubTotal);
        } else {
            // Otherwise tax is taken on the full line totals, and the discount is then worked out
            // from subtotal plus tax.
            mTaxAmount = Tools.calculateTaxesForItems(this);
            mDiscountTotal = calculateDiscountWithItemSubTotal(mSubTotal, mTaxAmount);
        }

        mGrandTotal = Tools.calculateGrandTotal(this, mTaxEnabled);
        dispatchInvoiceUpdatedEvent();
    }

    @Override
    public BigDecimal getTotalOfAllQuantities() {
        return BigDecimal.ZERO;
    }

    @Override
    public InvoiceItem getItemById(String itemId) {
        InvoiceItem retVal = null;

        for (InvoiceItem item : mItems) {
            // Every item needs a non-null inventory id; the first match wins.
            if (item.getInventoryId().equals(itemId)) {
                retVal = item;
                break;
            }
        }

        return retVal;
    }

    @Override
    public BigDecimal getDiscountTotal() {
        return mDiscountTotal;
    }

    //endregion

    //region Overrides
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InvoiceImpl)) {
            return false;
        }

        final InvoiceImpl invoice = (InvoiceImpl) o;

        if (mIsPaid != invoice.mIsPaid) {
            return false;
        }
        if (mTaxEnabled != invoice.mTaxEnabled) {
            return false;
        }
        if (mTaxInclusive != invoice.mTaxInclusive) {
            return false;
        }
        if (mDiscount != null ? !mDiscount.equals(invoice.mDiscount) : invoice.mDiscount != null) {
            return false;
        }
        if (mDiscountedAmount != null ? !mDiscountedAmount.equals(invoice.mDiscountedAmount) : invoice.mDiscountedAmount != null) {
            return false;
        }
        // Amounts are compared with compareTo, so 5.0 and 5.00 count as equal.
        if (mGrandTotal != null ? invoice.mGrandTotal == null || mGrandTotal.compareTo(invoice.mGrandTotal) != 0
                : invoice.mGrandTotal != null) {
            return false;
        }
        if (mItems != null ? !mItems.equals(invoice.mItems)
                : invoice.mItems != null) {
            return false;
        }
        if (mItemQuantities != null ? !mItemQuantities.equals(invoice.mItemQuantities)
                : invoice.mItemQuantities != null) {
            return false;
        }
        if (mShipping != null ? !mShipping.equals(invoice.mShipping) : invoice.mShipping != null) {
            return false;
        }
        if (mSubTotal != null ? invoice.mSubTotal == null || mSubTotal.compareTo(invoice.mSubTotal) != 0
                : invoice.mSubTotal != null) {
            return false;
        }
        if (mTaxAmount != null ? invoice.mTaxAmount == null || mTaxAmount.compareTo(invoice.mTaxAmount) != 0
                : invoice.mTaxAmount != null) {
            return false;
        }
        if (mTip != null ? !mTip.equals(invoice.mTip) : invoice.mTip != null) {
            return false;
        }
        return mTxNum != null ? mTxNum.equals(invoice.mTxNum) : invoice.mTxNum == null;

    }

    @Override
    public int hashCode() {
        int result = mItems != null ? mItems.hashCode() : 0;
        result = 31 * result + (mItemQuantities != null ? mItemQuantities.hashCode() : 0);
        result = 31 * result + (mDiscount != null ? mDiscount.hashCode() : 0);
        result = 31 * result + (mShipping != null ? mShipping.hashCode() : 0);
        result = 31 * result + (mSubTotal != null ? mSubTotal.hashCode() : 0);
        result = 31 * result + (mTaxAmount != null ? mTaxAmount.hashCode() : 0);
        result = 31 * result + (mGrandTotal != null ? mGrandTotal.hashCode() : 0);
        result = 31 * result + (mDiscountedAmount != null ? mDiscountedAmount.hashCode() : 0);
        result = 31 * result + (mTip != null ? mTip.hashCode() : 0);
        result = 31 * result + (mTip != null ? mTip.hashCode() : 0);
        result = 31 * result + (mIsPaid ? 1 : 0);
        result = 31 * result + (mTaxEnabled ? 1 : 0);
        result = 31 * result + (mTaxInclusive ? 1 : 0);
        result = 31 * result + (mTxNum != null ? mTxNum.hashCode() : 0);
        return result;
    }

    //endregion

    //region Private Methods
    private void invoiceSetup(String buyerEmailAddress) {
        mBuyerInfo = new BuyerInfoImpl.Builder()
                .setEmail(buyerEmailAddress)
                .build();

        mPaymentMethod = PaymentMethod.CREDITCARD; // Default
        mPaymentTerms = PaymentTerms.DUE_ON_RECEIPT;

        mMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();
        mInvoiceDate = new Date();
        mDueDate = mInvoiceDate;

        setStatus(Invoice.Status.DRAFT);
    }

    private void invoiceSetup(BuyerInfo buyerInfo) {
        mBuyerInfo = buyerInfo;

        mPaymentMethod = PaymentMethod.CREDITCARD; // Default
        mPaymentTerms = PaymentTerms.DUE_ON_RECEIPT;

        mMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();
        mInvoiceDate = new Date();
        mDueDate = mInvoiceDate;

        setStatus(Invoice.Status.DRAFT);
    }

    /**
     * Every status except CANCELED counts as active, FAILURE included.
     */
    public boolean isActive() {
        return mStatus != Status.CANCELED;
    }

    /**
     * Refunded invoices count as paid.
     */
    public boolean isPaid() {
        return mStatus == Status.MARKED_AS_PAID || mStatus == Status.REFUNDED || mStatus == Status.PAID;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        if (mStatus != status) {
            mStatus = status;
        }
    }

    public void markAsFailed() {
        mStatus = Status.FAILURE;
    }

    public void markAsCancelled() {
        mStatus = Status.CANCELED;
    }

    public PaymentTerms getPaymentTerms() {
        return mPaymentTerms;
    }

    public void setPaymentTerms(PaymentTerms terms) {
        mPaymentTerms = terms;
    }

    public void setInvoiceID(String invoiceId) {
        mInvoiceId = invoiceId;
    }

    public String getInvoiceUrl() {
        return mInvoiceUrl;
    }

    public void setInvoiceUrl(String invoiceUrl) {
        mInvoiceUrl = invoiceUrl;
    }

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        mInvoiceNumber = invoiceNumber;
    }

    @Override
    public PaymentMethod getPaymentMethod() {
        return mPaymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    @Override
    public Date getDueDate() {
        return mDueDate;
    }

    @Override
    public void setDueDate(Date dueDate) {
        mDueDate = dueDate;
    }

    @Override
    public Date getInvoiceDate() {
        return mInvoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        mInvoiceDate = invoiceDate;
    }

    public Merchant getMerchant() {
        return mMerchant;
    }

    /**
     * merchant must be non-null. Its referrer code replaces any code set earlier, even when the
     * new code is null.
     */
    public void setMerchant(Merchant merchant) {
        mMerchant = merchant;
        mReferrerCode = merchant.getReferrerCode();
    }

    public String getPrivateMemo() {
        return mMerchantMemo;
    }

    public void setPrivateMemo(String privateMemo) {
        mMerchantMemo = privateMemo;
    }

    @Override
    public BuyerInfo getBuyerInfo() {
        return mBuyerInfo;
    }

    @Override
    public void setBuyerInfo(BuyerInfo b) {
        mBuyerInfo = b;
    }

    @Override
    public String getBuyerEmail() {
        return null;
    }

    @Override
    public void setBuyerEmail(String emailAddress) {
    }

    @Override
    public String getReferrerCode() {
        return mReferrerCode;
    }

    @Override
    public void setReferrerCode(String referrerCode) {
        mReferrerCode = referrerCode;
    }

    @Override
    public String getCashierId() {
        return mCashierId;
    }

    @Override
    public void setCashierId(String cashierId) {
        mCashierId = cashierId;
    }

    public void addTransactionRecord(TransactionRecord record) {
        // The record list is created on first use.
        if (mTransactionRecords == null) {
            mTransactionRecords = new ArrayList<>();
        }

        mTransactionRecords.add(record);
    }

    public TransactionRecord createTransactionRecord(String type) {
        // Records carry the current invoice id, which is null until one is stored.
        return new TransactionRecordImpl(type, mInvoiceId, new Date(), this);
    }

    public TransactionRecord createTransactionRecord(String type, String transactionHandle) {
        return new TransactionRecordImpl(type, transactionHandle, mInvoiceId, new Date(), this);
    }

    public TransactionRecord createTransactionRecord(String type, BuyerInfo buyerInfo) {
        TransactionRecordImpl record = new TransactionRecordImpl(type, mInvoiceId, new Date(), this);
        record.setBuyerInfo(buyerInfo);

        return record;
    }

    public TransactionRecord createTransactionRecord(String type, String handle, String authCode, String responseCode) {
        TransactionRecordImpl record = new TransactionRecordImpl(type, mInvoiceId, new Date(), this);
        record.setAuthCode(authCode);
        record.setTransactionHandle(handle);
        record.setResponseCode(responseCode);

        return record;
    }

    public TransactionRecord createTransactionRecord(String type, String handle, String authCode, String responseCode, BuyerInfo buyerInfo) {
        TransactionRecordImpl record = new TransactionRecordImpl(type, mInvoiceId, new Date(), this);
        record.setAuthCode(authCode);
        record.setTransactionHandle(handle);
        record.setResponseCode(responseCode);
        record.setBuyerInfo(buyerInfo);

        return record;
    }

    private void setSecondaryUserInfo(Merchant merchant) {
    }
    //endregion

    //region Public Methods

    public void markAsPaid(TransactionRecord transactionRecord) {
        setStatus(Status.PAID);
        addTransactionRecord(transactionRecord);
    }

    public void markAsAuthorized() {
        setStatus(Invoice.Status.PENDING);
    }

    /**
     * Leaves the merchant null. recalculate and every Tools call need a merchant, so
     * restoreInitialState must run before the invoice is used again.
     */
    public void cleanUp() {
        mBuyerInfo = null;

        mPaymentMethod = PaymentMethod.CREDITCARD; // Default
        mPaymentTerms = PaymentTerms.DUE_ON_RECEIPT;

        mMerchant = null;
        mInvoiceDate = null;
        mDueDate = null;

        setStatus(Status.DRAFT);
    }

    /**
     * Keeps existing buyer info and creates an empty one only when absent. Reloads the active
     * merchant and resets both dates to now.
     */
    public void restoreInitialState() {
        if (mBuyerInfo == null) {
            mBuyerInfo = new BuyerInfoImpl.Builder()
                    .build();
        }

        mPaymentMethod = PaymentMethod.CREDITCARD; // Default
        mPaymentTerms = PaymentTerms.DUE_ON_RECEIPT;

        mMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();
        mInvoiceDate = new Date();
        mDueDate = mInvoiceDate;

        setStatus(Status.DRAFT);
    }

    public void addFlag(InvoiceFlag flag) {
        // Each flag is kept at most once.
        if (!mFlags.contains(flag)) {
            mFlags.add(flag);
        }
    }

    public void clearFlags() {
        mFlags.clear();
    }

    /**
     * Returns the live list, so callers' changes affect the invoice.
     */
    public List<InvoiceFlag> getFlags() {
        return mFlags;
    }

    //endregion

    //region Listeners and Getters
    public PPError<TransactionManager.PaymentErrors> getLastError() {
        return mlastError;
    }

    public void addLastError(PPError<TransactionManager.PaymentErrors> e) {
        mlastError = e;
    }

    @Override
    public void addReceiptDetails(ReceiptDetails receiptDetails) {
        mReceiptDetails = receiptDetails;
    }

    @Override
    public ReceiptDetails getReceiptDetails() {
        return mReceiptDetails;
    }

    public BigDecimal getRefundedAmount() {
        // Receipt details must be set first. A null refund total reads as zero.
        BigDecimal refundTotal = mReceiptDetails.getRefundTotal();
        return refundTotal == null ? BigDecimal.ZERO : refundTotal;
    }


    public void addInvoiceUpdateListener(InvoiceUpdateListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !mInvoiceUpdateListeners.contains(listener)) {
            mInvoiceUpdateListeners.add(listener);
        }
    }

    public void removeInvoiceUpdateListener(InvoiceUpdateListener listener) {
        if (listener != null && mInvoiceUpdateListeners.contains(listener)) {
            mInvoiceUpdateListeners.remove(listener);
        }
    }

    /**
     * Runs on the thread that called recalculate. The copy-on-write list lets a listener remove
     * itself during dispatch without breaking the loop.
     */
    private void dispatchInvoiceUpdatedEvent() {
        for (InvoiceUpdateListener listener : mInvoiceUpdateListeners) {
            listener.onGrandTotalUpdated(this);
        }
    }

    // endregion

}
