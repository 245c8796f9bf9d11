/*
 * Gson-mapped model of a wallet balance response: the outer class holds wallet-wide totals, the
 * primary currency, one WalletBalance per currency and a list of links. Each WalletBalance splits
 * into available, pending and reserved WalletAmountBreakdown objects, and each breakdown nests
 * WalletAmount values and WalletSubBalance entries. Each @SerializedName ties a JSON key to the
 * field below it, so renaming a field is safe but changing a key string changes the wire format.
 * The accessors only read and write fields, with no checks, copying or defaults, so any part that
 * is absent from the JSON stays null.
 */
package com.paypal.merchantcore.domain.wallet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

/**
 * The setters assign only the annotated fields and never call put, so data set through them is not
 * visible through the inherited JSONObject accessors.
 */
public class WalletDTO extends JSONObject {
    /**
     * Wallet-wide sums; each is a WalletAmount, so it carries its own currency code next to the
     * amount string.
     */
    @SerializedName("total_available")
    private WalletAmount _totalAvaliable;
    @SerializedName("total_pending")
    private WalletAmount _totalPending;
    @SerializedName("total_reserved")
    private WalletAmount _totalReserved;
    @SerializedName("primary_currency")
    private String _primaryCurrencyCode;
    /**
     * One entry per currency held in the wallet, in the order of the JSON array.
     */
    @SerializedName("balances")
    private List<WalletBalance> _walletBalance;
    /**
     * Link entries from the response, each a target, relation and method string.
     */
    @SerializedName("links")
    private List<WalletLinks> _walletLinks;

    public void setTotalAvaliable(WalletAmount totalAvaliable) {
        _totalAvaliable = totalAvaliable;
    }

    public WalletAmount getTotalAvaliable() {
        return _totalAvaliable;
    }

    public void setTotalPending(WalletAmount totalPending) {
        _totalPending = totalPending;
    }

    public WalletAmount getTotalPending() {
        return _totalPending;
    }

    public void setTotalReserved(WalletAmount totalReserved) {
        _totalReserved = totalReserved;
    }

    public WalletAmount getTotalReserved() {
        return _totalReserved;
    }

    /**
     * Reads and writes the "primary_currency" key, even though the accessor names say only
     * "currency code".
     */
    public void setCurrencyCode(String primaryCurrency) {
        _primaryCurrencyCode = primaryCurrency;
    }

    public String getCurrencyCode() {
        return _primaryCurrencyCode;
    }

    public void setWalletBalance(List<WalletBalance> walletBalance) {
        _walletBalance = walletBalance;
    }

    public List<WalletBalance> getWalletBalance() {
        return _walletBalance;
    }

    public void setWalletLinks(List<WalletLinks> walletLinks) {
        _walletLinks = walletLinks;
    }

    public List<WalletLinks> getWalletLinks() {
        return _walletLinks;
    }

    /**
     *
     * An amount object is a common data structure used in PayPal Wallet REST API
     * for representing a given monetary amount in a specific currency.
     *
     */
    public static final class WalletAmount {
        /**
         * Amounts stay as the JSON strings and are never parsed here, so callers choose how to
         * turn them into numbers.
         */
        @SerializedName("amount")
        private String _amount;
        @SerializedName("currency")
        private String _currencyCode;

        public void setAmount(String amount) {
            _amount = amount;
        }

        public String getAmount() {
            return _amount;
        }

        public void setCurrency(String currency) {
            _currencyCode = currency;
        }

        public String getCurrencyCode() {
            return _currencyCode;
        }
    }

    /**
     * Breaks one balance bucket down into a total in the balance's own currency, the same total
     * converted to the wallet's primary currency, and per-account sub-balances.
     */
    public static final class WalletAmountBreakdown {
        @SerializedName("total")
        private WalletAmount _total;
        @SerializedName("total_primary_currency")
        private WalletAmount _totalPrimaryCurrency;
        @SerializedName("sub_balances")
        private List<WalletSubBalance> _walletSubBalances;

