/*
 * Pairs each source app constant with a fixed integer code, read back through getVersion.
 */
package com.ebay.riskmodule;

public enum SourceApp {
	UNKNOWN(0),
	PAYPAL(10),
	EBAY(11),
	MSDK(12);
	
	private int version;
	
	SourceApp(int val) {
		this.version = val;
	}
	
	public int getVersion()
	{
		return this.version;
	}
}
