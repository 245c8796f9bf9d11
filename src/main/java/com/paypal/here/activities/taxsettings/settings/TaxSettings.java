/*
 * Declares the contract for the tax settings screen, split into presenter, view and controller
 * roles. The view draws the list and menu and reports user actions as TaxSettingsActions events.
 * The presenter reacts to those events and to model changes, and calls the controller to open the
 * add, edit and calculation screens. After a child screen returns, the controller calls
 * updateTaxList and refreshTaxCalculation, and it reads hasTaxBeenEdited when back is pressed.
 */
package com.paypal.here.activities.taxsettings.settings;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.shopping.TaxRate;

public interface TaxSettings {

    public interface Presenter extends IPresenter<TaxSettings.View> {
        boolean hasTaxBeenEdited();

        void refreshTaxCalculation();

        void updateTaxList();
    }

    public interface View extends IView {
        public void onControllerStart();

        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater);

        public void showDeleteTaxInUseDialog();

        public void onOptionsItemSelected(MenuItem item);

        public TaxRate getSelectedTaxRate();

        /**
         * Event types the view raises; TaxSettingsPresenter.processViewEvent acts on
         * ADD_NEW_TAX_PRESSED, DELETE_PRESSED, EDIT_TAX, TAX_ENABLED_TOGGLED and
         * CONFIRM_DELETE_PRESSED and does nothing for the other three.
         */
        public enum TaxSettingsActions implements EventType {
            DELETE_PRESSED,
            DELETE_CANCELLED,
            DELETE_MODE_STARTED,
            NEXT,
            ADD_NEW_TAX_PRESSED,
            TAX_ENABLED_TOGGLED,
            EDIT_TAX,
            CONFIRM_DELETE_PRESSED,
        }
    }

    public interface Controller extends NavigationController {
        void goToAddNewTax();

        void goToCalculationController();

        void goToEditTax(TaxRate selectedTaxRate);
    }
}
