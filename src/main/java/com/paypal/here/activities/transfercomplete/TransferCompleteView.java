/*
 * Renders the transfer-complete screen inside a shared screen template. initLayout inflates the
 * transfer layout into the template's content stub, runs the base layout setup, shows the message
 * passed in by the controller and sets the action bar title. showLoadingDialog puts up a progress
 * dialog that the presenter's balance handler later closes through PPHDialog.dismiss.
 */
package com.paypal.here.activities.transfercomplete;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.handlers.dialog.PPHProgressDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class TransferCompleteView extends BindingView<TransferCompleteModel> implements TransferComplete.View
{
    private TextView _transferComplete;
    private ActionBarActivity _parentActivity;
    private String _transferCompleteMessage;

    public TransferCompleteView(ActionBarActivity parentActivity, String transferCompleteMessage)
    {
        super(R.layout.screen_template);
        _parentActivity = parentActivity;
        _transferCompleteMessage = transferCompleteMessage;
    }

    @Override
    protected void initLayout()
    {
        ((ViewStub)findViewById(R.id.content_stub, ViewStub.class)).inflate(_inflater, R.layout.layout_transfer_complete);

        // The stub has to be inflated before this call so that the transfer layout's views exist
        // for the base setup and for the lookup below.
        super.initLayout();

        _transferComplete = findViewById(R.id.transfer_complete, TextView.class);
        _transferComplete.setText(_transferCompleteMessage);

        setupActionBar();
    }

    private void setupActionBar()
    {
        // The action bar comes from the hosting activity, so this view must be built with the
        // activity that will display it.
        ActionBar actionBar = _parentActivity.getSupportActionBar();
        ActionBarFactory.createTitle(_parentActivity, _parentActivity.getString(R.string.WithdrawalComplete), actionBar);
    }

    @Override
    public void showLoadingDialog()
    {
        final String loadingText = _parentActivity.getResources().getString(R.string.Loading);

        // Timeouts are ignored here, so closing the dialog is left to the balance handler's
        // PPHDialog.dismiss.
        PPHProgressDialog.OnTimeoutListener listener = new PPHProgressDialog.OnTimeoutListener()
        {
            @Override
            public void onTimeout()
            {
                // Ignore
            }
        };
        PPHDialog.ProgressDialogBuilder builder = new PPHDialog.ProgressDialogBuilder(getContext());
        builder.setOnTimeoutListener(listener);
        builder.setMessage(loadingText);
        builder.show();
    }
}
