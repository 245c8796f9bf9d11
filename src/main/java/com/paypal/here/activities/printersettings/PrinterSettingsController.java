/*
 * Fragment that builds the printer settings model, view and presenter on its first onCreateView,
 * wires them with MVPFactory, and lets lifecycle events drive the presenter. Each resume asks the
 * presenter to refresh the shown default printer. Back presses and detach ask it to confirm the
 * setup, which switches printing off when it is on with no default printer. As the controller it
 * opens the Star and Zenrato settings activities, and the multi-pane subclass only changes the
 * action bar title.
 */
package com.paypal.here.activities.printersettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.activities.printersettings.star.StarPrinterSettingsController;
import com.paypal.here.activities.printersettings.zenrato.ZenratoPrinterSettingsController;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(PrinterSettingsReportingDescriptor.class)
public class PrinterSettingsController extends AbstractSettingsBaseFragment implements
        PrinterSettings.Controller {

    private PrinterSettingsModel _model;
    private PrinterSettings.Presenter _presenter;
    private PrinterSettingsView _view;
    private PrintingService _printingService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setActionBar();

        // The triple is built once per fragment instance; later calls to onCreateView return the
        // root of the same view, keeping its state.
        if (_view == null) {
            DomainServices domainServices = MyApp.getDomainServices();
            _printingService = MyApp.getApplicationServices().printerService;
            _model = new PrinterSettingsModel();
            _view = new PrinterSettingsView();
            _presenter = new PrinterSettingsPresenter(_model, _view, this, _printingService,
                    domainServices);
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }

        return _view.getView();
    }

    public void onBackPressed() {
        // Confirming before the presenter's back handling means the printing flag is corrected
        // before the screen is left.
        finalizePrinterChanges();
        _presenter.onBackKeyPressed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detach confirms again, so a back press reaches confirmPrinterSetup twice. The second
        // call finds nothing to change, since the first either left the state alone or turned
        // printing off.
        finalizePrinterChanges();
    }

    /**
     * Set back to default setting if no printer is connected.
     */
    private void finalizePrinterChanges() {
        _presenter.confirmPrinterSetup();
    }

    @Override
    public void onResume() {
        // Refreshing here updates the Star and Zenrato labels after returning from their settings
        // screens, where the default printer may have changed.
        _presenter.refreshPrinterSelection();
        super.onResume();
    }

    @Override
    public void goToStar() {
        startActivity(new Intent(getActivity(), StarPrinterSettingsController.class));
    }

    @Override
    public void goToZenrato() {
        startActivity(new Intent(getActivity(), ZenratoPrinterSettingsController.class));
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitle(getString(R.string.printing_setting_title));
    }

    @ReportingMetadata(PrinterSettingsReportingDescriptor.class)
    public static class MultiPanePrinterSettingsController extends PrinterSettingsController {

        @Override
        public void setActionBar() {
            setupActionBarWithTitle(getString(R.string.SettingsTitle));
        }
    }
}
