/*
 * Drives the tip-selection screen. initComponents fills the model from the merchant's settings and
 * the active invoice. View events then apply a preset tip, an empty tip, or a custom tip from the
 * controller, and applyTip writes each tip into the active invoice and refreshes the displayed
 * totals. Continue hands off to the card-reader presenter to take payment. A back press is
 * deferred until the card is removed when the reader cannot go back yet. Link clicks and page
 * views go to the tracking dispatcher.
 */
package com.paypal.here.activities.tip;

import com.paypal.android.base.commons.lang.Function0;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.components.dialog.DialogAction;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.CardReaderListenerAdapter;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.shopping.Tip;

public class AddTipPresenter extends AbstractPresenter<AddTip.View, AddTipModel, AddTip.Controller>
        implements AddTip.Presenter, FPTIInstrumentation {

    /**
     * Set only through registerTipSet. Continue reads it to decide whether an empty tip must be
     * applied first.
     */
    private boolean _wasTipSelected = false;
    private final CardReader.Presenter _cardReaderPresenter;
    private final IMerchantService _merchantService;
    private final ITaxService _taxService;
    private final IMerchant _merchant;
    private final ICardReaderService _cardReaderService;
    private final TrackingServiceDispatcher _trackingDispatcher;
    private PaymentService _paymentService;

    protected AddTipPresenter(final AddTipModel model, final AddTip.View view, final AddTip.Controller controller,
                              CardReader.Presenter cardReaderPresenter, final DomainServices domainServices) {
        super(model, view, controller);

        _cardReaderPresenter = cardReaderPresenter;
        _merchantService = domainServices.merchantService;
        _taxService = domainServices.taxService;
        _merchant = _merchantService.getActiveUser();
        _cardReaderService = domainServices.cardReaderService;
        _trackingDispatcher = domainServices.trackingDispatcher;
        _paymentService = domainServices.paymentService;
    }

    @Override
    public void initComponents() {
        initModel();
    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {
    }

    @Override
    public void processViewEvent(final ViewEvent event) {
        final EventType type = event.type;
        // NO_TIP does not reset _wasTipSelected. The invoice still holds Tip.EMPTY, so an earlier
        // preset choice only means Continue skips reapplying the empty tip.
        if (type.equals(AddTip.View.Events.NO_TIP)) {
            reportLinkClick(Links.FPTITipsNoTip);
            applyTip(Tip.EMPTY);
        }
        else if (type.equals(AddTip.View.Events.TIP1)) {
            // TIP1 to TIP3 read indexes 0 to 2, so the tip value list needs at least three entries
            // for these events.
            applyTip(_model.tipValues.value().get(0));
            registerTipSet(true);
        }
        else if (type.equals(AddTip.View.Events.TIP2)) {
            applyTip(_model.tipValues.value().get(1));
            registerTipSet(true);
        }
        else if (type.equals(AddTip.View.Events.TIP3)) {
            applyTip(_model.tipValues.value().get(2));
            registerTipSet(true);
        }
        else if (type.equals(AddTip.View.Events.OTHER_TIP)) {
            reportLinkClick(Links.FPTITipsOther);
            _controller.goToOtherTip();
        }
        else if (type.equals(AddTip.View.Events.CONTINUE)) {
            reportLinkClick(Links.FPTITipsNext);
            if (!_wasTipSelected) {
                applyTip(Tip.EMPTY);
            }
            handlePay();
        }
    }

    @Override
    public void registerTipSet(final boolean wasTipSelected) {
        this._wasTipSelected = wasTipSelected;
    }

    @Override
    public void applyTip(final Tip tip) {
        reportLinkClick(Links.FPTITipsTipSelect);
        final PPHInvoice invoice = _paymentService.getActiveInvoice();
        invoice.setTip(tip);
        // The totals are read back from the invoice after the tip is set, so the displayed amounts
        // include the tip.
        _model.totalAmount.set(invoice.getGrandTotal());
        _model.subTotalAmount.set(invoice.getSubTotal());
        _view.showAppliedTip(tip);
    }

    @Override
    public void setOtherTipText(Tip tip) {
        _view.setOtherTipText(tip);
    }

    @Override
    public void onBackKeyPressed() {
        // While the card cannot be released, a remove-card dialog is shown and a one-off listener
        // waits for the removal before navigating back.
        if (!_cardReaderPresenter.canGoBack()) {
            final DialogAction dialogAction = _view.showRemoveCardMessage();
            final BackButtonHandler callback = new BackButtonHandler(dialogAction);
            _cardReaderService.registerCardReaderEvents(callback);
        } else {
            handleBackAction();
        }
    }

    /**
     * Listens for card reader events while the remove-card dialog is showing. Registering itself
     * as the dialog's dismiss action makes any dismissal unregister the listener.
     */
    class BackButtonHandler extends CardReaderListenerAdapter implements Function0 {

        private final DialogAction _dismissDialogAction;

        public BackButtonHandler(DialogAction dialogAction) {
            _dismissDialogAction = dialogAction;
            dialogAction.addOnDismissAction(this);
        }

        @Override
        public void onCardReaderEvent(final PPError<CardReaderListener.CardReaderEvents> error) {
            super.onCardReaderEvent(error);

            if (CardReaderListener.CardReaderEvents.CardRemoved.equals(error.getErrorCode())) {
                // Dismissing the dialog also triggers invoke, which unregisters this listener
                // before the back action runs.
                _dismissDialogAction.dismiss();
                handleBackAction();
            }
        }

        @Override
        public void invoke() {
            _cardReaderService.unregisterCardReaderEvents(this);
        }
    }

    private void handleBackAction() {
        reportLinkClick(Links.FPTITipsBack);
        // Card data is reset and the invoice tip set to null before the activity finishes, so
        // returning to the earlier screen does not keep this screen's tip.
        _paymentService.resetCardData();
        clearTip();
        _controller.finish();
    }

    @Override
    public void onControllerResumed() {
        reportPageView(Pages.FPTITips);
        // Payment on the active reader resumes each time the screen resumes, matching the pause in
        // onControllerPaused.
        _cardReaderPresenter.resumePaymentOnReader(_cardReaderService.getActiveReader());
    }

    @Override
    public void reportPageView(final Pages page) {
        _trackingDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(final Errors error) {
        _trackingDispatcher.logErrorPageView(error);
    }

    @Override
    public void reportLinkClick(final Links link) {
        _trackingDispatcher.logLink(link);
    }

    @Override
    public void onControllerPaused() {
        _cardReaderPresenter.pausePaymentOnReader(_cardReaderService.getActiveReader());
    }

    @Override
    public void clearTip() {
        _paymentService.getActiveInvoice().setTip(null);
    }

    private void initModel() {
        _model.currencySymbol.set(_merchant.getCurrencySymbol());
        final PPHInvoice invoice = _paymentService.getActiveInvoice();
        _model.totalAmount.set(invoice.getGrandTotal());
        _model.subTotalAmount.set(invoice.getSubTotal());

        final MerchantSettings merchantSettings = _merchant.getMerchantSettings();

        // send the correct tip values
        if (merchantSettings.getTipType() == Tip.Type.AMOUNT) {
            _model.tipValues.set(merchantSettings.getAmountTipValues());
        } else {
            _model.tipValues.set(merchantSettings.getPercentTipValues());
        }

        _model.isTaxEnabled.set(_taxService.isTaxEnabled());
    }

    private void handlePay() {
        // Manual entry switches payment to an unencrypted credit card; otherwise the card reader
        // is used.
        TransactionManager.PaymentType paymentType = TransactionManager.PaymentType.CardReader;
        if (_model.isManualEntry.value()) {
            paymentType = TransactionManager.PaymentType.UnencryptedCreditCard;
        }
        _cardReaderPresenter.handlePayAfterTip(paymentType);
    }
}
