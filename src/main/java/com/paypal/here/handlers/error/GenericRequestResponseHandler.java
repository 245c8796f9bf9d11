package com.paypal.here.handlers.error;

import android.content.Context;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.MyApp;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;

/**
 * Presenter and view contracts for shared request handling. The presenter turns errors from API
 * calls into dialogs and runs a loading dialog, and it reports outcomes to the caller through a
 * GenericCallBack. The view only shows dialogs and toasts. It raises Actions events through its
 * view listener when the user answers a dialog or a loading dialog times out.
 */
public interface GenericRequestResponseHandler {
    public interface Presenter extends IPresenter<View> {
        public void handleBasicErrors(MyApp.APIName apiName, PPError<PPError.BasicErrors> se, GenericCallBack callBack);

        /**
         * Same as the overload above, but with an explicit Context.
         */
        public void handleBasicErrors(MyApp.APIName apiName, PPError<PPError.BasicErrors> se, GenericCallBack callBack, Context c);

        public void handlePaymentErrors(MyApp.APIName apiName, PPError<TransactionManager.PaymentErrors> sde, GenericCallBack callBack);

        public void handleEMVPaymentErrors(MyApp.APIName apiName, PPError<TransactionManager.PaymentErrors> sde, GenericCallBack callBack);

        public void showLoadingDialog(String message, GenericCallBack callBack);

        public void hideDialog();

        public void showNoNetworkConnectionDialog(GenericCallBack callBack);
    }

    public interface View extends IView {
        public void showNoNetworkConnectionDialog();

        public void showLocationDisabledError();

        public void showRetryDialog();

        public void showLoadingDialog(String message);

        public void hideDialog();

        public void displayToast(String c);

        /**
         * GenericRequestResponseHandlerViewImpl raises these. The first three come from dialog
         * buttons, CLICK_CANCEL_REQUEST comes from cancelling the loading dialog, and
         * REQUEST_TIMMED_OUT comes from its timeout.
         */
        public static enum Actions implements EventType {
            CLICK_RETRY_REQUEST,
            CLICK_RETRY_REQUEST_CANCEL,
            CLICK_NO_NETWORK_OK,
            CLICK_CANCEL_REQUEST,
            REQUEST_TIMMED_OUT
        }
    }
}
