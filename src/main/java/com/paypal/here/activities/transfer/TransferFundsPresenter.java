/*
 * Runs the funds-transfer screen. On each resume it loads the merchant's balances into the model,
 * then asks the merchant service for withdrawal destinations and shows a loading dialog until the
 * handler replies. Typed amounts pass through the currency formatter, which parses them into Money
 * for the selected balance, and model changes enable or disable the transfer button. Submitting
 * checks the amount against the selected balance and a per-country minimum before calling analyze.
 * A later final-withdraw event sends the withdraw object that the analyze handler stored, and each
 * step reports page views, errors or link clicks to the tracking dispatcher.
 */
package com.paypal.here.activities.transfer;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.util.CurrencyFormatter;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.transfer.TransferFunds.TransferFundsActions;
import com.paypal.here.commons.Constants;
import com.paypal.here.commons.GMAPIErrorMapper.GMAPIErrors;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.money.WithdrawObject;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class TransferFundsPresenter extends
		AbstractPresenter<TransferFunds.View, TransferFundsModel, TransferFunds.Controller>
		implements TransferFunds.Presenter, FPTIInstrumentation {

	/**
	 * Shared across the three service calls: the options handler sets it, the analyze handler
	 * replaces it, and both analyze and final withdraw send it. It stays null until a handler
	 * stores a result.
	 */
	private WithdrawObject _withdrawObject;
	private final IMerchantService _merchantService;
	private final IMerchant _merchant;
	private final TrackingServiceDispatcher _reportingService;

	protected TransferFundsPresenter(TransferFundsModel model,
			TransferFunds.View view, TransferFunds.Controller controller,
			DomainServices services) {
		super(model, view, controller);
		_merchantService = services.merchantService;
		// The active user is read once at construction, and later checks use this instance;
		// initComponents reads the currency from the service again.
		_merchant = _merchantService.getActiveUser();
		_reportingService = services.trackingDispatcher;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Balances are set before the accounts request, which also resets the selected balance
		// index to 0 when it succeeds.
		setBalancesToModel();
		getBankAccounts();
	}

	@Override
	public void initComponents() {
		_model.country.set(_merchant.getCountry());
		_model.currency.set(_merchantService.getActiveUser()
				.getMerchantCurrency());
		String currencyCodeISO = _merchant.getCurrencyCode();
		int maxTransactionAmountDigits = _merchant
				.getMerchantSettings().getMaxTransactionAmountDigits();
		_model.addFormatter("currencyFormatter", new TransferAmountFormatter(
				currencyCodeISO, maxTransactionAmountDigits));
	}
	
	private void setBalancesToModel(){
		List<Money> balances = new ArrayList<Money>();
		balances.add(_merchant.getPrimaryBalance());
		balances.addAll(_merchant.getOtherBalances());
		_model.balances.set(balances);
		// Index 0 is the primary balance because it is added first, ahead of the other balances.
		_model.selectedBalanceIndex.set(0);
	}

	private void getBankAccounts(){
		_view.showLoadingDialog();
		_merchantService.doGMGetWithdrawOptions(new WithdrawOptionsHandler());
	}

	@Override
	public void modelChanged(ModelChangeEvent event) {
		if (event.propertyKey == _model.transferAmount) {
			// A zero or negative amount disables the transfer button; only a positive amount
			// enables it.
			if(_model.transferAmount.value().isPositive()) {
				_view.toggleTransferButton(true);
			}
			else{
				_view.toggleTransferButton(false);
			}
		}
	}

	@Override
	public void processViewEvent(ViewEvent event) {
		super.processViewEvent(event);

		if (event.type.equals(TransferFundsActions.SUBMIT_PRESSED)) {
			// The upper-limit check runs first, so an amount that is above the selected balance
			// gets the exceeds-limit dialog and never reaches the minimum check or the analyze
			// call.
			if(isAmountTooHigh()){
				reportErrorPageView(Errors.WithdrawTooHigh);
				_view.launchTransferErrorDialog(R.string.Transfer_transfer_error,R.string.Transfer_amount_exceeds_limit);
			} else if(isMinimumAmountMet()){
				analyzeWithdrawl();
				reportLinkClick(Links.SubmitWithdraw);
			} else{
				reportErrorPageView(Errors.WithdrawTooLow);
				_view.launchMinimumTransferErrorDialog(getMinimumAmount().formattedCurrencyAsStringWithSymbol());
			}
		} else if (event.type.equals(TransferFundsActions.BALANCE_PRESSED)) {
			reportLinkClick(Links.BalanceWithdraw);
		} else if (event.type.equals(TransferFundsActions.ACCOUNTS_PRESSED)) {
			reportLinkClick(Links.AccountsWithdraw);
		} else if (event.type.equals(TransferFundsActions.GO_BACK)) {
			_controller.onBackPressed();
		} else if (event.type.equals(TransferFundsActions.DO_FINAL_WITHDRAWL)) {
			doFinalWithdrawl();
		} else if (event.type.equals(TransferFundsActions.RETRY)) {
			getBankAccounts();
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Helper Methods
	// /////////////////////////////////////////////////////////////////////////

	public boolean isAmountTooHigh() {

		// The amount is compared with the balance at the selected index. An amount equal to that
		// balance is not too high.
		Money selectedBalance = _model.balances.value().get(
				_model.selectedBalanceIndex.value());
		return _model.transferAmount.value().greaterThan(selectedBalance);
	}

	public boolean isMinimumAmountMet(){
		// The check is inclusive: an amount equal to the country minimum passes.
		return BigDecimalUtils.isFirstAmountGreaterThanOrEqual(_model.transferAmount.value().getAmount(), getMinimumAmount().getAmount());
	}

	private Money getMinimumAmount(){
		String countryCode = _model.country.value().getCode();
		// Countries other than US, JP and AU keep a minimum of zero, so any non-negative amount
		// meets it.
		BigDecimal minimumAmount = BigDecimal.ZERO;
		if (countryCode.equals("US")) {
			minimumAmount = Constants.MIN_TRANSFER_US;
		} else if (countryCode.equals("JP")) {
			minimumAmount = Constants.MIN_TRANSFER_JP;
		} else if (countryCode.equals("AU")) {
			minimumAmount = Constants.MIN_TRANSFER_AU;
		}

		// The minimum is built in the model's currency, not the currency of the selected balance.
		return new Money(minimumAmount, _model.currency.value());
	}

	public void doFinalWithdrawl() {
		_view.showLoadingDialog();
		// Sends whatever withdraw object the analyze handler last stored, so this is expected
		// after a successful analyze.
		_merchantService.doGMWithdraw(_withdrawObject, new WithdrawHandler());
	}

	public void analyzeWithdrawl() {
		_view.showLoadingDialog();
		// The processing page view is logged right after the request is issued, without waiting
		// for the reply.
		_merchantService.doGMAnalyzeWithdraw(_withdrawObject, new WithdrawAnalyzeHandler());
		reportPageView(Pages.WithdrawProcessingPage);
	}

	///////////////////////////////////////////////////////
	// Reporting Methods
	///////////////////////////////////////////////////////

	@Override
	public void reportPageView(Pages pages) {
		_reportingService.logPageView(pages);
	}

	@Override
	public void reportErrorPageView(Errors errors) {
		_reportingService.logErrorPageView(errors);
	}

	@Override
	public void reportLinkClick(Links links) {
		_reportingService.logLink(links);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Helper Classes and Interfaces
	// /////////////////////////////////////////////////////////////////////////

	class TransferAmountFormatter extends CurrencyFormatter {

		private TransferAmountFormatter(String currencyCode,
				int maxTransactionDigits) {
			super(currencyCode, maxTransactionDigits);
		}

		@Override
		public void onFormatComplete(String value) {

			int selectedBalanceIndex = _model.selectedBalanceIndex.value();
			Currency selectedCurrency = _model.balances.value().get(selectedBalanceIndex).getCurrency();
			// The dollar sign, commas and the model's currency symbol are placed inside one regex
			// character class and stripped. For example, "$1,234.50" becomes "1234.50" before it
			// is parsed.
			String edittedValue = value.replaceAll(
					"[$," + _model.currencySymbol.value() + "]", "");
			BigDecimal bigValue = BigDecimalUtils
					.formatAsBigDecimal(edittedValue);
			// The parsed amount takes the currency of the selected balance, so it can be compared
			// directly in isAmountTooHigh.
			Money money = new Money(bigValue, selectedCurrency);

			_model.transferAmount.set(money);
		}
	}

	class WithdrawOptionsHandler implements DefaultResponseHandler<WithdrawObject, PPError<GMAPIErrors>> {

		private WithdrawOptionsHandler() {
		}

		@Override
		public void onSuccess(WithdrawObject withdrawObject) {
			// Stored so that the analyze request can send this object back.
			_withdrawObject = withdrawObject;
			List options = _withdrawObject.getWithdrawDestOptions();
			_model.accounts.set(new ArrayList<>(options));
			// The balance index is reset to the primary balance, not the account index.
			_model.selectedBalanceIndex.set(0);
			_model.withdrawObject.set(_withdrawObject);
			_view.hideLoadingDialog();
		}

		@Override
		public void onError(PPError<GMAPIErrors> error) {
			// Error codes are matched by enum name, ignoring case. A missing linked bank account
			// leads to the bank setup dialog. Any other error leads to the retry dialog, whose
			// RETRY event calls getBankAccounts again.
			if (error.getErrorCode().name().equalsIgnoreCase(GMAPIErrors.NOBANKACCOUNTLINKED.name())) {
				_view.hideLoadingDialog();
				_view.launchBankSetUpDialog();
			} else {
				_view.hideLoadingDialog();
				_view.showRetryRequestDialog();
			}
		}
	}

	class WithdrawAnalyzeHandler implements DefaultResponseHandler<WithdrawObject, PPError<GMAPIErrors>> {

		private WithdrawAnalyzeHandler() {
		}

		@Override
		public void onSuccess(WithdrawObject withdrawObject) {
			_withdrawObject = withdrawObject;

			// The object returned by analyze replaces the stored one and is shown for
			// confirmation; confirming sends DO_FINAL_WITHDRAWL.
			_view.launchAnalzeTransferDialog(withdrawObject, _merchant.getCurrencySymbol());
		}

		@Override
		public void onError(PPError<GMAPIErrors> error) {
			// Below-minimum, exceeds-limit and unavailable errors get their own messages; any
			// other code falls through to the generic transfer error.
			if (error.getErrorCode().name().equalsIgnoreCase(GMAPIErrors.WITHDRAWBELOWMINIMUMERROR.name())) {
				_view.launchMinimumTransferErrorDialog(getMinimumAmount()
						.formattedCurrencyAsStringWithSymbol());
			} else if (error.getErrorCode().name().equalsIgnoreCase(GMAPIErrors.WITHDRAWEXCEEDSLIMITSERROR.name())) {
				_view.launchTransferErrorDialog(R.string.Transfer_transfer_error,
						R.string.Transfer_amount_exceeds_limit);
			}else if (error.getErrorCode().name().equalsIgnoreCase(GMAPIErrors.WITHDRAWUNAVALIABLEERROR.name())){
				_view.launchTransferErrorDialog(R.string.Transfer_transfer_error,
						R.string.err_10889);
			} else {
				_view.launchTransferErrorDialog(R.string.Transfer_transfer_error,
						R.string.err_10882);
			}
		}
	}

	class WithdrawHandler implements DefaultResponseHandler<WithdrawObject, PPError<GMAPIErrors>> {

		private WithdrawHandler() {
		}

		@Override
		public void onSuccess(WithdrawObject withdrawObject) {
			_view.hideLoadingDialog();
			// The destination shown on the completion page is the account at the selected account
			// index, paired with the clearing period the service returned.
			String accountAddress = _model.accounts.value().get(_model.selectedAccountIndex.value()).getDisplayID();
			String clearingPeriod = withdrawObject.getWithdrawClearingPeriod();

			// Logs the amount as a plain decimal string, together with its ISO currency code and
			// the merchant's payer id.
			_reportingService.logPaymentComplete("TransferFundsComplete", _model.transferAmount.value().getAmount()
                    .toString(), _model.transferAmount.value().getCurrency().getCurrencyCode(), _merchant
                    .getUserDetails().getPayerId());
			_controller.goToTransferCompletePage(
					_model.transferAmount.value().formattedCurrencyAsStringWithSymbol(),
					accountAddress, clearingPeriod);
		}

		@Override
		public void onError(PPError<GMAPIErrors> error) {
			_view.hideLoadingDialog();
			_view.launchTransferErrorDialog(R.string.Transfer_transfer_error,
					R.string.err_10882);
		}
	}
}
