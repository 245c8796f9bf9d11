/*
 * Holds the envelope and error list of a server reply and tells whether the reply means the
 * session has timed out. Tools.isSessionTimeout first screens the response through Validator, then
 * getDataStatus reduces the envelope status and the first error's id to a DataStatus.
 */
package com.paypal.here.domain.helpers;

import com.google.gson.annotations.SerializedName;
import com.paypal.here.services.invoicing.InvoiceProcessingService;

import java.util.Collections;
import java.util.List;

/**
 * Default server response (Object Representation). <br/>
 * Holds the response envelope and the list of Error objects.
 */
public class DefaultResponse {

	public static final DefaultResponse EMPTY = new DefaultResponse();

	@SerializedName("responseEnvelope")
	private ResponseEnvelope _responseEnvelope;

	private List<Error> _error;

	public List<Error> getErrors() {
		// Never null: a missing list reads as empty, which getDataStatus relies on before it takes
		// the first error.
		return _error != null ? _error : Collections.<Error>emptyList();
	}

	public void setError(List<Error> error) {
		this._error = error;
	}

	public ResponseEnvelope getResponseEnvelope() {
		return _responseEnvelope;
	}

	public void setResponseEnvelope(ResponseEnvelope responseEnvelope) {
		this._responseEnvelope = responseEnvelope;
	}

	public static class Validator {

		public static boolean isValid(DefaultResponse response) {
			// DefaultResponse does not override equals, so this compares identity and rejects only
			// the EMPTY instance itself, not other blank responses.
			return response != null && !response.equals(DefaultResponse.EMPTY);
		}
	}

	public static class Tools {
		public static boolean isSessionTimeout(DefaultResponse response) {
			return Validator.isValid(response) ?
					getDataStatus(response.getResponseEnvelope(), response.getErrors()).isSessionTimeout() :
					false;
		}

		private static DataStatus getDataStatus(ResponseEnvelope envelope, List<Error> errors) {
			// Success and SuccessWithWarning both give SUCCESS; otherwise the first error's id
			// alone decides between SESSION_TIMEOUT and ERROR. Needs a non-null envelope with a
			// status set.
			boolean success = (envelope.getStatus().equals(ResponseStatus.Success) || envelope.getStatus().equals(ResponseStatus.SuccessWithWarning));
			return success ? DataStatus.SUCCESS : InvoiceProcessingService.InvoicingErrorCode.isAuthenticationError(errors.isEmpty() ? "" : errors.get(0).getId()) ? DataStatus.SESSION_TIMEOUT : DataStatus.ERROR;
		}
	}
}
