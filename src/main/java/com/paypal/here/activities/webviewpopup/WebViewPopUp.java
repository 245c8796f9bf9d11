/*
 * Declares the view, presenter and controller contracts of a pop-up screen that shows a web page,
 * plus the intent extra keys it reads.
 */
package com.paypal.here.activities.webviewpopup;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface WebViewPopUp {

    public interface View extends IView {
        void hideProgressBar();
    }

    public interface Presenter extends IPresenter<WebViewPopUp.View> {
    }

    public interface Controller extends NavigationController {

    }

    /**
     * The presenter uses each constant's name() as the intent extra key, so renaming a constant
     * changes the key that launchers must use.
     */
    public enum Extra {
        URL,
        TITLE
    }
}
