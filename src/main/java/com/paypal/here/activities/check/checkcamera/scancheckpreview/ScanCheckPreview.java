/*
 * Declares the controller, presenter and view contracts for the check picture preview screen. The
 * view's enum names the two button events, retake and accept, that ScanCheckPreviewView sends and
 * ScanCheckPreviewController handles in processViewEvent.
 */
package com.paypal.here.activities.check.checkcamera.scancheckpreview;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface ScanCheckPreview {
    public interface Controller extends NavigationController {

    }

    public interface Presenter extends IPresenter<View> {

    }

    public interface View extends IView {
        public enum ScanCheckPreviewActions implements EventType {
            RETAKE_PRESSED,
            ACCEPT_PRESSED
        }
    }
}
