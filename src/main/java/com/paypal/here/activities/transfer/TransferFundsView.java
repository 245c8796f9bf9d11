/*
 * Builds the transfer-funds screen: a spinner of balances, a spinner of funding accounts, an
 * amount field and an action-bar button that submits a transfer. modelChanged rebuilds the
 * spinners when the model's balance or account lists change, and spinner picks are written back
 * into the model's selected indices. Submitting copies the amount, the currency of the chosen
 * balance and the chosen account position into the model's WithdrawObject, then notifies the view
 * listener with SUBMIT_PRESSED. The listener then drives the dialog methods, whose buttons report
 * GO_BACK, RETRY, DO_FINAL_WITHDRAWL or PROGRESSDIALOG_TIMEOUT back to it.
 */
package com.paypal.here.activities.transfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.domain.money.AbstractFundingSourceObject;
import com.paypal.here.domain.money.WithdrawObject;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.handlers.dialog.PPHProgressDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferFundsView extends BindingView<TransferFundsModel> implements TransferFunds.View {

    /**
     * Kept so setUpActionBar can reach the support action bar that hosts the transfer button.
     */
    private final ActionBarActivity _parentActivity;
    private Spinner _balanceSelector;
    private Spinner _accountSelector;
    private EditText _amount;
    /**
     * Set by setUpActionBar at the end of initLayout; the Done-key handler and
     * toggleTransferButton both depend on it being set.
     */
    private PPHActionBar _pphActionBar;
    private ActionBar _actionBar;

    public TransferFundsView(final ActionBarActivity parent) {
        super(R.layout.screen_template_payment_flow);
        _parentActivity = parent;
    }

    @Override
    protected void initLayout() {
        // The transfer layout is inflated into the stub before super.initLayout and before the
        // lookups below, so those lookups can find views that live in layout_transfer.
        ViewStub viewStub = (ViewStub) findViewById(R.id.content_stub, ViewStub.class);
        viewStub.inflate(_inflater, R.layout.layout_transfer);

        super.initLayout();

        _balanceSelector = findViewById(R.id.balance_selector, Spinner.class);
        _balanceSelector.setOnItemSelectedListener(new BalanceSelectionListener());

        _accountSelector = findViewById(R.id.account_selector, Spinner.class);
        _accountSelector.setOnItemSelectedListener(new AccountSelectionListener());

        _amount = findViewById(R.id.amount, EditText.class);
        _amount.setOnTouchListener(new AmountTouchListener());
        // The keyboard Done key submits only while the action-bar button is enabled, so both entry
        // points obey the same gate; returning true marks the key as handled.
        _amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE &&
                    _pphActionBar.rightButtonEnabled()) {
                    initiateTransferEvent();
                    result = true;
                }
                return result;
            }
        });

        setUpActionBar();
    }

    /**
     * Produces one label per balance, in list order, so spinner position N maps to balances.get(N)
     * when initiateTransferEvent reads it back.
     */
    private void buildBalanceSelector() {
        List<Money> balances = _model.balances.value();
        List<String> balancesAsStrings = new ArrayList<>();
        for (Money balance : balances) {
            balancesAsStrings.add(String.format(
                getContext().getResources().getString(R.string.transfer_funds_paypal_display),
                balance.formattedCurrencyAsStringWithSymbol()
            ));
        }
        initializeSelector(_balanceSelector, balancesAsStrings);
    }

    /**
     * Produces exactly one label per account, in list order, so the spinner position stays aligned
     * with the account list index; accounts that are neither bank nor card fall back to their
     * toString text.
     */
    private void buildAccountSelector() {
        List<AbstractFundingSourceObject> accounts = _model.accounts.value();

        List<String> accountList = new ArrayList<>();

        for (AbstractFundingSourceObject account : accounts) {
            if (account.isBank()) {
                accountList.add(String.format(getContext().getResources().getString(R.string.add_funds_bank_display), account.getDisplayID()));
            } else if (account.isCard()) {
                accountList.add(String.format(getContext().getResources().getString(R.string.add_funds_credit_display), account.getDisplayID()));
            } else {
                accountList.add(account.toString());
            }
        }

        initializeSelector(_accountSelector, accountList);
    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {
        super.modelChanged(event);

        // Property keys are compared by reference to the model's own property objects, so only
        // these two lists trigger a rebuild.
        if (event.propertyKey == _model.balances) {
            buildBalanceSelector();
        } else if (event.propertyKey == _model.accounts) {
            buildAccountSelector();
            // A new account list also clears the typed amount, so an amount entered for the old
            // set of accounts is not kept.
            _amount.setText("");
        }
    }

    /**
     * Fills the shared WithdrawObject in place rather than building a new one, so the listener
     * reads the values from the model after SUBMIT_PRESSED.
     */
    private void initiateTransferEvent() {

        String amount = _model.transferAmount.value().formattedCurrencyAsStringNoSymbol();
        // The balance spinner was built from the same list, so the selected position indexes
        // balances directly; e.g. balances [10 USD, 5 EUR] with position 1 gives currency code
        // EUR.
        int balanceIndex = _balanceSelector.getSelectedItemPosition();
        Money balance = _model.balances.value().get(balanceIndex);
        String paymentCurrency = balance.getCurrency().getCurrencyCode();
        int accountIndex = _accountSelector.getSelectedItemPosition();

        WithdrawObject transferObject = _model.withdrawObject.value();
        transferObject.setPaymentAmount(amount);
        transferObject.setPaymentCurrencyID(paymentCurrency);
        // The funds id is the account spinner position, not an identifier taken from the account
        // object itself.
        transferObject.setFundsId(accountIndex);

        notifyViewListener(TransferFundsView.this, TransferFunds.TransferFundsActions.SUBMIT_PRESSED);
    }

    /**
     * Consumes the touch by returning true, so the field's default touch handling does not run; it
     * instead takes focus, opens the keyboard itself and puts the cursor after the last character.
     */
    class AmountTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            view.requestFocus();
            // Assumes the view's context is an Activity; the cast throws if it is not.
            DeviceUtils.showKeyboardFor(view, (Activity) getContext());
            _amount.setSelection(_amount.length());
            return true;
        }
    }

    @Override
    public void toggleTransferButton(boolean enabled) {
        _pphActionBar.toggleRightButton(enabled);
    }



    /**
     * Creates the back/title/button bar with a click handler that submits, then disables the
     * button until the listener enables it through toggleTransferButton.
     */
    private void setUpActionBar() {
        _actionBar = _parentActivity.getSupportActionBar();
        _pphActionBar = ActionBarFactory.createBackTitleButton(
            getContext(),
            getContext().getString(R.string.TransferFundsTitle),
            getContext().getString(R.string.TransferButton),
            _actionBar,
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    initiateTransferEvent();
                }
            }
        );
        toggleTransferButton(false);
    }

    /**
     * Both spinners share the same item and drop-down layouts; setting a new adapter replaces the
     * previous list entirely.
     */
    private void initializeSelector(Spinner selector, List<String> values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.pph_spinner_item, values);
        adapter.setDropDownViewResource(R.layout.pph_spinner_listitem);

        selector.setAdapter(adapter);
    }

    /**
     * Mirrors the user's account pick into the model; clearing the selection leaves the previous
     * index unchanged.
     */
    class AccountSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            _model.selectedAccountIndex.set(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Same as the account listener, but for the balance spinner.
     */
    class BalanceSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            _model.selectedBalanceIndex.set(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    public void showLoadingDialog() {
        String loadingText = getContext().getResources().getString(R.string.Loading);
        PPHDialog.ProgressDialogBuilder progressDialogBuilder = new PPHDialog.ProgressDialogBuilder(
            getContext());
        // If the progress dialog times out, the listener receives PROGRESSDIALOG_TIMEOUT so it can
        // react.
        progressDialogBuilder.setOnTimeoutListener(new PPHProgressDialog.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                notifyViewListener(TransferFundsView.this,
                    TransferFunds.TransferFundsActions.PROGRESSDIALOG_TIMEOUT);
            }
        });

        progressDialogBuilder.setMessage(loadingText);

        progressDialogBuilder.show();
    }

    @Override
    public void showNoNetworkConnectionDialog() {
        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(
            getContext());
        alertDialogBuilder.setMessage(R.string.NetworkNotReachable);

        // OK closes the dialog and sends GO_BACK, so a missing network always ends in leaving the
        // screen.
        alertDialogBuilder.setPositiveButton(R.string.OK, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PPHDialog.dismiss();
                TransferFundsView.this.notifyViewListener(TransferFundsView.this,
                    TransferFunds.TransferFundsActions.GO_BACK);
            }
        });

        alertDialogBuilder.show();
    }

    @Override
    public void launchBankSetUpDialog() {
        // OK and cancel both run the same steps, hiding the dialog and sending GO_BACK, so the
        // user cannot stay on the screen without a bank set up.
        String bankSetupText = getContext().getResources().getString(R.string.err_10876);
        PPHDialog.AlertDialogBuilder bankSetupError = new PPHDialog.AlertDialogBuilder(
            getContext());
        bankSetupError.setTitle(getContext().getResources().getString(R.string.TransferFundsTitle));
        bankSetupError.setMessage(bankSetupText);

        bankSetupError.setNegativeButton(getContext().getResources().getString(R.string.OK), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLoadingDialog();
                TransferFundsView.this.notifyViewListener(TransferFundsView.this,
                    TransferFunds.TransferFundsActions.GO_BACK);
            }
        });

        bankSetupError.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                hideLoadingDialog();
                TransferFundsView.this.notifyViewListener(TransferFundsView.this,
                    TransferFunds.TransferFundsActions.GO_BACK);
            }
        });

        bankSetupError.show();
    }

    @Override
    public void launchMinimumTransferErrorDialog(String formattedMinTransferAmount) {
        PPHDialog.AlertDialogBuilder failedTransferDialog = new PPHDialog.AlertDialogBuilder(getContext());
        failedTransferDialog.setTitle(getContext().getString(R.string.Transfer_transfer_error));
        String errorMessage = String.format(getContext().getString(R.string.transfer_minimum_error),
            formattedMinTransferAmount);
        failedTransferDialog.setMessage(errorMessage);
        String okString = getContext().getString(R.string.OK);
        // No click handler is passed for OK, so closing this dialog sends nothing to the listener
        // and the user stays on the form.
        failedTransferDialog.setPositiveButton(okString, null);
        failedTransferDialog.show();
    }

    @Override
    public void launchTransferErrorDialog(int titleStringId, int messageStringId) {
        PPHDialog.AlertDialogBuilder failedTransferDialog = new PPHDialog.AlertDialogBuilder(getContext());
        failedTransferDialog.setTitle(getContext().getString(titleStringId));
        String errorMessage = getContext().getString(messageStringId);

        failedTransferDialog.setMessage(errorMessage);
        String okString = getContext().getString(R.string.OK);
        failedTransferDialog.setPositiveButton(okString, null);
        failedTransferDialog.show();
    }

    @Override
    public void launchAnalzeTransferDialog(WithdrawObject trasferObject, String paymentCurrency) {

        String transferMessage;
        String withdrawTime = trasferObject.getWithdrawClearingPeriod();
        String feeAmount = trasferObject.getFeeAmount();

        /*
        If a clearing period is given, show the no-fee variant with that period. Otherwise use
        the fee amount to decide: a positive fee is shown with the currency, else the standard
        no-fee message is displayed.
        */
        if (withdrawTime != null && StringUtils.isNotEmpty(withdrawTime)) {
            transferMessage = String.format(getContext().getString(R.string.withdraw_no_fee_time_hours), withdrawTime);
        } else if (feeAmount != null && StringUtils.isNotEmpty(feeAmount) && Double.parseDouble(feeAmount) > 0d) {
            String feeWithCurrency = paymentCurrency + feeAmount;
            transferMessage = String.format(getContext().getString(R.string.Withdraw_fee_allow_days), feeWithCurrency);
        } else {
            transferMessage = getContext().getString(R.string.Withdraw_no_fee_days);
        }

        PPHDialog.AlertDialogBuilder analzeTransferDialog = new PPHDialog.AlertDialogBuilder(getContext());
        analzeTransferDialog.setTitle(R.string.confirm_transfer);
        analzeTransferDialog.setMessage(transferMessage);
        // Only OK continues the withdrawal by sending DO_FINAL_WITHDRAWL; Cancel passes no
        // handler, so nothing is sent and the form stays editable.
        analzeTransferDialog.setPositiveButton(R.string.OK, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLoadingDialog();
                notifyViewListener(TransferFundsView.this, TransferFunds.TransferFundsActions.DO_FINAL_WITHDRAWL);
            }
        });

        analzeTransferDialog.setNegativeButton(R.string.Cancel, null);
        analzeTransferDialog.show();
    }

    @Override
    public void showRetryRequestDialog() {
        // Built on _parent rather than getContext(), unlike the other dialogs here.
        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        alertDialogBuilder.setTitle(R.string.Oops);
        alertDialogBuilder.setMessage(R.string.transfer_funds_failed_to_load);
        // Not cancelable, so the user must pick Retry, which sends RETRY, or Cancel, which sends
        // GO_BACK.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(R.string.Retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PPHDialog.dismiss();
                notifyViewListener(TransferFundsView.this, TransferFunds.TransferFundsActions.RETRY);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.Cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PPHDialog.dismiss();
                notifyViewListener(TransferFundsView.this, TransferFunds.TransferFundsActions.GO_BACK);
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public void hideLoadingDialog() {
        // Uses the static PPHDialog.dismiss() that the dialog button handlers above also call,
        // rather than a reference kept to the progress dialog.
        PPHDialog.dismiss();
    }
}