        public void setTotal(WalletAmount total) {
            _total = total;
        }

        public WalletAmount getTotal() {
            return _total;
        }

        /**
         * Writes the "total_primary_currency" value that getTotalPrimaryCurrency returns, despite
         * the different name.
         */
        public void setAmountPrimaryCurrency(WalletAmount amountInPrimaryCurrency) {
            _totalPrimaryCurrency = amountInPrimaryCurrency;
        }

        public WalletAmount getTotalPrimaryCurrency() {
            return _totalPrimaryCurrency;
        }

        public void setWalletSubBalances(List<WalletSubBalance> walletSubBalances) {
            _walletSubBalances = walletSubBalances;
        }

        public List<WalletSubBalance> getWalletSubBalances() {
            return _walletSubBalances;
        }
    }

    /**
     *
     * a sub-balance object indicates the amount of funds held in a particular account of the wallet.
     */
    final static class WalletSubBalance {
        @SerializedName("amount")
        private WalletAmount _amount;
        @SerializedName("type")
        private String _type;

        /**
         * With a private constructor, code outside WalletDTO cannot create one with new, so
         * instances normally come from Gson, which can call private no-argument constructors.
         */
        private WalletSubBalance() {}

        public void setType(String type) {
            _type = type;
        }

        public String getType() {
            return _type;
        }

        public void setAmount(WalletAmount amount) {
            _amount = amount;
        }

        public WalletAmount getAmount() {
            return _amount;
        }
    }

    /**
     * Holds the balance for one currency, keyed by id, with a separate breakdown for available,
     * pending and reserved funds.
     */
    public static final class WalletBalance {
        @SerializedName("id")
        private String _id;
        @SerializedName("currency")
        private String _currencyCode;
        /**
         * Any of the three breakdowns is null when its key is missing from the response.
         */
        @SerializedName("available")
        private WalletAmountBreakdown _avaliableAmountBreakdown;
        @SerializedName("pending")
        private WalletAmountBreakdown _pendingAmountBreakdown;
        @SerializedName("reserved")
        private WalletAmountBreakdown _reservedAmountBreakdown;

        public void setID(String id) {
            _id = id;
        }

        public String getID() {
            return _id;
        }


        public void setCurrencyCode(String currencyCode) {
            _currencyCode = currencyCode;
        }

        public String getCurrencyCode() {
            return _currencyCode;
        }

        public void setAvaliableAmountBreakdown(WalletAmountBreakdown avaliableAmountBreakdown) {
            _avaliableAmountBreakdown = avaliableAmountBreakdown;
        }

        public WalletAmountBreakdown getAvaliableAmountBreakdown() {
            return _avaliableAmountBreakdown;
        }

        public void setPendingAmountBreakdown(WalletAmountBreakdown pendingAmountBreakdown) {
            _pendingAmountBreakdown = pendingAmountBreakdown;
        }

        public WalletAmountBreakdown getPendingAmountBreakdown() {
            return _pendingAmountBreakdown;
        }

        public void setReservedAmountBreakdown(WalletAmountBreakdown reservedAmountBreakdown) {
            _reservedAmountBreakdown = reservedAmountBreakdown;
        }

        public WalletAmountBreakdown getReservedAmountBreakdown() {
            return _reservedAmountBreakdown;
        }
    }

    /**
     * Link entry whose href, rel and method strings are copied from the JSON without any
     * validation.
     */
    public static final class WalletLinks {
        @SerializedName("href")
        private String _href;
        @SerializedName("rel")
        private String _rel;
        @SerializedName("method")
        private String _method;

        public void setHref(String href) {
            _href = href;
        }

        public String getHref() {
            return _href;
        }

        public void setRel(String rel) {
            _rel = rel;
        }

        public String getRel() {
            return _rel;
        }

        public void setMethod(String method) {
            _method = method;
        }

        public String getMethod() {
            return _method;
        }
    }
}
