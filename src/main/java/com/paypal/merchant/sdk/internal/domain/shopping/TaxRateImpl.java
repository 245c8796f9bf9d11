/*
 * Models a named tax rate stored as a fraction, with a numeric id, and groups static helpers to
 * check, format, convert to and from a Bundle, compute tax and track the highest id. NoTax is the
 * shared zero-rate sentinel. Validator.isValid rejects it by identity, while Tools.isNoTax matches
 * by equals, which compares name and numeric rate. Ids default to NoID until set, and
 * refreshIdCounter sets the static counter from a list of rates.
 */
package com.paypal.merchant.sdk.internal.domain.shopping;

import android.os.Bundle;
import android.text.TextUtils;

import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

public final class TaxRateImpl implements TaxRate {

	//region * Static Members

	public static class Validator {

		public static boolean isValid(final TaxRate taxRate) {
			// Rejects NoTax, any zero rate and any empty name. getRate must be non-null.
			return taxRate != null
					&& taxRate != NoTax && taxRate.getRate().compareTo(BigDecimal.ZERO) != 0
					&& !TextUtils.isEmpty(taxRate.getName());
		}

		public static boolean isIdValid(final long id) {
			// NoID is -1, so 0 and above count as valid ids.
			return id > NoID;
		}

	}

	public static class Formatter {

		/**
		 * Returns the string representation of the taxRate percentage (ie "10.00%"). Rounds to
		 * two decimal places if necessary (ie 9.98632 will be rendered as "9.99%")
		 *
		 * @param taxRate The tax rate to render as a percent.
		 * @return ie "9.99%"
		 */
		public static String taxRateAsPercent(final TaxRate taxRate) {
			return String.format(Locale.US, "%.2f", Double.parseDouble(taxRate.getRateAsPercent().toString())) + "%";
		}

		public static String formatTaxrateForHereAPI(final TaxRate taxRate) {
			// Gives a plain percent without the sign: 0.0825 times 100 gives 8.2500, then "8.25".
			return taxRate.getRate().multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP).toString();
		}
	}

	public static class Tools {

		public static boolean isNoTax(final TaxRate taxRate) {
			// Any rate with the NoTax name and a zero value matches, including one built by the
			// rate-only constructor with zero.
			return taxRate.equals(NoTax);
		}

		/**
		 * Calculate & return the tax amount of the given subtotal.
		 *
		 * @param taxRate  The TaxRate object.
		 * @param subTotal The sub total on which tax will be calculated.
		 * @return tax amount as a double.
		 */
		public static double getTaxAmount(final TaxRate taxRate, final double subTotal) {
			// String.valueOf keeps the decimal form of the double, so 19.99 is exact, not its
			// binary expansion. The rate must be a fraction.
			return BigDecimalUtils.formatAsDouble(new BigDecimal(String.valueOf(subTotal)).multiply(taxRate.getRate()));
		}

		//region * Id Methods

		private static long getMaxIdNumber(final List<TaxRate> ppTaxRates) {
			// Starting at 0 means an empty list, or one with only negative ids, yields 0.
			long maxId = 0;
			long thisId;
			for (final TaxRate ppTaxRate : ppTaxRates) {
				thisId = ppTaxRate.getId();
				if (thisId > maxId) {
					maxId = thisId;
				}
			}
			return maxId;
		}

		private static void setIdCounter(final long currentId) {
			if (currentId > NoID) {
				mId_counter = currentId;
			}
		}

		public static void refreshIdCounter(final List<TaxRate> ppTaxRates) {
			// maxId is never below 0, so the counter is always overwritten: ids {3, 7, -1} set it
			// to 7.
			final long maxId = getMaxIdNumber(ppTaxRates);
			setIdCounter(maxId);
		}

		//endregion
	}

	public static class Converters {
		public static Bundle toBundle(final TaxRate taxRate) {
			final Bundle bundle;
			// Null passes through in both directions.
			if (taxRate == null) {
				bundle = null;
			} else {
				bundle = new Bundle();
				bundle.putString(NAME, taxRate.getName());
				bundle.putString(RATE, taxRate.getRate().toString());
				bundle.putLong(ID, taxRate.getId());
			}
			return bundle;
		}

		public static TaxRate fromBundle(final Bundle bundle) {
			final TaxRateImpl taxRate;
			if (bundle == null) {
				taxRate = null;
			} else {
				final String name = bundle.getString(NAME);
				final String rate = bundle.getString(RATE);
				// getLong returns 0 when the key is absent.
				final long id = bundle.getLong(ID);

				// A missing rate key throws here.
				final BigDecimal rateDecimal = new BigDecimal(rate);
				taxRate = new TaxRateImpl(id, name, rateDecimal);
			}
			return taxRate;
		}

		private static final String ID = "id";
		private static final String NAME = "name";
		private static final String RATE = "rate";

	}

	//endregion

	//region * Constant Members

	private static final BigDecimal PercentFactor = new BigDecimal("100.0");
	private static final String NoTaxName = "NoTax";
	/**
	 * Marks an id that has not been assigned yet.
	 */
	private static final long NoID = -1;

	/**
	 * The no-tax object.
	 */
	public static final TaxRate NoTax = new TaxRateImpl(NoTaxName, BigDecimal.ZERO);

	//endregion

	//region * Static Fields

	private static long mId_counter = 0;

	//endregion

	//region * Fields

	private String mName;
	/**
	 * Kept as a fraction, since getRateAsPercent and the formatters multiply it by 100.
	 */
	private BigDecimal mRate;
	private long mId;

	//endregion

	//region * Constructors

	public TaxRateImpl(final BigDecimal rate) {
		// A rate given without a name borrows the NoTax name.
		this(NoID, NoTaxName, rate);
	}

	public TaxRateImpl(final String name, final BigDecimal rate) {
		this(NoID, name, rate);
	}

	public TaxRateImpl(final long id, final String name, final BigDecimal rate) {
		mId = id;
		mName = name;
		mRate = rate;
	}

	//endregion

	//region * Getters & Setters

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(final String taxName) {
		mName = taxName;
	}

	@Override
	public BigDecimal getRate() {
		return mRate;
	}

	@Override
	public void setRate(final BigDecimal taxRate) {
		mRate = taxRate;
	}

	@Override
	public BigDecimal getRateAsPercent() {
		// 0.0825 times 100.0 gives 8.25000, at scale 5.
		return mRate.multiply(PercentFactor);
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public void setId(final long id) {
		mId = id;
	}

	//endregion

	//region * Standard Overrides

	@Override
	public boolean equals(final Object obj) {
		boolean equal = false;
		final TaxRate compareObj = (TaxRate) obj;
		if (obj != null) {
			// compareTo ignores scale, so 0.1 equals 0.10. The name match is case-sensitive.
			equal = (mName.equals(compareObj.getName()) &&
					mRate.compareTo(compareObj.getRate()) == 0);
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Hashes the name with spaces removed plus the two-decimal percent: "State Tax" at 0.0825
		// gives "StateTax8.25%". Rates equal by compareTo format the same, so equal objects hash
		// alike.
		final String noSpaces = mName.replace(" ", "");
		noSpaces.toLowerCase();
		final String name = noSpaces + TaxRateImpl.Formatter.taxRateAsPercent(this);
		return name.hashCode();
	}

	//endregion
}
