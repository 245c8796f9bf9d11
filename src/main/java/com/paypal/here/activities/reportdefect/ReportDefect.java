/*
 * Declares the contract between the defect-report screen's view, presenter and controller. The
 * view saves the edited screenshot and emits SEND_SCREENSHOT, and the controller then sends the
 * report.
 */
package com.paypal.here.activities.reportdefect;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface ReportDefect {

    interface View extends IView {

        enum ReportDefectActions implements EventType {
            SEND_SCREENSHOT
        }

        void saveImage();
    }

    interface Controller extends NavigationController {

        void sendDefectReport();
    }

    interface Presenter extends IPresenter<View> {

        void save();
    }
}
