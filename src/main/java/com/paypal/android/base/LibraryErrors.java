package com.paypal.android.base;

/**
 * There are many sources of errors. This class attempts to centralize knowledge of lower level exceptions and map
 * them to a numeric error code.
 * <p/>
 * This is the "low level" error code that is reported via stats etc. as a translated error when we see
 * an exception occur (but we don't know what its for or how to handle it).
 * <p/>
 * JAVA ERROR CODES SHOULD START WITH 01xxx.
 * <p/>
 * This class is useful for both (a) replacing hard coded constants and (b) producing new errors
 * on the fly.
 */
public class LibraryErrors {

//01001	java.net.MalformedURLError	An invalid URL was passed to the URL constructor
    public static final String MalformedURLError = "01001";

//01002	java.lang.OutOfMemoryError:	There is no more memory available.
    public static final String OutOfMemoryError = "01002";

//01003	java.net.SocketTimeoutError:	A socket operation timed out
    public static final String SocketTimeoutError = "01003";

//01004	java.io.UnsupportedEncodingError:	If the named charset is not supported.
    public static final String UnsupportedEncodingError = "01004";

//01005	org.apache.http.client.ClientProtocolException	Thrown on a protocol error
    public static final String ClientProtocolError = "01005";

//01006	java.io.IOError	Thrown when a serious I/O error has occurred.
    public static final String IOError = "01006";

//	java.security.KeyManagementError	This is the general key management exception for all operations dealing with key management. 01007
    public static final String KeyManagementError = "01007";

//	java.security.NoSuchAlgorithmError	This exception is thrown when a particular cryptographic algorithm is requested but is not available in the environment.	01008
    public static final String NoSuchAlgorithmError = "01008";

//	java.security.KeyStoreError 01009, java.security.UnrecoverableKeyError	This exception is thrown if a key in the keystore cannot be recovered.	01010
    public static final String KeyStoreError = "01009";
    /**
     * Codes are Strings so the leading zeros survive ("01001", not 1001). Codes 01009 and 01010
     * share the comment above. Library codes run 01001 to 01047 but are not declared in order:
     * 01043 is declared last. A new code must not reuse any value, because the string is what gets
     * reported.
     */
    public static final String UnrecoverableKeyError = "01010";

//	No reply received. 01011
    public static final String NoReplyError = "01011";

//	get/create account requested but key missing 01012
    public static final String NoCreateAccountKeyError = "01012";

//	Login failed for some reason not otherwise handled 01013
    public static final String LoginFailureError = "01013";

//	Too bad country unsupported403 - we should have prevented it but it happens... 01014
    public static final String UnsupportedCountryError = "01014";

//  Too bad currency unsupported403 - we should have prevented it but it happens... 01015
    public static final String UnsupportedCurrencyError = "01015";

//  We no longer have network access. 01016
    public static final String NoNetworkAvailableError = "01016";

//  The payment history file contained unparsable data. 01017
    public static final String HistoryParseError = "01017";

//  Encountered a ClassCastException while processing, indicating our code is wrong. 01018
    public static final String ClassCastError = "01018";

//  Encountered an Exception while processing a Task, that did not otherwise get caught & processed. 01019
    public static final String GeneralExceptionError = "01019";

//  Encountered problems with processing our JSON update response. 01020
    public static final String JSONParseError = "01020";

//  XML parser configuration error. 01021
    public static final String XMLParserConfigError = "01021";

//  SAX parser error. 01022
    public static final String SAXParserError = "01022";

//  Application encountered an unexpected null value. 01023
    public static final String NullPointerError = "01023";

//  Could not resolve the DNS entry for the host name we are looking for. 01024
    public static final String UnknownHostError = "01024";

//  The socket has been closed. 01025
    public static final String ClosedChannelError = "01025";

//  Connection has been closed before response received. 01026
    public static final String ConnectionClosedError = "01026";

//  Generic error while reading socket. 01027
    public static final String SocketError = "01027";

//  The end of the file has been reached unexpectedly while reading files. 01028
    public static final String EOFError = "01028";

//  We retried the HTTPs communications requested maximum number of times. 01029
    public static final String HttpRetryError = "01029";

//  A timeout occurred while waiting for a channel to become ready, or for an I/O operation to complete. 01030
    public static final String InterruptedIOError = "01030";

//  If there is no response to an HTTP request, we have a collection framework problem. 01031
    public static final String NoHttpResponseError = "01031";

//  ProtocolError 01032
    public static final String ProtocolError = "01032";

//  SSLError 01033
    public static final String SSLError = "01033";

//  Unparsable Body Exception 01034
    public static final String UnparsableServerError = "01034";

//  Airplane mode error 01035
    public static final String AirplaneModeError = "01035";

//  Not allowed to bind to port or resource 01036
    public static final String BindError = "01036";

//  HTTPHost Connect Error
    public static final String HttpHostConnectError = "01037";

//  Connect Error
    public static final String ConnectError = "01038";

//  NoRouteToHost
    public static final String NoRouteToHostError = "01039";

//  PortUnreachableError
    public static final String PortUnreachableError = "01040";

//  MitekLibraryError
    public static final String MitekLibraryError = "01041";

//  MitekExpiredToken
    public static final String MitekExpiredToken = "01042";

//  MetaRequest Exception
    public static final String MetaRequestPrecondition = "01044";

//  Network Timeout error
    public static final String NetworkTimeoutError = "01045";

//  Peer Unverified error
    public static final String PeerUnverifiedError = "01046";

//  NoToken error
    public static final String NoTokenError = "01047";

//  MitekIQAFailed
    public static final String MitekIQAFailed = "01043";

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Well known payment errors we can do something useful with
    //
    ///////////////////////////////////////////////////////////////////////////////

    //	Payment failed because authentication failed 520003
    public static final String AuthenticationFailed = "520003";

    //  Credit card not supported.
    public static final String UnsupportedCreditCard = "600020";

    //  Login failed because the account is locked.
    public static final String LOGIN_ERROR_ACCOUNT_LOCKED = "10802";

    //  >>>> GENERATED ERRORS FROM API DOWN <<<<
    //  The user hit done and MEP wasn't yet finished
    public static final String FinalizeTransactionError = "580031";

    //  User canceled out of MEP
    public static final String GMAPIAuthenticationFailed = "10803";

    //  User cancelled out of MEP (by pressing done)
    public static final String GMAPIAuthenticationFailed2 = "10825";

    //  User canceled out of MEP (by hitting back)
    public static final String GMAPIAuthenticationFailed3 = "10851";

    //  MEP encountered an error, and called back with the go 2 web flag
    public static final String GMAPIGoToWebError = "10804";

    //  User enters an invoice number previously used
    public static final String InvoiceNumberAlreadyExists = "580046";

    //  Decryption failed
    public static final String DecryptionFailed = "600025";

    //  Invoice is back dated
    public static final String BackDatedInvoice = "570047";

    //  User already activated the account
    public static final String AccountAlreadyActivated = "600005";

    //  EMV Disabled
    public static final String DisabledEMVTerminal = "600152";

    // MerchantAccountLimited
    public static final String MerchantAccountLimited = "550024";

    //  >>>> SPECIALLY GENERATED ERRORS <<<<
    //  User cancelled out of Login / Signup.
    public static final String LoginCancelled = "77001";
}
