/*
 * Reads a capture reply from a JSONObject of upper-case NVP keys into capture, authorization,
 * correlation, parent and receipt ids, transaction and payment types, payment status, and three
 * URL-decoded amounts. When the data object is null, nothing is stored and isSuccess is left as it
 * was.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.impl.AbstractNVPResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * The NVPCapture Response.
 */
public class NVPCaptureResponse extends AbstractNVPResponse {
	private static final String LOG_TAG = NVPCaptureResponse.class
			.getSimpleName();
	private static final String URL_ENCODING = "UTF-8";

	private String mCaptureId;
	private String mAuthorizationId;
	private String mCorrelationId;
	private String mParentTransanctionId;
	private String mReceiptId;
	private String mTransactionType;
	private String mPaymentType;
	private BigDecimal mAmount;
	private BigDecimal mFeeAmount;
	private BigDecimal mTaxAmount;
	private String mPaymentStatus;

	@Override
	public void onSuccess(JSONObject data) {
		if (data != null) {
			mCaptureId = data.optString("TRANSACTIONID");
			mAuthorizationId = data.optString("AUTHORIZATIONID");
			mCorrelationId = data.optString("CORRELATIONID");
			mParentTransanctionId = data.optString("PARENTTRANSACTIONID");
			mReceiptId = data.optString("RECEIPTID");
			mTransactionType = data.optString("TRANSACTIONTYPE");
			mPaymentType = data.optString("PAYMENTTYPE");

			// amounts arrive URL-encoded
			try {
				// Example: AMT "12%2E50" decodes to "12.50". A missing key yields "", so that
				// amount stays null.
				String amtString = URLDecoder.decode(data.optString("AMT"),
						URL_ENCODING);
				if (StringUtil.isNotEmpty(amtString)) {
					mAmount = new BigDecimal(amtString);
				}
				String feeAmtString = URLDecoder.decode(data.optString("FEEAMT"),
						URL_ENCODING);
				if (StringUtil.isNotEmpty(feeAmtString)) {
					mFeeAmount = new BigDecimal(feeAmtString);
				}

				String taxAmtString = URLDecoder.decode(data.optString("TAXAMT"),
						URL_ENCODING);
				if (StringUtil.isNotEmpty(taxAmtString)) {
					mTaxAmount = new BigDecimal(taxAmtString);
				}
			} catch (UnsupportedEncodingException e) {
				Logging.e(LOG_TAG, "Exception while parsing the response. Exception: ",e);
			}
			mPaymentStatus = data.optString("PAYMENTSTATUS");
			
			// isSuccess is set only when data is non-null.
			isSuccess = true;
		}
	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {
		isSuccess = false;
	}

	public String getCaptureId() {
		return mCaptureId;
	}

	public String getAuthorizationId() {
		return mAuthorizationId;
	}

	/**
	 * Overrides the parent's correlation id getter with the value read here.
	 */
	@Override
	public String getCorrelationId() {
		return mCorrelationId;
	}

	public String getParentTransanctionId() {
		return mParentTransanctionId;
	}

	public String getReceiptId() {
		return mReceiptId;
	}

	public String getTransactionType() {
		return mTransactionType;
	}

	public String getPaymentType() {
		return mPaymentType;
	}

	public BigDecimal getAmount() {
		return mAmount;
	}

	public BigDecimal getFeeAmount() {
		return mFeeAmount;
	}

	public BigDecimal getTaxAmount() {
		return mTaxAmount;
	}

	public String getPaymentStatus() {
		return mPaymentStatus;
	}

}
