/*
 * Groups the controller, presenter and view contracts of the swiper-not-supported screen, whose
 * single continue action goes from presenter to controller.
 */
package com.paypal.here.activities.compatibility.unsupported;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public class SwiperNotSupported {

    public interface Controller extends NavigationController {
        void doContinue();
    }

    public interface Presenter extends IPresenter<View> {

    }

    public interface View extends IView {

    }

}
