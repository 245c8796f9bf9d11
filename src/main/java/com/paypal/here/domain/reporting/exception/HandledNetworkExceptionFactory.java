/*
 * Turns a failed service request into a typed checked exception so callers can tell which service
 * failed by catching a specific subclass. The factory reads the request's URI, keeps only the text
 * after the last slash, and matches it against a fixed set of service names. Each match builds one
 * of the nested subclasses with the caller's text as its message. Any name not in the set gives a
 * plain HandledNetworkException, so catching the base type covers every result.
 */
package com.paypal.here.domain.reporting.exception;

import com.paypal.networking.ServiceRequest;

public class HandledNetworkExceptionFactory {

	/**
	 * Builds the exception and returns it; it never throws it. The caller decides whether to
	 * throw, wrap or log the result. The request is expected to have a URI, since it is
	 * dereferenced straight away.
	 */
	public static HandledNetworkException getHandledNetworkException(
			ServiceRequest request, String text) {
		String uri = request.getURI();

		// Only the last path segment of the URI names the service.
		if (uri.contains("/")) {
			// For example, "a/b/MerchantTakePayment" has its last slash at index 3, so
			// substring(4) yields "MerchantTakePayment". A URI ending in a slash yields an empty
			// string, which matches no name and falls through to the base exception.
			uri = uri.substring(uri.lastIndexOf('/') + 1);
		}

		// Names are compared with exact, case-sensitive equals, and the first matching branch
		// wins. Several exception names differ from the service names they map to:
		// "GetBalanceReq2" gives GMGetBalanceReq2Exception, "GetDeviceUpdateInfo" gives
		// MerchantGetDeviceUpdateInfoException, "MerchantCheckRefundEligibility" gives
		// CheckRefundElgibilityException, and "MerchantInitReader" gives
		// MerchantInitializeReaderException. When adding a service, add both a branch here and a
		// subclass below.
		return uri.equals("CalAddEvent") ? new CalAddEventException(text)
				: uri.equals("CancelInvoice") ? new CancelInvoicesException(text)
				: uri.equals("CreateInvoice") ? new CreateInvoiceException(text)
				: uri.equals("CustomerCheckin") ? new CustomerCheckinException(text)
				: uri.equals("CustomerSearchMerchants") ? new CustomerSearchMerchantsException(text)
				: uri.equals("DeleteInvoice") ? new DeleteInvoiceException(text)
				: uri.equals("DeviceAuthenticateUser") ? new DeviceAuthenticateUserException(text)
				: uri.equals("DeviceInterrogation") ? new DeviceInterrogationException(text)
				: uri.equals("GetBalanceReq2") ? new GMGetBalanceReq2Exception(text)
				: uri.equals("GetDeviceUpdateInfo") ? new MerchantGetDeviceUpdateInfoException(text)
				: uri.equals("GetInvoiceDetails") ? new GetInvoiceDetailsException(text)
				: uri.equals("MerchantSetReader") ? new MerchantSetReaderException(text)
				: uri.equals("MerchantInitialize") ? new MerchantInitializeException(text)
				: uri.equals("MerchantTakePayment") ? new MerchantTakePaymentException(text)
				: uri.equals("MerchantFinalizeTransaction") ? new MerchantFinalizeException(text)
				: uri.equals("MerchantCheckRefundEligibility") ? new CheckRefundElgibilityException(text)
				: uri.equals("MerchantCheckin") ? new MerchantCheckinException(text)
				: uri.equals("GetTransactionDetailsRequest") ? new GetTransactionDetailsRequestException(text)
				: uri.equals("SearchInvoices") ? new SearchInvoicesException(text)
				: uri.equals("SendInvoice") ? new SendInvoiceException(text)
				: uri.equals("UpdateInvoice") ? new UpdateInvoiceException(text)
				: uri.equals("MerchantGetLocations") ? new MerchantGetLocationsException(text)
				: uri.equals("MerchantSaveLocation") ? new MerchantSaveLocationException(text)
				: uri.equals("GetDeviceUpdateInstruction") ? new MerchantGetDeviceUpdateInstructionsException(text)
				: uri.equals("MerchantInitReader") ? new MerchantInitializeReaderException(text)
				: uri.equals("NVPRefund") ? new NVPException(text)
				: uri.equals("MerchantGetCustomerCheckins") ? new MerchantGetCustomerCheckinsException(text)
				: uri.equals("MerchantCancelCheckin") ? new MerchantCancelCheckinException(text)
				: uri.equals("NVPVoid") ? new NVPException(text)
				: uri.equals("NVPCapture") ? new NVPException(text)
				: uri.equals("MarkInvoiceAsRefunded") ? new MarkInvoiceAsRefundedException(text)

				: new HandledNetworkException(text);
	}

	// Handled Network Exception Classes

	public static class CalAddEventException extends HandledNetworkException {

		public CalAddEventException(String message) {
			super(message);
		}
	}

