package com.paypal.here.domain.shopping;

public class CustomAmount {
	/**
	 * Sentinel meaning "no custom amount". equals is not overridden, so only this exact instance
	 * counts as empty.
	 */
	public static final CustomAmount EMPTY = new CustomAmount("", 0D);
	public static class Validators {
		/**
		 * False only for null or the EMPTY instance itself. A new CustomAmount("", 0D) still
		 * passes.
		 */
		public static boolean isValid(CustomAmount c){
			return c != null
					&& c != EMPTY;
		}
	}
	
	private String _customAmountlabel;
	private Double _customAmountValue;
	
	/**
	 * Construct a custom amount.
	 * @param customAmountLabel
	 * @param customAmountValue
	 */
	public CustomAmount(String customAmountLabel, Double customAmountValue) {
        _customAmountlabel = customAmountLabel;
        _customAmountValue = customAmountValue;
    }

	/**
	 * 
	 * @return the custom amount label
	 */
	public String getCustomAmountLabel() {
		return _customAmountlabel;
	}

	/**
	 * 
	 * @return the custom amount value
	 */
	public Double getCustomAmountValue() {
		return _customAmountValue;
	}
}
