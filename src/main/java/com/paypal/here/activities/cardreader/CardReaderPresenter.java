/*
 * Presenter for the card-reader payment screen: it reacts to reader and transaction-controller
 * callbacks, decides whether a card payment needs a tip first, and then starts the payment. A
 * transaction ready on the reader runs a location check, then either collects a tip (on the reader
 * or on a tip screen) or goes straight to processPayment. processPayment hands a result handler to
 * the payment service and opens a tracking transaction, which the handler later ends or fails
 * before moving on to the thank-you screen. The inner connection listeners swap in and out of the
 * card reader service so that one automatic reconnect is offered after a chip-and-PIN reader
 * drops. resumePaymentOnReader and pausePaymentOnReader must be paired, because they register and
 * remove these listeners and the controller subscription.
 */
package com.paypal.here.activities.cardreader;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.view.View;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.error.InvoiceErrorPresenter;
import com.paypal.here.commons.ConnectedDeviceFamily;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.cardreader.CardReaderNameGenerator;
import com.paypal.here.services.cardreader.CardReaderTipHandler;
import com.paypal.here.services.cardreader.CardReaderTxStatusListenerAdapter;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.cardreader.PPHCardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.service.LocationService;
import com.paypal.merchantcore.reporting.Page;

import java.math.BigDecimal;
import java.util.List;

