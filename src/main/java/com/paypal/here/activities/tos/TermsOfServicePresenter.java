/*
 * Drives the terms screen. It shows a loading dialog once the view is ready and hides it when the
 * view reports that the page has loaded or failed. It hands the accept press to the controller.
 */
package com.paypal.here.activities.tos;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;

public class TermsOfServicePresenter extends AbstractPresenter<TermsOfService.View, TermsOfServiceModel, TermsOfService.Controller>
        implements TermsOfService.Presenter {

    protected TermsOfServicePresenter(TermsOfServiceModel model, TermsOfService.View view,
                                      TermsOfService.Controller controller) {
        super(model, view, controller);
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void onViewInitialized() {
        // Paired with hideLoadingDialog in processViewEvent. The dialog stays up until the view
        // sends LOADING_COMPLETED or ERROR_LOADING_CONTENT.
        _view.showLoadingDialog();
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    @Override
    public void processViewEvent(ViewEvent event) {
        if (event.type.equals(TermsOfService.View.TermsOfServiceActions.LOADING_COMPLETED)) {
            _view.hideLoadingDialog();
        } else if (event.type.equals(TermsOfService.View.TermsOfServiceActions.ERROR_LOADING_CONTENT)) {
            _view.hideLoadingDialog();
        } else if (event.type.equals(TermsOfService.View.TermsOfServiceActions.NEXT_PRESSED)) {
            // Any event type other than these three is ignored.
            _controller.onNextPressed();
        }
    }
}
