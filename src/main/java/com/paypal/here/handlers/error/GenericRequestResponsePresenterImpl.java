/*
 * Turns error results from payment, EMV-payment and basic SDK requests into a reaction on screen:
 * a toast, a retry dialog, a no-network dialog, a location error or a session-timeout login flow.
 * Each handle method hides any open dialog, stores the caller's callback, and normalizes the error
 * into a GenericError before dispatchToError picks the reaction from the error ID and the API
 * name. The stored callback is shared state: later view events are forwarded to whichever callback
 * was set last, so a handle or show call must come before the view raises them. Clicks and page
 * views go to the tracking dispatcher.
 */
package com.paypal.here.handlers.error;

import android.content.Context;
import android.content.res.Resources;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.util.SystemUtils;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Presenter implementation of the generic request/response handler.
 */
public class GenericRequestResponsePresenterImpl extends AbstractPresenter<GenericRequestResponseHandler.View, GenericRequestResponseHandlerModel, NavigationController> implements GenericRequestResponseHandler.Presenter, FPTIInstrumentation {
    /**
     * Fallback message for any API name that has no entry in ERROR_MAP.
     */
    public static final int GENERIC_ERROR = R.string.check_capture_generic_error;
    /**
     * Default message resource per API, looked up by deriveAndSetErrorMessage; special error IDs
     * can override it.
     */
    private final static Map<MyApp.APIName, Integer> ERROR_MAP = new HashMap<MyApp.APIName, Integer>();
    /**
     * Error IDs checked only for MerchantTakePayment; a match shows a server message toast instead
     * of the retry dialog.
     */
    private final static Map<String, Integer> SERVER_ERRORS_MAP = new HashMap<String, Integer>();
    /**
     * Overwritten by every handle or show call and used by processViewEvent and the
     * session-timeout flow.
     */
    private GenericCallBack _callBackHandler;
    protected final TrackingServiceDispatcher _trackingDispatcher;
    private IMerchantService _merchantService;
    private Context _context;
    /**
     * Built anew on each session-timeout error, not in the constructor.
     */
    private SessionTimeout.Presenter _sessionTimeoutPresenter;
    private AuthenticationService _loginFacade;

    static {
        // CreateInvoice can be narrowed further by getCreateInvoiceErrorMsg.
        ERROR_MAP.put(MyApp.APIName.CreateInvoice, R.string.err_10004);
        ERROR_MAP.put(MyApp.APIName.UpdateInvoice, R.string.err_10004);
        ERROR_MAP.put(MyApp.APIName.MerchantTakePayment, R.string.message_payment_paypal_declined);
        ERROR_MAP.put(MyApp.APIName.CancelInvoice, R.string.check_capture_generic_error);
        ERROR_MAP.put(MyApp.APIName.MerchantSendReceipt, R.string.ePrint_SendFailed);
        ERROR_MAP.put(MyApp.APIName.GetInvoiceDetails, R.string.InvoiceDetailLookupError);
        ERROR_MAP.put(MyApp.APIName.GetTransactionDetailsRequest, R.string.HistoryLoadError_Detail);
        ERROR_MAP.put(MyApp.APIName.SearchInvoices, R.string.HistoryLoadError_Detail);

        // This resource takes a format argument filled from the server message in
        // showServerErrorMessage.
        SERVER_ERRORS_MAP.put("580046", R.string.err_580046);
    }

    /**
     * The context is used for resource lookups and as the default context for the session-timeout
     * flow.
     */
    public GenericRequestResponsePresenterImpl(GenericRequestResponseHandlerModel model, GenericRequestResponseHandler.View view, NavigationController controller, Context context,
                                               TrackingServiceDispatcher trackingServiceDispatcher, IMerchantService merchantService , AuthenticationService loginFacade) {
        super(model, view, controller);

        _trackingDispatcher = trackingServiceDispatcher;
        _merchantService = merchantService;
        _context = context;
        _loginFacade = loginFacade;
    }

    @Override
    public void handlePaymentErrors(MyApp.APIName apiName, PPError<TransactionManager.PaymentErrors> error,
                                    GenericCallBack callBackHandler) throws RuntimeException {
        // Closing the dialog first keeps a loading dialog from showSome loadingDialog from staying
        // over the error reaction.
        hideDialog();
        // Throws IllegalArgumentException on a null callback before anything is dispatched.
        setCallBackHandler(callBackHandler);
        // The detail error code becomes errorID; null IDs and messages become empty strings.
        GenericError resultError = createGenericError(error.getErrorCode(), error.getDetailErrorCode(), error.getDetailedMessage());
        dispatchToError(apiName, resultError);
    }

    @Override
    public void handleEMVPaymentErrors(MyApp.APIName apiName, PPError<TransactionManager.PaymentErrors> error, GenericCallBack callBackHandler) throws RuntimeException {
        hideDialog();
        setCallBackHandler(callBackHandler);
        GenericError resultError = createGenericError(error.getErrorCode(), error.getDetailErrorCode(), error.getDetailedMessage());
        dispatchToError(apiName, resultError);
    }

