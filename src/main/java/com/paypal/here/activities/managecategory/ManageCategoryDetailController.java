/*
 * Activity for the category detail screen. It builds the view and model, has the factory choose
 * the add or edit presenter from the launching intent, and wires them through MVPFactory. Success
 * ends with RESULT_OK, while ignoring changes finishes with no result set.
 */
package com.paypal.here.activities.managecategory;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(value = ManageCategoryDetailReportingDescriptor.class)
public class ManageCategoryDetailController extends DefaultController<ManageCategoryDetailModel>
                                           implements ManageCategoryDetail.Controller
{
    private ManageCategoryDetail.Presenter _presenter;

    @Override
    public void initComponents()
    {
        ManageCategoryDetailView view = new ManageCategoryDetailView(this, _applicationServices.imageDownloadingService);
        _model = new ManageCategoryDetailModel();
        _presenter = ManageCategoryDetailPresenterFactory.createManageCategoryDetailPresenter(
                _model,
                view,
                this,
                _domainServices.inventoryService,
                _domainServices.merchantService,
                getIntent()
        );
        // The view returned by the MVP hookup becomes the activity's content.
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling runs only when the presenter allows leaving; otherwise the
        // save prompt it showed stays up.
        if(_presenter.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void handleCategorySuccess()
    {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void ignoreChanges()
    {
        // No result is set here, so the caller does not receive RESULT_OK.
        finish();
    }

}
