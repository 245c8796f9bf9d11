/*
 * Declares the contracts for the transfer-complete screen: the view can show a loading dialog, the
 * presenter refreshes the balance, and the controller handles back presses and navigation to the
 * sales screen.
 */
package com.paypal.here.activities.transfercomplete;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public class TransferComplete
{
    public interface Controller extends NavigationController
    {
        void onBackPressed();

        void goToSalesActivity();
    }

    public interface Presenter extends IPresenter<View>
    {
        void refreshPayPalBalance();
    }

    public interface View extends IView
    {
        void showLoadingDialog();
    }
}
