/*
 * Coordinates one card-present or manual payment at a time, plus refunds, receipts, captures and
 * voids, as a single shared instance. A beginPayment or beginRefund call builds a
 * MutableTransactionSession, and the payment calls then go through validation, an invoice update
 * on the backend and a take-payment request, with an optional pre-authorize and post-authorize
 * hand-off to the app's TransactionController. Reader events arrive through CardReaderEventSession
 * listeners that are swapped as the flow moves from card entry to authorization. Results, errors
 * and listener events are posted as Runnable messages to a main-looper Handler. mState, guarded by
 * mStateLock, together with the session and several flags, decides which steps are allowed, so a
 * begin call must come before any process, finalize or refund call.
 */
package com.paypal.merchant.sdk.internal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.util.Patterns;

import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.Currency;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentLimits;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.errormapper.TransactionManagerErrorMapper;
import com.paypal.merchant.sdk.internal.service.InvoiceService;
import com.paypal.merchant.sdk.internal.service.InvoiceServiceImpl;
import com.paypal.merchant.sdk.internal.service.PaymentService;
import com.paypal.merchant.sdk.internal.service.PaymentServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.service.cal.TransactionTimeTracker;
import com.paypal.merchant.sdk.internal.ui.SDKRefundActivity;
import com.paypal.merchant.sdk.internal.ui.TransactionControllerFactory;
import com.paypal.merchant.sdk.internal.ui.checkin.CheckinPaymentActivity;
import com.paypal.merchant.sdk.internal.ui.emv.EMVPaymentActivity;
import com.paypal.merchant.sdk.internal.ui.emv.EMVRefundActivity;
import com.paypal.merchant.sdk.internal.ui.emv.EMVUITransactionController;
import com.paypal.merchant.sdk.internal.ui.swipe.SwipePaymentActivity;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.internal.util.SDKAssert;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.domain.ServiceError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements CardReaderConnectionListener only to learn of reader disconnects, which reset
 * per-session reader flags; the other connection callbacks are empty.
 */
public class TransactionManagerImpl implements CardReaderConnectionListener, TransactionManager {
    /**
     * Fallback codes sent to the reader by closeLoopWithEMVReader when the backend gives no auth
     * code. getAuthcodeIfContactlessMSDTransaction picks the success code, and
     * getAuthcodeForFailedEMVTransaction picks the no-network code or the generic failure code.
     */
    private static final String AUTHCODE_FOR_SUCCESSFUL_TRANSACTION = "8A023030";
    private static final String AUTHCODE_FOR_FAILURE_TRANSACTION = "8A023035";
    private static final String AUTHCODE_FOR_NO_NETWORK_FAILURE_TRANSACTION = "8A025A33";
    private static final String LOG_TAG = TransactionManagerImpl.class.getSimpleName();
    /**
     * Lazily created by getInstance and never cleared, so every caller shares the same session,
     * state and flags.
     */
    private static TransactionManagerImpl sTransactionManager;
    /**
     * Every Runnable message is posted here, so completion callbacks and listener events run on
     * the main thread in the order they were posted. The field initializer calls
     * SDKCore.getContext(), so the first getInstance call needs that context to exist.
     */
    final Handler mHandler = new Handler(SDKCore.getContext().getMainLooper());
    /**
     * When true, setState neither starts nor stops listening for card data, and processPayment
     * rejects PaymentType.CardReader. It can only change while mState is NotDoingPayment.
     */
    private boolean mIgnoreHardwareReaders = false;
    /**
     * Gates listenForCardData: when false, the reader manager is never told to wait for or cancel
     * authorization.
     */
    private boolean mIsCardReaderMonitorEnabled = true;
    /**
     * True from the start of processPaymentWithBackend until the invoice update fails or the
     * take-payment response arrives. voidFinalizePayment and emitVoidPaymentEvent read it,
     * together with the session's transaction record, to decide whether anything may already exist
     * on the backend to void.
     */
    private Boolean mIsMTPInProgress = false;
    /**
     * Set by finalizePayment when EMV finalize data is present; a failed finalize then also voids
     * the payment on the reader side.
     */
    private boolean mIsEMVTransaction = false;
    /**
     * Limits the take-payment resubmission to one retry; reset after any success and after a
     * failure that is not retried.
     */
    private boolean mMTPRetryDone = false;
    /**
     * Set by authorizePayment and reset only by clearPaymentData. It is passed to the card and
     * check-in take-payment calls, and it makes a successful response mark the invoice authorized
     * instead of paid.
     */
    private boolean mIsAuthPayment = false;
    /**
     * Chosen by doMerchantTakePayment only when the session holds no card. processCheckinPayment
     * nulls it on failure, and processPayment(CheckedInClient, ...) relies on that.
     */
    private CheckedInClient mCheckedInClient;
    /**
     * Replaced by each begin call and dropped by clearPaymentData; most methods dereference it
     * without a null check, so they need a session to exist.
     */
    private MutableTransactionSession mTransactionSession = null;
    /**
     * Non-null only when the active merchant may take Bluetooth payments and a controller was set
     * when the payment began; every reader dialog call either checks it for null or assumes that
     * case.
     */
    private EMVUITransactionController mEMVUITransactionController = null;
    /**
     * Mutated by registerListener and unregisterListener; dispatch iterates over a copy from
     * getTransactionListeners.
     */
    private ArrayList<TransactionListener> mPaymentObservers = new ArrayList<TransactionListener>();
    private TransactionManagerState mState = TransactionManagerState.NotDoingPayment;
    private final Object mStateLock = new Object();
    /**
     * Records the void request state. If not null, a void request has been received.
     */
    private CardReaderListener.CardReaderEvents mCardReaderEvent = null;
    /**
     * Cast once so the manager-only calls (stopTransaction, provideAuthorizationCodeToTerminal and
     * others) are available; the manager instance must be a CardReaderManagerImpl.
     */
    private CardReaderManagerImpl mCardReaderMgrImpl = (CardReaderManagerImpl) CardReaderManagerImpl.getInstance();
    private TransactionManagerErrorMapper mErrorMapper = TransactionManagerErrorMapper.getInstance();
    /**
     * A manager-wide session whose listener is swapped between TransactionInitiationListener,
     * TransactionProgressListener, a low-battery adapter and null. It is separate from the
     * per-session CardReaderEventSession created in createTransactionSession, which is only ended.
     */
    private CardReaderEventSession mCardReaderEventSession = new CardReaderEventSession();

    /**
     * Registers for connection events at construction so disconnects are seen from the start;
     * setIgnoreHardwareReaders later removes or restores this registration.
     */
    private TransactionManagerImpl() {
        registerWithCardReaderConnectionListener();
    }

    /**
     * Synchronized so two first callers cannot build two instances, which would both register as
     * connection listeners.
     */
    public static synchronized TransactionManager getInstance() {
        if (sTransactionManager == null) {
            sTransactionManager = new TransactionManagerImpl();
        }
        return sTransactionManager;
    }

    /**
     * Register this object with the card device so we can deal with state changes
     */
    private void registerWithCardReaderConnectionListener() {
        CardReaderManagerImpl.getInstance().registerCardReaderConnectionListener(this);
    }

    /**
     * Returns a snapshot so a listener may register or unregister from inside onPaymentEvent
     * without disturbing the loop in PaymentEventMessage.
     */
    private List<TransactionListener> getTransactionListeners() {
        return new ArrayList<TransactionListener>(mPaymentObservers);
    }

    private void unregisterWithCardReaderConnectionListener() {
        CardReaderManagerImpl.getInstance().unregisterCardReaderConnectionListener(this);
    }

    /**
     * Ends the flow through setState, so the Idle event is posted and a VoidingPayment state is
     * allowed to clear.
     */
    private void markPaymentSessionEnded() {
        setState(TransactionManagerState.NotDoingPayment);
    }

    /**
     * VoidingPayment is sticky: only NotDoingPayment can replace it, so a late callback from an
     * in-flight take-payment cannot overwrite a pending void. For example, in VoidingPayment,
     * setState(ConfirmingAuthorization) returns at once and leaves the state unchanged.
     */
    private void setState(TransactionManagerState state) {
        if (mState == TransactionManagerState.VoidingPayment && state != TransactionManagerState.NotDoingPayment) {
            Logging.d(LOG_TAG, "Current state is VoidingPayment. Hence, not allowing to set another state.");
            return;
        }
        Logging.d(LOG_TAG, "SetState: " + state.name());
        synchronized (mStateLock) {
            mState = state;

            // NeedPaymentType arms the reader, and AuthorizingPayment disarms only a magnetic
            // reader so no second swipe is taken during authorization. Both steps are skipped
            // while hardware readers are ignored.
            if (!mIgnoreHardwareReaders) {
                if (state == TransactionManagerState.NeedPaymentType) {
                    listenForCardData(true);
                } else {
                    if (state == TransactionManagerState.AuthorizingPayment) {
                        if (mCardReaderMgrImpl.getActiveReaderType() == CardReaderListener.ReaderTypes.MagneticCardReader) {
                            listenForCardData(false);
                        }
                    }
                }
            }
            // Entering NotDoingPayment is the single place that posts Idle, so every path that
            // ends the session through setState notifies listeners.
            if (state == TransactionManagerState.NotDoingPayment) {
                emitPaymentEvent(TransactionListener.PaymentEventType.Idle);
            }
        }
    }

    /**
     * Counts only the five states between authorization and finalization. NeedPaymentType,
     * PaymentTypeAvailable, WaitingForSignature, NoSignatureRequired and VoidingPayment all return
     * false here, although hasActiveTransaction is true for them.
     */
    @Override
    public boolean isProcessingAPayment() {
        boolean ret = false;
        synchronized (mStateLock) {
            if (TransactionManagerState.AuthorizingPayment == mState
                    || TransactionManagerState.WaitingForAuthorizationFromSDKUI == mState
                    || TransactionManagerState.ConfirmingAuthorization == mState
                    || TransactionManagerState.ProceedWithAuthorizingPayment == mState
                    || TransactionManagerState.FinalizingPayment == mState) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * This method returns whether there are any active transactions going on or not
     */
    @Override
    public boolean hasActiveTransaction() {
        synchronized (mStateLock) {
            return mState != TransactionManagerState.NotDoingPayment;
        }
    }

    /**
     * Pass in false to teach the SDK not to call cardReadManager.cancelWaitForAuthorization or waitforauthorization
     * while the state changes.
     */
    @Override
    public void setCardReaderMonitor(boolean enabled) {
        mIsCardReaderMonitorEnabled = enabled;
    }

    /**
     * A null list and an empty list both count as no reader.
     */
    private boolean isReaderAvailable() {
        return CardReaderManagerImpl.getInstance().getAvailableReaders() != null && CardReaderManagerImpl.getInstance().getAvailableReaders().size() > 0;
    }

    @Override
    public Invoice getActiveInvoice() {
        Logging.i(LOG_TAG, "getActiveInvoice");
        return mTransactionSession != null ? mTransactionSession.getInvoice() : null;
    }

    @Override
    public void setActiveInvoice(Invoice invoice) {
        Logging.i(LOG_TAG, "setActiveInvoice");
        Logging.addToAPIStackTrace("setActiveInvoice");
        synchronized (mStateLock) {
            // If: it's allowed to set the invoice. ie: we're not yet processing
            if (mTransactionSession != null && mTransactionSession.getInvoice() != null) {
                if (mState != TransactionManagerState.AuthorizingPayment) {
                    // Allow: the invoice to be updated as long as it derives from
                    // InvoiceImpl
                    if (InvoiceImpl.class.isAssignableFrom(invoice.getClass())) {
                        mTransactionSession.setInvoice((InvoiceImpl) invoice);
                    }
                }
            }
        }
    }

    /**
     * Returns the enum name, read without taking mStateLock.
     */
    public String getTransactionManagerState() {
        return mState.name();
    }

    /**
     * A positive amount is pushed to the reader's display, while zero, a negative value or null
     * shows the idle dialog. Nothing happens without an EMV UI controller. For example, an amount
     * of 0.00 shows the idle dialog.
     */
    private void updateAmountOnReader(BigDecimal amount) {
        if (mEMVUITransactionController != null) {
            if (amount != null && amount.compareTo(BigDecimal.ZERO) > 0) {
                mEMVUITransactionController.updateAmountOnReader();
            } else {
                mEMVUITransactionController.showIdleStateDialog();
            }
        }
    }

    @Override
    public Invoice beginPayment(BigDecimal total, TransactionController transactionController) {
        Logging.i(LOG_TAG, "beginPayment with fixed amount");
        Logging.clearAPIStackTrace();
        Logging.addToAPIStackTrace("beginPayment: Amount");
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "No Active Merchant Set");
            return null;
        }

        synchronized (mStateLock) {
            clearPaymentData();
        }
        initializeTransaction(new InvoiceImpl("noreply@paypal.com", total), total);
        setTransactionController(transactionController);
        initializeEMVTransactionController();
        return mTransactionSession.getInvoice();
    }

