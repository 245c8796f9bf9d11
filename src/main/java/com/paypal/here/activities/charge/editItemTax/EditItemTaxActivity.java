/*
 * Runs the item-tax editing screen. initComponents builds a view for the active user's country, a
 * model for the same user, and a presenter that gets the model, the view, this activity as
 * controller, and the domain services. It then passes all three to MVPFactory.hookupMVP and shows
 * the result as the content. The nested view inflates the edit-item-tax layout into a dialog
 * template's stub and puts an adapter over the model on its list. Done finishes the screen with
 * RESULT_OK; cancel finishes it without setting a result.
 */
package com.paypal.here.activities.charge.editItemTax;

import android.app.Activity;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ListView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.domain.Country;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;

public class EditItemTaxActivity extends DefaultController<EditItemTaxModel> implements EditTax.Controller
{
    @SuppressWarnings("unchecked")
    @Override
    public void initComponents()
    {
        EditItemTaxView view = new EditItemTaxView(_domainServices.merchantService.getActiveUser().getCountry());
        _model = new EditItemTaxModel(_domainServices.merchantService.getActiveUser());
        EditItemTaxPresenter presenter =
                new EditItemTaxPresenter(
                        _model,
                        view,
                        this,
                        _domainServices.taxService,
                        _domainServices.merchantService,
                        _domainServices.paymentService,
                        _domainServices.inventoryService,
                        _domainServices.trackingDispatcher);

        setContentView(MVPFactory.hookupMVP(this, _model, presenter, view));
    }

    @Override
    public void onDoneEditingItemTax()
    {
        // The presenter calls this only after it has written the edited rates to the active
        // invoice, so RESULT_OK lets the caller tell an applied edit from a cancel.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCancelEditingItemTax()
    {
        // No result is set here, so the caller receives the Android default of RESULT_CANCELED.
        finish();
    }

    static class EditItemTaxView extends BindingView<EditItemTaxModel> implements EditTax.View 
    {
        private EditItemTaxAdapter _adapter;

        @ViewWithId(android.R.id.list)
        private ListView _taxList;

        private Country _country;

		public EditItemTaxView(Country country) 
        {
            super(R.layout.screen_template_dialog);
			
			_country = country;
		}

        @Override
        protected void initLayout() 
        {
            ViewStub viewStub = findViewById(R.id.content_stub, ViewStub.class);
            viewStub.inflate(_inflater, R.layout.order_entry_edit_item_tax);

            // Runs after the stub is inflated, so the list from order_entry_edit_item_tax is
            // already in the view hierarchy when the base class sets up the layout; _taxList is
            // used just below.
            super.initLayout();

            _adapter = new EditItemTaxAdapter(getContext(), _inflater, _model, _country);

            _taxList.setAdapter(_adapter);
        }
    }
}
