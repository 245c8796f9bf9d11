package com.paypal.here.domain.shopping;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.StringUtils;
import com.paypal.merchant.sdk.domain.shopping.Shipping;

/**
 * Bundles an optional shipping charge and custom amount for a sale. The Validators report whether
 * each one actually contributes a nonzero cost.
 */
public class OtherCosts {
	public static class Validators {
		public static boolean hasShipping(OtherCosts o){
			Optional<Shipping> shipping = o.getShipping();
			return shipping.hasValue() && !shipping.getValue().equals(0D);
		}
		
		public static boolean hasCustomAmount(OtherCosts o){
			boolean hascustomAmount = false;
			Optional<CustomAmount> customAmount = o.getCustomAmount();
			if(customAmount.hasValue()) {
				CustomAmount c = customAmount.getValue();
				// True only for a non-empty label and a value other than 0.0. For example, label
				// "Tip" with value 0.0 gives false, and label "" with value 5.0 also gives false.
				hascustomAmount = c.getCustomAmountLabel() != null
									&& StringUtils.isNotEmpty(c.getCustomAmountLabel())
									&& !c.getCustomAmountValue().equals(0D);
			}
			return hascustomAmount;
		}
	}
	
	private Shipping _shipping;
	private CustomAmount _customAmount;
	
	/**
	 * Construct the OtherCosts.
	 * @param shipping
	 * @param customAmount
	 */
	public OtherCosts(Shipping shipping, CustomAmount customAmount) {
        _shipping = shipping;
        _customAmount = customAmount;
    }
	
	/**
	 * 
	 * @return the shipping amount and/or label
	 */
	public Optional<Shipping> getShipping() {
		return _shipping != null
				? Optional.of(_shipping)
				: Optional.<Shipping>absent();
	}
	
	/**
	 * 
	 * @return the custom amount
	 */
	public Optional<CustomAmount> getCustomAmount() {
		// The shared EMPTY instance is reported as absent, so callers test presence rather than
		// comparing with EMPTY themselves.
		return !_customAmount.equals(CustomAmount.EMPTY)
				? Optional.of(_customAmount)
				: Optional.<CustomAmount>absent();
	}
}