    @Override
    public Invoice beginPayment(TransactionController transactionController) {
        Logging.i(LOG_TAG, "beginPayment");
        Logging.clearAPIStackTrace();
        Logging.addToAPIStackTrace("beginPayment: Empty");
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "No Active Merchant Set");
            return null;
        }

        synchronized (mStateLock) {
            clearPaymentData();
        }
        initializeTransaction(new InvoiceImpl("noreply@paypal.com"), BigDecimal.ZERO);
        setTransactionController(transactionController);
        initializeEMVTransactionController();
        return mTransactionSession.getInvoice();
    }

    @Override
    public void beginPayment(Invoice invoice, TransactionController transactionController) {
        Logging.i(LOG_TAG, "beginPayment with application provided invoice");
        Logging.clearAPIStackTrace();
        Logging.addToAPIStackTrace("beginPayment: Invoice");
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "No Active Merchant Set");
            return;
        }

        synchronized (mStateLock) {
            clearPaymentData();
        }

        initializeTransaction((InvoiceImpl) invoice, invoice.getGrandTotal());

        setTransactionController(transactionController);
        initializeEMVTransactionController();
    }

    /**
     * Pause the current TransactionManager session. You can resume by calling resumePayment.
     */
    public void pausePayment() {
        Logging.i(LOG_TAG, "pausePayment");
        Logging.addToAPIStackTrace("pausePayment");
        if (TransactionManagerState.NeedPaymentType == mState) {
            if (mTransactionSession == null || !mTransactionSession.isWaitingForContactlessPIN()) {
                unRegisterForCardReaderEvents();
                mCardReaderMgrImpl.cancelWaitForAuthorization();
                mState = TransactionManagerState.NotDoingPayment;
            }
        }
    }

    /**
     * Resumes a payment that you've paused with pausePayment method.
     */
    public void resumePayment() {
        Logging.i(LOG_TAG, "resumePayment");
        Logging.addToAPIStackTrace("resumePayment");
        if (TransactionManagerState.NotDoingPayment == mState) {
            mCardReaderMgrImpl.waitForAuthorization();
            registerForTransactionInitiationEvents();
            mState = TransactionManagerState.NeedPaymentType;
        }
    }

    /**
     * Redisplays the invoice total, or the idle dialog when the total is not positive; it does
     * nothing without a session or invoice.
     */
    public void resetCardReaderDisplay() {
        if (mTransactionSession != null && mTransactionSession.getInvoice() != null) {
            updateAmountOnReader(mTransactionSession.getInvoice().getGrandTotal());
        }
    }

    /**
     * Resets card data so that new card data can be set afterwards.
     */
    public void resetCardData() {
        Logging.i(LOG_TAG, "resetCardData");
        Logging.addToAPIStackTrace("resetCardData");
        if (mCardReaderMgrImpl.getActiveReaderType() == CardReaderListener.ReaderTypes.MagneticCardReader) {
            mCardReaderMgrImpl.waitForAuthorization();
        }
        mState = TransactionManagerState.NotDoingPayment;
        mTransactionSession.setCreditCard(null);
        mTransactionSession.setTransactionAttemptNotified(false);
    }

    /**
     * The previous controller unregisters all of its listeners first so its callbacks stop before
     * the replacement is created. It is left null when the merchant lacks Bluetooth permission or
     * no transaction controller is set. The active merchant must be non-null here; the begin calls
     * check this through the merchant manager first.
     */
    private void initializeEMVTransactionController() {
        Logging.i(LOG_TAG, "initializeEMVTransactionController");
        Merchant activeMerchant = SDKCore.getActiveMerchant();
        TransactionController transactionController = mTransactionSession.getTransactionController();
        if (activeMerchant.isAllowedToTakePaymentThroughBluetoothDevice() && transactionController != null) {
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.unRegisterAllListeners(true);
                mEMVUITransactionController = null;
            }

            mEMVUITransactionController = TransactionControllerFactory.createEMVUITransactionControllerForTransactionManager(mTransactionSession);
        } else {
            mEMVUITransactionController = null;
        }
    }

    /**
     * Sets up initial TransactionManager state for the SDK to begin interacting with developer payment inputs.
     */
    private void initializeTransaction(InvoiceImpl invoiceImpl, BigDecimal amount) {
        Logging.i(LOG_TAG, "initializeTransaction amount: " + amount);
        createTransactionSession(false, invoiceImpl, amount);
        registerForTransactionInitiationEvents();
        registerForInvoiceUpdateEvents(invoiceImpl);
        setState(TransactionManagerState.NeedPaymentType);
        emitPaymentEvent(TransactionListener.PaymentEventType.GettingPaymentInfo);
        SDKCore.setLoggingGUID(UUID.randomUUID().toString());
    }

    /**
     * Ignored when no session exists, so the controller must be set after a begin call.
     */
    @Override
    public void setTransactionController(TransactionController controller) {
        Logging.i(LOG_TAG, "setTransactionController IN");
        Logging.addToAPIStackTrace("setTransactionController");
        if (mTransactionSession != null) {
            mTransactionSession.setTransactionController(controller);
        }
    }

    /**
     * Ends the previous per-session event session before replacing it. For refunds the amount
     * becomes the refund amount, and the beginRefund overloads pass a null invoice and a null
     * amount here.
     */
    private void createTransactionSession(boolean isRefund, InvoiceImpl invoice,
                                          BigDecimal amount) {
        Logging.i(LOG_TAG, "createTransactionSession isRefund: " + isRefund);
        // If session exist, then end it first
        if (mTransactionSession != null && mTransactionSession.getCardReaderEventSession() != null) {
            mTransactionSession.getCardReaderEventSession().endSession();
        }

        mTransactionSession = new MutableTransactionSession(isRefund);
        mTransactionSession.setInvoice(invoice);
        if (isRefund) {
            mTransactionSession.setRefundAmount(amount);
        }
        mTransactionSession.setCardReaderEventSession(new CardReaderEventSession());
    }

    /**
     * A new listener instance is installed each time, so its mQueryBattery flag always starts
     * false.
     */
    private void registerForTransactionInitiationEvents() {
        Logging.i(LOG_TAG, "registerForTransactionInitiationEvents");
        if (mCardReaderEventSession != null) {
            mCardReaderEventSession.setListener(new TransactionInitiationListener());
        }
    }

    /**
     * The progress listener reacts to approve, decline and cancel requests from the terminal while
     * authorization runs.
     */
    private void registerForTransactionProgressEvents() {
        Logging.i(LOG_TAG, "registerForTransactionProgressEvents");
        if (mCardReaderEventSession != null) {
            mCardReaderEventSession.setListener(new TransactionProgressListener());
        }
    }

    /**
     * A null listener stops all reader event handling by this class until one of the register
     * methods runs again.
     */
    private void unRegisterForCardReaderEvents() {
        Logging.i(LOG_TAG, "unRegisterForTransactionInitiationEvents");
        if (mCardReaderEventSession != null) {
            mCardReaderEventSession.setListener(null);
        }
    }

    /**
     * While registered, every grand-total change is pushed to the reader. processPaymentWithSDKUI
     * removes it so the total shown on the reader stays fixed once the SDK UI takes over.
     */
    private void registerForInvoiceUpdateEvents(InvoiceImpl invoiceImpl) {
        Logging.i(LOG_TAG, "registerForInvoiceUpdateEvents");
        mTransactionSession.setInvoiceListener(new InvoiceUpdateAdapter());
        invoiceImpl.addInvoiceUpdateListener(mTransactionSession.getInvoiceListener());
    }

    /**
     * Removes the same listener object stored on the current session, so it must run against the
     * session that registered it.
     */
    private void unRegisterForInvoiceUpdateEvents(InvoiceImpl invoiceImpl) {
        Logging.i(LOG_TAG, "registerForInvoiceUpdateEvents");
        invoiceImpl.removeInvoiceUpdateListener(mTransactionSession.getInvoiceListener());
        mTransactionSession.setInvoiceListener(null);
    }

    /**
     * Runs on the calling thread: the state is reset first, so the Idle post and the
     * NotDoingPayment state already exist when onError is called.
     */
    private void uiThreadOnlyEndPayment(DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback,
                                        PaymentErrors errorCode) {
        markPaymentSessionEnded();
        completionCallback.onError(new PPError<PaymentErrors>(errorCode));
    }

    private void uiThreadOnlyEndPayment(DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback,
                                        PaymentErrors errorCode, String detailMessage) {
        markPaymentSessionEnded();
        completionCallback.onError(new PPError<PaymentErrors>(errorCode, detailMessage));
    }

    /**
     * Reports the error but leaves mState untouched.
     */
    private void uiThreadOnlyEndPaymentWithoutStateReset(DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback,
                                                         PaymentErrors errorCode, String detailMessage) {
        completionCallback.onError(new PPError<PaymentErrors>(errorCode, detailMessage));
    }

    @Override
    public boolean hasCardData() {
        synchronized (mStateLock) {
            return mTransactionSession.getCreditCard() != null;
        }
    }

    @Override
    public SecureCreditCard getCardData() {
        return mTransactionSession.getCreditCard();
    }

    @Override
    public void setCardData(SecureCreditCard creditCard) {
        Logging.i(LOG_TAG, "setCardData");
        Logging.addToAPIStackTrace("setCardData");
        mTransactionSession.setCreditCard(creditCard);
        emitPaymentEvent(TransactionListener.PaymentEventType.CardDataReceived);
    }

    /**
     * Ends the payment early if a mandatory reader update is pending, the shopping cart is empty
     * or the amount is outside the merchant's payment limits.
     */
    private boolean endProcessPaymentEarlyIfStateIsIncorrect(PaymentType paymentType, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback, PPError<PaymentErrors> error) {
        Logging.i(LOG_TAG, "endProcessPaymentEarlyIfStateIsIncorrect paymentType: " + paymentType);
        boolean ended = false;
        // A required update also emits the terminal-update event so the app can offer it.
        if (paymentType == PaymentType.CardReader && mCardReaderMgrImpl.isMandatoryUpdateRequired()) {
            mCardReaderMgrImpl.emitTerminalUpdateRequiredEvent();
            error.setErrorCode(PaymentErrors.BadConfiguration);
            uiThreadOnlyEndPayment(completionCallback, PaymentErrors.BadConfiguration, "Mandatory update required on the EMV terminal. Hence, Canceling the payment.");
            Logging.e(LOG_TAG, "endProcessPaymentEarlyIfStateIsIncorrect: Mandatory update required on the EMV terminal. Hence, Canceling the payment.");
            ended = true;
        } else {
            // check with shopping cart.
            InvoiceImpl invoiceImpl = mTransactionSession.getInvoice();
            // A null invoice is treated as an empty cart here. A cart with two zero-priced items
            // passes this check and the next one, because only a single-item cart is tested for a
            // zero price.
            if (invoiceImpl == null || invoiceImpl.getItems().size() <= 0) {
                // The shopping cart is empty.
                error.setErrorCode(PaymentErrors.EmptyShoppingCart);
                uiThreadOnlyEndPayment(completionCallback, PaymentErrors.EmptyShoppingCart);
                Logging.e(LOG_TAG, "endProcessPaymentEarlyIfStateIsIncorrect: Payment failing - empty shopping cart");
                ended = true;
            } else if (invoiceImpl.getItems().size() == 1 && invoiceImpl.getItems().get(0).getPrice().compareTo(BigDecimal.ZERO) == 0) {
                // Only 1 item.. and it has a zero price.
                error.setErrorCode(PaymentErrors.EmptyShoppingCart);
                uiThreadOnlyEndPayment(completionCallback, PaymentErrors.EmptyShoppingCart,
                        "There's only one item and it has zero value.  Can't process payment.");
                Logging.e(LOG_TAG, "endProcessPaymentEarlyIfStateIsIncorrect: Payment failing - shopping cart has one item and it has zero value");
                ended = true;
            } else {
                if (invoiceImpl == null) {
                    error.setErrorCode(PaymentErrors.BadConfiguration);
                    uiThreadOnlyEndPayment(completionCallback, PaymentErrors.BadConfiguration, "Did you call beginPayment?");
                    Logging.e(LOG_TAG, "endProcessPaymentEarlyIfStateIsIncorrect: Payment failing - No invoice available");
                    ended = true;
                } else {
                    // check with min/max
                    Merchant currentMerchant = SDKCore.getActiveMerchant();
                    // Limits apply only when both the merchant and its PaymentLimits exist, and
                    // only to CardReader and UnencryptedCreditCard payments; cash, cheque and
                    // check-in skip them. Example: a total of 0.50 with a minimum of 1.00 fails
                    // with BadConfiguration.
                    if (currentMerchant != null) {
                        PaymentLimits paymentLimits = currentMerchant.getPaymentLimits();
                        if (paymentLimits != null) {
                            if (paymentType == PaymentType.CardReader || paymentType == PaymentType.UnencryptedCreditCard) {
                                BigDecimal amount = invoiceImpl.getGrandTotal();
                                BigDecimal lowLimit = paymentLimits.getMinCardChargeAllowed();
                                BigDecimal highLimit = paymentLimits.getMaxCardChargeAllowed();
                                if (lowLimit != null) {
                                    if (amount.compareTo(lowLimit) < 0) {
                                        error.setErrorCode(PaymentErrors.BadConfiguration);
                                        String message = "Attempted to charge less than limit.  Amount: " + amount + "  Min Limit in Merchant.getPaymentLimits().getMinCardChargeAllowed(): " + lowLimit;
                                        uiThreadOnlyEndPayment(completionCallback, PaymentErrors.BadConfiguration, message);
                                        Logging.e(LOG_TAG, message);
                                        return true;
                                    }
                                }
                                if (highLimit != null) {
                                    if (amount.compareTo(highLimit) > 0) {
                                        // Above-maximum attempts are counted on the invoice, and
                                        // only the first two are refused. The counter goes from 0
                                        // to 1 with a refusal, then from 1 to 2 with a refusal,
                                        // and on the third attempt the counter reads 2, so the
                                        // charge proceeds.
                                        int attempts = invoiceImpl.getChargeAttemptAboveMaxCount();
                                        invoiceImpl.setChargeAttemptAboveMaxCount(attempts + 1);
                                        if (attempts <= 1) {
                                            error.setErrorCode(PaymentErrors.BadConfiguration);
                                            String message = "Attempted to charge over the limit.  Amount: " + amount + "  Max Limit in Merchant.getPaymentLimits().getMaxCardChargeAllowed(): " + highLimit;
                                            uiThreadOnlyEndPayment(completionCallback, PaymentErrors.BadConfiguration, message);
                                            Logging.e(LOG_TAG, message);
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ended;
    }

    @Override
    public void processPaymentWithSDKUI(final PaymentType paymentType, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "processPaymentWithSDKUI called with PaymentType: " + paymentType);
        Logging.addToAPIStackTrace("processPaymentWithSDKUI:PaymentType: " + paymentType);
        Merchant activeMerchant = PayPalHereSDK.getMerchantManager().getActiveMerchant();

        if (activeMerchant == null) {
            Logging.e(LOG_TAG, "processPaymentWithSDKUI: No Active Merchant");
            completionCallback.onError(new PPError<PaymentErrors>(PaymentErrors.NoActiveMerchant));
            return;
        } else if (PaymentType.CardReader == paymentType) {
            // For contactless card data, the amount the reader was started with must still equal
            // the invoice total; otherwise the total changed after the tap.
            if (!validateAmountForContactLessTransaction()) {
                Logging.e(LOG_TAG, "ProcessPaymentWithSDKUI: Amount used to start contactless transaction doesn't match with current total. Hence returning error.");
                completionCallback.onError(new PPError<PaymentErrors>(PaymentErrors.AmountModifiedDuringContactLessTransaction));
                return;
            }
        }

        TransactionController transactionController = mTransactionSession.getTransactionController();
        if (transactionController != null) {
            // The flow is prepared before the UI starts: progress events, an Unknown end result,
            // the type, the callback and the merchant currency in both forms. Invoice updates are
            // then detached so the total stays fixed.
            registerForTransactionProgressEvents();
            setEndResultToTransactionSession(TransactionSession.TransactionStatus.Unknown);
            mTransactionSession.setPaymentType(paymentType);
            mTransactionSession.setTransactionResponseListener(completionCallback);
            mTransactionSession.setCurrency(PayPalHereSDK.getMerchantManager().getActiveMerchant().getMerchantCurrency());
            mTransactionSession.setSDKCurrency(Currency.toCurrency(mTransactionSession.getCurrency()));

            unRegisterForInvoiceUpdateEvents(mTransactionSession.getInvoice());
            setState(TransactionManagerState.WaitingForAuthorizationFromSDKUI);

            // The EMV activity is used only for a CardReader payment on a Bluetooth-connected
            // reader; every other case, including cash, uses the swipe activity.
            if (PaymentType.CardReader == paymentType && CardReaderListener.ReaderConnectionTypes.Bluetooth == PayPalHereSDK.getCardReaderManager().getActiveConnectedPort()) {
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "starting EMVPaymentActivity");
                Intent intent = new Intent(transactionController.getCurrentActivity(), EMVPaymentActivity.class);
                transactionController.getCurrentActivity().startActivity(intent);
                Logging.i(LOG_TAG, "[EMV] Began payment flow");
            } else {
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "starting SwipePaymentActivity");
                Intent intent = new Intent(transactionController.getCurrentActivity(), SwipePaymentActivity.class);
                transactionController.getCurrentActivity().startActivity(intent);
            }
        } else {
            Logging.e(LOG_TAG, "processPaymentWithSDKUI no TransactionController was set");
            completionCallback.onError(new PPError<PaymentErrors>(PaymentErrors.NoTransactionControllerSet));
        }
    }

    @Override
    public void processPayment(final PaymentType paymentType, final TransactionController controller,
                               final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession != null ? mTransactionSession.getInvoice() : null, "processPayment called with paymentType: " + paymentType);
        Logging.addToAPIStackTrace("processPayment: paymentType: " + paymentType);
        Merchant activeMerchant = PayPalHereSDK.getMerchantManager().getActiveMerchant();

        if (activeMerchant == null) {
            Logging.e(LOG_TAG, "processPayment: No Active Merchant");
            uiThreadOnlyEndPayment(completionCallback, PaymentErrors.BadConfiguration);
            return;
        } else if (mTransactionSession == null) {
            Logging.e(LOG_TAG, "processPayment is called while the transaction session is null. Did the application called processPayment with out beginPayment?");
            uiThreadOnlyEndPayment(completionCallback, PaymentErrors.EmptyShoppingCart);
            return;
        } else if (mTransactionSession.getTransactionController() == null) {
            registerForTransactionProgressEvents();
        }

        if (paymentType != PaymentType.CardReader) {
            TransactionTimeTracker.successfulPaymentEntry();
        }

        synchronized (mStateLock) {
            mTransactionSession.setTransactionResponseListener(completionCallback);
            mTransactionSession.setPaymentType(paymentType);
            mTransactionSession.setTransactionController(controller);
        }

        processPayment(completionCallback);
    }

    /**
     * Process payment given the existing TransactionManager state.
     */
    public void processPayment(final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "processPayment with out paymentType");
        Logging.addToAPIStackTrace("processPayment: NoPaymentType");
        final Merchant activeMerchant = PayPalHereSDK.getMerchantManager().getActiveMerchant();
        if (activeMerchant == null) {
            Logging.e(LOG_TAG, "processPayment: No Active Merchant");
            completionCallback.onError(new PPError<PaymentErrors>(PaymentErrors.BadConfiguration));
            return;
        } else if (mTransactionSession == null) {
            Logging.e(LOG_TAG, "processPayment is called while the transaction session is null. Did the application called processPayment with out beginPayment?");
            uiThreadOnlyEndPayment(completionCallback, PaymentErrors.EmptyShoppingCart);
            return;
        }

        synchronized (mStateLock) {
            if (mIgnoreHardwareReaders && mTransactionSession.getPaymentType() == PaymentType.CardReader) {
                uiThreadOnlyEndPayment(completionCallback, PaymentErrors.BadConfiguration);
                Logging.e(LOG_TAG, "processPayment ignoreHardwareReaders is set to true and the payment type is set to Card reader. Deadlock..");
                return;
            }

            InvoiceImpl invoice = mTransactionSession.getInvoice();

            PPError<PaymentErrors> error = new PPError<PaymentErrors>(PaymentErrors.Unknown);

            // On an early failure, the empty auth code makes a chip or contactless reader receive
            // the failure code after the invoice is marked failed.
            if (endProcessPaymentEarlyIfStateIsIncorrect(mTransactionSession.getPaymentType(), completionCallback, error)) {
                handleFailedTransactionAttempt("", error);
                Logging.e(LOG_TAG, "processPayment: endProcessPaymentEarlyIfStateIsIncorrect returned true. Hence aborting the transaction");
                return;
            }
            if (mTransactionSession.getPaymentType() == PaymentType.CardReader) {
                // A card payment needs either a connected reader or card data already stored on
                // the session.
                if (isReaderAvailable() || hasCardData()) {
                    registerForTransactionProgressEvents();
                    moveStateToProcessingPayment(completionCallback);
                    return;
                } else {
                    Logging.e(LOG_TAG, "processPayment: paymentType is set to cardReader but neither reader is connected nor have the card date. Hence aborting the transaction");
                    uiThreadOnlyEndPayment(completionCallback, PaymentErrors.NoDeviceForCardPresentPayment);
                    return;
                }
            } else if (mTransactionSession.getPaymentType() == PaymentType.Cash) {
                invoice.setPaymentMethod(PaymentMethod.CASH);
                moveStateToProcessingPayment(completionCallback);
            } else if (mTransactionSession.getPaymentType() == PaymentType.Cheque) {
                invoice.setPaymentMethod(PaymentMethod.CHECK);
                moveStateToProcessingPayment(completionCallback);
            } else if (mTransactionSession.getPaymentType() == PaymentType.UnencryptedCreditCard) {
                invoice.setPaymentMethod(PaymentMethod.CREDITCARD);
                moveStateToProcessingPayment(completionCallback);
            } else if (mTransactionSession.getPaymentType() == PaymentType.CheckedInPayment) {
                invoice.setPaymentMethod(PaymentMethod.CHECKIN);
                moveStateToProcessingPayment(completionCallback);
            } else {
                uiThreadOnlyEndPayment(completionCallback, PaymentErrors.NotYetImplemented);
            }
        }
    }

    @Override
    public void showTapOrInsertCardDialogOnReader() {
        Logging.i(LOG_TAG, "showTapOrInsertCardDialogOnReader");
        if (mEMVUITransactionController != null) {
            mEMVUITransactionController.showTapInsertOrSwipeDialog();
        }
    }

    /**
     * AuthorizingPayment is held only briefly, because processPaymentWithBackend moves straight on
     * to ProceedWithAuthorizingPayment. Its effect is setState disarming a magnetic reader.
     */
    private void moveStateToProcessingPayment(DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "moveStateToProcessingPayment entry");
        setState(TransactionManagerState.AuthorizingPayment);
        processPaymentWithBackend(completionCallback);
    }

    @Override
    public void processPayment(final SecureCreditCard card, final TransactionController controller, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "processPayment entry with card data");
        Logging.addToAPIStackTrace("processPayment: CardData");
        Merchant activeMerchant = PayPalHereSDK.getMerchantManager().getActiveMerchant();

        if (activeMerchant == null) {
            Logging.e(LOG_TAG, "processPayment: No Active Merchant");
            completionCallback.onError(new PPError<PaymentErrors>(PaymentErrors.BadConfiguration));
            return;
        } else if (mTransactionSession == null) {
            Logging.e(LOG_TAG, "processPayment is called while the transaction session is null. Did the application called processPayment with out beginPayment?");
            uiThreadOnlyEndPayment(completionCallback, PaymentErrors.EmptyShoppingCart);
            return;
        } else {
            // application just executed processPayment -- update timing variable
            Logging.i(LOG_TAG, "Calling successfulPaymentEntry for KeyIn transaction");
            TransactionTimeTracker.successfulPaymentEntry();
        }

        synchronized (mStateLock) {
            mTransactionSession.setTransactionResponseListener(completionCallback);

            if (!validateCardData(completionCallback, card)) {
                Logging.e(LOG_TAG, "processPayment with cardData but card Data is invalid. Hence aborting the transaction..");
                return;
            }

            mTransactionSession.setPaymentType(card.getEncryptionMode() == SecureCreditCard.EncryptionMode.Encrypted ? PaymentType.CardReader
                    : PaymentType.UnencryptedCreditCard);
            mTransactionSession.setCreditCard(card);
            mTransactionSession.setTransactionController(controller);
            mCheckedInClient = null;

            PPError<PaymentErrors> error = new PPError<PaymentErrors>(PaymentErrors.Unknown);
            if (endProcessPaymentEarlyIfStateIsIncorrect(mTransactionSession.getPaymentType(), completionCallback, error)) {
                Logging.e(LOG_TAG, "processPayment: endProcessPaymentEarlyIfStateIsIncorrect returning true. Hence aborting the transaction..");
                return;
            } else {
                InvoiceImpl invoice = mTransactionSession.getInvoice();
                invoice.setPaymentMethod(PaymentMethod.CREDITCARD);
            }
            moveStateToProcessingPayment(completionCallback);
        }
    }

    /**
     * Returns false after already ending the session and calling onError. Example: a card with an
     * encryption mode but neither secure data nor a raw number fails with BadConfiguration and
     * "Credit card data missing."
     */
    private boolean validateCardData(DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback,
                                     final SecureCreditCard card) {
        boolean bValidCardData = false;
        // need to check that card data holds valid data
        if (card == null) {
            uiThreadOnlyEndPayment(completionCallback, PaymentErrors.NoPaymentInfoPresent, "Credit card information missing.");
            Logging.e(LOG_TAG, "Credit card information missing from the SecureCreditCard object.");
        } else if (card.getSecureData() == null && card.getRawCardNumber() == null) {
            uiThreadOnlyEndPayment(completionCallback, PaymentErrors.BadConfiguration, "Credit card data missing.");
            Logging.e(LOG_TAG, "Credit card data missing from the SecureCreditCard object.");
        } else if (card.getEncryptionMode() == null) {
            uiThreadOnlyEndPayment(completionCallback, PaymentErrors.BadConfiguration, "Credit card EncryptionMode missing.");
            Logging.e(LOG_TAG, "EncryptionMode missing from the SecureCreditCard object.");
        } else {
            bValidCardData = true;
        }
        return bValidCardData;
    }

    @Override
    public void processCheckinPaymentWithSDKUI(CheckedInClient checkedInClient, TransactionController controller, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "processCheckinPaymentWithSDKUI");
        Logging.addToAPIStackTrace("processCheckinPaymentWithSDKUI");
        processCheckinPayment(checkedInClient, controller, completionCallback);
        Intent intent = new Intent(mTransactionSession.getTransactionController().getCurrentActivity(), CheckinPaymentActivity.class);
        mTransactionSession.getTransactionController().getCurrentActivity().startActivity(intent);
    }

    @Override
    public void processPayment(CheckedInClient checkedInClient, final TransactionController controller, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "processPayment with checkedInClient");
        Logging.addToAPIStackTrace("processPayment: checkedInClient");
        processCheckinPayment(checkedInClient, controller, completionCallback);
        if (mCheckedInClient == null) {
            return;
        }

        moveStateToProcessingPayment(completionCallback);
    }

    private void processCheckinPayment(final CheckedInClient checkedInClient, final TransactionController controller,
                                       final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "processCheckinPayment entry with Checked In Client   ClientId:" + checkedInClient.getCheckInId());
        Logging.addToAPIStackTrace("processCheckinPayment");
        Merchant activeMerchant = PayPalHereSDK.getMerchantManager().getActiveMerchant();

        if (activeMerchant == null) {
            Logging.d(LOG_TAG, "processCheckinPayment: No Active Merchant");
            mCheckedInClient = null;
            completionCallback.onError(new PPError<PaymentErrors>(PaymentErrors.BadConfiguration));
            return;
        } else {
            Logging.i(LOG_TAG, "processCheckinPayment: Calling successfulPaymentEntry for CheckIn transaction");
            TransactionTimeTracker.successfulPaymentEntry();
        }
        synchronized (mStateLock) {
            mTransactionSession.setCreditCard(null);
            mTransactionSession.setTransactionResponseListener(completionCallback);
            mTransactionSession.setPaymentType(PaymentType.CheckedInPayment);

            if (controller != null) {
                mTransactionSession.setTransactionController(controller);
            }
            mCheckedInClient = checkedInClient;

            PPError<PaymentErrors> error = new PPError<PaymentErrors>(PaymentErrors.Unknown);
            if (endProcessPaymentEarlyIfStateIsIncorrect(PaymentType.CheckedInPayment, completionCallback, error)) {
                Logging.e(LOG_TAG, "processCheckinPayment: endProcessPaymentEarlyIfStateIsIncorrect returns true. Hence aborting the transaction...");
                mCheckedInClient = null;
                return;
            } else {
                mTransactionSession.getInvoice().setPaymentMethod(PaymentMethod.CHECKIN);
            }
        }
    }

    /**
     * Drops the session and resets the per-payment flags. It does not change mState or the
     * manager-wide event listener; callers handle those.
     */
    private void clearPaymentData() {
        Logging.i(LOG_TAG, "Clearing payment data!!!!");
        if (mTransactionSession != null && mTransactionSession.getCardReaderEventSession() != null) {
            mTransactionSession.getCardReaderEventSession().endSession();
        }
        mTransactionSession = null;
        mCheckedInClient = null;
        mIsMTPInProgress = false;
        mIsEMVTransaction = false;
        mMTPRetryDone = false;
        mIsAuthPayment = false;
    }

    /**
     * A signature is needed only when the total is strictly above the merchant's threshold. For
     * example, with a threshold of 25.00, a total of 25.00 gives false and 25.01 gives true. When
     * limits exist, the threshold must be non-null for compareTo.
     */
    private boolean getIsSigRequired() {
        Logging.i(LOG_TAG, "getIsSigRequired");
        BigDecimal grandTotal = mTransactionSession.getInvoice().getGrandTotal();
        Merchant activeMerchant = SDKCore.getActiveMerchant();
        if (activeMerchant != null) {
            PaymentLimits limits = activeMerchant.getPaymentLimits();
            if (limits != null) {
                if (grandTotal.compareTo(limits.getSignatureRequiredAbove()) > 0) {
                    Logging.d(LOG_TAG, "getIsSigRequired Signature is required");
                    return true;
                } else {
                    Logging.d(LOG_TAG, "getIsSigRequired Signature is not required");
                }
            }
        }
        return false;
    }

    /**
     * The failure is posted first, then the state is reset synchronously, so mState is already
     * NotDoingPayment when onError runs, and onError runs before the Idle event.
     */
    private void asyncEndAuthorizeAttempt(final PPError<PaymentErrors> paymentError, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.e(LOG_TAG, "asyncEndAuthorizeAttempt Errors: " + paymentError.getErrorCode());
        asyncEndAttempt(paymentError, completionCallback);
        setState(TransactionManagerState.NotDoingPayment);
    }

    /**
     * Same result as the authorize variant; markPaymentSessionEnded also sets NotDoingPayment.
     */
    private void asyncEndFinalizeAttempt(final PPError<PaymentErrors> paymentError, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.e(LOG_TAG, "asyncEndFinalizeAttempt Error: " + paymentError.getErrorCode());
        asyncEndAttempt(paymentError, completionCallback);
        markPaymentSessionEnded();
    }

    /**
     * The completion callback may be null: the log prints UNKNOWN, and FailedPaymentMessage skips
     * the call.
     */
    private void asyncEndAttempt(final PPError<PaymentErrors> paymentError, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.e(LOG_TAG, "asyncEndAuthorizeAttempt : error : " + paymentError.getErrorCode() + " ResponseHandler : " + (completionCallback != null ? completionCallback.getClass().getName() : "UNKNOWN"));
        Runnable message = new FailedPaymentMessage(paymentError, completionCallback);
        mHandler.post(message);
    }

    /**
     * The active reader type is captured when posting; SuccessfulAuthorizeMessage uses it to keep
     * a chip-and-pin session open.
     */
    private void asyncAuthorizePaymentCompleteSuccess(TransactionRecord trxRecord, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Runnable message = new SuccessfulAuthorizeMessage(trxRecord, mCardReaderMgrImpl.getActiveReaderType(), completionCallback);
        mHandler.post(message);
    }

    /**
     * On the main thread the success callback runs first, then the TransactionApproved event,
     * because both are posted in that order.
     */
    private void asyncFinalizePaymentCompleteSuccess(TransactionRecord trxRecord, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.d(LOG_TAG, "asyncFinalizePaymentCompleteSuccess");
        Runnable message = new SuccessfulFinalizeMessage(trxRecord, completionCallback);
        mHandler.post(message);
        emitPaymentEvent(TransactionListener.PaymentEventType.TransactionApproved);
    }

    /**
     * Full-quality JPEG, Base64 with DEFAULT flags, which wrap lines; the bitmap must be non-null.
     */
    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream imageOutputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutputStream);

        byte[] imageByteArray = imageOutputStream.toByteArray();

        return Base64.encodeToString(imageByteArray, Base64.DEFAULT);
    }

    /**
     * Updates the invoice on the backend and then takes the payment.
     */
    private void processPaymentWithBackend(final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "processPaymentWithBackend entry");
        setState(TransactionManagerState.ProceedWithAuthorizingPayment);
        emitPaymentEvent(TransactionListener.PaymentEventType.ProcessingPayment);

        mIsMTPInProgress = true;

        // invoiceId is read only for the debug log.
        final String invoiceId = mTransactionSession.getInvoice().getId();
        Logging.d(LOG_TAG, "processPaymentWithBackend: invoiceId: " + invoiceId);

        final SecureCreditCard card = mTransactionSession.getCreditCard();

        InvoiceService invoiceService = InvoiceServiceImpl.getInstance();

        final InvoiceImpl invoice = mTransactionSession.getInvoice();

        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "calling updateInvoice API");
        invoiceService.updateInvoice(invoice, new ServiceCallback<InvoiceStatus>() {

            @Override
            public void invoke(InvoiceStatus status) {
                if (status != null && status.getInvoiceId() != null) {
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "Got the success response for updateInvoice API call. Updated Invoice ID: " + status.getInvoiceId());
                    Logging.d(LOG_TAG, "processPaymentWithBackend: undateInvoice InvoiceID: " + status.getInvoiceId());
                    invoice.setInvoiceID(status.getInvoiceId());
                    invoice.setInvoiceNumber(status.getInvoiceNumber());
                    invoice.setInvoiceUrl(status.getUrl());
                    invoice.setStatus(Invoice.Status.SAVED);

                    // the invoice has been updated on backend -- we are good here
                    mMTPRetryDone = false;

                    // If a transaction controller is set, let it intercept the payment first.
                    if (mTransactionSession.getTransactionController() != null) {
                        InterceptEventMessage interceptPayment = new InterceptEventMessage(invoice, card, completionCallback);
                        mHandler.post(interceptPayment);
                    } else {
                        doMerchantTakePayment(completionCallback);
                    }

                    // The server-computed total is only logged next to the local total, not
                    // compared.
                    double serverTotal = status.getServiceComputedTotal();
                    Logging.i(LOG_TAG, "processPaymentWithBackend: onUpdateInvoice: serverTotal: " + serverTotal + "local total: " + invoice.getGrandTotal());
                } else {
                    // Failure clears the in-flight flag first, so a later void sees nothing
                    // pending. The mapped error is recorded on the invoice and sent to a chip or
                    // contactless reader with a null auth code. The session then ends.
                    Logging.e(LOG_TAG, "processPaymentWithBackend: onUpdateInvoice: Failed");
                    mIsMTPInProgress = false;

                    List<ServiceError> errors = getErrors();
                    PPError<PaymentErrors> error = getPaymentError(errors);
                    invoice.addLastError(error);
                    handleFailedTransactionAttempt(null, error);
                    asyncEndAuthorizeAttempt(error, completionCallback);
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "Got the failure response for updateInvoice API call. ErrorCode: " + error.getErrorCode() + " Error Message: " + error.getDetailedMessage());
                }
            }
        });
    }

    /**
     * The invoice is marked failed in every case, but a session-timeout error returns before the
     * reader is told anything.
     */
    public void handleFailedTransactionAttempt(String authCode, PPError<PaymentErrors> paymentError) {
        Logging.i(LOG_TAG, "handleFailedTransactionAttempt: Processing Failed Transaction");
        if (mTransactionSession.getInvoice() != null) {
            mTransactionSession.getInvoice().markAsFailed();
        }

        if (paymentError != null && MerchantUtil.isSessionTimeOutError(paymentError.getDetailErrorCode())) {
            Logging.i(LOG_TAG, "handleFailedTransactionAttempt: NOT PROCESSING SESSION TIMEOUT");
            return;
        }
        handleFailedEMVTransactionAttempt(authCode, paymentError);
    }

    /**
     * Only chip and contactless MSD transactions close the loop with the reader. An empty auth
     * code records TransactionFail and a non-empty one records TransactionDecline. For example, a
     * chip failure with an empty code records TransactionFail and sends the failure constant. The
     * return value tells the caller whether the reader was involved.
     */
    public boolean handleFailedEMVTransactionAttempt(String authCode, PPError<PaymentErrors> paymentError) {
        boolean bFailedEMVAttempted = false;
        if (mTransactionSession.isContactLessMSDTransaction() || mTransactionSession.isChipTransaction()) {
            if (StringUtil.isEmpty(authCode)) {
                Logging.d(LOG_TAG, "handleFailedEMVTransactionAttempt: TransactionFail");
                setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionFail);
            } else {
                Logging.d(LOG_TAG, "handleFailedEMVTransactionAttempt: TransactionDecline");
                setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionDecline);
            }
            closeLoopWithEMVReader(false, authCode, paymentError);
            bFailedEMVAttempted = true;
        }
        return bFailedEMVAttempted;
    }

    /**
     * Only a contactless MSD success gets a fallback code; a chip success without a backend code
     * yields null, and nothing is sent.
     */
    private String getAuthcodeIfContactlessMSDTransaction() {
        Logging.i(LOG_TAG, "getAuthcodeIfContactlessMSDTransaction");
        String contactLessMSDAuthCode = null;
        if (mTransactionSession.isContactLessMSDTransaction()) {
            Logging.d(LOG_TAG, "This is contactless msd transaction. hence we are using transaction successful auth code");
            contactLessMSDAuthCode = AUTHCODE_FOR_SUCCESSFUL_TRANSACTION;
        } else {
            Logging.d(LOG_TAG, "getAuthcodeIfContactlessMSDTransaction: No Auth Code. Might not be contactlessMSDTransaction");
        }
        return contactLessMSDAuthCode;
    }

    /**
     * The no-network constant is chosen only for TransactionCancelledBecauseOfNoNetwork; every
     * other error, or a null error, on chip or contactless MSD gets the generic failure constant.
     */
    private String getAuthcodeForFailedEMVTransaction(PPError<PaymentErrors> paymentError) {
        Logging.i(LOG_TAG, "getAuthcodeForFailedEMVTransaction");
        String authCodeForFailedTransaction = null;
        if (mTransactionSession.isContactLessMSDTransaction() || mTransactionSession.isChipTransaction()) {
            Logging.d(LOG_TAG, "This is either contactless msd transaction or is a ChipTransaction. hence we are using AUTHCODE_FOR_FAILURE_TRANSACTION");
            if (paymentError != null && paymentError.getErrorCode() != null && paymentError.getErrorCode().equals(PaymentErrors.TransactionCancelledBecauseOfNoNetwork)) {
                authCodeForFailedTransaction = AUTHCODE_FOR_NO_NETWORK_FAILURE_TRANSACTION;
            } else {
                authCodeForFailedTransaction = AUTHCODE_FOR_FAILURE_TRANSACTION;
            }
        } else {
            Logging.d(LOG_TAG, "getAuthcodeForFailedEMVTransaction: No Auth Code. Might not be contactlessMSD or chip transaction");
        }
        return authCodeForFailedTransaction;
    }

    /**
     * A backend auth code always wins and is sent whatever the card type. Only when it is empty is
     * a fallback chosen by outcome. Nothing is sent and the state is kept when the result is still
     * empty, as for a swipe success without a code.
     */
    private void closeLoopWithEMVReader(boolean isSuccess, String authCode, PPError<PaymentErrors> paymentError) {
        Logging.i(LOG_TAG, "closeLoopWithEMVReader");

        String authCodeToSend = "";
        if (StringUtil.isEmpty(authCode)) {
            if (isSuccess) {
                authCodeToSend = getAuthcodeIfContactlessMSDTransaction();
            } else {
                authCodeToSend = getAuthcodeForFailedEMVTransaction(paymentError);
            }
        } else {
            authCodeToSend = authCode;
        }

        if (StringUtil.isNotEmpty(authCodeToSend)) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "Sending authcode to terminal and waiting for response back from terminal");
            sendAuthCodeToTerminal(authCodeToSend);
            setState(TransactionManagerState.ConfirmingAuthorization);
        }
    }

    /**
     * Runs both from the invoice-update callback and from the main-thread PreAuthorize hand-off. A
     * void requested meanwhile ends the flow here with TransactionCanceled instead of charging.
     * The card or client is copied under the lock so later changes to the session do not alter the
     * request.
     */
    private void doMerchantTakePayment(final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "doMerchantTakePayment entry");
        final PaymentService paymentService = PaymentServiceImpl.getInstance();
        SecureCreditCard threadSafeCreditCard = null;
        CheckedInClient threadSafeclient = null;
        synchronized (mStateLock) {
            if (TransactionManagerState.VoidingPayment == mState) {
                mIsMTPInProgress = false;
                emitPaymentEvent(TransactionListener.PaymentEventType.TransactionCanceled);
                markPaymentSessionEnded();
                return;
            }
            if (mTransactionSession.getCreditCard() != null) {
                threadSafeCreditCard = mTransactionSession.getCreditCard().copy();
            } else {
                if (mCheckedInClient != null) {
                    threadSafeclient = mCheckedInClient.copy();
                }
            }
        }
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "calling MerchatTakePayment/Pay API");
        ServiceCallback<TransactionRecord> callback = new ServiceCallback<TransactionRecord>() {

            @Override
            public void invoke(TransactionRecord transactionRecord) {
                // Success clears invoice flags such as RESUBMIT and the retry marker, then stores
                // the record before anything else, so a void can use it.
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got the response for MerchantTakePayment/Pay API call. Successs: " + isSuccess());

                mIsMTPInProgress = false;
                if (isSuccess() && transactionRecord != null) {
                    Logging.d(LOG_TAG, "doMerchantTakePayment Success");

                    TransactionTimeTracker.mtpComplete(mTransactionSession.getInvoice());
                    mTransactionSession.getInvoice().clearFlags();
                    mMTPRetryDone = false;

                    mTransactionSession.setTransactionRecord(transactionRecord);
                    // A void requested while the request was in flight is carried out now that a
                    // record exists.
                    if (mState.equals(TransactionManagerState.VoidingPayment)) {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "Void call is waiting to be executed. Hence voiding payment after getting mtp response");
                        voidFinalizePayment();
                    } else {
                        // A chip approval without a backend auth code cannot be confirmed to the
                        // reader, so it is voided instead.
                        if (mTransactionSession.isChipTransaction() && StringUtil.isEmpty(transactionRecord.getAuthCode())) {
                            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "for chip transaction we haven't received auth code from backend. Hence voiding the payment...");
                            voidFinalizePayment();
                            return;
                        }

                        String authCode = transactionRecord.getAuthCode();
                        closeLoopWithEMVReader(true, authCode, null);

                        // Cash ends the session at once. A swipe or keyed card waits for a
                        // signature. Chip and contactless states come from closeLoopWithEMVReader
                        // and the progress listener. Cheque keeps its state until
                        // SuccessfulAuthorizeMessage ends it.
                        if (mTransactionSession.getInvoice().getPaymentMethod() == PaymentMethod.CASH) {
                            markPaymentSessionEnded();
                        } else if (mTransactionSession.getCreditCard() != null && !mTransactionSession.isContactLessTransaction() && !mTransactionSession.isChipTransaction()) {
                            emitPaymentEvent(TransactionListener.PaymentEventType.WaitingForSignature);
                            setState(TransactionManagerState.WaitingForSignature);
                            Logging.d(LOG_TAG, "WaitingForSignature");
                        }

                        // The record must be a TransactionRecordImpl, because it is cast to attach
                        // a copy of the card.
                        if (mTransactionSession.getCreditCard() != null) {
                            ((TransactionRecordImpl) transactionRecord).setSecureCreditCard(mTransactionSession.getCreditCard().copy());
                        }
                        // An authorization-only payment and every chip payment are marked
                        // authorized; chip payments are settled by finalizePayment later.
                        if (mIsAuthPayment || mTransactionSession.isChipTransaction()) {
                            // for authPayment, just set the status to be authorized.
                            mTransactionSession.getInvoice().markAsAuthorized();
                        } else {
                            mTransactionSession.getInvoice().markAsPaid(null);
                        }

                        emitPostAuthorizeCallout(false, transactionRecord, completionCallback);
                    }
                } else {
                    Logging.e(LOG_TAG, "doMerchantTakePayment FAILED");
                    if (mState.equals(TransactionManagerState.VoidingPayment)) {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "Void call is waiting to be executed. Hence voiding payment after getting mtp response");
                        voidFinalizePayment();
                    } else {
                        // Any error code in the list with either of the two listed values causes
                        // exactly one resubmission with the RESUBMIT flag, never for chip or
                        // contactless. For example, a first swipe failure sets mMTPRetryDone and
                        // calls again; a second failure skips the retry and resets the marker.
                        PPError<PaymentErrors> paymentError = null;

                        List<ServiceError> serviceErrors = getErrors();
                        if (serviceErrors != null && serviceErrors.size() > 0) {
                            boolean shouldRetry = false;

                            for (ServiceError serviceError : serviceErrors) {
                                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got the failure response for MerchantTakePayment/Pay API call. ErrorCode: " + serviceError.getErrorCode() + " Error Derscription: " + serviceError.getDetails());

                                if ("01031".equals(serviceError.getErrorCode()) || "01038".equals(serviceError.getErrorCode())) {
                                    shouldRetry = true;
                                }
                            }

                            if (shouldRetry && !mMTPRetryDone && !mTransactionSession.isChipTransaction() && !mTransactionSession.isContactLessTransaction()) {
                                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "We got the network error for MTP request. Trying one more time with RESUBMIT flag.");

                                mMTPRetryDone = true;
                                mTransactionSession.getInvoice().addFlag(InvoiceImpl.InvoiceFlag.RESUBMIT);
                                doMerchantTakePayment(completionCallback);
                                return;
                            }
                            mMTPRetryDone = false;

                            // Only the first error is used. Without a returned record, one is
                            // built from the handle and codes found in that error's details.
                            ServiceError serviceError = getErrors().get(0);
                            if (transactionRecord == null) {
                                prepareTransactionRecordFromErrorString(serviceError.getDetails());
                            } else {
                                mTransactionSession.setTransactionRecord(transactionRecord);
                            }

                            TransactionRecord mTrxnRecord = mTransactionSession.getTransactionRecord();
                            String errorCode = serviceError.getErrorCode();
                            // These flags let the EMV flow react to a wrong online PIN or to
                            // exhausted PIN attempts.
                            if (LibraryErrors.WrongOnlinePin.equalsIgnoreCase(errorCode)) {
                                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "Got the Wrong online pin error for MTP response");
                                mTransactionSession.setWrongOnlineErrorReceived(true);
                            } else if (LibraryErrors.WrongOnlinePinMaxAttemptsReached.equals(errorCode)) {
                                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "Got the Wrong online pin max attempts reached error for MTP response");
                                mTransactionSession.setMaxOnlinePinRetryErrorReceived(true);
                            }

                            // A service request to fall back to a contact transaction is stored on
                            // the session for the EMV flow to act on.
                            LibraryErrors.CommonErrors commonErrorFromService = com.paypal.merchant.sdk.internal.exception.ServiceError.getCommonError(serviceError);
                            if (LibraryErrors.CommonErrors.RequestForContactTransaction == commonErrorFromService) {
                                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "Got the error to fallback to contact transaction for MTP response");
                                mTransactionSession.setFallbackToAContactTransaction(true);
                            }

                            paymentError = paymentErrorFromServiceError(serviceError);

                            // A non-empty auth code from the record marks this a decline and is
                            // forwarded to a chip or contactless reader as is.
                            handleFailedTransactionAttempt(mTrxnRecord.getAuthCode(), paymentError);
                        } else {
                            // With no error list, a generic ServerError and an empty record are
                            // used, and the reader is not sent any code on this path.
                            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got the failure response for MerchantTakePayment/Pay API call but no error code was present. Hence setting it as Service error");
                            paymentError = new PPError<PaymentErrors>(PaymentErrors.ServerError, "unknown error");
                            mTransactionSession.setTransactionRecord(mTransactionSession.getInvoice().createTransactionRecord(""));
                        }

                        if (mTransactionSession.getCreditCard() != null) {
                            ((TransactionRecordImpl) mTransactionSession.getTransactionRecord()).setSecureCreditCard(mTransactionSession.getCreditCard().copy());
                        }
                        // Failure is routed through the post-authorize hand-off when a controller
                        // exists, otherwise straight to the error callback with a state reset.
                        emitPostAuthorizeCallout(true, paymentError, completionCallback);
                    }
                }
            }

        };

        InvoiceImpl invoice = mTransactionSession.getInvoice();
        // Card data takes precedence, then a checked-in client, then the invoice's payment method;
        // with none of these, the attempt ends with NoPaymentInfoPresent.
        if (threadSafeCreditCard != null) { // Card data takes precedence over the other payment methods
            if (mTransactionSession.isChipTransaction()) {
                Logging.d(LOG_TAG, "doMerchantTakePayment: attempting chip payment");
            } else {
                Logging.d(LOG_TAG, "doMerchantTakePayment attempting swipe payment");
            }
            paymentService.takePaymentWithCard(invoice, threadSafeCreditCard, callback, mIsAuthPayment);
        } else if (threadSafeclient != null) {
            paymentService.takePaymentWithCheckinId(invoice, threadSafeclient.getCheckInId(), callback, mIsAuthPayment);
        } else if (invoice.getPaymentMethod() == PaymentMethod.CASH) {
            paymentService.takePaymentWithCash(invoice, callback);
        } else if (invoice.getPaymentMethod() == PaymentMethod.CHECK) {
            paymentService.takePaymentWithCheck(invoice, callback);
        } else {
            asyncEndAuthorizeAttempt(new PPError<PaymentErrors>(PaymentErrors.NoPaymentInfoPresent, "No payment information provided in order to take a payment."), completionCallback);
            Logging.e(LOG_TAG, "processPaymentWithBackend : Attempted payment with no card data nor checked-in client. Hence aborting it");
        }
    }

    /**
     * Builds a transaction record from the transaction handle, response code and auth code found in the error details.
     */
    private void prepareTransactionRecordFromErrorString(String errorDetail) {
        String txnHandle = "";
        String responseCode = "";
        String authCode = "";

        if (errorDetail == null) {
            mTransactionSession.setTransactionRecord(mTransactionSession.getInvoice().createTransactionRecord("", "", "", ""));
        } else {
            if (errorDetail.contains("TxnHandle:") || errorDetail.contains("txnHandle=")) {
                int startIndex = 0;
                if (errorDetail.contains("TxnHandle:")) {
                    startIndex = errorDetail.indexOf("TxnHandle:") + "TxnHandle:".length();
                } else if (errorDetail.contains("txnHandle=")) {
                    startIndex = errorDetail.indexOf("txnHandle=") + "txnHandle=".length();
                }
                int endIndex = errorDetail.length();
                txnHandle = errorDetail.substring(startIndex, endIndex).trim();
                if (-1 != txnHandle.indexOf("&")) {
                    endIndex = txnHandle.indexOf("&");
                    txnHandle = txnHandle.substring(0, endIndex);
                } else {
                    if (-1 != txnHandle.indexOf("\"")) {
                        endIndex = txnHandle.indexOf("\"");
                        txnHandle = txnHandle.substring(0, endIndex);
                    }
                    if (-1 != txnHandle.indexOf(",")) {
                        endIndex = txnHandle.indexOf(",");
                        txnHandle = txnHandle.substring(0, endIndex);
                    }
                }
            }

            if (errorDetail.contains("ResponseCode:") || errorDetail.contains("responseCode=")) {
                int startIndex = 0;
                if (errorDetail.contains("ResponseCode:")) {
                    startIndex = errorDetail.indexOf("ResponseCode:") + "ResponseCode:".length();
                } else if (errorDetail.contains("responseCode=")) {
                    startIndex = errorDetail.indexOf("responseCode=") + "responseCode=".length();
                }
                int endIndex = errorDetail.length();
                responseCode = errorDetail.substring(startIndex, endIndex).trim();

                if (-1 != responseCode.indexOf("&")) {
                    endIndex = responseCode.indexOf("&");
                    responseCode = responseCode.substring(0, endIndex);
                } else {
                    if (-1 != responseCode.indexOf("\"")) {
                        endIndex = responseCode.indexOf("\"");
                        responseCode = responseCode.substring(0, endIndex);
                    }
                    if (-1 != responseCode.indexOf(",")) {
                        endIndex = responseCode.indexOf(",");
                        responseCode = responseCode.substring(0, endIndex);
                    }
                }
            }

            if (errorDetail.contains("AuthCode:") || errorDetail.contains("authCode=")) {
                int startIndex = 0;
                if (errorDetail.contains("AuthCode:")) {
                    startIndex = errorDetail.indexOf("AuthCode:") + "AuthCode:".length();
                } else if (errorDetail.contains("authCode=")) {
                    startIndex = errorDetail.indexOf("authCode=") + "authCode=".length();
                }
                int endIndex = errorDetail.length();
                authCode = errorDetail.substring(startIndex, endIndex).trim();

                if (-1 != authCode.indexOf("&")) {
                    endIndex = authCode.indexOf("&");
                    authCode = authCode.substring(0, endIndex);
                } else {
                    if (-1 != authCode.indexOf("\"")) {
                        endIndex = authCode.indexOf("\"");
                        authCode = authCode.substring(0, endIndex);
                    }
                    if (-1 != authCode.indexOf(",")) {
                        endIndex = authCode.indexOf(",");
                        authCode = authCode.substring(0, endIndex);
                    }
                }
            }

            mTransactionSession.setTransactionRecord(mTransactionSession.getInvoice().createTransactionRecord("", txnHandle, authCode, responseCode));
        }
    }

    /**
     * Tells the reader manager that finalization has begun; finalizePayment calls it before
     * switching to FinalizingPayment.
     */
    private void setTransactionFinalize() {
        Logging.i(LOG_TAG, "setTransactionFinalize");
        mCardReaderMgrImpl.setTransactionFinalize();
    }

    /**
     * The hex text is converted with StringUtil.hexStringToByteArray before being handed to the
     * reader.
     */
    private void sendAuthCodeToTerminal(final String authCode) {
        Logging.i(LOG_TAG, "sendAuthCodeToTerminal authCode: " + authCode);
        byte[] authCodeBytes = StringUtil.hexStringToByteArray(authCode);
        mCardReaderMgrImpl.provideAuthorizationCodeToTerminal(authCodeBytes);
    }

    /**
     * Returns the live mutable session rather than a copy, so callers see later changes.
     */
    public TransactionSession getTransactionSession() {
        return mTransactionSession;
    }

    @Override
    public void beginRefund(final TransactionRecord transactionRecord,
                            TransactionController controller) {
        Logging.i(LOG_TAG, "beginRefund with transaction record");
        Logging.clearAPIStackTrace();
        Logging.addToAPIStackTrace("beginRefund: TransactionRecord");
        clearPaymentData();

        BigDecimal amount = null;// Since the Refund amount is null here.
        InvoiceImpl invoice = null;// Since the invoice is null here.
        createTransactionSession(true, invoice, amount);
        mTransactionSession.setTransactionController(controller);
        mTransactionSession.setTransactionRecord(transactionRecord);
        SDKCore.setLoggingGUID(UUID.randomUUID().toString());
        if (transactionRecord != null && TransactionUtils.isEmvRefund(transactionRecord)) {
            listenForCardData(true);
            registerForTransactionInitiationEvents();
        } else {
            listenForCardData(false);
        }
    }

    @Override
    public void beginRefund() {
        Logging.i(LOG_TAG, "beginRefund");
        Logging.clearAPIStackTrace();
        Logging.addToAPIStackTrace("beginRefund");
        clearPaymentData();

        BigDecimal amount = null;// Since the Refund amount is null here.
        InvoiceImpl invoice = null;// Since the invoice is null here.
        createTransactionSession(true, invoice, amount);
    }

    @Override
    public void processCashOrCheckRefund(final BigDecimal amount,
                                         DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "processCashOrCheckRefund amount: " + amount);
        Logging.addToAPIStackTrace("processCashOrCheckRefund");
        boolean refundSessionOK = mTransactionSession != null && mTransactionSession.getTransactionController() != null;

        if (refundSessionOK) {
            mTransactionSession.setCashorCheckRefundResponseListener(completionCallback);
            mTransactionSession.setRefundAmount(amount);

            Intent intent = new Intent(mTransactionSession.getTransactionController().getCurrentActivity(), SDKRefundActivity.class);
            mTransactionSession.getTransactionController().getCurrentActivity().startActivity(intent);
        } else {
            completionCallback.onError(new PPError<PaymentErrors>(PaymentErrors.NoTransactionControllerSet));
        }
    }

    @Override
    public void processRefund(
            final BigDecimal amount, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), null, "processRefund API called. Amount: " + amount);
        Logging.addToAPIStackTrace("processRefund: Amount");
        Merchant activeMerchant = PayPalHereSDK.getMerchantManager().getActiveMerchant();

        if (activeMerchant == null) {
            Logging.e(LOG_TAG, "processRefund: No Active Merchant");
            completionCallback.onError(new PPError<PaymentErrors>(PaymentErrors.NoActiveMerchant));
            return;
        } else {
            TransactionRecord transactionRecord = mTransactionSession.getTransactionRecord();
            mTransactionSession.setTransactionResponseListener(completionCallback);
            mTransactionSession.setRefundAmount(amount);
            mTransactionSession.setCurrency(activeMerchant.getMerchantCurrency());
            mTransactionSession.setSDKCurrency(Currency.toCurrency(mTransactionSession.getCurrency()));

            Intent intent = null;
            if (transactionRecord != null && TransactionUtils.isEmvRefund(transactionRecord)) {
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), null, "creating EMVRefundActivity");
                intent = new Intent(mTransactionSession.getTransactionController().getCurrentActivity(),
                        EMVRefundActivity.class);
            } else {
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), null, "creating SDKRefundActivity");
                intent = new Intent(mTransactionSession.getTransactionController().getCurrentActivity(),
                        SDKRefundActivity.class);
            }
            mTransactionSession.getTransactionController().getCurrentActivity().startActivity(intent);
            unRegisterForCardReaderEvents();
        }
    }

    @Override
    public void doCashOrCheckRefund(String invoiceId,
                                    final DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> completionCallback) {
        Logging.d(LOG_TAG, "doCashOrCheckRefund entry");
        Logging.addToAPIStackTrace("doCashOrCheckRefund invoiceID: " + invoiceId);
        PaymentService paymentService = PaymentServiceImpl.getInstance();
        paymentService.doCashOrCheckRefund(invoiceId, new ServiceCallback<InvoiceStatus>() {

            @Override
            public void invoke(InvoiceStatus invoiceStatus) {
                if (invoiceStatus != null && invoiceStatus.getInvoiceId() != null) {
                    Logging.d(LOG_TAG, "doCashOrCheckRefund success");
                    completionCallback.onSuccess(invoiceStatus);
                } else {
                    Logging.e(LOG_TAG, "doCashOrCheckRefund failed");
                    doCashOrCheckRefundErrorResponse(getErrors(), completionCallback);
                }
            }
        });
    }

    /**
     * Refunds the session's stored record using the session's amount, which is the refund amount
     * set earlier.
     */
    public void doRefund(final DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "doRefund entry");
        Logging.addToAPIStackTrace("doRefund");
        doRefund(mTransactionSession.getTransactionRecord(), mTransactionSession.getAmount(), completionCallback);
    }

    @Override
    public void doRefund(TransactionRecord transactionRecord,
                         BigDecimal amount,
                         final DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> completionCallback) {
        Logging.d(LOG_TAG, "doRefund with transaction record");
        Logging.addToAPIStackTrace("doRefund: TransactionRecord");
        PaymentService paymentService = PaymentServiceImpl.getInstance();
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), null, "calling refund API");
        paymentService.doRefund(transactionRecord.getTransactionId(), amount,
                new ServiceCallback<TransactionRecord>() {

                    @Override
                    public void invoke(TransactionRecord refundRecord) {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), null, "got the response from refund API. Success: " + isSuccess());
                        if (refundRecord != null && refundRecord.getTransactionId() != null) {
                            Logging.d(LOG_TAG, "doRefund success");
                            completionCallback.onSuccess(refundRecord);
                        } else {
                            Logging.e(LOG_TAG, "doRefund failed");
                            doRefundErrorResponse(getErrors(), completionCallback);
                        }
                    }
                });
    }

    /**
     * Posted so the mapped error reaches the callback on the main thread.
     */
    private void doRefundErrorResponse(List<ServiceError> errors,
                                       DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> response) {
        Logging.e(LOG_TAG, "doRefundErrorResponse errors: " + errors);
        Runnable message = new RefundFailedMessage(errors, response);
        mHandler.post(message);
    }

    private void doCashOrCheckRefundErrorResponse(List<ServiceError> errors, DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> response) {
        Logging.e(LOG_TAG, "doCashOrCheckRefundErrorResponse. Errors: " + errors);
        Runnable message = new RefundCashOrCheckFailedMessage(errors, response);
        mHandler.post(message);
    }

    @Override
    public void checkRefundEligibility(SecureCreditCard creditCard,
                                       TransactionRecord transactionRecord,
                                       final DefaultResponseHandler<Boolean, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "checkRefundEligibility");
        Logging.addToAPIStackTrace("checkRefundEligibility");
        PaymentService paymentService = PaymentServiceImpl.getInstance();
        paymentService.doMerchantCheckRefundEligibility(creditCard, transactionRecord.getPayPalInvoiceId(), transactionRecord.getTransactionId(), new ServiceCallback<Boolean>() {

            @Override
            public void invoke(Boolean status) {
                if (isSuccess()) {
                    Logging.d(LOG_TAG, "checkRefundEligibity Success");
                    completionCallback.onSuccess(status);
                } else {
                    Logging.e(LOG_TAG, "checkRefundEligibility failed");
                    refundEligibilityErrorResponse(getErrors(), completionCallback);
                }
            }
        });
    }

    private void refundEligibilityErrorResponse(List<ServiceError> errors, DefaultResponseHandler<Boolean, PPError<PaymentErrors>> completionCallback) {
        Logging.e(LOG_TAG, "refundEligibilityErrorResponse errors: " + errors);
        Runnable message = new RefundEligibilityFailedMessage(errors, completionCallback);
        mHandler.post(message);
    }

    @Override
    public void registerListener(TransactionListener listener) {
        Logging.i(LOG_TAG, "setListener");
        if (listener != null && !mPaymentObservers.contains(listener)) {
            mPaymentObservers.add(listener);
        }
    }

    @Override
    public void unregisterListener(TransactionListener listener) {
        Logging.i(LOG_TAG, "unregisterListener");
        if (listener != null && mPaymentObservers.contains(listener)) {
            mPaymentObservers.remove(listener);
        }
    }

    @Override
    public PPError<CancelPaymentErrors> cancelPayment() {
        Logging.i(LOG_TAG, "cancelPayment");
        Logging.addToAPIStackTrace("cancelPayment");
        PPError<CancelPaymentErrors> error = null;
        synchronized (mStateLock) {
            if (!isCancelPaymentAllowed()) {
                Logging.e(LOG_TAG, "Cancelling payment at a bad state :" + mState);
                error = new PPError<CancelPaymentErrors>(CancelPaymentErrors.IllegalState);
                return error;
            }
        }
        clearPaymentData();
        unRegisterForCardReaderEvents();
        markPaymentSessionEnded();
        error = new PPError<CancelPaymentErrors>(CancelPaymentErrors.Success);
        return error;
    }

    public boolean isCancelPaymentAllowed() {
        if (mState == TransactionManagerState.ProceedWithAuthorizingPayment
                || mState == TransactionManagerState.ConfirmingAuthorization
                || mState == TransactionManagerState.FinalizingPayment
                || mState == TransactionManagerState.VoidingPayment) {
            return false;
        }

        return true;
    }

    /**
     * Posting keeps listener calls on the main thread and in emission order, even when the caller
     * is a service callback.
     */
    private void emitPaymentEvent(TransactionListener.PaymentEventType eventType) {
        Logging.d(LOG_TAG, " : emitPaymentEvent : " + eventType);
        Runnable message = new PaymentEventMessage(eventType);
        mHandler.post(message);
    }

    @Override
    public void onPaymentReaderConnected(CardReaderListener.ReaderTypes readerType,
                                         CardReaderListener.ReaderConnectionTypes connectionType) {
        Logging.d(LOG_TAG, " :onPaymentReaderConnected : " + readerType);
    }

    /**
     * Clearing these flags lets a reconnected reader report the payment option again and start a
     * new contactless transaction.
     */
    @Override
    public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
        Logging.d(LOG_TAG, " :onPaymentReaderDisconnected");

        if (mTransactionSession != null) {
            mTransactionSession.setTransactionAttemptNotified(false);
            mTransactionSession.setReaderActivatedForContactLessTransaction(false);
        }
    }

    @Override
    public void onConnectedReaderSoftwareUpdateComplete() {
    }

    @Override
    public void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> readers) {
    }

    @Override
    public void onActiveReaderChanged(CardReaderListener.ReaderTypes readerType) {
    }

    @Override
    public void onConnectedReaderNeedsSoftwareUpdate(boolean isOptional) {
    }

    @Override
    public boolean getIgnoreHardwareReaders() {
        synchronized (mStateLock) {
            return mIgnoreHardwareReaders;
        }
    }

    @Override
    public void setIgnoreHardwareReaders(boolean toIgnore) {
        Logging.i(LOG_TAG, "setIgnoreHardwareReaders toIgnore: " + toIgnore);
        synchronized (mStateLock) {
            if (mState == TransactionManagerState.NotDoingPayment) {
                boolean oldIgnore = mIgnoreHardwareReaders;
                mIgnoreHardwareReaders = toIgnore;

                if (!oldIgnore && toIgnore) {
                    unregisterWithCardReaderConnectionListener();
                } else if (oldIgnore && !toIgnore) {
                    registerWithCardReaderConnectionListener();
                }
            }
        }
    }

    /**
     * Voids any active payments in this transaction manager.
     */
    @Override
    public void voidActivePayment() {
        Logging.i(LOG_TAG, "voidActivePayment");
        mCardReaderEvent = CardReaderListener.CardReaderEvents.RequestToCancel;
        voidFinalizePayment();
    }

    /**
     * The card's own signature flag decides the next state, and only WaitingForSignature posts an
     * event; without a card the state is left as is.
     */
    private void setPreFinalizeStateForEmv() {
        Logging.i(LOG_TAG, "setPreFinalizeStateForEMV");
        if (mTransactionSession.getCreditCard() != null) {
            if (mTransactionSession.getCreditCard().isSignatureRequired()) {
                setState(TransactionManagerState.WaitingForSignature);
                emitPaymentEvent(TransactionListener.PaymentEventType.WaitingForSignature);
            } else {
                setState(TransactionManagerState.NoSignatureRequired);
            }
        }
    }

    /**
     * Asserts a non-null error before mapping it to a public PaymentErrors value.
     */
    private PPError<PaymentErrors> paymentErrorFromServiceError(ServiceError serviceError) {
        SDKAssert.assertNotNull(serviceError);
        return mErrorMapper.getError(serviceError);
    }

    @Override
    public String serializeTransactionRecord(TransactionRecord transactionRecord) {
        String transactionRecordString = null;
        Logging.i(LOG_TAG, "serializeTransactionRecord");
        if (transactionRecord != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(transactionRecord);

                oos.flush();
                oos.close();
                transactionRecordString = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));

            } catch (IOException e) {
                Logging.e(LOG_TAG, "TransactionRecordSerialization : IO exception during serialization. Exception: ", e);
                transactionRecordString = null;
            }
        }
        return transactionRecordString;
    }

    @Override
    public TransactionRecord reconstructTransactionRecord(String transactionRecordString) {
        Logging.i(LOG_TAG, "reconstructTransactionRecord");
        TransactionRecord transactionRecord = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(transactionRecordString.getBytes(), Base64.DEFAULT));
            ObjectInputStream ois = new ObjectInputStream(bis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isTransactionRecordClassName(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in transaction record");
                    }
                    return super.resolveClass(desc);
                }
            };
            transactionRecord = (TransactionRecord) ois.readObject();
        } catch (IOException e) {
            Logging.e(LOG_TAG, "TransactionRecordSerialization : IO exception during reconstruction. Exception: ", e);
            transactionRecord = null;
        } catch (ClassNotFoundException e) {
            Logging.e(LOG_TAG, "TransactionRecordSerialization : ClassNotFoundException during reconstruction. Exception: " + e);
            transactionRecord = null;
        }
        return transactionRecord;
    }

    /**
     * Array names are unwrapped first. "[I" reduces to one character and is accepted as a
     * primitive array, and "[[Ljava.lang.String;" reduces to java.lang.String. The remaining name
     * must start with com.paypal. or java., so "org.example.Foo" is rejected.
     */
    private static boolean isTransactionRecordClassName(String name) {
        String elementName = name;
        if (elementName.startsWith("[")) {
            while (elementName.startsWith("[")) {
                elementName = elementName.substring(1);
            }
            if (elementName.length() == 1) {
                return true;
            }
            if (elementName.startsWith("L") && elementName.endsWith(";")) {
                elementName = elementName.substring(1, elementName.length() - 1);
            }
        }
        return elementName.startsWith("com.paypal.") || elementName.startsWith("java.");
    }

    @Override
    public void finalizePayment(TransactionRecord transactionRecord, Bitmap signature,
                                final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "Finalize payment entry");
        Logging.addToAPIStackTrace("finalizePayment");
        listenForCardData(false);
        unRegisterForCardReaderEvents();
        synchronized (mStateLock) {
            setTransactionFinalize();
            setState(TransactionManagerState.FinalizingPayment);
            String encodedSignature = null;
            if (signature != null) {
                encodedSignature = encodeBitmap(signature);
            }
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "calling finalizePayment API with action as PROCEED");
            PaymentService paymentService = PaymentServiceImpl.getInstance();
            ServiceCallback<TransactionRecord> finalizeCallback = new ServiceCallback<TransactionRecord>() {
                @Override
                public void invoke(TransactionRecord response) {
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got the response finalizePayment API with action as PROCEED. isSuccess: " + isSuccess());
                    // Success needs a transaction id. A failed EMV finalize is also voided with a
                    // cancel request before the error is reported and the session ends.
                    if (response != null && response.getTransactionId() != null) {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got the successful response finalizePayment API with action as PROCEED");
                        mTransactionSession.getInvoice().markAsPaid(null);
                        asyncFinalizePaymentCompleteSuccess(response, completionCallback);
                    } else {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got the failure response finalizePayment API with action as PROCEED");
                        if (mIsEMVTransaction) {
                            mCardReaderEvent = CardReaderListener.CardReaderEvents.RequestToCancel;
                            voidFinalizePayment();
                            mTransactionSession.getInvoice().markAsFailed();
                        }
                        List<ServiceError> errors = getErrors();
                        PPError<PaymentErrors> paymentError;
                        if (errors != null && errors.size() > 0) {
                            ServiceError serviceError = getErrors().get(0);
                            paymentError = paymentErrorFromServiceError(serviceError);
                        } else {
                            paymentError = new PPError<PaymentErrors>(PaymentErrors.ServerError, "unknown error");
                        }
                        asyncEndFinalizeAttempt(paymentError, completionCallback);
                    }
                }
            };
            String emvDataForFinalize = mTransactionSession.getEMVDataForFinalize();
            if (StringUtil.isNotEmpty(emvDataForFinalize) && !mTransactionSession.isContactLessMSDTransaction()) {
                mIsEMVTransaction = true;
                mTransactionSession.getInvoice().markAsAuthorized();
                paymentService.finalizePaymentForEmv(transactionRecord, emvDataForFinalize, encodedSignature, FinalizePaymentAction.Proceed.name(), finalizeCallback);
            } else {
                paymentService.finalizePaymentForCard(transactionRecord, encodedSignature, finalizeCallback);
            }
        }
    }

    /**
     * Returns true when the request was refused and the error already delivered: a null record, or
     * an empty destination.
     */
    private boolean endSendReceiptEarlyIfInvalid(TransactionRecord transactionRecord, String sendTo,
                                                 DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> completionCallback) {
        boolean ended = true;
        if (transactionRecord == null) {
            completionCallback.onError(new PPError<SendReceiptErrors>(SendReceiptErrors.BadConfiguration, "Transaction record required."));
            Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvlid: transaction record is null. Hence can't send receipt");
        } else {
            PPError<SendReceiptErrors> error = validateEmailOrPhone(sendTo);
            if (error != null) {
                completionCallback.onError(error);
                Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvalid: invalid email or phone");
            } else {
                ended = false;
            }
        }
        return ended;
    }

    /**
     * Only emptiness is checked; the destination's format is not validated.
     */
    private PPError<SendReceiptErrors> validateEmailOrPhone(String sendTo) {
        return StringUtil.isEmpty(sendTo)
                ? new PPError<SendReceiptErrors>(SendReceiptErrors.BadConfiguration, "Email address or Phone number required.")
                : null;
    }

    @Override
    public void sendReceipt(final TransactionRecord transactionRecord, String sendTo, SendReceiptTransactionType transactionType,
                            final DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> completionCallback) {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), transactionRecord != null ? transactionRecord.getInvoice() : null,
                "sendReceipt API called with TransactionRecord: " + transactionRecord + " sendTo: " + sendTo + " transactionType: " + transactionType);
        Logging.addToAPIStackTrace("sendReceipt: TransactionRecord");
        if (endSendReceiptEarlyIfInvalid(transactionRecord, sendTo, completionCallback)) {
            Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvalid returned true. Hence can't send receipt");
            return;
        }

        Logging.d(LOG_TAG, "sendReceipt: invoice id : " + transactionRecord.getPayPalInvoiceId());
        boolean isEmail = false;
        // A saved address comes masked ("n****@example.com"), which no email pattern accepts; a
        // phone number never holds an '@'.
        if (sendTo.contains("@")) {
            isEmail = true;
            Logging.d(LOG_TAG, "sendReceipt: email provided : " + sendTo);
        }
        PaymentService paymentService = PaymentServiceImpl.getInstance();
        ServiceCallback<Boolean> receiptCallback = new ServiceCallback<Boolean>() {
            @Override
            public void invoke(Boolean status) {
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), transactionRecord.getInvoice(), "got the response for sendReceipt API call. isSuccess: " + isSuccess());
                if (isSuccess()) {
                    completionCallback.onSuccess(status);
                } else {
                    List<ServiceError> errors = getErrors();
                    if (errors != null && errors.size() > 0) {
                        ServiceError serviceError = getErrors().get(0);
                        completionCallback.onError(new PPError<SendReceiptErrors>(SendReceiptErrors.Failure, serviceError.getErrorCode(), serviceError.getMessage()));
                    } else {
                        completionCallback.onError(new PPError<SendReceiptErrors>(SendReceiptErrors.Unknown, "Unknown error."));
                    }
                }
            }
        };
        paymentService.sendReceipt(transactionRecord, sendTo, isEmail, getSendReceiptTransactionTypeString(transactionType), receiptCallback);
    }

    /**
     * Declined maps to DECLINE, Cancelled to VOID and Refund to REFUND; any other type, including
     * null, is sent as SALE.
     */
    private String getSendReceiptTransactionTypeString(SendReceiptTransactionType transactionType) {
        String transactionTypeString = "SALE";
        if (SendReceiptTransactionType.DeclinedTransaction == transactionType) {
            transactionTypeString = "DECLINE";
        } else if (SendReceiptTransactionType.CancelledTransaction == transactionType) {
            transactionTypeString = "VOID";
        } else if (SendReceiptTransactionType.RefundTransaction == transactionType) {
            transactionTypeString = "REFUND";
        }
        return transactionTypeString;
    }

    /**
     * Same contract as the record overload, but it requires an invoice.
     */
    private boolean endSendReceiptEarlyIfInvalid(Invoice invoice, String sendTo,
                                                 DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> completionCallback) {
        boolean ended = true;
        Logging.i(LOG_TAG, "endSendReceiptEarlyIfInvalid");
        if (invoice == null) {
            completionCallback.onError(new PPError<SendReceiptErrors>(SendReceiptErrors.BadConfiguration, "Invoice required."));
            Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvalid no invoice specified");
        } else {
            PPError<SendReceiptErrors> error = validateEmailOrPhone(sendTo);
            if (error != null) {
                completionCallback.onError(error);
                Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvalid validate email or phone failed. Hence we can't send receipt");
            } else {
                ended = false;
            }
        }
        return ended;
    }

    @Override
    public void sendReceipt(final Invoice invoice, String sendTo, SendReceiptTransactionType transactionType,
                            final DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> completionCallback) {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), invoice,
                "sendReceipt API called with invoice " + (invoice != null ? invoice.getId() : null) + " sendTo: " + sendTo + " transactionType: " + transactionType);
        Logging.addToAPIStackTrace("sendReceipt: Invoice");
        if (endSendReceiptEarlyIfInvalid(invoice, sendTo, completionCallback)) {
            Logging.e(LOG_TAG, "endSendReceiptEarlyIfInvalid returned true. Hence can't send receipt");
            return;
        }

        Logging.d(LOG_TAG, "sendReceipt: invoice id : " + invoice.getId());
        boolean isEmail = false;
        if (Patterns.EMAIL_ADDRESS.matcher(sendTo).matches()) {
            isEmail = true;
            Logging.d(LOG_TAG, "sendReceipt: email provided : " + sendTo);
        }
        PaymentService paymentService = PaymentServiceImpl.getInstance();
        ServiceCallback<Boolean> receiptCallback = new ServiceCallback<Boolean>() {
            @Override
            public void invoke(Boolean status) {
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), invoice, "got the response for sendReceipt API call. isSuccess: " + isSuccess());
                if (isSuccess()) {
                    Logging.d(LOG_TAG, "sendReceipt Success");
                    completionCallback.onSuccess(status);
                } else {
                    Logging.e(LOG_TAG, "sendReceipt failure");
                    List<ServiceError> errors = getErrors();
                    if (errors != null && errors.size() > 0) {
                        ServiceError serviceError = getErrors().get(0);
                        completionCallback.onError(new PPError<SendReceiptErrors>(SendReceiptErrors.Failure, serviceError.getErrorCode(), serviceError.getMessage()));
                    } else {
                        completionCallback.onError(new PPError<SendReceiptErrors>(SendReceiptErrors.Unknown, "Unknown error."));
                    }
                }
            }
        };
        paymentService.sendReceipt(invoice, sendTo, isEmail, getSendReceiptTransactionTypeString(transactionType), receiptCallback);
    }

    /**
     * Checked in order: a cancel request gives Canceled, a decline request gives Declined, and no
     * record with no take-payment in flight gives Canceled. Anything else keeps the Declined
     * default, for example a record present with no request recorded. After posting,
     * mCardReaderEvent is cleared.
     */
    private void emitVoidPaymentEvent() {
        Logging.i(LOG_TAG, "emitVoidPaymentEvent");
        TransactionListener.PaymentEventType message = TransactionListener.PaymentEventType.TransactionDeclined;

        if (mCardReaderEvent == CardReaderListener.CardReaderEvents.RequestToCancel) {
            message = TransactionListener.PaymentEventType.TransactionCanceled;
        } else if (mCardReaderEvent == CardReaderListener.CardReaderEvents.RequestToDecline) {
            message = TransactionListener.PaymentEventType.TransactionDeclined;
        } else if (mTransactionSession.getTransactionRecord() == null && !mIsMTPInProgress) {
            // No card was presented and the user cancelled.
            message = TransactionListener.PaymentEventType.TransactionCanceled;
        }
        if (message != null) {
            emitPaymentEvent(message);
            mCardReaderEvent = null;
        }
    }

    /**
     * When nothing can exist on the backend, only the void event is posted and the state is left
     * alone. Otherwise VoidingPayment is entered and CancelInProgress posted. With a record, an
     * EMV finalize with the Void action ends the session whatever its result. Without one, the
     * pending take-payment callback sees VoidingPayment and calls here again.
     */
    private void voidFinalizePayment() {
        Logging.i(LOG_TAG, "VOID Finalize Payment called");

        listenForCardData(false);
        unRegisterForCardReaderEvents();

        if (mTransactionSession.getTransactionRecord() == null && !mIsMTPInProgress) {
            emitVoidPaymentEvent();
        } else {
            setState(TransactionManagerState.VoidingPayment);
            emitVoidPaymentInProgressEvent();
            if (mTransactionSession.getTransactionRecord() == null) {
                Logging.d(LOG_TAG, "No trxn record found.");
            } else {
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "calling finalizePayment API with action as VOID");
                PaymentService paymentService = PaymentServiceImpl.getInstance();
                ServiceCallback<TransactionRecord> postMerchantCallback = new ServiceCallback<TransactionRecord>() {
                    @Override
                    public void invoke(TransactionRecord response) {
                        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got the response for finalizePayment API with action as VOID. Success: " + isSuccess());
                        emitVoidPaymentEvent();
                        markPaymentSessionEnded();
                    }
                };

                paymentService.finalizePaymentForEmv(mTransactionSession.getTransactionRecord(), mTransactionSession.getEMVDataForFinalize(), null, FinalizePaymentAction.Void.name(), postMerchantCallback);
            }
        }
    }

    private void emitVoidPaymentInProgressEvent() {
        emitPaymentEvent(TransactionListener.PaymentEventType.TransactionCancelInProgress);
    }

    /**
     * With a controller, the success goes through a PostAuthorize hand-off on the main thread;
     * without one it is delivered directly.
     */
    private void emitPostAuthorizeCallout(boolean authorizeFailed, TransactionRecord transactionRecord, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "emitPostAuthorizeCallout : authfailed : " + authorizeFailed + " Transaction record : " + transactionRecord);
        if (mTransactionSession.getTransactionController() != null) {
            Logging.d(LOG_TAG, "mCustomTransactionController present");
            Runnable message = new InterceptEventMessage(authorizeFailed, false, transactionRecord, completionCallback);
            mHandler.post(message);
        } else {
            asyncAuthorizePaymentCompleteSuccess(transactionRecord, completionCallback);
        }
    }

    /**
     * With a controller, the failure goes through the PostAuthorize hand-off; without one the
     * attempt ends and the state resets.
     */
    private void emitPostAuthorizeCallout(boolean authorizeFailed, PPError<PaymentErrors> paymentError, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "emitPostAuthorizeCallout : authfailed : " + authorizeFailed + " publicPaymentError : " + paymentError);
        if (mTransactionSession.getTransactionController() != null) {
            Logging.d(LOG_TAG, "mCustomTransactionController present");
            Runnable message = new InterceptEventMessage(authorizeFailed, paymentError, completionCallback);
            mHandler.post(message);
        } else {
            asyncEndAuthorizeAttempt(paymentError, completionCallback);
        }
    }

    /**
     * Arms or disarms the reader through the manager's waitForAuthorization and
     * cancelWaitForAuthorization, and does nothing when the monitor is disabled.
     */
    public void listenForCardData(boolean shouldListen) {
        Logging.d(LOG_TAG, "listen for card swipes : " + shouldListen + " cardReaderMonitorEnabled: " + mIsCardReaderMonitorEnabled);
        if (mIsCardReaderMonitorEnabled) {
            if (shouldListen) {
                CardReaderManagerImpl.getInstance().waitForAuthorization();
            } else {
                CardReaderManagerImpl.getInstance().cancelWaitForAuthorization();
            }
        }
    }

    @Override
    public void initiateEMVTransaction(BigDecimal amount, Currency currency,
                                       InitiateTransactionEnum initiateTransactionEnum, boolean isContactless) {
        Logging.i(LOG_TAG, "initiateEMVTransaction amount: " + amount);
        Logging.addToAPIStackTrace("initiateEMVTransaction: Amount: " + amount);
        if (!isValidAmount(amount) || !isValidMerchantCurrency(currency)) {
            Logging.e(LOG_TAG, "initiateEMVTransaction : Invalid invoice amount or currency.");
            return;
        }
        long amountInCents = amount.multiply(BigDecimal.valueOf(100L)).longValue();

        switch (initiateTransactionEnum) {
            case Sale:
                mCardReaderMgrImpl.initiateEmvSaleTransaction(amountInCents, currency, isContactless);
                mTransactionSession.setWrongOnlineErrorReceived(false);
                break;
            case Refund:
                mCardReaderMgrImpl.initiateEmvRefundTransaction(amountInCents, currency, isContactless);
                break;
            default:
                break;
        }
    }

    /**
     * A transaction starts only for an amount within MerchantUtil's bounds on a chip-and-pin
     * reader with no pending mandatory update. A card already inserted reports EMV_Chip instead.
     * An out-of-bounds amount refreshes the reader display, which shows idle for zero.
     */
    private boolean shouldReaderStartATransaction(BigDecimal amount) {
        boolean shouldStartATransaction = false;
        if (!MerchantUtil.isAmountTooLow(amount) && !MerchantUtil.isAmountTooHigh(amount)) {
            if (mCardReaderMgrImpl.getActiveReaderType() == CardReaderListener.ReaderTypes.ChipAndPinReader) {
                if (mCardReaderMgrImpl.isCardInsertedInMiuraReader()) {
                    Logging.v(LOG_TAG, "The card is already inserted, hence, NOT starting a contact transaction.");
                    notifyUserPaymentOptionSelected(TransactionController.PaymentOption.EMV_Chip);
                } else {
                    if (!mCardReaderMgrImpl.isMandatoryUpdateRequired()) {
                        shouldStartATransaction = true;
                    }
                }
            }
        } else {
            Logging.e(LOG_TAG, "The entered amount was out of bounds.");
            updateAmountOnReader(amount);
        }
        return shouldStartATransaction;
    }

    @Override
    public void activateReaderForPayment() {
        Logging.i(LOG_TAG, "activateReaderForPayment IN");
        Logging.addToAPIStackTrace("activateReaderForPayment");
        BigDecimal amount = mTransactionSession.getInvoice().getGrandTotal();

        if (shouldReaderStartATransaction(amount)) {
            if (MerchantUtil.isThisAContactLessTransaction(amount)) {
                if (!mTransactionSession.isReaderActivatedForContactLessTransaction()) {
                    mTransactionSession.setCurrency(PayPalHereSDK.getMerchantManager().getActiveMerchant().getMerchantCurrency());
                    mTransactionSession.setSDKCurrency(Currency.toCurrency(mTransactionSession.getCurrency()));
                    mTransactionSession.setReaderActivatedForContactLessTransaction(true);
                    InitiateTransactionEnum initiateTransactionEnum = getCurrentTransactionEnum();
                    if (initiateTransactionEnum != null && initiateTransactionEnum.equals(InitiateTransactionEnum.Refund)) {
                        mTransactionSession.setRefundAmount(mTransactionSession.getInvoice().getGrandTotal());
                    }
                    initiateEMVTransaction(mTransactionSession.getAmount(), mTransactionSession.getSDKCurrency(), initiateTransactionEnum, true);
                }
            } else {
                mEMVUITransactionController.showInsertCardDialogOnlyOnReader();
            }
        } else {
            Logging.v(LOG_TAG, "If the amount is too low or if the card is already inserted, dont go any further with starting aa contactless trxn or even, displaying a insert or swipe dialog.");
        }
    }

    @Override
    public void deActivateReaderForPayment() {
        Logging.i(LOG_TAG, "deActivateReaderForPayment");
        Logging.addToAPIStackTrace("deActivateReaderForPayment");
        if (mTransactionSession != null) {
            mTransactionSession.setReaderActivatedForContactLessTransaction(false);
        }
        mCardReaderMgrImpl.stopTransaction();
        resetCardReaderDisplay();
    }

    /**
     * Accepts an amount only when its value times 100, as a double, is above zero, so negative
     * amounts and zero fail.
     */
    private boolean isValidAmount(BigDecimal amount) {
        return (amount != BigDecimal.ZERO && amount.doubleValue() * 100 > 0.0);
    }

    private boolean isValidMerchantCurrency(Currency currency) {
        return (SDKCore.getActiveMerchant() != null && SDKCore.getActiveMerchant().getMerchantCurrency() != null && Currency.toCurrency(SDKCore.getActiveMerchant().getMerchantCurrency()) != null);
    }

    @Override
    public void authorizePayment(PaymentType paymentType,
                                 DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback) {
        Logging.i(LOG_TAG, "authorizePayment paymentType: " + paymentType);
        Logging.addToAPIStackTrace("authorizePayment: paymentType");
        if (completionCallback == null) {
            Logging.e(LOG_TAG, "authorizePayment: responseHandler is null while calling the authorizePayment.");
            return;
        }

        mIsAuthPayment = true;
        mTransactionSession.setPaymentType(paymentType);
        processPayment(mTransactionSession.getPaymentType(), mTransactionSession.getTransactionController(), completionCallback);
    }

    @Override
    public void capturePayment(
            final TransactionRecord transactionRecord,
            final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.i(LOG_TAG, "capturePayment invoked.");
        Logging.addToAPIStackTrace("capturePayment: TransactionRecord");
        if (responseHandler == null) {
            Logging.e(LOG_TAG, "capturePayment: responseHandler is null while calling the capturePayment.");
            return;
        }

        if (endPaymentEarlyIfStateIsIncorrect(transactionRecord, responseHandler)) {
            Logging.d(LOG_TAG, "capturePayment: endCapturePaymentEarlyIfStateIsIncorrect returns true. Hence can't complete capture payment.");
            return;
        }

        InvoiceServiceImpl.getInstance().updateInvoice((InvoiceImpl) transactionRecord.getInvoice(), new ServiceCallback<InvoiceStatus>() {

            @Override
            public void invoke(InvoiceStatus response) {
                if (isSuccess() && response != null) {
                    Logging.d(LOG_TAG, "capturePayment: updateInvoice success");
                    performCapture(transactionRecord, responseHandler);
                } else {
                    Logging.e(LOG_TAG, "capturePayment: updateInvoice failure");
                    FailedPaymentProcessMessage capturePaymentFailed = new FailedPaymentProcessMessage(getPaymentError(getErrors()), responseHandler);
                    mHandler.post(capturePaymentFailed);
                }
            }
        });
    }

    /**
     * Captures the invoice's full grand total. Success ends the session through
     * SuccessfulPaymentProcessMessage, and failure ends it through FailedPaymentProcessMessage.
     */
    private void performCapture(final TransactionRecord transactionRecord, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.i(LOG_TAG, "performCapture");
        PaymentServiceImpl.getInstance().capturePayment(transactionRecord, transactionRecord.getInvoice().getGrandTotal(), true, new ServiceCallback<TransactionRecord>() {

            @Override
            public void invoke(TransactionRecord response) {
                Runnable message = null;
                if (isSuccess() && response != null) {
                    Logging.d(LOG_TAG, "performCapture: capturePayment response success.");
                    message = new SuccessfulPaymentProcessMessage(response, responseHandler);
                } else {
                    Logging.e(LOG_TAG, "performCapture: capturePayment response failure.");
                    message = new FailedPaymentProcessMessage(getPaymentError(getErrors()), responseHandler);
                }
                mHandler.post(message);
            }
        });
    }

    @Override
    public void voidAuthorization(
            final TransactionRecord transactionRecord,
            final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        Logging.d(LOG_TAG, "voidAuthorization");
        Logging.addToAPIStackTrace("voidAuthorization");
        if (responseHandler == null) {
            Logging.e(LOG_TAG, "voidAuthorization: responseHandler is null while calling the voidAuthorization.");
            return;
        }

        if (endPaymentEarlyIfStateIsIncorrect(transactionRecord, responseHandler)) {
            Logging.e(LOG_TAG, "voidAuthorization: endVoidPaymentEarlyIfStateIsIncorrect returned true. Hence can't proceed further with void authorization.");
            return;
        }

        PaymentServiceImpl.getInstance().voidAuthorization(transactionRecord, new ServiceCallback<TransactionRecord>() {

            @Override
            public void invoke(TransactionRecord response) {
                Runnable message = null;
                if (isSuccess() && response != null) {
                    Logging.d(LOG_TAG, "voidAuthorization response success");
                    message = new SuccessfulPaymentProcessMessage(response, responseHandler);
                } else {
                    Logging.d(LOG_TAG, "voidAuthorization response failure");
                    message = new FailedPaymentProcessMessage(getPaymentError(getErrors()), responseHandler);
                }
                mHandler.post(message);
            }
        });
    }

    /**
     * A bad state reports BadConfiguration without touching mState, while an invalid record
     * reports through uiThreadOnlyEndPayment, which also resets the state.
     */
    private boolean endPaymentEarlyIfStateIsIncorrect(final TransactionRecord transactionRecord,
                                                      DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
        boolean ended = false;
        Logging.i(LOG_TAG, "endPaymentEarlyIfStateIsIncorrect");
        if (mState != TransactionManagerState.NotDoingPayment && mState != TransactionManagerState.WaitingForSignature) {
            responseHandler.onError(new PPError<PaymentErrors>(PaymentErrors.BadConfiguration));
            Logging.e(LOG_TAG, "endPaymentEarlyIfStateIsIncorrect: Payment failing - Bad State.   Current State: " + mState.toString());
            ended = true;
        } else if (!isValidTransactionRecord(transactionRecord)) {
            Logging.e(LOG_TAG, "endPaymentEarlyIfStateIsIncorrect: Invalid record while calling capturePayment. Hence bailing!");
            uiThreadOnlyEndPayment(responseHandler, PaymentErrors.BadConfiguration, "Invalid transaction record.");
            ended = true;
        }
        return ended;
    }

    /**
     * A capturable record needs an invoice and a non-empty authorization id.
     */
    private boolean isValidTransactionRecord(TransactionRecord transactionRecord) {
        return (transactionRecord != null && transactionRecord.getInvoice() != null && !StringUtil.isEmpty(transactionRecord
                .getAuthorizationId()));
    }

    /**
     * The controller hears about the chosen option at most once per attempt and never after the
     * flow has ended. Refund sessions use the refund callback. Disconnect, resetCardData and
     * resetTransactionInitiation clear the notified flag.
     */
    private void notifyUserPaymentOptionSelected(TransactionController.PaymentOption paymentOption) {
        Logging.i(LOG_TAG, "notifyUserPaymentOptionSelected option: " + paymentOption);
        if (!mTransactionSession.isTransactionAttemptNotified() && mState != TransactionManagerState.NotDoingPayment) {
            mTransactionSession.setTransactionAttemptNotified(true);
            TransactionController controller = mTransactionSession.getTransactionController();

            if (controller != null) {
                if (mTransactionSession.isRefund()) {
                    controller.onUserRefundOptionSelected(paymentOption);
                } else {
                    controller.onUserPaymentOptionSelected(paymentOption);
                }
            }
        }
    }

    /**
     * The setters below write straight into the current session and need one to exist; the EMV and
     * swipe flows use them to store results.
     */
    public void setFallbackSwipeToTransactionSession(boolean fallbackSwipe) {
        mTransactionSession.setFallbackSwipe(fallbackSwipe);
    }

    public void setEMVDataForFinalizeToTransactionSession(String emvData) {
        mTransactionSession.setEMVDataForFinalize(emvData);
    }

    /**
     * A failed or declined swipe records its end result, then reopens card entry so another card
     * can be presented.
     */
    public void onSwipeMTPFailure() {
        setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionFail);
        resetTransactionInitiation();
    }

    public void onSwipeDecline() {
        setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionDecline);
        resetTransactionInitiation();
    }

    /**
     * mState is written directly, bypassing the VoidingPayment guard and setState's side effects,
     * so the reader is re-armed explicitly first.
     */
    private void resetTransactionInitiation() {
        listenForCardData(true);
        mTransactionSession.setTransactionAttemptNotified(false);
        mState = TransactionManagerState.NeedPaymentType;
        registerForTransactionInitiationEvents();
    }

    public void setEndResultToTransactionSession(TransactionSession.TransactionStatus transactionEndResult) {
        mTransactionSession.setFinalTransactionResult(transactionEndResult);
    }

    public void setPayResponseToTransactionSession(PaymentResponse payResponse) {
        mTransactionSession.setPayResponse(payResponse);
    }

    public void setCashCheckRefundResponseToTransactionSession(InvoiceStatus invoiceStatus) {
        mTransactionSession.setCashorCheckRefunResponseStatus(invoiceStatus);
    }

    public void setResponseToTransactionSession(PaymentResponse payResponse) {
        mTransactionSession.setTransactionResponse(payResponse);
    }

    public void setBitmapToTransactionSession(Bitmap bitmap) {
        mTransactionSession.setBitmap(bitmap);
    }

    public void setCardDataToTransactionSession(SecureCreditCard creditCard) {
        mTransactionSession.setCreditCard(creditCard);
    }

    public void setIsOfflinePinToTransactionSession(boolean isOfflinePin) {
        mTransactionSession.setIsOfflinePin(isOfflinePin);
    }

    /**
     * Only the contact-fallback flag is cleared.
     */
    public void clearErrorValueInTransactionSession() {
        mTransactionSession.setFallbackToAContactTransaction(false);
    }

    public void setPinRequiredForContactlessToTransactionSession(boolean isWaitingForContactlessPIN) {
        mTransactionSession.setWaitingForContactlessPIN(isWaitingForContactlessPIN);
    }

    /**
     * Only the first service error is mapped; a null or empty list becomes ServerError with
     * "unknown error".
     */
    private PPError<PaymentErrors> getPaymentError(List<ServiceError> serviceErrors) {
        PPError<PaymentErrors> paymentError = null;
        if (serviceErrors != null && serviceErrors.size() > 0) {
            ServiceError serviceError = serviceErrors.get(0);
            paymentError = paymentErrorFromServiceError(serviceError);
        } else {
            paymentError = new PPError<PaymentErrors>(PaymentErrors.ServerError, "unknown error");
        }
        return paymentError;
    }

    /**
     * Only contactless card data is checked; other sources always pass. BigDecimal.equals also
     * compares scale, so a start amount of 10.0 and a total of 10.00 count as different.
     */
    private boolean validateAmountForContactLessTransaction() {
        boolean isAmountCorrect = true;
        SecureCreditCard creditCard = mTransactionSession.getCreditCard();
        if (creditCard != null && (SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP.equals(creditCard.getDataSourceType()) || SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD
                .equals(creditCard.getDataSourceType()))) {
            BigDecimal amountUsedForTransaction = mTransactionSession.getAmount();
            BigDecimal currentTotal = mTransactionSession.getInvoice().getGrandTotal();
            isAmountCorrect = currentTotal.equals(amountUsedForTransaction);
        }
        return isAmountCorrect;
    }

    /**
     * Needs both an EMV controller and a session controller. The activated flag is cleared before
     * asking the app, so choosing a contactless retry starts a new contactless transaction. Any
     * option other than the two retries becomes a cancel, reported as TransactionCanceled.
     */
    public void handleContactlessListenerTimeout() {
        Logging.v(LOG_TAG, "handleContactlessListenerTimeout");
        mEMVUITransactionController.getDialogManager().showContactlessTimeoutMessageOnReader();
        mTransactionSession.setReaderActivatedForContactLessTransaction(false);
        mTransactionSession.getTransactionController().onContactlessReaderTimeout(mEMVUITransactionController.getTransactionFlow().getActivity(), new TransactionController.ContactlessReaderTimeoutOptionsHandler() {

            @Override
            public void onTimeout(TransactionController.ContactlessReaderTimeoutOptions option) {
                Logging.v(LOG_TAG, "handleContactlessListenerTimeout onTimeout option: " + option);
                switch (option) {
                    case RETRY_WITH_CONTACTLESS:
                        activateReaderForPayment();
                        break;

                    case RETRY_WITHOUT_CONTACTLESS:
                        mEMVUITransactionController.showInsertCardDialogOnlyOnReader();
                        break;

                    default:
                        mCardReaderEvent = CardReaderListener.CardReaderEvents.RequestToCancel;
                        emitVoidPaymentEvent();
                        break;
                }
            }
        });
    }

    /**
     * The refund flag fixed when the session was created decides Sale or Refund.
     */
    public InitiateTransactionEnum getCurrentTransactionEnum() {
        return mTransactionSession.isRefund() ? InitiateTransactionEnum.Refund : InitiateTransactionEnum.Sale;
    }

    /**
     * Installed once authorization begins, so the terminal's approve, decline and cancel requests
     * drive finalization or a void.
     */
    public class TransactionProgressListener extends CardReaderEventListenerAdapter {

        @Override
        public void onApproveRequest(String emvData) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got the approve request from terminal");
            if (!mTransactionSession.isContactLessMSDTransaction()) {
                setEMVDataForFinalizeToTransactionSession(emvData);
                setPreFinalizeStateForEmv();
            }
        }

        @Override
        public void onDeclineRequest(String emvData) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got the decline request from terminal");
            mCardReaderEvent = CardReaderListener.CardReaderEvents.RequestToDecline;
            setEMVDataForFinalizeToTransactionSession(emvData);
            voidFinalizePayment();
        }

        @Override
        public void onCancelRequest(boolean cancelledFromCardReader) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got the cancel request from terminal");
            mCardReaderEvent = CardReaderListener.CardReaderEvents.RequestToCancel;
            voidFinalizePayment();
        }

        @Override
        public void onCardRemoved() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got card removed event from terminal");
        }
    }

    /**
     * Active while the card is being presented; it turns reader events into dialogs, battery
     * checks and the payment-option notification.
     */
    public class TransactionInitiationListener extends CardReaderEventListenerAdapter {
        /**
         * Set on insertion so that only the first battery response or charging event after a card
         * insert triggers the notification.
         */
        private boolean mQueryBattery = false;

        @Override
        public void onCardInserted() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got card inserted event from terminal");
            mQueryBattery = true;
            if (mTransactionSession.isReaderActivatedForContactLessTransaction()) {
                mCardReaderMgrImpl.stopTransaction();
            }
            mCardReaderMgrImpl.getBatteryLevel();

            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.clearDialog();
            }
        }

        @Override
        public void onBatteryLevelReceived(int batteryLevel) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got battery level event from terminal. batteryLevel: " + batteryLevel);
            if (mQueryBattery) {
                mQueryBattery = false;
                // Below this battery level the transaction is not started
                if (20 > batteryLevel) {
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "Battery level is less than the threshold value. Hence not proceeding with transaction");
                    mEMVUITransactionController.showLowBatteryAlertDialog();

                    mCardReaderEventSession.setListener(new CardReaderEventListenerAdapter() {
                        @Override
                        public void onCardRemoved() {
                            if (mEMVUITransactionController != null) {
                                mEMVUITransactionController.clearDialog();
                            }
                            registerForTransactionInitiationEvents();
                        }
                    });
                } else {
                    Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "Battery level looks good. Going further with notifying the user about payment option selected");
                    notifyUserPaymentOptionSelected(TransactionController.PaymentOption.EMV_Chip);
                }
            }
        }

        @Override
        public void onBatteryCharging() {
            if (mQueryBattery) {
                mQueryBattery = false;
                Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got battery charging event from terminal. Proceeding further with notifying the user about payment option selected");
                notifyUserPaymentOptionSelected(TransactionController.PaymentOption.EMV_Chip);
            }
        }

        @Override
        public void onBrokenChipCard(boolean isBrokenChipCard) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got broken chip event from terminal.");
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showBrokenChipDialog(isBrokenChipCard);
            }
        }

        @Override
        public void onNotAllowedSwipe() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got swipe not allowed event from terminal.");
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showSwipeNotAllowedDialog();
            }
        }

        @Override
        public void onTerminalHardwareError() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got terminal hardware error event from terminal.");
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showTerminalHardwareErrorDialog();
            }
        }

        @Override
        public void onCardInsertRequested() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got card insert request event from terminal.");
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showContactlessRetryDialog(false, true);
            }
        }

        @Override
        public void onCardInsertOrSwipeRequested() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got card insert or swipe request event from terminal.");
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showContactlessRetryDialog(true, false);
            }
        }

        @Override
        public void onPinRequired() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got PIN required event from terminal. Notifying the user about payment option selected as contactless");
            notifyUserPaymentOptionSelected(TransactionController.PaymentOption.EMV_Contactless);
            setPinRequiredForContactlessToTransactionSession(true);
        }

        @Override
        public void onSuccessfulCardRead(SecureCreditCard creditCard) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got successful card read event from terminal.");
            synchronized (mStateLock) {
                mTransactionSession.setCreditCard(creditCard);
                setState(TransactionManagerState.PaymentTypeAvailable);
                emitPaymentEvent(TransactionListener.PaymentEventType.CardDataReceived);
            }
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.clearDialog();
            }

            TransactionController.PaymentOption paymentOption = TransactionController.PaymentOption.Magstripe;
            SecureCreditCard.DataSourceType dataSourceType = creditCard.getDataSourceType();

            if (dataSourceType.equals(SecureCreditCard.DataSourceType.SYVIVIA) || dataSourceType.equals(SecureCreditCard.DataSourceType.ROAM) || dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_SWIPE)) {
                paymentOption = TransactionController.PaymentOption.Magstripe;
            } else if (dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD)) {
                paymentOption = TransactionController.PaymentOption.Magstripe_Contactless;
            } else if (dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP)) {
                paymentOption = TransactionController.PaymentOption.EMV_Contactless;
            } else if (dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_CHIP)) {
                paymentOption = TransactionController.PaymentOption.EMV_Chip;
            } else if (dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_FB_SWIPE)) {
                paymentOption = TransactionController.PaymentOption.EMV_Fallback;
            }

            if ((dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_SWIPE) || dataSourceType
                    .equals(SecureCreditCard.DataSourceType.MIURA_FB_SWIPE))
                    && mTransactionSession.isReaderActivatedForContactLessTransaction()) {
                mCardReaderMgrImpl.stopTransaction();
            }

            notifyUserPaymentOptionSelected(paymentOption);
        }

        @Override
        public void onCardRemoved() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got card removed event from terminal.");
            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.clearDialog();
            }
        }

        @Override
        public void onUnSuccessfulCardRead(PPError<CardReaderListener.CardErrors> cardError) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got unsuccessful card read event from terminal.");
        }

        @Override
        public void onContactlessListenerTimeout() {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got contactless listener timeout event from terminal.");
            handleContactlessListenerTimeout();
        }

        @Override
        public void onCancelRequest(boolean cancelledFromCardReader) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got cancel transaction event from terminal.");
            mCardReaderMgrImpl.stopTransaction();

            if (mTransactionSession != null && mTransactionSession.getTransactionController() != null) {
                TransactionController.CancelTransactionReason reason = TransactionController.CancelTransactionReason.USER_CANCELLED_THROUGH_READER;
                mTransactionSession.getTransactionController().onReadyToCancelTransaction(reason);
            }

            if (mEMVUITransactionController != null) {
                BigDecimal amount = BigDecimal.ZERO;
                if (mTransactionSession != null) {
                    amount = mTransactionSession.getAmount();
                }
                updateAmountOnReader(amount);
            }
        }

        @Override
        public void onDeclineRequest(String emvData) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "got offline decline transaction event for contactless transaction from terminal. Falling back to card insert transaction");
            mCardReaderMgrImpl.stopTransaction();

            if (mEMVUITransactionController != null) {
                mEMVUITransactionController.showFallbackCardInsertDialog();
            }
        }
    }

    /**
     * Used by capture and void-authorization failures: it ends the session, then reports the
     * mapped code and detail.
     */
    class FailedPaymentProcessMessage implements Runnable {
        private PPError<PaymentErrors> mError;
        private DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> mHandler;

        public FailedPaymentProcessMessage(PPError<PaymentErrors> errors, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
            mError = errors;
            mHandler = handler;
        }

        @Override
        public void run() {
            Logging.e(LOG_TAG, "FailedPaymentProcessMessage : error : " + mError.getDetailedMessage());
            uiThreadOnlyEndPayment(mHandler, mError.getErrorCode(), mError.getDetailedMessage());
        }
    }

    /**
     * No signature is needed after a capture or void, so the response carries false; the session
     * ends after onSuccess.
     */
    class SuccessfulPaymentProcessMessage implements Runnable {
        private TransactionRecord mTransactionRecord;
        private DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> mHandler;

        public SuccessfulPaymentProcessMessage(TransactionRecord transactionRecord, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
            mTransactionRecord = transactionRecord;
            mHandler = handler;
        }

        @Override
        public void run() {
            Logging.d(LOG_TAG, "SuccessfulPaymentProcessMessage : trxn id : " + mTransactionRecord.getTransactionId());
            PaymentResponseImpl response = new PaymentResponseImpl(mTransactionRecord);
            mHandler.onSuccess(response);
            markPaymentSessionEnded();
        }
    }

    /**
     * The invoice-and-card constructor builds a PreAuthorize hand-off, and the others build
     * PostAuthorize ones. The record constructor leaves _didAuthFail false, so run() takes the
     * success branch.
     */
    class InterceptEventMessage implements Runnable {
        TransactionController.TransactionControlAction mAction = TransactionController.TransactionControlAction.CONTINUE;
        private boolean _didAuthFail = false;
        InterceptEventType mType;
        private Invoice _invoice;
        private SecureCreditCard _card;
        private final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> _responseHandler;
        PPError<PaymentErrors> _publicPaymentError;
        private TransactionRecord _record;

        public InterceptEventMessage(Invoice invoice, SecureCreditCard card,
                                     DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
            mType = InterceptEventType.PreAuthorize;
            _invoice = invoice;
            _card = card;
            _responseHandler = responseHandler;
        }

        public InterceptEventMessage(boolean didAuthorizeFail, PPError<PaymentErrors> publicPaymentError,
                                     DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
            _didAuthFail = didAuthorizeFail;
            mType = InterceptEventType.PostAuthorize;
            _publicPaymentError = publicPaymentError;
            _responseHandler = responseHandler;
        }

        public InterceptEventMessage(boolean didAuthorizeFail, boolean unusedFlag,
                                     TransactionRecord transactionRecord,
                                     DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler) {
            mType = InterceptEventType.PostAuthorize;
            _record = transactionRecord;
            _responseHandler = responseHandler;
        }

        @Override
        public void run() {
            switch (mType) {
                case PreAuthorize:
                    Logging.d(LOG_TAG, "InterceptEventMessage PreAuthorize");
                    String jsonCCData = PaymentServiceImpl.getInstance().getCardPaymentPayload((InvoiceImpl) _invoice, _card, null);
                    mAction = mTransactionSession.getTransactionController().onPreAuthorize(_invoice, jsonCCData);
                    if (mAction == null || mAction == TransactionController.TransactionControlAction.CONTINUE) {
                        Logging.d(LOG_TAG, "InterceptEventMessage PreAuthorize Continue");
                        mTransactionSession.setCreditCard(_card);
                        doMerchantTakePayment(_responseHandler);
                    } else {
                        Logging.d(LOG_TAG, "InterceptEventMessage PreAuthorize handled by app");
                        asyncAuthorizePaymentCompleteSuccess(null, _responseHandler);
                    }
                    break;

                // The controller is told about the outcome first; success is then posted again as
                // SuccessfulAuthorizeMessage, while failure marks the invoice failed and ends the
                // attempt.
                case PostAuthorize:
                    Logging.d(LOG_TAG, "InterceptEventMessage PostAuthorize");
                    mTransactionSession.getTransactionController().onPostAuthorize(_didAuthFail);
                    if (!_didAuthFail) {
                        asyncAuthorizePaymentCompleteSuccess(_record, _responseHandler);
                        Logging.d(LOG_TAG, "InterceptEventMessage PostAuthorize : record : " + _record);
                    } else {
                        Logging.d(LOG_TAG, "InterceptEventMessage PostAuthorize failure : " + _publicPaymentError);
                        mTransactionSession.getInvoice().markAsFailed();
                        asyncEndAuthorizeAttempt(_publicPaymentError, _responseHandler);
                    }
                    break;

                default:
                    break;
            }
        }

        public TransactionRecord getTransactionRecord() {
            return _record;
        }
    }

    /**
     * A receipt is never reported as sent; the signature flag defaults to false unless the
     * two-argument constructor sets it.
     */
    public class PaymentResponseImpl implements PaymentResponse {
        TransactionRecord mTransactionRecord;
        boolean mSigRequired;

        public PaymentResponseImpl(TransactionRecord transactionRecord) {
            mTransactionRecord = transactionRecord;
            mSigRequired = false;
        }

        public PaymentResponseImpl(TransactionRecord transactionRecord, boolean sigRequired) {
            mTransactionRecord = transactionRecord;
            mSigRequired = sigRequired;
        }

        @Override
        public TransactionRecord getTransactionRecord() {
            return mTransactionRecord;
        }

        @Override
        public boolean getIsSignatureRequiredToFinalize() {
            return mSigRequired;
        }

        @Override
        public boolean isReceiptSent() {
            return false;
        }
    }

    class MyPaymentEvent implements TransactionListener.PaymentEvent {

        TransactionListener.PaymentEventType mEventType;

        public MyPaymentEvent(TransactionListener.PaymentEventType type) {
            mEventType = type;
        }

        @Override
        public TransactionListener.PaymentEventType getEventType() {
            return mEventType;
        }
    }

    /**
     * Builds a single event object and delivers it to a snapshot of the listeners.
     */
    class PaymentEventMessage implements Runnable {
        TransactionListener.PaymentEventType mType;

        public PaymentEventMessage(TransactionListener.PaymentEventType type) {
            mType = type;
        }

        @Override
        public void run() {
            TransactionListener.PaymentEvent event = new MyPaymentEvent(mType);
            for (TransactionListener listener : getTransactionListeners()) {
                listener.onPaymentEvent(event);
            }
        }
    }

    /**
     * Only the first error is read. An unsupported operation becomes NotYetImplemented; otherwise
     * Failure carries its code with the details, or the message when the details are empty. A null
     * or empty list, or a null first error, gives Unknown.
     */
    class RefundEligibilityFailedMessage implements Runnable {

        private List<ServiceError> mErrors;
        private DefaultResponseHandler<Boolean, PPError<PaymentErrors>> mResponse;

        public RefundEligibilityFailedMessage(List<ServiceError> errors, DefaultResponseHandler<Boolean, PPError<PaymentErrors>> response) {
            mErrors = errors;
            mResponse = response;
        }

        @Override
        public void run() {
            PPError<PaymentErrors> result = null;
            if (mErrors != null && mErrors.size() > 0) {
                ServiceError error = mErrors.get(0);
                if (error != null) {
                    if (com.paypal.merchant.sdk.internal.exception.ServiceError.getCommonError(error) == LibraryErrors.CommonErrors.UnSupportedOperationError) {
                        result = new PPError<PaymentErrors>(PaymentErrors.NotYetImplemented, "Not yet implemented for your auth method.");
                    } else {
                        String detailedMsg = StringUtil.isNotEmpty(error.getDetails()) ? error.getDetails() : error.getMessage();
                        result = new PPError<PaymentErrors>(PaymentErrors.Failure, error.getErrorCode(), detailedMsg);
                    }
                    mResponse.onError(result);
                    return;
                }
            }

            result = new PPError<PaymentErrors>(PaymentErrors.Unknown, "Refund eligibility check failed.");
            mResponse.onError(result);
        }
    }

    /**
     * Same mapping as the eligibility message, with "Refund failed." as the fallback text.
     */
    class RefundCashOrCheckFailedMessage implements Runnable {

        private List<ServiceError> mErrors;
        private DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> mResponse;

        public RefundCashOrCheckFailedMessage(List<ServiceError> errors, DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> response) {
            mErrors = errors;
            mResponse = response;
        }

        @Override
        public void run() {
            PPError<PaymentErrors> result = null;
            if (mErrors != null && mErrors.size() > 0) {
                ServiceError error = mErrors.get(0);
                if (error != null) {
                    if (com.paypal.merchant.sdk.internal.exception.ServiceError.getCommonError(error) == LibraryErrors.CommonErrors.UnSupportedOperationError) {
                        result = new PPError<PaymentErrors>(PaymentErrors.NotYetImplemented, "Not yet implemented for your auth method");
                    } else {
                        String detailedMsg = StringUtil.isNotEmpty(error.getDetails()) ? error.getDetails() : error.getMessage();
                        result = new PPError<PaymentErrors>(PaymentErrors.Failure, error.getErrorCode(), detailedMsg);
                    }
                    mResponse.onError(result);
                    return;
                }
            }

            result = new PPError<PaymentErrors>(PaymentErrors.Unknown, "Refund failed.");
            mResponse.onError(result);
        }
    }

    /**
     * Same mapping again, for card refunds.
     */
    class RefundFailedMessage implements Runnable {

        private List<ServiceError> mErrors;
        private DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> mResponse;

        public RefundFailedMessage(List<ServiceError> errors, DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> response) {
            mErrors = errors;
            mResponse = response;
        }

        @Override
        public void run() {
            PPError<PaymentErrors> result = null;
            if (mErrors != null && mErrors.size() > 0) {
                ServiceError error = mErrors.get(0);
                if (error != null) {
                    if (com.paypal.merchant.sdk.internal.exception.ServiceError.getCommonError(error) == LibraryErrors.CommonErrors.UnSupportedOperationError) {
                        result = new PPError<PaymentErrors>(PaymentErrors.NotYetImplemented, "Not yet implemented for your auth method");
                    } else {
                        String detailedMsg = StringUtil.isNotEmpty(error.getDetails()) ? error.getDetails() : error.getMessage();
                        result = new PPError<PaymentErrors>(PaymentErrors.Failure, error.getErrorCode(), detailedMsg);
                    }
                    mResponse.onError(result);
                    return;
                }
            }
            result = new PPError<PaymentErrors>(PaymentErrors.Unknown, "Refund failed.");
            mResponse.onError(result);
        }
    }

    /**
     * A finalized payment needs no signature, so the response carries false; the session ends
     * after onSuccess.
     */
    class SuccessfulFinalizeMessage implements Runnable {
        private TransactionRecord mTransactionRecord;
        DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler;

        public SuccessfulFinalizeMessage(TransactionRecord mTransactionRecord,
                                         DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionHandler) {
            this.mTransactionRecord = mTransactionRecord;
            this.responseHandler = completionHandler;
        }

        @Override
        public void run() {
            PaymentResponseImpl resp = new PaymentResponseImpl(mTransactionRecord);

            responseHandler.onSuccess(resp);
            markPaymentSessionEnded();
        }
    }

    /**
     * Whether a signature is needed is computed when the message runs, from the invoice total and
     * limits at that time. A chip-and-pin reader keeps the session open for finalizePayment or a
     * void; other readers end it here.
     */
    class SuccessfulAuthorizeMessage implements Runnable {
        private TransactionRecord mTransactionRecord;
        private CardReaderListener.ReaderTypes mType;
        private final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> mResponseHandler;

        public SuccessfulAuthorizeMessage(TransactionRecord trxRecord, CardReaderListener.ReaderTypes type,
                                          DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> handler) {
            mTransactionRecord = trxRecord;
            mType = type;
            mResponseHandler = handler;
        }

        @Override
        public void run() {
            PaymentResponseImpl resp = new PaymentResponseImpl(mTransactionRecord, getIsSigRequired());

            mResponseHandler.onSuccess(resp);

            Logging.d(LOG_TAG, "Reader Type : " + mType);
            if (mType != CardReaderListener.ReaderTypes.ChipAndPinReader) {
                markPaymentSessionEnded();
            }
        }
    }

    /**
     * Only reports the error; callers reset the state themselves.
     */
    class FailedPaymentMessage implements Runnable {
        PPError<PaymentErrors> mPaymentError;
        DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> localPaymentCompletionHandler;

        public FailedPaymentMessage(PPError<PaymentErrors> paymentError, final DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionHandler) {
            mPaymentError = paymentError;
            localPaymentCompletionHandler = completionHandler;
        }

        @Override
        public void run() {
            if (localPaymentCompletionHandler != null) {
                localPaymentCompletionHandler.onError(mPaymentError);
            }
        }
    }

    /**
     * The name() of Proceed or Void is passed as the action string to finalizePaymentForEmv.
     */
    enum FinalizePaymentAction {
        Proceed, Void, Sign,
    }

    public enum InterceptEventType {
        PreAuthorize, PostAuthorize
    }

    /**
     * Normal order: NeedPaymentType from a begin call, PaymentTypeAvailable on a card read, then
     * AuthorizingPayment, ProceedWithAuthorizingPayment, ConfirmingAuthorization after an auth
     * code, a signature state and FinalizingPayment. VoidingPayment can only be left for
     * NotDoingPayment.
     */
    enum TransactionManagerState {
        NotDoingPayment, // Not in a payment flow. Also used to terminate the flow on any error
        NeedPaymentType, // A payment is beginning
        UserDecisionRequired,
        PaymentTypeAvailable, // Card data has been received
        WaitingForAuthorizationFromSDKUI, // Payment info is collected by the SDK's UI
        AuthorizingPayment, // Actually processing the payment
        ProceedWithAuthorizingPayment, // Executing the backend requests
        ConfirmingAuthorization, // Sending the auth code to the reader after processing with the backend
        HandlingWrongOnlinePin,
        WaitingForSignature,
        NoSignatureRequired,
        FinalizingPayment,
        VoidingPayment, // cancelling payment
    }

    /**
     * Grand-total changes reach the reader only while the reader manager reports its EMV reader
     * connected.
     */
    class InvoiceUpdateAdapter implements InvoiceImpl.InvoiceUpdateListener {
        private InvoiceUpdateAdapter() {
        }

        @Override
        public void onGrandTotalUpdated(InvoiceImpl invoice) {
            if (mCardReaderMgrImpl.isMiuraReaderConnected()) {
                updateAmountOnReader(invoice.getGrandTotal());
            }
        }
    }
}
