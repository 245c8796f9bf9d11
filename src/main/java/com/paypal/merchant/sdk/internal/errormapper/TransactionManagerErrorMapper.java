/*
 * Turns a networking ServiceError into a PPError that carries a broad PaymentErrors category, the
 * service's own error code, a user-facing message and a developer message. It first classifies the
 * error into a LibraryErrors.CommonErrors value, then groups those values into categories in a
 * switch, and some cases also pick a specific string resource. A case that sets no message falls
 * back to the generic string. A single lazily built instance is handed out through the
 * synchronized getInstance.
 */
package com.paypal.merchant.sdk.internal.errormapper;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.domain.ServiceError;

public class TransactionManagerErrorMapper extends BaseErrorMapper {

	//region * Fields

	private static TransactionManagerErrorMapper sInstance;

	//endregion

	//region * Constructors

	public static synchronized TransactionManagerErrorMapper getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (sInstance == null) {
			sInstance = new TransactionManagerErrorMapper();
		}
		return sInstance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the mapper.
	 */
	private TransactionManagerErrorMapper() {
	}

	//endregion

	//region * Interface/Abstract Overrides

	@Override
	public PPError<TransactionManager.PaymentErrors> getError(final ServiceError serviceError) {

		serviceError.getErrorCode();

		TransactionManager.PaymentErrors generalErrorCode;
		String errorMessage = "";

		// Written fully qualified because the imported ServiceError is the networking type of the
		// same simple name.
		final LibraryErrors.CommonErrors commonError =
				com.paypal.merchant.sdk.internal.exception.ServiceError.getCommonError(serviceError);

		if (commonError == null) {
			// An unclassified error maps to InvalidOperation. Unknown is kept for classified
			// errors that no case lists.
			generalErrorCode = TransactionManager.PaymentErrors.InvalidOperation;
		} else {
			switch (commonError) {

				case UnparsableServerError:
					generalErrorCode = TransactionManager.PaymentErrors.ServerError;
					break;

				// These share NetworkError with the generic message. NoNetworkAvailableError below
				// gets its own text.
				case AirplaneModeError:
				case ConnectError:
					generalErrorCode = TransactionManager.PaymentErrors.NetworkError;
					break;

				case NoNetworkAvailableError:
					generalErrorCode = TransactionManager.PaymentErrors.NetworkError;
					errorMessage = getString(R.string.sdk_no_network_available);
					break;

				case SocketTimeoutError:
					generalErrorCode = TransactionManager.PaymentErrors.NetworkTimeout;
					break;

				// Declines without a specific string end up with the generic message.
				case PayError:
				case PayReturnedReferral:
				case PayUnknownAddress:
				case PayUnregisteredAccount:
					generalErrorCode = TransactionManager.PaymentErrors.PaymentDeclined;
					break;

				// Malformed or missing input is reported as BadConfiguration.
				case InvalidField:
				case InvalidFieldType:
				case InvalidJson:
				case MissingField:
				case InvalidPhoneNumber:
				case InvalidInfo:
					generalErrorCode = TransactionManager.PaymentErrors.BadConfiguration;
					break;

				// Invoice problems without their own string share InvalidInvoiceDetail and the
				// generic text.
				case InvoiceAlreadyPaid:
				case InvoiceInvalidId:
				case InvoiceCannotBePaid:
				case InvoiceMerchantAccountRestricted:
				case InvoiceMerchantEmailMismatch:
				case InvoiceMerchantPrimaryEmailNotConfirmed:
					generalErrorCode = TransactionManager.PaymentErrors.InvalidInvoiceDetail;
					break;

				case InvoiceNumberAlreadyExists:
					generalErrorCode = TransactionManager.PaymentErrors.InvalidInvoiceDetail;
					errorMessage = getString(R.string.sdk_invoice_number_already_exists);
					break;

				// BadCard is declined like the Pay cases but gets a finalize-failure message.
				case BadCard:
					generalErrorCode = TransactionManager.PaymentErrors.PaymentDeclined;
					errorMessage = getString(R.string.sdk_finalize_transaction_failure);
					break;

				case PayProcessingFailure:
					generalErrorCode = TransactionManager.PaymentErrors.PaymentDeclined;
					errorMessage = getString(R.string.sdk_payment_processing_failure);
					break;

				case CardReaderDisabled:
					generalErrorCode = TransactionManager.PaymentErrors.PaymentDeclined;
					errorMessage = getString(R.string.sdk_disabled_emv_terminal);
					break;

				case CardDecryptionFailure:
					generalErrorCode = TransactionManager.PaymentErrors.PaymentDeclined;
					errorMessage = getString(R.string.sdk_decryption_failure);
					break;

				case UnsupportedCardType:
					generalErrorCode = TransactionManager.PaymentErrors.PaymentDeclined;
					errorMessage = getString(R.string.sdk_unsupported_card_type);
					break;

				case MerchantAccountLimited:
					generalErrorCode = TransactionManager.PaymentErrors.MerchantAccountLimited;
					errorMessage = getString(R.string.sdk_merchant_account_limited);
					break;

				case BackDatedInvoice:
					generalErrorCode = TransactionManager.PaymentErrors.InvalidInvoiceDetail;
					errorMessage = getString(R.string.sdk_back_dated_invoice);
					break;

				// Covers every classified error not listed above.
				default:
					generalErrorCode = TransactionManager.PaymentErrors.Unknown;
			}
		}

		// Report a developer message that is either the nested error details if they
		// are provided, or the error message.
		final String developerMsg = StringUtil.isNotEmpty(serviceError.getDetails())
				? serviceError.getDetails() : serviceError.getMessage();

		// Example: SocketTimeoutError sets no message, so it ends with NetworkTimeout and the
		// generic string.
		if (!StringUtil.isNotEmpty(errorMessage)) {
			errorMessage = getString(R.string.sdk_generic_error);
		}

		// The raw service code travels alongside the mapped category.
		final PPError<TransactionManager.PaymentErrors> transactionManagerServiceError
				= new PPError<>(generalErrorCode, serviceError.getErrorCode(), errorMessage);

		// Set after construction because the constructor takes only category, code and message.
		transactionManagerServiceError.setDeveloperErrorMessage(developerMsg);

		return transactionManagerServiceError;
	}

	//endregion
}
