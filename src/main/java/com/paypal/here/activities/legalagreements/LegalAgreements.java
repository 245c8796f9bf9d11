package com.paypal.here.activities.legalagreements;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * MVP Legal Agreements component
 * Presents a list of legal agreements to the user and sends them to a web view
 * to view the legal agreement.
 *
 */
public interface LegalAgreements {

    /**
     * The view fires this after it has stored the clicked item's title and URL in the model.
     */
    public interface View extends IView{
        public enum LegalAgreementsActions implements EventType{
            LEGAL_AGREEMENT_CLICK
        }
    }

    public interface Controller extends NavigationController{
        /**
         * Reads the URL and title already placed in the model rather than taking arguments.
         */
        public void goToLegalAgreementWebView();
    }

    public interface Presenter extends IPresenter<View> {

    }

}