    /**
     * Produced for the service name "CancelInvoice", which is singular, even though the class name
     * is plural.
     */
    public static class CancelInvoicesException extends HandledNetworkException {

        public CancelInvoicesException(String message) {
            super(message);
        }
    }

	/**
	 * Produced for "MerchantCheckRefundEligibility". The spelling of the class name must stay as
	 * it is wherever it is caught.
	 */
	public static class CheckRefundElgibilityException extends
			HandledNetworkException {

		public CheckRefundElgibilityException(String message) {
			super(message);
		}
	}

	public static class CreateInvoiceException extends HandledNetworkException {

		public CreateInvoiceException(String message) {
			super(message);
		}
	}

	public static class CustomerCheckinException extends
			HandledNetworkException {

		public CustomerCheckinException(String message) {
			super(message);
		}
	}

	public static class CustomerSearchMerchantsException extends
			HandledNetworkException {

		public CustomerSearchMerchantsException(String message) {
			super(message);
		}
	}

	public static class DeleteInvoiceException extends HandledNetworkException {

		public DeleteInvoiceException(String message) {
			super(message);
		}
	}

	public static class DeviceAuthenticateUserException extends
			HandledNetworkException {

		public DeviceAuthenticateUserException(String message) {
			super(message);
		}
	}

	public static class DeviceInterrogationException extends
			HandledNetworkException {

		public DeviceInterrogationException(String message) {
			super(message);
		}
	}

	public static class GetInvoiceDetailsException extends
			HandledNetworkException {

		public GetInvoiceDetailsException(String message) {
			super(message);
		}
	}

	public static class GetTransactionDetailsRequestException extends
			HandledNetworkException {

		public GetTransactionDetailsRequestException(String message) {
			super(message);
		}
	}

	/**
	 * Produced for the service name "GetBalanceReq2".
	 */
	public static class GMGetBalanceReq2Exception extends
			HandledNetworkException {

		public GMGetBalanceReq2Exception(String message) {
			super(message);
		}
	}

	public static class MarkInvoiceAsRefundedException extends HandledNetworkException {

		public MarkInvoiceAsRefundedException(String message) {
			super(message);
		}
	}

	public static class MerchantCancelCheckinException extends HandledNetworkException {

		public MerchantCancelCheckinException(String message) {
			super(message);
		}
	}

	public static class MerchantCheckinException extends HandledNetworkException {

		public MerchantCheckinException(String message) {
			super(message);
		}
	}

	public static class MerchantFinalizeException extends
			HandledNetworkException {

		public MerchantFinalizeException(String message) {
			super(message);
		}
	}

	public static class MerchantGetCustomerCheckinsException extends HandledNetworkException {

		public MerchantGetCustomerCheckinsException(String message) {
			super(message);
		}
	}

	public static class MerchantGetDeviceUpdateInfoException extends
			HandledNetworkException {

		public MerchantGetDeviceUpdateInfoException(String message) {
			super(message);
		}
	}

	/**
	 * Produced for "GetDeviceUpdateInstruction". Do not confuse it with
	 * MerchantGetDeviceUpdateInfoException, which is produced for "GetDeviceUpdateInfo".
	 */
	public static class MerchantGetDeviceUpdateInstructionsException extends
			HandledNetworkException {

		public MerchantGetDeviceUpdateInstructionsException(String message) {
			super(message);
		}
	}

	public static class MerchantGetLocationsException extends HandledNetworkException {

		public MerchantGetLocationsException(String message) {
			super(message);
		}
	}

	public static class MerchantInitializeReaderException extends
			HandledNetworkException {

		public MerchantInitializeReaderException(String message) {
			super(message);
		}
	}

	public static class MerchantInitializeException extends
			HandledNetworkException {

		public MerchantInitializeException(String message) {
			super(message);
		}
	}

    public static class MerchantSaveLocationException extends HandledNetworkException {

        public MerchantSaveLocationException(String message) {
            super(message);
        }
    }

	public static class MerchantSetReaderException extends
			HandledNetworkException {

		public MerchantSetReaderException(String message) {
			super(message);
		}
	}

	public static class MerchantTakePaymentException extends
			HandledNetworkException {

		public MerchantTakePaymentException(String message) {
			super(message);
		}
	}

    /**
     * Shared by "NVPRefund", "NVPVoid" and "NVPCapture", so the type alone does not say which of
     * the three calls failed. Only the message can distinguish them.
     */
    public static class NVPException extends HandledNetworkException {

        public NVPException(String message) {
            super(message);
        }
    }

	public static class SearchInvoicesException extends HandledNetworkException {

		public SearchInvoicesException(String message) {
			super(message);
		}
	}

	public static class SendInvoiceException extends HandledNetworkException {

		public SendInvoiceException(String message) {
			super(message);
		}
	}

	public static class UpdateInvoiceException extends
			HandledNetworkException {

		public UpdateInvoiceException(String message) {
			super(message);
		}
	}
}
