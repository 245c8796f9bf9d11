/*
 * Groups the MVC contract for the calculator screen: the Presenter receives button and clear
 * events and manages result listeners, while View and Controller add nothing to the base view and
 * navigation interfaces. SimpleCalculatorPresenter and SimpleCalculatorView implement the
 * presenter and view.
 */
package com.paypal.here.activities.charge.calculator;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public class SimpleCalculator {

    public interface Presenter extends IPresenter<View> {

        void addUpdateListener(SimpleCalculatorResultListener listener);

        void removeUpdateListener(SimpleCalculatorResultListener listener);

        void reset();

        void onCalculatorButtonTapped(String buttonValue);

        void onCalculatorDecimalTapped();

        void onCalculatorPercentTapped(String currencyAmount);

        void onCalculatorClearLastEntryTapped();

        void onCalculatorAddToTotalTapped();

        void onClearTapped();
    }

    public interface View extends IView {

    }

    public interface Controller extends NavigationController {

    }
}
