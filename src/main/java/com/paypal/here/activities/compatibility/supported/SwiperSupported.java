/*
 * Groups the controller, presenter and view contracts of the swiper-supported screen; the
 * presenter forwards the two button commands to the controller's doOrderCardReader and doNoThanks.
 */
package com.paypal.here.activities.compatibility.supported;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public class SwiperSupported {

    public interface Controller extends NavigationController {
        void doOrderCardReader();

        void doNoThanks();
    }

    public interface Presenter extends IPresenter<View> {

    }

    public interface View extends IView {

    }

}
