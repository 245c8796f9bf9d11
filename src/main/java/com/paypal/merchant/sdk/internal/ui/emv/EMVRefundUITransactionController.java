package com.paypal.merchant.sdk.internal.ui.emv;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.CardReaderEventListenerAdapter;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;

/**
 * Manages all interactions between the application and the SDK layer for all refund related activities
 * 
 */
public class EMVRefundUITransactionController extends EMVUITransactionController {
	private static final String LOG_TAG = EMVRefundUITransactionController.class.getSimpleName();
	/**
	 * Toggles the inserted-card path of onStartOfTransactionFlow. The first call shows amount
	 * confirmation and sets the flag; the next call begins the transaction.
	 */
	boolean isTerminalReadyForTransaction = false;
	
	boolean mTransactionCanceledDuringEligibilityCheck = false;//Used when a card reader event is received during the refund eligibility check
	
	/**
	 * Create a new instance of this class
	 * 
	 * @param dialogManager An SDKDialogManager instance used to display dialogs
	 * @param activityNavigationFlow The navigation flow to execute
	 */
	public EMVRefundUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow activityNavigationFlow) {
		super(dialogManager, activityNavigationFlow);
	}

	/**
	 * Request sent to SDK once the card is swiped/inserted/tapped.
	 * Performs "CheckRefundEligibility" before continuing with the refund
	 */
	@Override
	public void onSuccessfulCardRead() {		
		Logging.d(LOG_TAG, "onSuccessfulCardRead");
		//Stop reading card data; the same card is used for the eligibility check and the refund.
		listenForCardData(false);
		
		doEligibilityCheck();
		setListenerDuringEligibilityCheck();
	}
	
	/**
	 * Shows the processing dialog and checks the session's card and transaction record. Success
	 * continues to the refund. A session timeout clears dialogs and goes to token renewal tagged
	 * PerformEligibilityCheck; it is not reported as a failure. Other errors fail the transaction.
	 */
	public void doEligibilityCheck() {
		Logging.d(LOG_TAG, "checkRefundEligibility");
		
		mDialogManager.showRefundProcessingDialog(mTransactionFlow.getActivity());
		mTransactionManager.checkRefundEligibility(mTransactionSession.getCreditCard(), mTransactionSession.getTransactionRecord(), new DefaultResponseHandler<Boolean, PPError<TransactionManager.PaymentErrors>>() {
			@Override
			public void onSuccess(Boolean eligible) {
				Logging.d(LOG_TAG, "doEligibilityCheck:checkRefundEligibility onSuccess");
				if (canContinue()) {
					continueWithRefund();
				}
			}

			@Override
			public void onError(PPError<TransactionManager.PaymentErrors> error) {
				Logging.e(LOG_TAG, "doEligibilityCheck:checkRefundEligibility reportErrorBackToApplication");

				if (canContinue()) {
					//Checking whether it is a session out error;if so proceeding further to regenerate the token
					if (MerchantUtil.isSessionTimeOutError(error.getDetailErrorCode())) {
						mDialogManager.clearAnyDialog();
						mTransactionSession.getTransactionController().onTokenExpired(mTransactionFlow.getActivity(), onTokenExpired(SDKUITransactionController.TransactionManagerRequestType.PerformEligibilityCheck));
					} else {
						Logging.d(LOG_TAG, "handleSuccessfulCardRead:checkRefundEligibility reportErrorBackToApplication");
						onTransactionFail(error);
					}
				}		
			}
			
			/**
			 * Used to check if we can continue doing an Operation (checking Eligibility/doing refund) which was initiated. 
			 * That is, if a Card reader event (onCardRemoved or onCancelRequest) is not received while doing eligibility check/doing refund.
			 * @return True if the operation can be continued(like doing refund or any other operation);False otherwise
			 */
			private boolean canContinue() {
				boolean result = true;
				
				//If request to cancel is received during Eligibility Check. We need to stop here and not continue with refund.
				if (mTransactionCanceledDuringEligibilityCheck) {
					Logging.d(LOG_TAG, "handleSuccessfulCardRead:checkRefundEligibility onSuccess.. CANCELING");
					
					onTransactionCancel();			
					result = false;
				}
				
				return result;
			}
		});
	}

	/**
	 * Calls doRefund and sets CardReaderEventListener to be used in cases of onCardRemoved/onCancelReequest events
	 */
	private void continueWithRefund() {
		// Once the refund is under way, card removal is only logged; cancel requests are still
		// handled.
		doRefund();
		setCardReaderEventHandler(new CardReaderEventListenerAdapter() {
			public void onCardRemoved() {
				Logging.d(LOG_TAG, "onCardRemoved");
			}

			public void onCancelRequest(boolean promtToRemoveCard) {
				Logging.d(LOG_TAG, "PostCardInsertHandler: onCancelRequest cardRemoved: " + promtToRemoveCard);
				handleCancelRequest(promtToRemoveCard);
			}
		});
	}
	
	/**
	 * Sets CardReaderEventListener to be used in cases of onCardRemoved/onCancelReequest events during the eligibility check
	 */
	public void setListenerDuringEligibilityCheck() {
		// Card removal only sets the flag, and the cancel happens when the check returns. A cancel
		// request is handled at once and also sets the flag, so the later result does not
		// continue.
		setCardReaderEventHandler(new CardReaderEventListenerAdapter() {
			@Override
			public void onCardRemoved() {
				Logging.d(LOG_TAG, "setListenerDuringEligibilityCheck: onCardRemoved");
				
				//Checked by canContinue() once the eligibility check returns
				mTransactionCanceledDuringEligibilityCheck = true;
			}
			
			public void onCancelRequest(boolean promtToRemoveCard) {
				Logging.d(LOG_TAG, "setListenerDuringEligibilityCheck: onCancelRequest cardRemoved: " + promtToRemoveCard);
				handleCancelRequest(promtToRemoveCard);
				
				//Checked by canContinue() once the eligibility check returns
				mTransactionCanceledDuringEligibilityCheck = true;
			}
		});
	}
	
	@Override
	public void onStartOfTransactionFlow() {
		Logging.d(LOG_TAG, "handleStartTransaction");

		if (mTransactionSession.getCreditCard() != null) {
			onSuccessfulCardRead();//We already have card details from original Tx. Start refund from here.
		} else if (mTransactionSession.isCardInserted()) {
			if(isTerminalReadyForTransaction) {
				beginTransaction();
			} else {
				isTerminalReadyForTransaction = true;
				showAmountConfirmationAndGetCardData();
			}
		} else {
			//Continue with Refund Options 
			showRefundOptionsAlertDialog();
		}
	}

	@Override
	public void onReaderConnectionCheckSuccessful() {
		beginRefundWithCard();
	}

	/**
	 * Begins refund with the card loaded
	 */
	private void beginRefundWithCard() {
		// With no card inserted, the reader mode comes from the original transaction's card. The
		// two Miura contactless source types use contactless; anything else, including a missing
		// record or card, uses contact.
		clearDialog();
		if (mTransactionSession.isCardInserted()) {
			showAmountConfirmationAndGetCardData();
		} else {
			TransactionRecord transactionRecord = mTransactionSession.getTransactionRecord(); 
			if (transactionRecord != null &&  transactionRecord.getSecureCreditCard() != null) {
				SecureCreditCard secureCreditCard = transactionRecord.getSecureCreditCard();
				if(secureCreditCard.getDataSourceType() == SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD || 
						secureCreditCard.getDataSourceType() == SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP) {
					beginContactLessTransaction(true);
				} else {
					beginContactTransaction(true);
				}	
			} else {
				beginContactTransaction(true);	
			}
			
		}
	}
	
	/**
	 * Displays options on how to continue with Refund. That is, whether to insert the Card manually and refund or refund without Card
	 */
	private void showRefundOptionsAlertDialog() {
		Logging.d(LOG_TAG, "showRefundOptionsAlertDialog IN");
		// The dialog is cancelable, and cancelling ends the transaction. "Without card" refunds at
		// once, with no card read or eligibility check.
		SDKUIAlertDialogPresenter.getDialogPresenter().showAlertDialog(mTransactionFlow.getActivity(), R.string.sdk_alert_dialog_refund_options_title, -1, R.string.sdk_alert_dialog_refund_option_with_card, R.string.sdk_alert_dialog_refund_option_with_out_card, new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
			@Override
			public void onPositiveButtonClick() {
				//User has chosen refund with card
				checkForReaderConnection(true);
			}

			@Override
			public void onNegativeButtonClick() {
				//User has chosen refund without card
				clearDialog();
				doRefund();
			}
			
			@Override
			public boolean isCancelable() {
				return true;
			}

			@Override
			public void onCancelled() {
				onTransactionCancel();
			}
		});
	}
}
