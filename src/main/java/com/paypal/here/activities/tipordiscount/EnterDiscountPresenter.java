/*
 * Edits the discount of the active invoice. initComponents creates the percent and flat
 * formatters, loads the model from the invoice and picks the formatter that matches the existing
 * discount type. The two formatters turn typed text into model.amount. Switching type writes a
 * zero discount of the new type to the invoice so the grand total follows. Done validates the
 * amount, writes it to the invoice and returns it to the controller as a bundle; back puts the
 * earlier discount back on the invoice.
 */
package com.paypal.here.activities.tipordiscount;

import android.content.Intent;
import android.os.Bundle;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.util.CurrencyFormatter;
import com.paypal.android.base.commons.ui.util.PercentFormatter;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.util.invoice.DiscountUtil;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.internal.domain.shopping.DiscountImpl;

import java.math.BigDecimal;

public class EnterDiscountPresenter extends
		AbstractPresenter<ITipOrDiscount.View, TipOrDiscountModel, ITipOrDiscount.Controller> implements
		ITipOrDiscount.Presenter, FPTIInstrumentation {
	/**
	 * Percent discounts must stay below this value.
	 */
	private static final int PERCENT_MULTIPLIER = 100;

	private PercentDiscountFormatter _percentDiscountFormatter;
	private FlatDiscountFormatter _flatDiscountFormatter;

	/**
	 * Gets the subtotal added to it at the end of initComponents.
	 */
	private BigDecimal _startPrice = BigDecimal.ZERO;

	// 0 = no fractional monetary units, 2 = pennies, etc...
	private int _digitsAfterDecimal = 2;

	private final PaymentService _paymentService;
	private final IMerchantService _merchantService;
	private final TrackingServiceDispatcher _trackingDispatcher;

	/**
	 * Only the tracking dispatcher is taken from domainServices.
	 */
	protected EnterDiscountPresenter(TipOrDiscountModel model, ITipOrDiscount.View view,
			ITipOrDiscount.Controller controller, PaymentService paymentService,
			IMerchantService merchantService, DomainServices domainServices) {
		super(model, view, controller);
		_merchantService = merchantService;
		_paymentService = paymentService;
		_trackingDispatcher = domainServices.trackingDispatcher;
	}

	@Override
	public void initComponents() {

		// We want to set the view format depending on if the default discount is percent off
		// or a flat off.

		_percentDiscountFormatter = new PercentDiscountFormatter();

		IMerchant thisMerch = _merchantService.getActiveUser();

		// Caps how many digits the flat formatter accepts.
		int growingCartAmountDigits = thisMerch.getMerchantSettings().getMaxTransactionAmountDigits();

		_flatDiscountFormatter = new FlatDiscountFormatter(thisMerch.getCurrencyCode(), growingCartAmountDigits);

		// Must come before the type check below, which reads previousDiscount set by initModel.
		initModel();

		// TotalOff selects the flat formatter and every other type the percent one, matching
		// discountTypeToAmountType.
		if (_model.previousDiscount.value().getType().equals(Discount.Type.TotalOff)) {
			_view.setAmountFormatter(_flatDiscountFormatter);
		} else {
			_view.setAmountFormatter(_percentDiscountFormatter);
		}

		_model.country.set(_merchantService.getActiveUser().getCountry());

		_startPrice = _startPrice.add(_model.subTotal.value());
	}

	/**
	 * Initialize the model from the active invoice.
	 */
	private void initModel() {
		// previousDiscount is kept so onBackPressed can put it back. The amount starts at the
		// invoice's current discount value.
		PPHInvoice active = _paymentService.getActiveInvoice();
		Discount currentDiscount = active.getDiscount();
		_model.subTotal.set(active.getSubTotal());
		_model.type.set(ITipOrDiscount.TipDiscount.DISCOUNT);
		_model.grandTotal.set(active.getGrandTotal());
		_model.previousDiscount.set(active.getDiscount());
		_model.previousDiscountAmount.set(currentDiscount.getValue());
		_model.amount.set(active.getDiscount().getValue());
		_model.amountType.set(discountTypeToAmountType(currentDiscount.getType()));

		Logging.d(Logging.LOG_PREFIX, _model.subTotal.value().toString());
	}

	@Override
	public void onViewInitialized() {
		super.onViewInitialized();
		// After the base initialization, model.amount is read again from the invoice so it matches
		// the discount the invoice holds at that point.
		BigDecimal currentInvoiceDiscount = _paymentService.getActiveInvoice().getDiscount().getValue();
		_model.amount.set(currentInvoiceDiscount);
	}

	private ITipOrDiscount.AmountType discountTypeToAmountType(Discount.Type type) {
		return type.equals(Discount.Type.TotalOff) ? ITipOrDiscount.AmountType.FLAT : ITipOrDiscount.AmountType.PERCENT;
	}

	@Override
	public void processViewEvent(ViewEvent event) {
		if (event.type.equals(ITipOrDiscount.View.TipOrDiscountActions.DONE_PRESSED)) {
			onDoneTapped();
		}
	}

	@Override
	public void onPercentTapped() {
		reportLinkClick(Links.DiscountAmountPercentage);
		_view.setAmountFormatter(_percentDiscountFormatter);
		_model.amountType.set(ITipOrDiscount.AmountType.PERCENT);
		// Switching type clears the amount. updateTotal then puts a zero discount of the new type
		// on the invoice, so the grand total shows undiscounted until Done.
		_model.amount.set(BigDecimal.ZERO);

		updateTotal(BigDecimal.ZERO);
		_view.resetAmountTextView();
	}

	/**
	 * Changes the active invoice at once: a discount of the current amountType with the given
	 * amount is set on it, and the grand total it reports is copied into the model.
	 */
	private void updateTotal(BigDecimal newAmount) {
		Discount.Type type = getType();

		Discount newDiscount = new DiscountImpl(type, newAmount);

		PPHInvoice currentInvoice = _paymentService.getActiveInvoice();
		currentInvoice.setDiscount(newDiscount);

		BigDecimal newTotal = currentInvoice.getGrandTotal();

		_model.grandTotal.set(newTotal);

		_model.amount.set(newAmount);
	}

	private Discount.Type getType() {
		return _model.amountType.value().equals(ITipOrDiscount.AmountType.FLAT) ? Discount.Type.TotalOff
				: Discount.Type.PercentOff;
	}

	@Override
	public void onFlatTapped() {
		reportLinkClick(Links.DiscountPercentageAmount);
		_view.setAmountFormatter(_flatDiscountFormatter);
		_model.amountType.set(ITipOrDiscount.AmountType.FLAT);
		_model.amount.set(BigDecimal.ZERO);
		updateTotal(BigDecimal.ZERO);
		_view.resetAmountTextView();
	}

	@Override
	public void onDoneTapped() {
		// Holds whatever the active formatter last stored from the typed text.
		BigDecimal amount = _model.amount.value();

		boolean isValidTransaction = isAmountValid(amount);

		if (isValidTransaction) {
			updateTotal(amount);
			reportDoneClickEvent();
			applyDiscount();
		} else {
			_view.displayInvalidDiscountWarning();
		}
	}

	/**
	 * Determines if the selected amount for the transaction is valid.
	 *
	 * @param amount the amount for the transaction
	 * @return boolean true if the amount is valid
	 */
	private boolean isAmountValid(BigDecimal amount) {
		// Example on a 20.00 subtotal: a flat 19.99 or 0 passes, while 20.00 or 25 fails. A
		// percent of 99.5 passes and 100 fails.
		if (_model.amountType.value().equals(ITipOrDiscount.AmountType.FLAT)) {
			BigDecimal startSubtotal = _model.subTotal.value();
			// Cannot be greater than or equal to the original subtotal
			// Can be equal to 0
			return startSubtotal.compareTo(amount) > BigDecimal.ZERO.intValue()
					|| amount.compareTo(BigDecimal.ZERO) == 0;

		} else {
			// Must be less than 100
			return BigDecimalUtils.formatAsAmount(amount).doubleValue() < PERCENT_MULTIPLIER;
		}
	}

	/**
	 * Only PERCENT and FLAT have a tracking link; any other type reports nothing.
	 */
	private void reportDoneClickEvent() {
		if (_model.amountType.value().equals(ITipOrDiscount.AmountType.PERCENT)) {
			reportLinkClick(Links.DiscountPercentageDone);
		} else if (_model.amountType.value().equals(ITipOrDiscount.AmountType.FLAT)) {
			reportLinkClick(Links.DiscountAmountDone);
		}
	}

	@Override
	public void onControllerResumed() {
		if (_model.amountType.value().equals(ITipOrDiscount.AmountType.PERCENT)) {
			reportPageView(Pages.CartDiscountPercentage);
		} else if (_model.amountType.value().equals(ITipOrDiscount.AmountType.FLAT)) {
			reportPageView(Pages.CartDiscountAmount);
		}
	}

	/**
	 * Restoring previousDiscount undoes the zero or typed discounts that updateTotal wrote to the
	 * invoice while editing.
	 */
	@Override
	public void onBackPressed() {
		reportCancelClickEvent();
		Discount previousDiscount = _model.previousDiscount.value();
		_paymentService.getActiveInvoice().setDiscount(previousDiscount);
		_controller.onCancelTapped();
	}

	private void reportCancelClickEvent() {
		if (_model.amountType.value().equals(ITipOrDiscount.AmountType.PERCENT)) {
			reportLinkClick(Links.DiscountPercentageCancel);
		} else if (_model.amountType.value().equals(ITipOrDiscount.AmountType.FLAT)) {
			reportLinkClick(Links.DiscountAmountCancel);
		}
	}

	/**
	 * The bundle is stored under the DiscountImpl class name, so whatever reads the result must
	 * use that same key.
	 */
	private void applyDiscount() {
		Discount.Type type = getType();
		Discount discount = new DiscountImpl(type, _model.amount.value());
		Bundle discountBundle = DiscountUtil.Converter.toBundle(discount);
		Intent result = new Intent();
		result.putExtra(DiscountImpl.class.getName(), discountBundle);
		_controller.apply(result);
	}

	@Override
	public void modelChanged(ModelChangeEvent event) {
		// No view updates needed
	}

	@Override
	public void reportPageView(Pages page) {
		_trackingDispatcher.logPageView(page);
	}

	@Override
	public void reportErrorPageView(Errors error) {
		_trackingDispatcher.logErrorPageView(error);
	}

	@Override
	public void reportLinkClick(Links link) {
		_trackingDispatcher.logLink(link);
	}

	/**
	 * Keeps two decimal places. The parsed result goes through formatAsPercentage before it is
	 * stored as the model amount.
	 */
	class PercentDiscountFormatter extends PercentFormatter {
		private PercentDiscountFormatter() {
			// _digitsAfterDecimal is read here, when initComponents creates the formatter.
			super(_digitsAfterDecimal);
		}

		@Override
		public void onFormatComplete(String formattedResult) {
			super.onFormatComplete(formattedResult);
			BigDecimal normalizedResult = BigDecimalUtils.formatAsBigDecimal(formattedResult);
			BigDecimal percentageValue = BigDecimalUtils.formatAsPercentage(normalizedResult);
			_model.amount.set(percentageValue);
		}
	}

	class FlatDiscountFormatter extends CurrencyFormatter {
		private FlatDiscountFormatter(String currencyCode, int maxAmountDigits) {
			super(currencyCode, maxAmountDigits);
		}

		@Override
		public void onFormatComplete(String formattedResult) {
			super.onFormatComplete(formattedResult);

			// keep the digits and the decimal mark, a comma mark becoming a point (no grouping)
			String valueOfRemainingPart = formattedResult.replace(',', '.').replaceAll("[^\\d.]", "");

			// Example: "12,50 €" becomes "12.50" above and is stored as 12.50.
			BigDecimal modelAmount = BigDecimalUtils.formatAsBigDecimal(valueOfRemainingPart);

			_model.amount.set(modelAmount);
		}
	}
}
