/*
 * Contract for the tip settings screen: a view with shake feedback for each of the three tip
 * fields and EMV-specific text, the action events it emits, a navigation controller, and a
 * presenter that checks percent tips and saves tip values.
 */
package com.paypal.here.activities.tipsettings;

import android.view.MenuItem;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface TipSettings {
    public interface View extends IView {
        void updateTextforEMVMerchant();
        void shakeTip1();
        void shakeTip2();
        void shakeTip3();
        void onControllerStart();

        void onOptionsItemSelected(MenuItem item);

        /**
         * Events the view sends; TipSettingsPresenter.processViewEvent handles each of them.
         */
        public enum TipSettingsActions implements EventType {
            TIP_TOGGLE_PRESSED, PRECENTAGE_PRESSED, FLAT_AMOUNT_PRESSED, BACK_BUTTON_PRESSED
        }
    }

    public interface Controller extends NavigationController{
    }

    public interface Presenter extends IPresenter<View>{
        boolean percentTipsValid();
        void saveTipValues();

    }
}
