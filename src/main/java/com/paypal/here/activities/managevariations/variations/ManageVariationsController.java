/*
 * Activity that hosts the variation list of one inventory item. It builds model, view and
 * presenter for the item id taken from its intent, and hands the hooked-up view to setContentView.
 * Navigation opens VariationDetailsController and always passes the same item id on. Pause and
 * resume are forwarded to the presenter, which uses them to follow inventory changes only while
 * the screen is active.
 */
package com.paypal.here.activities.managevariations.variations;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.managevariations.variationdetails.VariationDetailsController;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(ManageVariationsReportingDescriptor.class)
public class ManageVariationsController extends DefaultController<ManageVariationsModel> implements
        ManageVariations.Controller {
    private ManageVariationsPresenter _presenter;
    private ManageVariationsView _view;

    @Override
    public void initComponents() {
        // A missing "inventoryitemid" extra gives -1. The boxed Long is unboxed when passed to the
        // presenter's long parameter.
        final Long inventoryItemId = getIntent().getLongExtra("inventoryitemid", -1L);
        _model = new ManageVariationsModel();
        _view = new ManageVariationsView(this);
        _presenter = new ManageVariationsPresenter(_model, _view, this, _domainServices,
                inventoryItemId);

        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    @Override
    public void goToAddVariation() {
        // Adding passes only the item id and no "variationid" extra. Only the add path plays the
        // slide-up transition.
        final Intent intent = new Intent(this, VariationDetailsController.class);
        intent.putExtra("inventoryitemid",
                getIntent().getLongExtra("inventoryitemid", -1L));
        this.startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }

    @Override
    public void goToEditVariation(ProductVariation variation) {
        final Intent intent = new Intent(this, VariationDetailsController.class);
        // Editing passes the variation's id along with the item id, and keeps the default
        // transition.
        intent.putExtra("variationid", variation.getId());
        intent.putExtra("inventoryitemid",
                getIntent().getLongExtra("inventoryitemid", -1L));
        this.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        _presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _presenter.onResume();
    }

}
