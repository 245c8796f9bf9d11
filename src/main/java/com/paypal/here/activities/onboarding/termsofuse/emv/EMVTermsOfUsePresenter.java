/*
 * Turns the screen's accept and cancel clicks into controller calls; the Command annotations mark
 * these methods as the click commands doAcceptTos and doCancel.
 */
package com.paypal.here.activities.onboarding.termsofuse.emv;

import com.paypal.android.base.commons.patterns.mvc.annotations.Command;
import com.paypal.android.base.commons.patterns.mvc.annotations.CommandType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.ApplicationServices;
import com.paypal.merchant.sdk.internal.service.LocationService;

public class EMVTermsOfUsePresenter
        extends AbstractPresenter<EMVTermsOfUse.View, EMVTermsOfUseModel, EMVTermsOfUse.Controller>
        implements EMVTermsOfUse.Presenter {
    private final LocationService _locationService;

    public EMVTermsOfUsePresenter(final ApplicationServices services, final EMVTermsOfUseModel model,
                                final EMVTermsOfUse.View view, final EMVTermsOfUse.Controller controller) {
        super(model, view, controller);
        // Of the application services, only the location service is kept, and it is used for the
        // accept check.
        _locationService = services.locationService;
    }

    @Override
    public void initComponents() {
    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {
    }

    @Override
    @Command(name = "doAcceptTos", type = CommandType.CLICK)
    public void doAcceptTos() {
        // With a location fix the flow moves on to ordering a card reader; without one the
        // controller shows its location-off alert and the screen stays open.
        if (_locationService.isLocationFound()) {
            _controller.showOrderCardReader();
        } else {
            _controller.showLocationDisabledAlert();
        }
    }

    @Override
    @Command(name = "doCancel", type = CommandType.CLICK)
    public void doCancel() {
        // Cancel closes only this screen; unlike the plain terms screen, it sends no
        // onboarding-done broadcast.
        _controller.finish();
    }
}
