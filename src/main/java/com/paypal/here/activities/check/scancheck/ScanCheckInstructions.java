/*
 * Declares the controller, presenter and view contracts for the check scanning instructions
 * screen. The view's enum names the two button events, scan and skip, that
 * ScanCheckInstructionsView sends and ScanCheckInstructionsController handles.
 */
package com.paypal.here.activities.check.scancheck;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.IModel;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface ScanCheckInstructions extends IModel {
    public interface Controller extends NavigationController {
    }

    public interface Presenter extends IPresenter<View> {

    }

    public interface View extends IView {
        public enum ScanCheckActions implements EventType {
            SCAN_CHECK_PRESSED,
            SKIP_SCAN_PRESSED,
        }
    }
}
