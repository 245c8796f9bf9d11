/*
 * Declares the contract for a product debug screen: its View shows an item name and an item URL,
 * and its Presenter and Controller add nothing beyond their base interfaces.
 */
package com.paypal.here.activities.debug.product;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface ProductDebug {
	public interface View extends IView {
	    /**
	     * The enum has no constants, so this view raises no events of its own type.
	     */
	    public enum ProductDebugActions implements EventType {
	        ;
        }
        
        public void setItemName(String name);
        public void setItemURL(String url);
	}

    public interface Presenter extends IPresenter<View> {
    }

    public interface Controller extends NavigationController {
    }
}