    @Override
    public void handleBasicErrors(MyApp.APIName apiName, PPError<PPError.BasicErrors> error, GenericCallBack callBackHandler) throws RuntimeException {
        // Falls back to the context given at construction.
        handleBasicErrors(apiName, error, callBackHandler, _context);
    }

    @Override
    public void handleBasicErrors(MyApp.APIName apiName, PPError<PPError.BasicErrors> error, GenericCallBack callBackHandler, Context context) throws RuntimeException {
        hideDialog();
        setCallBackHandler(callBackHandler);
        GenericError resultError = createGenericError(error.getErrorCode(), error.getDetailErrorCode(), error.getDetailedMessage());
        // The passed context is only used when the error starts the session-timeout flow.
        dispatchToError(apiName, resultError, context);
    }


    @Override
    public void showNoNetworkConnectionDialog(GenericCallBack callBackHandler) throws RuntimeException {
        setCallBackHandler(callBackHandler);
        showNoNetworkConnectionDialog();
    }

    @Override
    public void showLoadingDialog(String loadingMsg, GenericCallBack callBackHandler) throws RuntimeException {
        setCallBackHandler(callBackHandler);
        _view.showLoadingDialog(loadingMsg);
    }

    @Override
    public void hideDialog() {
        _view.hideDialog();
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    @Override
    public void processViewEvent(ViewEvent viewEvent) {
        // The base class handles the event before it is forwarded to the stored callback.
        super.processViewEvent(viewEvent);
        EventType eventType = viewEvent.type;
        // Expects a callback from an earlier handle or show call. Both cancel actions send
        // REQUEST_CANCELED, but only this one is tracked as a link click; events not listed here
        // are ignored.
        if (eventType == GenericRequestResponseHandler.View.Actions.CLICK_RETRY_REQUEST_CANCEL) {
            Logging.i(Logging.LOG_PREFIX, "cancel request pressed");
            reportLinkClick(Links.PaymentErrorAlertCancel);
            _callBackHandler.onCallBack(GenericCallBack.CallBackEvent.REQUEST_CANCELED);

        } else if (eventType == GenericRequestResponseHandler.View.Actions.CLICK_RETRY_REQUEST) {
            reportLinkClick(Links.PaymentErrorAlertTryAgain);
            _callBackHandler.onCallBack(GenericCallBack.CallBackEvent.RETRY_REQUEST);
        } else if (eventType == GenericRequestResponseHandler.View.Actions.CLICK_NO_NETWORK_OK) {
            Logging.i(Logging.LOG_PREFIX, "cancel on no network request pressed");
            _callBackHandler.onCallBack(GenericCallBack.CallBackEvent.NO_NETWORK);
        } else  if (eventType == GenericRequestResponseHandler.View.Actions.CLICK_CANCEL_REQUEST){
            _callBackHandler.onCallBack(GenericCallBack.CallBackEvent.REQUEST_CANCELED);
        } else if (eventType == GenericRequestResponseHandler.View.Actions.REQUEST_TIMMED_OUT) {
            _callBackHandler.onCallBack(GenericCallBack.CallBackEvent.REQUEST_TIMEOUT);
        }
    }


    /**
     * Normalized error; errorID and errorMessage start as empty strings so the equals checks in
     * dispatch never see null.
     */
    static class GenericError<E extends Enum<E>> {
        public Enum<E> errorCode;
        public String errorMessage = "";
        public String errorID = "";

        private GenericError() {
        }
    }

    /**
     * errorCode may stay null; only the two strings get defaults.
     */
    private <E extends Enum<E>> GenericError createGenericError(Enum<E> errorCode, String errorID, String errorMessage) {
        GenericError error = new GenericError();
        error.errorCode = errorCode;

        error.errorID = (errorID == null) ? "" : errorID;

        error.errorMessage = (errorMessage == null) ? "" : errorMessage;

        return error;
    }

    private void setCallBackHandler(GenericCallBack callBackHandler) throws RuntimeException {
        if (callBackHandler == null) throw new IllegalArgumentException("CallBackHandler must not be null");
        _callBackHandler = callBackHandler;
    }

    private void dispatchToError(MyApp.APIName apiName, GenericError error) {
        dispatchToError(apiName, error, _context);
    }

    /**
     * The order of checks matters: the no-ID, no-network and session-timeout cases come before the
     * API check, so they apply to every API. Example: SearchInvoices with errorID 600020 passes
     * them all and ends in a toast with err_600020.
     */
    private void dispatchToError(MyApp.APIName apiName, GenericError error, Context context) {

        // Applies only when both are missing; a code with an empty ID continues and then matches
        // none of the ID checks.
        if (StringUtils.isEmpty(error.errorID) && error.errorCode == null) {
            _view.displayToast(_context.getResources().getString(R.string.check_capture_generic_error));
            return;
        }

        if (error.errorID.equals("01016")) {
            showNoNetworkConnectionDialog();
            return;
        }

        if (error.errorID.equals("520003")) {
            handleSessionTimeOut(context);
            return;
        }

        if (apiName == MyApp.APIName.MerchantTakePayment) {
            Logging.e(apiName.toString(), "MTP Error " + error.errorMessage);
            // equals on the enum constant returns false when errorCode is null, so a missing code
            // falls through.
            if (TransactionManager.PaymentErrors.UnknownLocationError.equals(error.errorCode)) {
                _view.showLocationDisabledError();
            } else if (SERVER_ERRORS_MAP.containsKey(error.errorID)) {
                showServerErrorMessage(error);
            } else {
                showRetryDialog();
            }
        } else {
            showErrorMessageToast(apiName, error);
        }
    }

    private void showServerErrorMessage(final GenericError error) {
        String errorMsg = "";
        if ("580046".equals(error.errorID)) {
            Pattern.quote(error.errorMessage);
            // Removes square brackets and double quotes, so a server message of ["Card declined"]
            // becomes Card declined; a null message becomes an empty string.
            String messageText = StringUtils.defaultIfEmpty(error.errorMessage, "").replaceAll("\\[|\\]|\\\"", "");
            errorMsg = _context.getResources().getString(R.string.err_580046, messageText);
            Logging.e("APPH", errorMsg);
            _view.displayToast(errorMsg);
        }

    }

    private void showNoNetworkConnectionDialog() {
        _view.showNoNetworkConnectionDialog();
    }


    private void showRetryDialog() {
        // The page view is logged before the dialog opens.
        reportPageView(Pages.PaymentError);
        _view.showRetryDialog();
    }

    private void showErrorMessageToast(MyApp.APIName apiName, GenericError error) {
        // The derived text replaces the server message stored on the error.
        final String finalText = getDerivedErrorMessage(apiName, error);
        Logging.e("APPH", finalText);
        _view.displayToast(finalText);
    }

    private void handleSessionTimeOut(Context context) {
        // The new session-timeout stack is wired to the given context, and the stored callback is
        // handed on so the caller learns the result.
        _sessionTimeoutPresenter = SessionTimeoutFactory.buildSessionTimeout(context, _merchantService, _trackingDispatcher, _loginFacade);
        _sessionTimeoutPresenter.handleSessionTimeout(_callBackHandler);
    }

    private String getDerivedErrorMessage(MyApp.APIName apiName, GenericError error) {
        deriveAndSetErrorMessage(apiName, error);
        return error.errorMessage;
    }

    /**
     * Special error IDs only count when the API is in ERROR_MAP; an unmapped API always gets
     * GENERIC_ERROR. Example: GetInvoiceDetails with ID 600025 gives err_600025, while with any
     * other listed-free ID it gives InvoiceDetailLookupError.
     */
    private void deriveAndSetErrorMessage(MyApp.APIName apiName, GenericError error) {

        int error_msg_id;
        Resources resources = _context.getResources();

        StringBuilder messageBuilder = new StringBuilder();

        if (ERROR_MAP.containsKey(apiName)) {
            error_msg_id = ERROR_MAP.get(apiName);
            if (error.errorID.equals("600152")) {
                // The active user's customer service number is substituted into the err_600152
                // format string.
                String custServiceNumber = SystemUtils.getCustomerServiceNumber(_merchantService.getActiveUser());
                messageBuilder.append(String.format(resources.getString(R.string.err_600152), custServiceNumber));
            } else if (error.errorID.equals("600020")) {
                messageBuilder.append(resources.getString(R.string.err_600020));
            } else if (error.errorID.equals("600025")) {
                messageBuilder.append(resources.getString(R.string.err_600025));
            } else if (error.errorID.equals("580031")) {
                messageBuilder.append(resources.getString(R.string.err_580031));
            } else if (apiName.equals(MyApp.APIName.CreateInvoice)) {
                // CreateInvoice may switch to a more specific resource based on the error ID.
                messageBuilder.append(resources.getString(getCreateInvoiceErrorMsg(error, error_msg_id)));
            } else if (apiName.equals(MyApp.APIName.MerchantTakePayment)) {
                messageBuilder.append(resources.getString(error_msg_id));
            } else {
                messageBuilder.append(resources.getString(error_msg_id));
            }
        } else {//use generic only if we haven't found the error_msg_id
            messageBuilder.append(resources.getString(GENERIC_ERROR));
        }

        final String errorMsg = messageBuilder.toString();
        Logging.e("APPH", errorMsg);

        // Written back so getDerivedErrorMessage can return it from the error.
        error.errorMessage = errorMsg;
    }


    /**
     * Returns the mapped default unchanged unless the ID is 570047 or 550024; reassigning the
     * parameter has no effect on the caller.
     */
    private int getCreateInvoiceErrorMsg(GenericError error, int error_msg_id) {
        if (error.errorID.equals("570047")) {
            error_msg_id = R.string.BackDatedInv;
        } else if (error.errorID.equals("550024")) {
            error_msg_id = R.string.err_550024;
        }
        return error_msg_id;
    }

    @Override
    public void reportPageView(Pages page) {
        // The three reporting methods only forward to the tracking dispatcher.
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
}
