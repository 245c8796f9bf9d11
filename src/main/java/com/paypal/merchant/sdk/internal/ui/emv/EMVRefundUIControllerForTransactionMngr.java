package com.paypal.merchant.sdk.internal.ui.emv;

import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;

/**
 * Same refund controller, except that construction leaves it detached from the transaction
 * manager's listeners.
 */
public class EMVRefundUIControllerForTransactionMngr extends EMVRefundUITransactionController {
	/**
	 * Create a new instance of this class
	 * 
	 * @param dialogManager An SDKDialogManager instance used to display dialogs
	 * @param activityNavigationFlow The navigation flow to execute
	 */
	public EMVRefundUIControllerForTransactionMngr(SDKDialogManager dialogManager,  SDKTxNavigationFlow activityNavigationFlow) {
		super(dialogManager, activityNavigationFlow);

		//Detach this controller from the transaction manager's listeners.
		mTransactionManager.unregisterListener(this);
	}
}
