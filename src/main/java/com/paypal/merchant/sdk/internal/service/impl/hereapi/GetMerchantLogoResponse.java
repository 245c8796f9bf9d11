/*
 * Reports a logo fetch as a MerchantLogoImpl marked "Success" or "Failure"; the contents of the
 * JSON body are not read.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.MerchantLogo;
import com.paypal.merchant.sdk.internal.MerchantLogoImpl;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class GetMerchantLogoResponse extends AbstractHereJsonResponse {
	private MerchantLogo mMerchantLogo;

	@Override
	public void onSuccess(JSONObject jsonObject) {
		this.mMerchantLogo = new MerchantLogoImpl("Success");
		this.isSuccess = true;
	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {
		// Set on failure too, so getMerchantLogo returns null only if no callback has run.
		this.mMerchantLogo = new MerchantLogoImpl("Failure");
		this.isSuccess = false;
	}

	public MerchantLogo getMerchantLogo() {
		return this.mMerchantLogo;
	}

}
