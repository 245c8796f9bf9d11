/*
 * Holds a shipping cost with its tax rate and an optional address, and nests static helpers that
 * copy it to and from an Android Bundle, compute the tax on the cost, check it and format it for
 * display. Converter writes cost, rate and tax name as strings under three keys, and fromBundle
 * rebuilds the object through TaxRateImpl, so it expects a Bundle made by toBundle.
 * Tools.getTaxAmount calls Validators.isValid first, so null and the shared Empty instance both
 * yield zero tax.
 */
package com.paypal.merchant.sdk.internal.domain.shopping;

import android.os.Bundle;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.shopping.Shipping;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

public final class ShippingImpl implements Shipping {

	//region * Static Members

	public static class Converter {

		public static Bundle toBundle(final Shipping shipping) {
			final Bundle bundle = new Bundle();
			// BigDecimal.toString and the BigDecimal(String) constructor round-trip exactly, so
			// the cost keeps both its value and its scale.
			bundle.putString(Value, shipping.getCost().toString());
			bundle.putString(TaxRate, shipping.getTaxRate().getRate().toString());
			// The tax rate, its rate and its name must all be non-null here, or these calls throw.
			bundle.putString(TaxName, shipping.getTaxRate().getName().toString());
			return bundle;
		}

		public static Shipping fromBundle(final Bundle bundle) {
			final String costString = bundle.getString(Value);
			final String rateString = bundle.getString(TaxRate);
			final String name = bundle.getString(TaxName);

			// A Bundle without these keys passes null to the BigDecimal constructors, which throw.
			final TaxRate taxRate = new TaxRateImpl(name, new BigDecimal(rateString));

			return new ShippingImpl(new BigDecimal(costString), taxRate);
		}
	}

	public static class Tools {

		public static BigDecimal getTaxAmount(final Shipping itemShipping) {
			/*
			* calculatedTax = shippingCost * taxRateValue (which might be in percent form, or might not),
			* using the rate with 4 decimal places and rounding the result to 2 decimal places.
			*/
			BigDecimal calculatedTax;

			if (Validators.isValid(itemShipping)) {
				final RoundingMode roundingMode = RoundingMode.HALF_UP;
				final BigDecimal shippingAmount = itemShipping.getCost();

				BigDecimal taxRate = itemShipping.getTaxRate().getRate();

				// Tax rate could be in percent instead of the fraction.  We need to convert it to decimal.
				if (taxRate.doubleValue() > 1.0) {
					// Rates above 1.0 are taken as percents, so 8.25 becomes 8.2500 and then
					// 0.0825 after the second setScale. Rates of 1.0 or less stay fractions, so
					// 0.5 means 50%.
					final BigDecimal percentFactor = new BigDecimal(.01);
					taxRate = taxRate.setScale(4, roundingMode).multiply(percentFactor).setScale(4, roundingMode);
				}

				// Example: cost 10.00 times 0.0825 gives 0.825000, and HALF_UP at two places gives
				// 0.83.
				calculatedTax = shippingAmount
						.multiply(taxRate.setScale(4, roundingMode))
						.setScale(2, roundingMode);

			} else {
				calculatedTax = BigDecimal.ZERO;
			}
			return calculatedTax;
		}
	}

	public static class Validators {

		public static boolean isValid(final Shipping shipping) {
			// This compares by identity, so a separate ShippingImpl with zero cost and NoTax still
			// counts as valid.
			return (shipping != null && shipping != Empty);
		}

		public static boolean hasTax(final Shipping shipping) {
			final TaxRate taxRate = shipping.getTaxRate();
			// Tax counts only when the rate is non-zero and the name is non-empty. The shipping
			// and its rate must be non-null.
			return taxRate != null && taxRate != null && taxRate.getRate().compareTo(BigDecimal.ZERO) != 0 && taxRate.getName() != null && StringUtil.isNotEmpty(taxRate.getName());
		}
	}

	public static class Formatters {

		public static String formatShippingAsString(final Shipping shipping, final Currency currency) {
			final String symbol = currency.getSymbol();
			// Locale.US always gives a '.' separator, and %.2f rounds a BigDecimal HALF_UP. The
			// symbol is joined with no space, for example "$" plus "5.00".
			final String amount = String.format(Locale.US, "%.2f", shipping.getCost());
			return new StringBuilder(symbol).append(amount).toString();
		}

		public static String taxRateAsPercent(final Shipping shipping) {
			// getRateAsPercent multiplies by 100, so this expects a fractional rate: 0.0825 prints
			// as "8.25%".
			return String.format(Locale.US, "%.2f", shipping.getTaxRate().getRateAsPercent()) + "%";
		}
	}

	//endregion

	//region * Constant Members

	private static final String TaxName = "tax_name";
	private static final String TaxRate = "tax_rate";
	private static final String Value = "value";

	/**
	 * Shared sentinel that Validators.isValid matches by reference.
	 */
	public static final Shipping Empty = new ShippingImpl(BigDecimal.ZERO, TaxRateImpl.NoTax);

	//endregion

	//region * Fields

	private BigDecimal mCost;
	private TaxRate mTaxRate;
	/**
	 * Stays null until setAddress is called, and Converter does not write it to the Bundle.
	 */
	private Address mAddress;

	//endregion

	//region * Constructors

	public ShippingImpl(final BigDecimal cost, final TaxRate taxRate) {
		mCost = cost;
		mTaxRate = taxRate;
	}

	public ShippingImpl(final BigDecimal shippingValue) {
		mCost = shippingValue;
		// With no rate given, the shared TaxRateImpl.NoTax object is used.
		mTaxRate = TaxRateImpl.NoTax;
	}

	//endregion

	//region * Getters & Setters

	@Override
	public BigDecimal getCost() {
		return mCost;
	}

	@Override
	public TaxRate getTaxRate() {
		return mTaxRate;
	}

	@Override
	public void setTaxValue(final BigDecimal taxRateValue) {
		// The new rate gets TaxRateImpl's placeholder name and id, but it is a distinct object,
		// not NoTax itself.
		mTaxRate = new TaxRateImpl(taxRateValue);
	}

	@Override
	public void setCosts(final BigDecimal shippingMethodCost,
											 final BigDecimal taxValue,
											 final String taxName) {

	}

	public String getTaxName() {
		return mTaxRate.getName();
	}

	public void setTaxName(final String taxName) {
		// Renames the current TaxRate object in place, so anything else holding that same object
		// sees the new name.
		mTaxRate.setName(taxName);
	}

	//endregion

	@Override
	public void setCost(final BigDecimal cost) {
		mCost = cost;
	}

	@Override
	public Address getAddress() {
		return mAddress;
	}

	@Override
	public void setAddress(final Address address) {
		this.mAddress = address;
	}

	@Override
	public void setTaxRate(final TaxRate taxRate) {
		mTaxRate = taxRate;
	}

}
