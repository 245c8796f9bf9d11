/*
 * Describes the capture of an earlier authorization as a GET call whose parameters all travel in
 * the query string, so there is no body. The headers carry a request-source value and a user
 * agent.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The NVPCapture Request.
 */
public class NVPCaptureRequest extends AbstractJsonRequest {
	private static final String LOG_TAG = NVPCaptureRequest.class.getSimpleName();

	private String mTransactionId;
	private BigDecimal mAmount;
	private boolean mIsFinalCapture;

	/**
	 * Constructor.
	 * 
	 * @param transactionId
	 * @param amount
	 * @param finalCapture
	 *            , true if this capture will be final, false otherwise
	 */
	public NVPCaptureRequest(String transactionId, BigDecimal amount,
			boolean finalCapture) {
		mTransactionId = transactionId;
		mAmount = amount;
		mIsFinalCapture = finalCapture;
	}

	@Override
	public Map<String, String> getHeaderValues() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-PAYPAL-REQUEST-SOURCE", AllServers.getRequestSource());
		headers.put("User-Agent", AllServers.getUserAgent());
		return headers;
	}

	@Override
	public String getLoggingName() {
		return LOG_TAG;
	}

	@Override
	public String getURI() {
		// Example: transaction "AB12", amount 12.50 and finalCapture true give
		// ...?METHOD=DoCapture&VERSION=92.0&AUTHTOKEN=<token>&AUTHORIZATIONID=AB12&AMT=12.50&COMPLETETYPE=Complete.
		// The token is read from the SDKCore credentials on each call.
		String uri = AllServers.Utils.transformUrlSession(AllServers
				.getUrlForApi("NVPCapture"));
		StringBuilder builder = new StringBuilder();
		builder.append(uri).append("?");
		builder.append("METHOD=").append("DoCapture").append("&");
		builder.append("VERSION=").append("92.0").append("&");
		builder.append("AUTHTOKEN=").append(SDKCore.getCredentials().getToken())
				.append("&");
		builder.append("AUTHORIZATIONID=").append(mTransactionId).append("&");
		// BigDecimal's toString keeps the scale, so 12.50 is sent as 12.50 rather than 12.5.
		builder.append("AMT=").append(mAmount).append("&");
		builder.append("COMPLETETYPE=")
				.append(mIsFinalCapture ? "Complete" : "NotComplete");
		return builder.toString();
	}

	@Override
	public ServiceRequest.RequestMethod getRequestMethod() {
		return ServiceRequest.RequestMethod.GET;
	}

	@Override
	public String getPayloadAsString() {
		return null;
	}

}
