package com.paypal.here.activities.onboarding.termsofuse;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;

public class TermsOfUsePresenter extends AbstractPresenter<TermsOfUse.View,TermsOfUseModel,TermsOfUse.Controller> implements TermsOfUse.Presenter {

    /**
     * Constructor used to specify all the required data for the presenter to operate on
     *
     * @param model      the model which provides the data to the view
     * @param view       the view which represents the various interactions
     *                   the user has with the presenter
     * @param controller the controller the view events are delegated to
     */
    protected TermsOfUsePresenter(final TermsOfUseModel model, final TermsOfUse.View view, final TermsOfUse.Controller controller) {
        super(model, view, controller);
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {

    }

    /**
     * The page load starts here, once the view exists. The controller has already put the URL in
     * the model by this point.
     */
    @Override
    public void onViewInitialized() {
        _view.loadWebsite();

    }
}
