/*
 * Translates service error codes into the SDK's own CommonErrors categories. String constants hold
 * the codes that the library raises itself or checks for. mapApiErrors wraps a networking-layer
 * error with ServiceError.getServiceError, compares its code against a fixed chain of known codes,
 * and tags the result with one CommonErrors value. The class has only static final constants and
 * no mutable state, so mapApiErrors can be called from anywhere and in any order.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.internal.exception.ServiceError;

public class LibraryErrors {

	/**
	 * Compared in mapApiErrors through this constant and tagged CommonErrors.AuthenticationError.
	 */
	public static final String AuthenticationFailure = "520003";

	/**
	 * mapApiErrors tags this code CommonErrors.PayProcessingFailure, not a field-validation
	 * category.
	 */
	public static final String IllegalParameters = "600002";
	public static final String MerchantAccountLimited = "550024";
	public static final String BackDatedInvoice = "570047";
	public static final String WrongOnlinePin = "6000164";
	public static final String WrongOnlinePinMaxAttemptsReached = "6000165";
	/*--Start Mitek ---*/
	public static final String MitekLibraryError = "01041";
	public static final String MitekExpiredToken = "01042";
	public static final String MitekIQAFailed = "01043";
	/*-- End  Mitek ---*/
	public static final String MetaRequestPrecondition = "01044";
	public static final String UnSupportedOperationError = "01045";
	public static final String NoTokenError = "01046";
	public static final String RequestAlreadyInFlight = "01047";
	/* -- Connector Errors -- */
	public static final String MalformedURLError = "01001";
	public static final String OutOfMemoryError = "01002";
	public static final String SocketTimeoutError = "01003";
	public static final String UnsupportedEncodingError = "01004";
	public static final String ClientProtocolError = "01005";
	public static final String IOError = "01006";
	public static final String KeyManagementError = "01007";
	public static final String NoSuchAlgorithmError = "01008";
	public static final String KeyStoreError = "01009";
	public static final String UnrecoverableKeyError = "01010";
	public static final String NoReplyError = "01011";
	public static final String NoCreateAccountKeyError = "01012";
	public static final String LoginFailureError = "01013";
	public static final String UnsupportedCountryError = "01014";
	public static final String UnsupportedCurrencyError = "01015";
	public static final String NoNetworkAvailableError = "01016";
	public static final String HistoryParseError = "01017";
	public static final String ClassCastError = "01018";
	public static final String GeneralExceptionError = "01019";
	public static final String JSONParseError = "01020";
	public static final String XMLParserConfigError = "01021";
	public static final String SAXParserError = "01022";
	public static final String NullPointerError = "01023";
	public static final String UnknownHostError = "01024";
	public static final String ClosedChannelError = "01025";
	public static final String ConnectionClosedError = "01026";
	public static final String SocketError = "01027";
	public static final String EOFError = "01028";
	public static final String HttpRetryError = "01029";
	public static final String InterruptedIOError = "01030";
	public static final String NoHttpResponseError = "01031";
	public static final String ProtocolError = "01032";
	public static final String SSLError = "01033";
	public static final String UnparsableServerError = "01034";
	public static final String AirplaneModeError = "01035";
	public static final String BindError = "01036";
	public static final String HttpHostConnectError = "01037";
	public static final String ConnectError = "01038";
	public static final String NoRouteToHostError = "01039";
	public static final String PortUnreachableError = "01040";
	/**
	 * Builds the SDK error from the networking error and sets one CommonErrors value on it.
	 * Branches are tested top to bottom and the first matching code wins, so a code that appears
	 * in more than one branch takes the earliest category. A code that appears in no branch gets
	 * the generic ServiceError.
	 */
	public static ServiceError mapApiErrors(com.paypal.networking.domain.ServiceError apiError) {
		// Wraps the networking-layer error in the SDK's ServiceError type. The category is set on
		// the returned object, and apiError itself is only passed in, never tagged here.
		ServiceError error = ServiceError.getServiceError(apiError);
		// A null code would throw NullPointerException at the first comparison, so getServiceError
		// must yield a non-null code.
		String errorCode = error.getErrorCode();
		// Codes that the library raises itself are checked first, before the six-digit service
		// codes.
		if (errorCode.equalsIgnoreCase(UnparsableServerError)) {
			error.setCommonError(CommonErrors.UnparsableServerError);
		} else if (errorCode.equalsIgnoreCase(ConnectError)) {
			error.setCommonError(CommonErrors.ConnectError);
		} else if (errorCode.equalsIgnoreCase(AirplaneModeError)) {
			error.setCommonError(CommonErrors.AirplaneModeError);
		} else if (errorCode.equalsIgnoreCase(NoNetworkAvailableError)) {
			error.setCommonError(CommonErrors.NoNetworkAvailableError);
		} else if (errorCode.equalsIgnoreCase(SocketTimeoutError)) {
			error.setCommonError(CommonErrors.SocketTimeoutError);
		} else if (errorCode.equalsIgnoreCase(RequestAlreadyInFlight)) {
			error.setCommonError(CommonErrors.RequestAlreadyInFlight);
		} else if (errorCode.equalsIgnoreCase(NoTokenError)) {
			error.setCommonError(CommonErrors.NoTokenError);
		} else if (errorCode.equalsIgnoreCase("580022")
				|| errorCode.equalsIgnoreCase("580022")) { // invalid field error
			error.setCommonError(CommonErrors.InvalidField);
		} else if (errorCode.equalsIgnoreCase("600039")) {
			error.setCommonError(CommonErrors.InvalidFieldType);

		} else if (errorCode.equalsIgnoreCase("600038")) {
			error.setCommonError(CommonErrors.InvalidJson);

		} else if (errorCode.equalsIgnoreCase("580029")) {
			error.setCommonError(CommonErrors.MissingField);

		} else if (errorCode.equalsIgnoreCase("600043")) {
			error.setCommonError(CommonErrors.InvalidPhoneNumber);

		} else if (errorCode.equalsIgnoreCase("600005")
				|| errorCode.equalsIgnoreCase("600005")) {
			error.setCommonError(CommonErrors.AccountAlreadyActivated);

		} else if (errorCode.equalsIgnoreCase("600021")) { // account restricted
			error.setCommonError(CommonErrors.AccountRestricted);

		} else if ((errorCode.equalsIgnoreCase("600037"))
				|| (errorCode.equalsIgnoreCase("570065"))) { // invoice already paid
			error.setCommonError(CommonErrors.InvoiceAlreadyPaid);
			
		} else if (errorCode.equalsIgnoreCase("580031") || // invalid credit card
				errorCode.equalsIgnoreCase("580031")) {
			error.setCommonError(CommonErrors.BadCard);

		} else if (errorCode.equalsIgnoreCase("600152")) {

			error.setCommonError(CommonErrors.CardReaderDisabled);

		} else if (errorCode.equalsIgnoreCase("600008")) {

			error.setCommonError(CommonErrors.PayUnknownAddress);

		} else if (errorCode.equalsIgnoreCase("600006")) {

			error.setCommonError(CommonErrors.PayUnregisteredAccount);

		} else if (errorCode.equalsIgnoreCase("600001") ||
				errorCode.equalsIgnoreCase("600001")) {
			error.setCommonError(CommonErrors.PayError);
		} else if (errorCode.equalsIgnoreCase("600012")) {
			error.setCommonError(CommonErrors.PayReturnedReferral);

		} else if (errorCode.equalsIgnoreCase("600020") || // unsupported card type
				errorCode.equalsIgnoreCase("600020")) {
			error.setCommonError(CommonErrors.UnsupportedCardType);

		} else if (errorCode.equalsIgnoreCase(IllegalParameters) ||
				errorCode.equalsIgnoreCase(IllegalParameters)) {
			error.setCommonError(CommonErrors.PayProcessingFailure);

		} else if (errorCode.equalsIgnoreCase("600025") ||
				errorCode.equalsIgnoreCase("600025")) {
			error.setCommonError(CommonErrors.CardDecryptionFailure);

		} else if (errorCode.equalsIgnoreCase("600036")) {
			error.setCommonError(CommonErrors.InvoiceInvalidId);

		} else if (errorCode.equalsIgnoreCase("600041")) {
			error.setCommonError(CommonErrors.InvoiceMerchantAccountRestricted);

		} else if (errorCode.equalsIgnoreCase("600040")) {
			error.setCommonError(CommonErrors.InvoiceMerchantEmailMismatch);
			
		} else if (errorCode.equalsIgnoreCase("600042")) {
			error.setCommonError(CommonErrors.InvoiceMerchantEmailMismatch);

		} else if (errorCode.equalsIgnoreCase("600013")) {
			error.setCommonError(CommonErrors.FailedToGetInvoiceDetails);

		} else if (errorCode.equalsIgnoreCase("600018")) {
			error.setCommonError(CommonErrors.InvoiceCannotBePaid);

		} else if (errorCode.equalsIgnoreCase("600032")) { // invalid OAuth token
			error.setCommonError(CommonErrors.OAuthInvalidToken);
		} else if (errorCode.equalsIgnoreCase("600031")) { // missing OAuth token
			error.setCommonError(CommonErrors.OAuthMissingToken);
		} else if (errorCode.equalsIgnoreCase("600033")) { // OAuth scope failure
			error.setCommonError(CommonErrors.OAuthScopeFailure);
		} else if (errorCode.equalsIgnoreCase("600034")) { // Missing
								// Certificate
			error.setCommonError(CommonErrors.AsfMissingCertificate);
		} else if (errorCode.equalsIgnoreCase(AuthenticationFailure) // authentication failure
				|| errorCode.equalsIgnoreCase(AuthenticationFailure)) {
			error.setCommonError(CommonErrors.AuthenticationError);
		} else if (errorCode.equalsIgnoreCase("600024")) // Unsupported region
		{
			error.setCommonError(CommonErrors.UnsupportedRegion);
		} else if (errorCode.equalsIgnoreCase("600035")) // Circular TAB
		{
			error.setCommonError(CommonErrors.TabCircularTab);
		} else if (errorCode.equalsIgnoreCase("600009")) // TAB disabled
		{
			error.setCommonError(CommonErrors.TabDisabled);
		} else if (errorCode.equalsIgnoreCase("600030")) // No Funding
									// source for
									// TAB
		{
			error.setCommonError(CommonErrors.TabNoFundingSource);
		} else if (errorCode.equalsIgnoreCase("600010")) // Tab not found
		{
			error.setCommonError(CommonErrors.TabNotFound);
		} else if (errorCode.equalsIgnoreCase("600029")) // Location
		// Exists already
		{
			error.setCommonError(CommonErrors.LocationAlreadyExists);
		} else if (errorCode.equalsIgnoreCase("600026")) // Location
		// closed
		{
			error.setCommonError(CommonErrors.LocationClosed);
		} else if (errorCode.equalsIgnoreCase("600039")) // Location
		// deleted
		{
			error.setCommonError(CommonErrors.LocationDeleted);
		} else if (errorCode.equalsIgnoreCase("600028")) // Location not
							 // found
		{
			error.setCommonError(CommonErrors.LocationNotFound);
		} else if (errorCode.equalsIgnoreCase("600027")) // Location not
							 // owned
		{
			error.setCommonError(CommonErrors.LocationNotOwned);
		} else if (errorCode.equalsIgnoreCase("600002")) // Invalid
		// Location
		// Update
		{
			error.setCommonError(CommonErrors.InvalidLocationUpdate);
		} else if (errorCode.equalsIgnoreCase("520002")) // Invalid latitude
		{
			error.setCommonError(CommonErrors.InvalidLatitude);
		} else if (errorCode.equalsIgnoreCase("580022")) {
			error.setCommonError(CommonErrors.InvalidLongitude);
		} else if (errorCode.equalsIgnoreCase(MerchantAccountLimited)) {
			error.setCommonError(CommonErrors.MerchantAccountLimited);
		} else if (errorCode.equalsIgnoreCase(BackDatedInvoice)) {
			error.setCommonError(CommonErrors.BackDatedInvoice);
		} else if (errorCode.equalsIgnoreCase("580046")) {
			error.setCommonError(CommonErrors.InvoiceNumberAlreadyExists);
		} else if (errorCode.equalsIgnoreCase(WrongOnlinePin)) {
			error.setCommonError(CommonErrors.WrongOnlinePin);
		} else if (errorCode.equalsIgnoreCase(WrongOnlinePinMaxAttemptsReached) ) {
			error.setCommonError(CommonErrors.MaxPinAttemtpsReached);
		} else if (errorCode.equals("600168")
				|| errorCode.equals("600075")) {
			error.setCommonError(CommonErrors.RequestForContactTransaction);
		} 
		else {
			error.setCommonError(CommonErrors.ServiceError);
		}
		return error;
	}
	/**
	 * Categories set by mapApiErrors and read by its callers. Some values, such as InvalidInfo,
	 * UnknownError and UnSupportedOperationError, are not set by mapApiErrors.
	 */
	public static enum CommonErrors {
		InvalidField,
		InvalidFieldType,
		InvalidJson,
		InvalidPhoneNumber,
		InvalidInfo,
		MissingField,
		AccountAlreadyActivated,
		AccountRestricted,
		InvoiceAlreadyPaid,
		BadCard,
		CardReaderDisabled,
		CardDecryptionFailure,
		PayUnknownAddress,
		PayUnregisteredAccount,
		PayError,
		PayReturnedReferral,
		UnsupportedCardType,
		InvoiceInvalidId,
		InvoiceMerchantAccountRestricted,
		InvoiceMerchantEmailMismatch,
		InvoiceMerchantPrimaryEmailNotConfirmed,
		FailedToGetInvoiceDetails,
		InvoiceCannotBePaid,
		OAuthInvalidToken,
		OAuthMissingToken,
		OAuthScopeFailure,
		AsfMissingCertificate,
		AuthenticationError,
		UnsupportedRegion,
		TabCircularTab,
		TabDisabled,
		TabNoFundingSource,
		TabNotFound,
		LocationAlreadyExists,
		LocationClosed,
		LocationDeleted,
		LocationNotFound,
		LocationNotOwned,
		InvalidLocationUpdate,
		InvalidLatitude,
		InvalidLongitude,
		PayProcessingFailure,
		ServiceError,
		UnparsableServerError,
		ConnectError,
		AirplaneModeError,
		NoNetworkAvailableError,
		SocketTimeoutError,
		RequestAlreadyInFlight,
		NoTokenError, UnknownError, 
		UnSupportedOperationError,
		MerchantAccountLimited,
		BackDatedInvoice,
		InvoiceNumberAlreadyExists,
		WrongOnlinePin,
		MaxPinAttemtpsReached,
		RequestForContactTransaction
	}
}
