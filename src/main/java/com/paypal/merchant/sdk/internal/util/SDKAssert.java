/*
 * Every method body is empty, yet each call still evaluates its arguments, including any side
 * effects, before returning.
 */
package com.paypal.merchant.sdk.internal.util;

// Assertions are disabled; all checks are no-ops.
public class SDKAssert {

	public static void assertNotNull(Object object) {
	}

	public static void assertNotNull(String tag, Object object) {
	}

	public static void assertNull(Object object) {
	}

	public static void assertNull(String tag, Object object) {
	}

	public static void assertTrue(String tag, Boolean condition) {
	}

}
