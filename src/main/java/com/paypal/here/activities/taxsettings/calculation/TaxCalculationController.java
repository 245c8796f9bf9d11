/*
 * Activity that builds the tax calculation screen from a new model, view and presenter. It gives
 * the presenter the tax service and the active merchant, and sets the wired view as its content.
 * goToTaxes closes the activity with an OK result.
 */
package com.paypal.here.activities.taxsettings.calculation;

import android.app.Activity;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(TaxCalculationReportingDescriptor.class)
public class TaxCalculationController extends DefaultController<TaxCalculationModel>
        implements TaxCalculation.Controller
{

    @Override
    public void initComponents()
    {
        TaxCalculationView view = new TaxCalculationView();
        _model = new TaxCalculationModel();

        TaxCalculationPresenter presenter = new TaxCalculationPresenter(_model, view, 
                this, _domainServices.taxService, _domainServices.merchantService.getActiveUser());
        
        setContentView(MVPFactory.hookupMVP(this, _model, presenter, view));
    }

    @Override
    public void goToTaxes()
    {
        // The presenter calls this only after it has stored the setting, so RESULT_OK follows a
        // saved choice.
        setResult(Activity.RESULT_OK);
        finish();
    }
    
}
