/*
 * Fragment that builds and wires the tip settings model, view and presenter, using the active
 * merchant and domain services. It starts the presenter in onStart. When it detaches, and when the
 * activity reports back, it saves tips only if the presenter's percent check passes. A nested
 * subclass changes only the action bar title, for use in a multi-pane settings screen.
 */
package com.paypal.here.activities.tipsettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.services.DomainServices;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(TipSettingsReportingDescriptor.class)
public class TipSettingsController extends AbstractSettingsBaseFragment implements TipSettings.Controller {
    private TipSettingsModel _model;
    private TipSettings.Presenter _presenter;
    private TipSettingsView _view;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        setActionBar();
        
        // The MVP objects are built once per fragment instance; later onCreateView calls return
        // the same view.
        if (_view == null) {
            final DomainServices domainServices = MyApp.getDomainServices();
            _model = new TipSettingsModel(domainServices.merchantService.getActiveUser());
            _view = new TipSettingsView();

            _presenter = new TipSettingsPresenter(_model, _view, this, domainServices.merchantService, domainServices.trackingDispatcher);
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);

        }

        return _view.getView();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        _presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
            // Values are saved on detach only when percent tips are within 100, so out-of-range
            // percents are not persisted here.
            if(_presenter.percentTipsValid()){
                _presenter.saveTipValues(); 
            }
    }
    
    /**
     * Called by the hosting activity. If the tips are valid, the presenter's back handling saves
     * and reports, and RESULT_OK is set; otherwise the result is left as it was.
     */
    public void onBackPressed(){
        if(_presenter.percentTipsValid()){
            _presenter.onBackKeyPressed();
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitle(getString(R.string.TipsSettingsPageTitle));
    }

    /**
     * Same behaviour as the parent class, but titled with the general settings title.
     */
    @ReportingMetadata(TipSettingsReportingDescriptor.class)
    public static class MultiPaneTipSettingsController extends TipSettingsController {
        @Override
        public void setActionBar() {
            setupActionBarWithTitle(getString(R.string.SettingsTitle));
        }        
    }
}
