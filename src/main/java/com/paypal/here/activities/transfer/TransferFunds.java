/*
 * Holds the MVP contracts for the funds-transfer screen. The view exposes dialogs for loading,
 * errors, lost network, retry, transfer analysis and bank setup, and TransferFundsActions names
 * the events it sends to the presenter. The controller ends the flow either by opening the
 * completion page or by closing the screen.
 */
package com.paypal.here.activities.transfer;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.money.WithdrawObject;

public class TransferFunds {

    interface Controller extends NavigationController {

        /**
         * A non-empty fps selects a different success message; TransferFundsController shows how
         * the text is built.
         */
        void goToTransferCompletePage(String transferAmount, String currency, String fps);

        void finishController();

        void onBackPressed();
    }

    interface Presenter extends IPresenter<View> {
    }

    interface View extends IView {
        void hideLoadingDialog();

        void toggleTransferButton(boolean bool);

        void showNoNetworkConnectionDialog();

        void showRetryRequestDialog();

        void launchTransferErrorDialog(int titleErrorLabel, int bodyErrorLabel);

        void launchAnalzeTransferDialog(WithdrawObject selectedAccount, String transferAmount);

        void showLoadingDialog();

        void launchMinimumTransferErrorDialog(String minimumAmountText);

        void launchBankSetUpDialog();
    }

    enum TransferFundsActions implements EventType {
        BALANCE_PRESSED,
        ACCOUNTS_PRESSED,
        SUBMIT_PRESSED,
        PROGRESSDIALOG_TIMEOUT,
        GO_BACK,
        DO_FINAL_WITHDRAWL,
        RETRY
    }
}
