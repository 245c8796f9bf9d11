package com.paypal.here.activities.fulfillment.confirmation;

import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * The model/view/controller and presenter for the confirmation screen
 */
public interface OrderReaderConfirmation {

    interface View extends IView {
    }

    /**
     * The model holding the order id to confirm
     *
     */
    interface Model extends IBindingModel {

        /** The orderId tracked */
        Property ORDER_ID = Property.withName("ORDER_ID");
        
        /** Get the orderId */
        String getOrderId();

        /** set the orderId */
        void setOrderId(String orderId);
    }
    
    /**
     * The presenter logic
     */
    interface Presenter extends IPresenter<View> {

        /** Continue past the confirmation screen */
        void doContinue();

        /**
         * Sets the order id
         * @param string - orderId to show
         */
        void setOrderId(String string);
    }
    
    /**
     * Controller controls views/view controllers
     *
     */
    interface Controller extends NavigationController {

        /** Move to the next controller in the flow */
        void showNext();
    }
}
