/*
 * Maps payment method names to PaymentMethod constants through a fixed table filled once when the
 * class loads. Lookups are case-sensitive exact matches on the ten names below.
 */
package com.paypal.here.util.invoice;

import com.paypal.merchant.sdk.domain.PaymentMethod;

import java.util.HashMap;
import java.util.Map;

public class PaymentMethodUtil {
	private static Map<String, PaymentMethod> s_paymentMethodMap = new HashMap<String, PaymentMethod>();
	
	public static PaymentMethod getMethodFrom(String type) {
		// Unknown names, including null, throw IllegalArgumentException instead of returning null.
		if(!s_paymentMethodMap.containsKey(type)) {
			throw new IllegalArgumentException("Payment method doesn't exist for " + type);
		}
		
		return s_paymentMethodMap.get(type);
	}
	
	static {
		s_paymentMethodMap.put("BankTransfer", PaymentMethod.BANKTRANSFER);
		s_paymentMethodMap.put("Cash", PaymentMethod.CASH);
		s_paymentMethodMap.put("Check", PaymentMethod.CHECK);
		s_paymentMethodMap.put("CreditCard", PaymentMethod.CREDITCARD);
		s_paymentMethodMap.put("CheckIn", PaymentMethod.CHECKIN);
		s_paymentMethodMap.put("DebitCard", PaymentMethod.DEBITCARD);
		s_paymentMethodMap.put("Other", PaymentMethod.OTHER);
		s_paymentMethodMap.put("PayPal", PaymentMethod.PAYPAL);
		s_paymentMethodMap.put("WireTransfer", PaymentMethod.WIRETRANSFER);
		s_paymentMethodMap.put("Invoice", PaymentMethod.INVOICE);
	}
}
