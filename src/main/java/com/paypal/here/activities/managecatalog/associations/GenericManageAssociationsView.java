/*
 * Abstract view that inflates the association list layout into the page template's content stub
 * and builds the action bar and list adapter through subclass hooks. Tapping a row flips that
 * row's isAssociated flag. The flag is changed in place on the AssociatedElements object inside
 * the model's list, so no model property is set and the adapter is told directly to redraw. A
 * change to the elementList property itself also triggers a redraw.
 */
package com.paypal.here.activities.managecatalog.associations;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;

public abstract class GenericManageAssociationsView extends BindingView<GenericManageAssociationsModel>
                                                    implements GenericManageAssociations.View {

    private PPHActionBar _actionBar;
    private ListView _listView;
    private GenericManageAssociationsListAdapter _listAdapter;
    private ActionBarActivity _parentActivity;

    public GenericManageAssociationsView (ActionBarActivity parentActivity) {
        super(R.layout.layout_destination_page_template);
        _parentActivity = parentActivity;
    }

    @Override
    protected void initLayout() {

        ViewStub contentStub = findViewById(R.id.content_stub, ViewStub.class);
        // The content is inflated first so its views exist when the base layout setup and field
        // binding run just after.
        contentStub.inflate(_inflater, R.layout.associate_option_layout);

        super.initLayout();

        initAndBindFields(this, _layoutDelegate);

        ActionBar actionBar = _parentActivity.getSupportActionBar();
        // Falls back to a PopupActionBar over this layout when the activity has no support action
        // bar, so buildActionBar always gets a non-null bar.
        ActionBar ab = actionBar != null ? actionBar : new PopupActionBar(_layoutDelegate);
        _actionBar = buildActionBar(_parentActivity, ab);

        _listView = findViewById(R.id.item_list, ListView.class);
        _listAdapter = buildListAdapter();
        _listView.setAdapter(_listAdapter);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GenericManageAssociationsPresenter.AssociatedElements currentElement =
                        _model.elementList.value().get(position);

                if (currentElement.isAssociated()) {
                    currentElement.setIsAssociated(false);
                } else {
                    currentElement.setIsAssociated(true);
                }

                // Required because the in-place flag change fires no model change event.
                _listAdapter.notifyDataSetChanged();

            }
        });

    }

    protected abstract PPHActionBar buildActionBar(ActionBarActivity parentActivity, ActionBar ab);
    protected abstract GenericManageAssociationsListAdapter buildListAdapter();

    @Override
    public void modelChanged(ModelChangeEvent event) {

        // Matches on the property object itself, so only a replaced element list causes a redraw.
        if (event.propertyKey == _model.elementList) {
            _listAdapter.notifyDataSetChanged();
        }

    }
}