public class CardReaderPresenter extends AbstractPresenter<CardReader.View, CardReaderModel, CardReader.NavigationFlowController>
        implements CardReader.Presenter, FPTIInstrumentation {

    static final String LOG_TAG = CardReaderPresenter.class.getName();
    private final GenericRequestResponseHandler.Presenter _errorPresenter;
    /**
     * Registered while the screen is resumed; on a chip-and-PIN disconnect it is replaced by the
     * retry listener, and onRetryAutoConnectDone puts it back.
     */
    protected final InitialAutoConnectCardReaderListener _initialAutoConnectCardReaderListener = new InitialAutoConnectCardReaderListener();
    protected final RetryAutoConnectCardReaderListener _retryAutoConnectCardReaderListener = new RetryAutoConnectCardReaderListener();
    private final TransactionTipListener _transactionTipListener = new TransactionTipListener();
    /**
     * Guards startTippingFlow so the reader's tip flow starts only once;
     * TransactionTipListener.onTipFlowFinished clears it so a later payment can tip again.
     */
    private boolean _tippingFlowInProgress = false;
    private CardReaderTipHandler _cardReaderTipHandler;
    protected final LocationService _locationService;

    protected final PaymentService _paymentService;
    protected final ICardReaderService _cardReaderService;
    protected final SwiperCompatibilityService _swiperCompatibilityService;
    private final AppStatusService _appStatusService;
    protected final IMerchantService _merchantService;
    protected final PPHTransactionControllerService _pphTransactionController;
    protected final TrackingServiceDispatcher _trackingServiceDispatcher;
    private final InvoiceErrorPresenter _invoiceErrorPresenter;

    private final PageNameEvaluatorForReporting _pageNameEvaluatorForReporting;

    public CardReaderPresenter(CardReaderModel model, CardReader.View view, CardReader.NavigationFlowController controller,
                               GenericRequestResponseHandler.Presenter errorPresenter, PaymentService paymentService,
                               PPHTransactionControllerService pphTransactionController,
                               ICardReaderService cardReaderService, SwiperCompatibilityService swiperCompatibilityService,
                               AppStatusService appStatusService, IMerchantService merchantService,
                               TrackingServiceDispatcher trackingServiceDispatcher, LocationService locationService,
                               InvoiceErrorPresenter invoiceErrorPresenter) {
        super(model, view, controller);
        _errorPresenter = errorPresenter;
        _paymentService = paymentService;
        _cardReaderService = cardReaderService;
        _swiperCompatibilityService = swiperCompatibilityService;
        _appStatusService = appStatusService;
        _merchantService = merchantService;
        _pphTransactionController = pphTransactionController;
        _trackingServiceDispatcher = trackingServiceDispatcher;
        _invoiceErrorPresenter = invoiceErrorPresenter;

        // The page-name evaluator reads the controller's ChargeActivity only when invoked, so
        // building it here does not touch the activity.
        _pageNameEvaluatorForReporting = new PageNameEvaluatorForReporting();
        // The tip handler comes from the payment service once per presenter, and every tip flow
        // started here reuses it.
        _cardReaderTipHandler = _paymentService.buildCardReaderTipHandler();
        _locationService = locationService;
    }

    @Override
    public void reportErrorPageView(Errors errors) {
        _trackingServiceDispatcher.logErrorPageView(errors);
    }

    @Override
    public void reportLinkClick(Links linkName) {
        _trackingServiceDispatcher.logLink(linkName);
    }

    /**
     * Base screen reports false; subclasses that show the tip screen override it to skip reader
     * authorization and tip routing here.
     */
    protected boolean isTipScreen() {
        return false;
    }

    /**
     * Set by checkAutoConnect when it launches the connection dialog for the single paired reader,
     * and cleared whenever the dialog is closed.
     */
    private Dialog _connectionProgressDialog;

    /**
     * The dialog is dismissed through the view rather than directly, and only if it is still
     * showing; the field is reset to null in either case, so a second call does nothing.
     */
    private void closeConnectionProgressDialog() {
        if (_connectionProgressDialog != null && _connectionProgressDialog.isShowing()) {
            Logging.i(LOG_TAG, "Dismissing Connection Progress dialog");
            _view.dismissDialog();
        }
        _connectionProgressDialog = null;
    }

    /**
     * Shared by both connection listeners once a chip-and-PIN reader connects: it closes the
     * progress dialog, asks for the battery level and, unless this is the tip screen, puts the
     * reader in the waiting-for-authorization state.
     */
    protected void paymentReaderConnectedHelper(CardReaderListener.ReaderTypes readerType) {
        Logging.i(LOG_TAG, "onPaymentReaderConnected");
        closeConnectionProgressDialog();
        _cardReaderService.getEmvBatteryStatus();

        if (!isTipScreen()) {
            _cardReaderService.waitForAuthorization();
        }
    }

    @Override
    public void onReadyToMakeTransactionWithCard(final PPHTransactionControllerService.CurrentTransactionType txType,
                                                 final TransactionController.PaymentOption paymentOption) {

        // The location is requested first; if none has been found yet, the card data is discarded
        // and the merchant sees the location alert, so the card must be presented again after
        // location is on.
        _locationService.getCurrentLocation();
        if (!_locationService.isLocationFound()) {
            _locationService.startLocationService();
            PPHDialog.dismiss();
            reportPageView(Pages.FPTIAlertLocationOff);
            PPHDialog.showLocationDisabledAlert(_appStatusService.getActiveScreen());
            _paymentService.resetCardData();
            return;
        }

        // Only SALE transactions continue; other transaction types fall through with no action.
        if (txType == PPHTransactionControllerService.CurrentTransactionType.SALE) {
            _view.dismissDialog();
            _paymentService.getActiveInvoice().setPaymentMethod(PaymentMethod.CREDITCARD);
            boolean isEMVTransation = isEmvTransaction(TransactionManager.PaymentType.CardReader);
            boolean isTipEnabled = _merchantService.getActiveUser().getMerchantSettings().isTipEnabled();
            // Contactless payments skip the tip prompt entirely, so a tapped card with tips
            // enabled and no tip goes straight to processPayment.
            boolean isContactlessTransaction = paymentOption.equals(TransactionController.PaymentOption.Magstripe_Contactless) ||
                    paymentOption.equals(TransactionController.PaymentOption.EMV_Contactless);

            // A tip is asked for only when tips are enabled, the card was not tapped and the
            // invoice has no valid tip yet. For example, a swiped card on an invoice without a tip
            // leads here, while the same card on an invoice that already has a tip is paid at
            // once.
            if (isTipEnabled && !isContactlessTransaction && !_paymentService.getActiveInvoice().hasValidTipAmount()) {
                // On the tip screen nothing happens here, since that screen collects the tip
                // itself.
                if (!isTipScreen()) {
                    if (_cardReaderService.isBluetoothReaderActive() &&
                            _cardReaderService.doesCardReaderHaveDisplay() && shouldPerformTipFlow()) {
                        // Passing true marks the card as already presented, so
                        // TransactionTipListener processes the payment once the tip is entered on
                        // the reader rather than reactivating the reader.
                        startTippingFlow(true);
                        _cardReaderTipHandler.showWaitingForInputDialog();
                    } else {
                        _controller.gotoTips(isEMVTransation);
                    }
                }
            } else {
                processPayment(TransactionManager.PaymentType.CardReader, isEMVTransation);
            }
        }
    }

    /**
     * The listener is registered on every call, but startTipFlow runs only when no flow is already
     * in progress. That keeps a second call from restarting a tip prompt the reader is already
     * showing.
     */
    private void startTippingFlow(boolean cardPresented) {
        _transactionTipListener.cardPresented = cardPresented;
        _cardReaderTipHandler.registerListener(_transactionTipListener);
        if (!_tippingFlowInProgress) {
            _tippingFlowInProgress = true;
            _cardReaderTipHandler.startTipFlow();
        }
    }

    @Override
    public void onContactlessTimeout(final Activity activity, final TransactionController.ContactlessReaderTimeoutOptionsHandler handler) {
        // Two buttons: the first retries contactless, and the second cancels the transaction and
        // leaves for the thank-you screen with no receipt sent.
        _view.showContactlessTimeoutDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _view.dismissDialog();
                handler.onTimeout(TransactionController.ContactlessReaderTimeoutOptions.RETRY_WITH_CONTACTLESS);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _view.dismissDialog();
                handler.onTimeout(TransactionController.ContactlessReaderTimeoutOptions.CANCEL_TRANSACTION);
                gotoNextScreen(false);
            }
        });
    }

    @Override
    public void onBeginTip() {
    }

    @Override
    public void onCompleteTip(BigDecimal tipAmount) {
    }

    @Override
    public void handlePayAfterTip(TransactionManager.PaymentType paymentType) {
    }

    @Override
    public void activateReader() {
        // When the reader can take the tip, activation is deferred: startTippingFlow(false)
        // prompts for the tip first, and TransactionTipListener activates the reader after the tip
        // completes.
        if (shouldPerformTipFlow()) {
            startTippingFlow(false);
        } else {
            _paymentService.activateReaderForPayment();
        }
    }

    @Override
    public void deactivateReader() {
        _paymentService.deactivateReaderForPayment();
    }

    // Tipping on the reader needs contactless tipping, tips enabled, no tip yet and an active reader with a display
    // that does not require a mandatory update.
    @Override
    public boolean shouldPerformTipFlow() {
        boolean shouldTip = false;
        // Without the contactless tipping feature the remaining checks are not evaluated and the
        // method returns false.
        if (_merchantService.getActiveUser().getAvailableFeatures().canAcceptContactlessTipping()) {
            boolean tipEnabled = _merchantService.getActiveUser().getMerchantSettings().isTipEnabled();
            boolean hasValidTipAmount = _paymentService.getActiveInvoice().hasValidTipAmount();
            boolean deviceHasDisplay = ((CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager()).doesTheReaderHaveADisplay();
            EMVDeviceData deviceData = _cardReaderService.getConnectedEmvDeviceData();

            shouldTip = tipEnabled && !hasValidTipAmount && deviceHasDisplay &&
                    _cardReaderService.isBluetoothReaderActive() && deviceData != null &&
                    !CardReaderListener.EMVConnectionStatus.MandatoryUpdate.equals(deviceData.getConnectionStatus());
        }

        return shouldTip;
    }

    /**
     * The waiting dialog is dismissed only if the handler is still registered for a tip flow, but
     * the listener is unregistered in every case.
     */
    private void unregisterTipFlow() {
        if (_cardReaderTipHandler.isRegisteredForTipFlow()) {
            _view.dismissDialog();
        }
        _cardReaderTipHandler.unregisterForTipFlow(_transactionTipListener);
    }

    @Override
    public void processPayment(final TransactionManager.PaymentType paymentType, final boolean isEmvTrx) {
        // EMV payments use the subclass handler, which subscribes to controller events from its
        // constructor, so contactless timeouts during the payment reach this presenter.
        PaymentResultHandler handler;
        if (isEmvTrx) {
            handler = new EmvPaymentResultHandler(paymentType);
        } else {
            handler = new PaymentResultHandler(paymentType);
        }

        // The tracking transaction is opened before the payment starts so the handler's success or
        // error callback can end or fail it under the same name.
        beginCrittercismTransaction(paymentType, isEmvTrx);
        _paymentService.processPayment(paymentType, handler);
    }

    /**
     * Picks the tracking name: an EMV payment is named after the card's data source, a manually
     * keyed unencrypted card is "payment-man-cc", and any other payment counts as a swipe.
     */
    private void beginCrittercismTransaction(TransactionManager.PaymentType paymentType, boolean isEmvTrx) {
        if (isEmvTrx) {
            _trackingServiceDispatcher.beginTransaction(getEMVTransactionName());
        } else if (paymentType == TransactionManager.PaymentType.UnencryptedCreditCard) {
            _trackingServiceDispatcher.beginTransaction("payment-man-cc");
        } else {
            _trackingServiceDispatcher.beginTransaction("payment-swipe-cc");
        }
    }

    /**
     * Mirrors beginCrittercismTransaction name for name, so a failure is recorded against the
     * transaction that was begun when given the same arguments.
     */
    private void failCrittercismTransaction(TransactionManager.PaymentType paymentType, boolean isEmvTrx) {
        if (isEmvTrx) {
            _trackingServiceDispatcher.failTransaction(getEMVTransactionName());
        } else if (paymentType == TransactionManager.PaymentType.UnencryptedCreditCard) {
            _trackingServiceDispatcher.failTransaction("payment-man-cc");
        } else {
            _trackingServiceDispatcher.failTransaction("payment-swipe-cc");
        }
    }

    /**
     * With no card on the payment service the name defaults to the chip name. For example, a card
     * whose data source is MIURA_CONTACTLESS_MSD gives "payment-contactless", and MIURA_FB_SWIPE
     * gives "payment-emv-swipe".
     */
    private String getEMVTransactionName() {
        String txName;
        if (_paymentService.getCreditCard() == null) {
            txName = "payment-emv-chip";
        } else {
            SecureCreditCard.DataSourceType dataSourceType = _paymentService.getCreditCard().getDataSourceType();
            if (dataSourceType == SecureCreditCard.DataSourceType.MIURA_SWIPE ||
                    dataSourceType == SecureCreditCard.DataSourceType.MIURA_FB_SWIPE) {
                txName = "payment-emv-swipe";
            } else if (dataSourceType == SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP
                    || dataSourceType == SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD) {
                txName = "payment-contactless";
            } else {
                txName = "payment-emv-chip";
            }
        }

        return txName;
    }

    /**
     * A manually entered card takes precedence; otherwise the name depends on whether a Bluetooth
     * reader is active at the time of success, not on the flag passed when the transaction began.
     */
    private void endCrittercismTransaction(SecureCreditCard card) {
        if (card != null && card.isManualEntry()) {
            _trackingServiceDispatcher.endTransaction("payment-man-cc");
        } else if (isEmvTransaction(TransactionManager.PaymentType.CardReader)) {
            _trackingServiceDispatcher.endTransaction(getEMVTransactionName());
        } else {
            _trackingServiceDispatcher.endTransaction("payment-swipe-cc");
        }
    }

    /**
     * Only card-reader payments made while a Bluetooth reader is active count as EMV, so a
     * card-reader payment with no Bluetooth reader active is treated as a swipe.
     */
    protected boolean isEmvTransaction(TransactionManager.PaymentType paymentType) {
        return paymentType == TransactionManager.PaymentType.CardReader && _cardReaderService.isBluetoothReaderActive();
    }

    @Override
    public void ensureInvoiceStateValid(PPHInvoice invoice) {
        _invoiceErrorPresenter.ensureInvoiceStateValid(invoice);
    }

    @Override
    public void initComponents() {
    }

    /**
     * Only a DRAFT invoice is cancelled; a missing invoice or one in any other status is left as
     * it is.
     */
    protected void cancelInvoiceIfDraftStatus() {
        PPHInvoice invoice = _paymentService.getActiveInvoice();
        if (invoice != null && invoice.getStatus() == Invoice.Status.DRAFT) {
            invoice.markAsCancelled();
        }
    }

    @Override
    public void resumePaymentOnReader(CardReaderListener.ReaderTypes lastActiveCardReader) {
        Logging.i(LOG_TAG, "onResume");
        // Subscribes this presenter to controller events and the initial auto-connect listener;
        // pausePaymentOnReader removes both, so the two calls must be paired.
        _pphTransactionController.registerForTxControllerEvents(this);
        _cardReaderService.registerCardReaderConnectionListener(_initialAutoConnectCardReaderListener);

        if (_cardReaderService.isBluetoothReaderActive()) {
            _cardReaderService.getEmvBatteryStatus();
        }

        CardReaderListener.ReaderTypes activeReader = _cardReaderService.getActiveReader();
        // Payment resumes only when no reader is active or the same reader as before the pause is
        // back; if a different reader became active, the payment stays paused.
        if (CardReaderListener.ReaderTypes.NoReader.equals(activeReader) || activeReader.equals(lastActiveCardReader)) {
            _paymentService.resumePayment();
        }
    }

    @Override
    public void pausePaymentOnReader(CardReaderListener.ReaderTypes lastActiveCardReader) {
        _pphTransactionController.unregisterForTxControllerEvents(this);
        // Both connection listeners are removed because either one may be registered at this
        // point, depending on whether a reconnect retry was under way.
        _cardReaderService.removeCardReaderConnectionListener(_initialAutoConnectCardReaderListener);
        _cardReaderService.removeCardReaderConnectionListener(_retryAutoConnectCardReaderListener);
        CardReaderListener.ReaderTypes activeReader = _cardReaderService.getActiveReader();
        if (CardReaderListener.ReaderTypes.NoReader.equals(activeReader) || activeReader.equals(lastActiveCardReader)) {
            _paymentService.pausePayment();
        }
        // Any reader tip prompt is abandoned and the reader display cleared, so a resume starts
        // without a pending tip flow.
        unregisterTipFlow();
        _paymentService.clearCardReaderDisplay();
    }

    @Override
    public void onBackKeyPressed() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
    }

    /**
     * The completed-transaction page view is logged before navigation so it reflects the card
     * still held by the payment service.
     */
    protected void gotoNextScreen(boolean receiptSent) {
        reportPaidTransaction();
        _controller.goToThankYou(receiptSent);
    }

    @Override
    public void checkAutoConnect() {
        Logging.i(LOG_TAG, "checkAutoConnect");
        // Auto-connect runs only when no Bluetooth reader is available yet and the merchant has
        // not turned auto-connect off for this session.
        if (!_cardReaderService.isBluetoothReaderAvailable() && !_cardReaderService.isSessionAutoConnectDisabled()) {
            CardReaderView view = (CardReaderView) _view;
            // With an audio reader active, the dialogs below go to a separate view instance
            // instead of the screen's view.
            if (_cardReaderService.isAudioReaderActive()) {
                view = new CardReaderView.SilentCardReaderViewForAutoConnect();
            }
            // When the app configuration ignores Bluetooth status, the method stops here, before
            // any Bluetooth check or dialog.
            if (MyApp.getApplicationServices().appConfigurationContext.isBluetoothStatusIgnored()) {
                return;
            }
            if (_cardReaderService.isBluetoothEnabled()) {
                List<BluetoothDevice> bluetoothDevices = _cardReaderService.getPPHPairedBluetoothReaders();
                // Paired readers decide the dialog: none shows the no-paired-devices dialog, more
                // than one asks the merchant to choose, and exactly one is connected to by its
                // name.
                if (bluetoothDevices.size() < 1) {
                    view.showNoPairedDevicesDialog();
                } else if (bluetoothDevices.size() > 1) {
                    view.showMultipleCardReaderDialog();
                } else {
                    String cardReaderName = bluetoothDevices.get(0).getName();
                    // The progress dialog is stored so the connection listeners can close it when
                    // the reader connects.
                    _connectionProgressDialog = view.launchConnectionProgressDialog(cardReaderName);
                    try {
                        _cardReaderService.connectToPairedDevice(cardReaderName);
                    } catch (PPHCardReaderService.EmvReaderNotFoundException e) {
                        view.showAutoConnectFailedTryAgainDialog();
                        Logging.d(LOG_TAG, "EmvReaderNotFoundException trying to connect");
                    }
                }
            } else {
                view.dismissDialog();
                view.showBluetoothDisabledDialog();
            }
        }
    }

    @Override
    public void checkIsSoftwareUpdatesNotificationRequired(boolean showCancelOption) {
        // Nothing is shown without connected EMV device data.
        EMVDeviceData deviceData = _cardReaderService.getConnectedEmvDeviceData();
        if (deviceData != null) {

            boolean isSWUpdateNotificationRequired = _merchantService.getMerchantContext().isSwUpdateNotificationRequired();
            CardReaderListener.EMVConnectionStatus status = deviceData.getConnectionStatus();
            // The prompt appears only for a mandatory update while the merchant context still
            // wants the notification; choosing "later" in processViewEvent clears that flag and so
            // stops later prompts.
            if (CardReaderListener.EMVConnectionStatus.MandatoryUpdate.equals(status) && isSWUpdateNotificationRequired) {
                int timeEstimate = _cardReaderService.getEstimatedTimeOfSoftwareUpdateCompletion();
                timeEstimate = convertToNearestMinute(timeEstimate);
                _view.showCardReaderUpgradeRequired(showCancelOption, timeEstimate);
                Logging.i(LOG_TAG, "Showing card reader sw update dialog");
            }
        }
    }

    /**
     * Zero stays zero; any other value is raised to a whole count by adding 60 before integer
     * division. For example, 30 gives 1 and 90 gives 2.
     */
    int convertToNearestMinute(int timeEstimate) {
        if (timeEstimate == 0) return 0;
        return (timeEstimate + 60) / 60;
    }

    @Override
    public void processViewEvent(ViewEvent viewEvent) {
        // Each dialog action maps to one branch; an event that matches none of them is ignored.
        EventType event = viewEvent.type;
        if (event.equals(CardReader.View.CardReaderScreenActions.ON_INSTALL_SW_UPDATES_NOW)) {
            _controller.goToEMVCardReaderSummary();
        } else if (event.equals(CardReader.View.CardReaderScreenActions.ON_INSTALL_SW_UPDATES_LATER)) {
            _merchantService.getMerchantContext().setIsSwUpdateNotificationRequired(false);
        } else if (event.equals(CardReader.View.CardReaderScreenActions.AUTO_CONNECT_CANCELLED)) {
            // Several branches disable auto-connect for the session, which stops checkAutoConnect
            // and the disconnect retry in the connection listeners for the rest of it.
            _cardReaderService.disableSessionAutoConnect();
        } else if (event.equals(CardReader.View.CardReaderScreenActions.BLUETOOTH_DISABLED_DIALOG_CANCEL)) {
            _view.dismissDialog();
            _cardReaderService.disableSessionAutoConnect();
        } else if (event.equals(CardReader.View.CardReaderScreenActions.GO_TO_BLUETOOTH)) {
            _view.dismissDialog();
            _controller.goToBluetoothSettings();
        } else if (event.equals(CardReader.View.CardReaderScreenActions.ON_FAILED_AUTO_CONNECT_DIALOG_NO)) {
            _view.dismissDialog();
            _cardReaderService.disableSessionAutoConnect();
        } else if (event.equals(CardReader.View.CardReaderScreenActions.ON_FAILED_AUTO_CONNECT_DIALOG_YES)) {
            _view.dismissDialog();
            // Saying yes runs the whole auto-connect check again, including the paired-reader
            // count.
            checkAutoConnect();
        } else if (event.equals(CardReader.View.CardReaderScreenActions.ON_FAILED_TRY_AGAIN_YES)) {
            _view.dismissDialog();
            reportLinkClick(Links.TroubleshootAutoConnectFailed);
            // The help screen is opened for the EMV reader named by getDeviceName, which depends
            // on the connected device family and the merchant's country.
            _controller.goToHowToConnectController("emv", getDeviceName());
        } else if (event.equals(CardReader.View.CardReaderScreenActions.ON_FAILED_TRY_AGAIN_NO)) {
            reportLinkClick(Links.DismissAutoConnectFailed);
            _view.dismissDialog();
        } else if (CardReader.View.CardReaderScreenActions.EMV_PAYMENT_CANCEL_TXN_BATTERY_LOW.equals(event)) {
            _view.dismissDialog();
        } else if (event.equals(CardReader.View.CardReaderScreenActions.REPORT_UPDATE_CARD_READER_ALERT)) {
            reportPageView(Pages.FPTIEMVUpdateSoftwareAlert);
        } else if (event.equals(CardReader.View.CardReaderScreenActions.REPORT_DEVICE_UPDATE_CARD_READER_ALERT)) {
            reportPageView(Pages.FPTIEMVDeviceUpdateSoftwareAlert);
        } else if (event.equals(CardReader.View.CardReaderScreenActions.REPORT_UPDATE_INSTALL_LATER_LINK)) {
            reportLinkClick(Links.FPTIEMVInstallUpdateDelayed);
        } else if (event.equals(CardReader.View.CardReaderScreenActions.REPORT_UPDATE_INSTALL_NOW_LINK)) {
            reportLinkClick(Links.FPTIEMVInstallNow);
        }
    }

    /**
     * The M010 family gets the black reader name and every other family the white one, each
     * localized by the active user's country code.
     */
    private String getDeviceName() {
        String countryCode = _merchantService.getActiveUser().getCountry().getCode();

        String readerName;
        ConnectedDeviceFamily family = _cardReaderService.getConnectedEmvDeviceType();
        if (family.equals(ConnectedDeviceFamily.M010)) {
            readerName = CardReaderNameGenerator.getBlackEMVReaderName(countryCode);
        } else {
            readerName = CardReaderNameGenerator.getWhiteEMVReaderName(countryCode);
        }
        return readerName;
    }

    /**
     * A card read by chip logs the EMV completion page, any other card logs nothing here, and a
     * missing card logs the unknown-card page.
     */
    private void reportPaidTransaction() {
        if (_paymentService.getCreditCard() != null) {
            if (_paymentService.getCreditCard().getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_CHIP)) {
                reportPageView(Pages.FPTIEMVTransactionComplete);
            }
        } else {
            reportPageView(Pages.UnknownCardTransaction);
        }
    }

    @Override
    public void reportPageView(Pages pages) {
        _trackingServiceDispatcher.logPageView(pages);
    }

    /**
     * Result callback for non-EMV payments; the EMV subclass extends it and reuses its success
     * path.
     */
    class PaymentResultHandler implements DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>> {
        final TransactionManager.PaymentType _paymentType;

        public PaymentResultHandler(TransactionManager.PaymentType paymentType) {
            _paymentType = paymentType;
        }

        //method made in charge of reporting tracking for credit card transaction type
        private void reportCreditCardTransaction(SecureCreditCard secureCC) {
            // The tracking transaction is ended before the null check, so it is closed even when
            // the record carries no card.
            endCrittercismTransaction(secureCC);
            BigDecimal cost = _paymentService.getActiveInvoice().getGrandTotal();
            String currencyCode = _merchantService.getActiveUser().getCurrencyCode();
            String merchantId = _merchantService.getActiveUser().getUserDetails().getPayerId();
            if (secureCC == null) {
                return;
            }
            boolean isSignatureRequired = secureCC.isSignatureRequired();
            boolean isPinRequired = secureCC.isPinRequired();
            boolean isManualEntry = secureCC.isManualEntry();
            boolean isChipCard = secureCC.getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_CHIP);
            String numbersPad = "Key";
            // Manual entry is checked first, then the chip cases from most to least specific. For
            // example, a chip card needing only a PIN logs "Chippin", and a chip card needing
            // neither logs "Swipe", like any card not read by chip.
            if (isManualEntry == true) {
                _trackingServiceDispatcher.logPaymentComplete(numbersPad, cost.toString(), currencyCode, merchantId);
            } else if (isChipCard && isSignatureRequired && isPinRequired) {
                _trackingServiceDispatcher.logPaymentComplete("Chippinsign", cost.toString(), currencyCode, merchantId);
            } else if (isChipCard && isSignatureRequired) {
                _trackingServiceDispatcher.logPaymentComplete("Chipsign", cost.toString(), currencyCode, merchantId);
            } else if (isChipCard && isPinRequired) {
                _trackingServiceDispatcher.logPaymentComplete("Chippin", cost.toString(), currencyCode, merchantId);
            } else {
                _trackingServiceDispatcher.logPaymentComplete("Swipe", cost.toString(), currencyCode, merchantId);
            }
        }

        /**
         * The transaction record and its ID are stored on the payment service and invoice before
         * reporting and navigation, so the next screen finds them in place.
         */
        public void onSuccess(TransactionManager.PaymentResponse paymentResponse) {
            TransactionRecord txRecord = paymentResponse.getTransactionRecord();
            _paymentService.setActiveTransactionRecord(txRecord);
            _paymentService.getActiveInvoice().setTransactionID(txRecord.getTransactionId());
            reportCreditCardTransaction(paymentResponse.getTransactionRecord().getSecureCreditCard());
            CardReaderPresenter.this.gotoNextScreen(paymentResponse.isReceiptSent());
        }

        /**
         * A failed non-EMV payment records the failure, revalidates the invoice and leaves the
         * screen where it is, so the merchant can try again.
         */
        @Override
        public void onError(PPError<TransactionManager.PaymentErrors> error) {
            CardReaderPresenter.this.failCrittercismTransaction(_paymentType, false);
            CardReaderPresenter.this._invoiceErrorPresenter.ensureInvoiceStateValid(CardReaderPresenter.this._paymentService.getActiveInvoice());
        }
    }

    /**
     * Subscribes to controller events from its constructor so card events that arrive during the
     * payment, such as a contactless timeout, reach this presenter until the payment ends.
     */
    class EmvPaymentResultHandler extends PaymentResultHandler implements PPHTransactionControllerService.CardEventsDuringTransactionListener {

        public EmvPaymentResultHandler(TransactionManager.PaymentType paymentType) {
            super(paymentType);
            _pphTransactionController.registerForTxControllerEvents(this);
        }

        @Override
        public void onSuccess(TransactionManager.PaymentResponse paymentResponse) {
            // The handler unsubscribes before the shared success path runs, so no controller
            // events reach it after the payment succeeded.
            _pphTransactionController.unregisterForTxControllerEvents(this);
            super.onSuccess(paymentResponse);
        }

        @Override
        public void onError(PPError<TransactionManager.PaymentErrors> error) {
            // Amount errors use the base handling: the invoice is revalidated and the screen
            // stays. The EMV tracking name is failed, matching the one begun, and this handler
            // stays registered for controller events.
            if (error.getErrorCode().equals(TransactionManager.PaymentErrors.AmountTooLow)
                    || error.getErrorCode().equals(TransactionManager.PaymentErrors.AmountTooHigh)) {
                CardReaderPresenter.this.failCrittercismTransaction(_paymentType, true);
                CardReaderPresenter.this._invoiceErrorPresenter.ensureInvoiceStateValid(CardReaderPresenter.this._paymentService.getActiveInvoice());
            } else {
                // Any other error ends the transaction: the handler unsubscribes, a draft invoice
                // is cancelled and the flow moves to the thank-you screen with no receipt sent.
                CardReaderPresenter.this.failCrittercismTransaction(_paymentType, true);
                _pphTransactionController.unregisterForTxControllerEvents(this);
                CardReaderPresenter.this.cancelInvoiceIfDraftStatus();
                CardReaderPresenter.this.gotoNextScreen(false);
            }
        }

        @Override
        public void onContactlessTimeout(Activity activity, TransactionController.ContactlessReaderTimeoutOptionsHandler handler) {
            // Forwarded so a timeout during the payment shows the same retry-or-cancel dialog as
            // before it.
            CardReaderPresenter.this.onContactlessTimeout(activity, handler);
        }

        @Override
        public void onReadyToMakeTransactionWithCard(PPHTransactionControllerService.CurrentTransactionType txType,
                                                     TransactionController.PaymentOption paymentOption) {
            //no-op
        }

        @Override
        public void onBeginTip() {
            //no-op
        }

        @Override
        public void onCompleteTip(BigDecimal tipAmount) {
            Logging.d(LOG_TAG, "Tip Amount " + tipAmount);
        }
    }

    /**
     * Reports which order-entry page the charge activity shows. The item page is the default, the
     * number pad replaces it when visible, and the calculator wins only when the number pad is
     * visible too. It expects the controller to be a CardReaderNavigationController whose base
     * context is a ChargeActivity.
     */
    class PageNameEvaluatorForReporting implements Action<Page, Void> {
        public Page invoke(Void anInput) {
            ChargeActivity baseContext = (ChargeActivity) ((CardReaderNavigationController) _controller).getBaseContext();
            Page currentPage = Pages.OrderEntryItem;
            if (baseContext.isNumpadVisible()) {
                currentPage = Pages.OrderEntryNumberpad;
                boolean isCalculatorVisible = baseContext.isCalculatorVisible();
                if (isCalculatorVisible) {
                    currentPage = Pages.OrderEntryCalculator;
                }
            }
            return currentPage;
        }
    }

    /**
     * On tip completion the tip flow is torn down and payment resumed before the subclass decides
     * what comes next, so that step runs with the tip handler already unregistered.
     */
    abstract class CardReaderPresenterTipListener extends CardReaderTxStatusListenerAdapter {
        @Override
        public void onCompleteTip(BigDecimal tipAmount) {
            Logging.d(LOG_TAG, "Tip Amount " + tipAmount);
            unregisterTipFlow();

            _paymentService.resumePayment();
            onTipFlowFinished();
        }

        protected abstract void onTipFlowFinished();
    }

    class TransactionTipListener extends CardReaderPresenterTipListener {

        /**
         * Set by startTippingFlow: true when the card was presented before the tip, false when the
         * tip was requested while activating the reader.
         */
        public boolean cardPresented = false;

        @Override
        public void onBeginTip() {
            _cardReaderTipHandler.showWaitingForInputDialog();
        }

        @Override
        protected void onTipFlowFinished() {
            // Clearing the guard here lets the next startTippingFlow call start a fresh reader
            // flow.
            _tippingFlowInProgress = false;
            if (cardPresented) {
                // A card presented before tipping is charged at once, with EMV decided by whether
                // a Bluetooth reader is active; the flag is then reset so a later tip flow
                // starting from activation does not charge.
                processPayment(TransactionManager.PaymentType.CardReader, isEmvTransaction(TransactionManager.PaymentType.CardReader));
                cardPresented = false;
            } else {
                // Without a presented card, the reader is activated only now, completing the
                // activation that activateReader deferred for the tip.
                _paymentService.activateReaderForPayment();
            }
        }
    }

    class InitialAutoConnectCardReaderListener extends CardReaderConnectionListenerAdapter {
        @Override
        public void onPaymentReaderConnected(CardReaderListener.ReaderTypes readerType, CardReaderListener.ReaderConnectionTypes connectionType) {
            Logging.i(LOG_TAG, "onPaymentReaderConnected " + readerType);
            // A connection of any other reader type only closes the progress dialog, without the
            // battery query or authorization wait.
            if (!readerType.equals(CardReaderListener.ReaderTypes.ChipAndPinReader)) {
                closeConnectionProgressDialog();
            } else {
                paymentReaderConnectedHelper(readerType);
            }
        }

        @Override
        public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
            Logging.i(LOG_TAG, "onPaymentReaderDisconnected " + readerType);
            // A chip-and-PIN disconnect starts one retry only when no audio reader is active and
            // session auto-connect is still on; this listener is swapped for the retry listener so
            // a second drop shows troubleshooting instead of another retry.
            if (readerType.equals(CardReaderListener.ReaderTypes.ChipAndPinReader) &&
                    !_cardReaderService.isAudioReaderActive() &&
                    !_cardReaderService.isSessionAutoConnectDisabled()) {
                // reader has disconnected, try again once more
                _cardReaderService.removeCardReaderConnectionListener(_initialAutoConnectCardReaderListener);
                _cardReaderService.registerCardReaderConnectionListener(_retryAutoConnectCardReaderListener);
                _view.showAutoConnectFailedTryAgainDialog();
            }
        }
    }

    class RetryAutoConnectCardReaderListener extends CardReaderConnectionListenerAdapter {
        @Override
        public void onPaymentReaderConnected(CardReaderListener.ReaderTypes readerType, CardReaderListener.ReaderConnectionTypes connectionType) {
            Logging.i(LOG_TAG, "onPaymentReaderConnected " + readerType);
            // Other reader types are ignored and leave this retry listener registered.
            if (readerType.equals(CardReaderListener.ReaderTypes.ChipAndPinReader)) {
                onRetryAutoConnectDone();
                paymentReaderConnectedHelper(readerType);
            }
        }

        @Override
        public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
            Logging.i(LOG_TAG, "onPaymentReaderDisconnected " + readerType);
            // A failed retry restores the initial listener and, unless auto-connect was turned off
            // meanwhile, logs the page and offers troubleshooting.
            if (readerType.equals(CardReaderListener.ReaderTypes.ChipAndPinReader)) {
                onRetryAutoConnectDone();
                if(!_cardReaderService.isSessionAutoConnectDisabled()) {
                    reportPageView(Pages.FPTIEMVAutoConnectRetryFailed);
                    _view.showAutoConnectFailedTroubleshootDialog();
                }
            }
        }
    }

    /**
     * Ends a retry by swapping the retry listener back for the initial one, so the next disconnect
     * can offer one retry again.
     */
    private void onRetryAutoConnectDone() {
        _cardReaderService.removeCardReaderConnectionListener(_retryAutoConnectCardReaderListener);
        _cardReaderService.registerCardReaderConnectionListener(_initialAutoConnectCardReaderListener);
    }
}
