/*
 * Groups the contracts of the item-tax screen: a controller that closes it after done or cancel, a
 * presenter that receives those two actions, and a view type with no methods of its own.
 */
package com.paypal.here.activities.charge.editItemTax;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface EditTax
{
    interface Controller extends NavigationController 
    {
        void onDoneEditingItemTax();
        void onCancelEditingItemTax();
    }

    interface Presenter extends IPresenter<View> 
    {
        void onDoneEditingItemTax();
        void onCancel();
    }

    interface View extends IView 
    {
    }
}
