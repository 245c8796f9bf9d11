/*
 * Shows the variations of an item in a list inside the shared page template, with an add tip when
 * the list is null or empty and a plus button in the action bar. The list and the empty state are
 * rebuilt whenever the model's variationList changes. Tapping a row sets variationToEdit on the
 * model, and the tip and the plus button both send ADD_VARIATION.
 */
package com.paypal.here.activities.managevariations.variations;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.ui.adapter.VariationsListAdapter;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;

import java.util.List;

public class ManageVariationsView extends BindingView<ManageVariationsModel> implements
        ManageVariations.View {
    private ActionBarActivity _parentActivity;

    private ListView _elementList;
    private VariationsListAdapter _adapter;
    private RelativeLayout _emptyListInfo;

    private TextView _addNewElementTip;

    public ManageVariationsView(ActionBarActivity activity) {
        super(R.layout.layout_destination_page_template);
        _parentActivity = activity;
    }

    @Override
    protected void initLayout() {
        // The list layout goes into the template's stub before super.initLayout, and the lookups
        // that follow depend on it.
        final ViewStub stub = findViewById(R.id.content_stub, ViewStub.class);
        stub.inflate(_inflater, R.layout.layout_manage_variations);
        super.initLayout();

        _elementList = findViewById(android.R.id.list, ListView.class);
        _emptyListInfo = findViewById(R.id.empty_variations_info_container, RelativeLayout.class);
        _elementList.setOnItemClickListener(new VariationClickListener());

        // The tip layout is inflated into the empty-state container. Its text view is then found
        // by id and given the variations tip.
        _inflater.inflate(R.layout.layout_manage_items_add_new_item_tip, _emptyListInfo);
        _addNewElementTip = findViewById(R.id.add_new_item_popover, TextView.class);
        _addNewElementTip.setText(R.string.add_variations_tip);

        _addNewElementTip.setOnClickListener(new AddVariationClickListener());

        // Builds the first adapter from whatever the model holds now. updateEmptyMessagesForList
        // then treats a null list as empty.
        resetInventoryAdapter();

        ActionBar aBar = _parentActivity.getSupportActionBar();

        // Falls back to a PopupActionBar when the activity has no support action bar.
        if (aBar == null) {
            aBar = new PopupActionBar(_layoutDelegate);
        }
        
        ActionBarFactory.createBackTitleImage(_parentActivity,
                _parentActivity.getString(R.string.item_variations_title),
                R.drawable.ic_plus_white, aBar, new AddVariationClickListener());

        updateEmptyMessagesForList();
    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {
        // Only changes to variationList rebuild the list. A change to locale or isVariablePriced
        // alone does not reach the adapter until the next list change.
        if (event.propertyKey == _model.variationList) {
            resetInventoryAdapter();
            updateEmptyMessagesForList();
        }
    }

    private void resetInventoryAdapter() {
        // A new adapter is created on each change instead of updating the old one, so list scroll
        // state is not carried over.
        _adapter = new VariationsListAdapter(_parent, _model.locale.value(), _model.variationList.value(), _model.isVariablePriced.value());
        _elementList.setAdapter(_adapter);
    }

    private void updateEmptyMessagesForList() {
        final List<ProductVariation> listItems = _model.variationList.value();
        // Null and size 0 both show the empty container and tip; one or more variations hide both.
        if ((listItems == null) || (listItems.size() < 1)) {
            updateEmptyMessagesForEmptyList();
        } else {
            updateEmptyMessagesForNonEmptyList();
        }
    }

    private void updateEmptyMessagesForEmptyList() {
        _emptyListInfo.setVisibility(View.VISIBLE);
        _addNewElementTip.setVisibility(View.VISIBLE);
    }

    private void updateEmptyMessagesForNonEmptyList() {
        _emptyListInfo.setVisibility(View.GONE);
        _addNewElementTip.setVisibility(View.GONE);
    }

    class VariationClickListener implements AdapterView.OnItemClickListener {

        private VariationClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's variation is taken from the current adapter at the clicked position.
            final ProductVariation val = (ProductVariation) _adapter.getItem(position);
            _model.variationToEdit.set(val);
        }
    }

    class AddVariationClickListener implements View.OnClickListener {

        private AddVariationClickListener() {
        }

        @Override
        public void onClick(final View v) {
            notifyViewListener(ManageVariationsView.this,
                    ManageVariationsActions.ADD_VARIATION);
        }
    }
}
