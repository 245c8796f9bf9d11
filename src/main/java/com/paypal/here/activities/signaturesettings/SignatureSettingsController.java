/*
 * Fragment that builds the signature settings model, view and presenter on its first onCreateView
 * and forwards lifecycle and back events to the presenter. onStart lets the presenter fill an
 * empty model from the merchant, and onStop has it store merchant preferences. The nested
 * multi-pane variant differs only in its action bar title.
 */
package com.paypal.here.activities.signaturesettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.services.DomainServices;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(SignatureSettingsReportingDescriptor.class)
public class SignatureSettingsController extends AbstractSettingsBaseFragment implements CommandContext, SignatureSettings.Controller {

    private SignatureSettingsView _view;
    private SignatureSettingsModel _model;
    private SignatureSettings.Presenter _presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBar();

        // Built only once; a later onCreateView on the same fragment reuses the same view, model
        // and presenter, so state survives view re-creation.
        if(_view == null) {
            DomainServices domainServices = MyApp.getDomainServices();
            _model = new SignatureSettingsModel();
            _view = new SignatureSettingsView(R.layout.layout_signature_settings);
            _presenter = new SignatureSettingsPresenter(_model, _view, this, domainServices);
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);

        }
        return _view.getView();
    }

    /**
     * Called by the hosting activity; it needs onCreateView to have run, otherwise _presenter is
     * null.
     */
    public void onBackPressed(){
        _presenter.onBackKeyPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter fills the model here when it is still empty.
        _presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter persists merchant preferences on every stop.
        _presenter.onStop();
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitle(getString(R.string.signature_help_option_title));
    }

    /**
     * Same screen embedded in the multi-pane settings layout, where the general settings title is
     * shown instead.
     */
    @ReportingMetadata(SignatureSettingsReportingDescriptor.class)
    public static class MultiPaneSignatureSettingsController extends SignatureSettingsController {

        @Override
        public void setActionBar() {
            setupActionBarWithTitle(getString(R.string.SettingsTitle));
        }

    }
}
