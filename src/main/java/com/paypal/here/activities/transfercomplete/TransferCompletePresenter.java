/*
 * Handles the screen's one action, which is refreshing the account balance before navigating away.
 * refreshPayPalBalance shows the view's loading dialog, then starts an asynchronous balance
 * request through the merchant service taken from DomainServices. The nested handler dismisses the
 * dialog and sends the controller to the sales screen on both success and failure, so the balance
 * result itself is never read here.
 */
package com.paypal.here.activities.transfercomplete;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.commons.GMAPIErrorMapper;
import com.paypal.here.communication.response.GetBalanceDTO;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

public class TransferCompletePresenter extends AbstractPresenter<TransferComplete.View, TransferCompleteModel, TransferComplete.Controller> implements
        TransferComplete.Presenter
{
    private IMerchantService _merchantService;

    protected TransferCompletePresenter(TransferCompleteModel model, TransferComplete.View view, TransferComplete.Controller controller, DomainServices services)
    {
        super(model, view, controller);
        _merchantService = services.merchantService;
    }

    @Override
    public void initComponents()
    {
    }

    @Override
    public void modelChanged(ModelChangeEvent evt)
    {
    }

    @Override
    public void refreshPayPalBalance()
    {
        // The dialog is shown before the request starts, so it is already up when any response
        // arrives; both handler paths dismiss it.
        _view.showLoadingDialog();
        _merchantService.getPayPalBalances(new GetBalanceResponseHandler());
    }

    class GetBalanceResponseHandler implements DefaultResponseHandler<GetBalanceDTO, PPError<GMAPIErrorMapper.GMAPIErrors>>
    {
        private GetBalanceResponseHandler()
        {
        }

        @Override
        public void onSuccess(GetBalanceDTO value)
        {
            PPHDialog.dismiss();
            _controller.goToSalesActivity();
        }

        @Override
        public void onError(PPError<GMAPIErrorMapper.GMAPIErrors> error)
        {
            // An error is handled exactly like success: the error value is not used and the user
            // still leaves for the sales screen.
            PPHDialog.dismiss();
            _controller.goToSalesActivity();
        }
    }
}
