/*
 * Renders the catalog section list and highlights the selected row. initLayout sets the mode from
 * whether the inflated layout contains catalog_container, and on tablets it preselects the items
 * row to match the fragment the multi-pane controller opens first. Each selection call clears the
 * previously selected row and selects the new one, but only in multi-pane mode; in single-pane
 * mode the calls do nothing.
 */
package com.paypal.here.activities.catalog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class CatalogView extends BindingView<CatalogModel> implements Catalog.View {

    private boolean _isTablet;

    enum Mode {
        Multipane,
        Singlepane
    }

    /**
     * _mode is null until initLayout runs, so isSelectableMode returns false before then.
     */
    private Mode _mode;

    @ViewWithId(R.id.optionsListItem)
    private FrameLayout _optionsFrame;

    @ViewWithId(R.id.itemListItem)
    private FrameLayout _itemsFrame;

    @ViewWithId(R.id.categoriesListItem)
    private LinearLayout _categoriesLayout;

    /**
     * Holds the one row marked selected so deselectPreviousView can clear it; it stays null until
     * a row is selected unless the tablet preselection set it.
     */
    private View _currentlySelectedView;

    @ViewWithId(R.id.optionsListItem)
    private FrameLayout _optionsLayout;

    public CatalogView(boolean isTablet) {
        super(R.layout.layout_catalog);
        this._isTablet = isTablet;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        _mode = _layoutDelegate.findViewById(R.id.catalog_container) == null ? Mode.Singlepane : Mode.Multipane;

        // Preselection depends on the _isTablet flag passed to the constructor, not on _mode.
        if (_isTablet) {
            _itemsFrame.setSelected(true);
            _currentlySelectedView = _itemsFrame;
        }
    }

    /**
     * @return <code>true</code> if currently mode is selectable, meaning that the current layout is, by definition, a
     * multipane layout
     */
    public boolean isSelectableMode() {
        return  _mode == Mode.Multipane;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemsSelected() {
        if (isSelectableMode()) {
            deselectPreviousView();

            _itemsFrame.setSelected(true);
            _currentlySelectedView = _itemsFrame;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onOptionsSelected() {
        if (isSelectableMode()) {
            deselectPreviousView();

            _optionsFrame.setSelected(true);
            _currentlySelectedView = _optionsFrame;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCategoriesSelected() {
        if (isSelectableMode()) {
            deselectPreviousView();

            _categoriesLayout.setSelected(true);
            _currentlySelectedView = _categoriesLayout;
        }
    }

    private void deselectPreviousView() {
        if (_currentlySelectedView != null) {
            _currentlySelectedView.setSelected(false);
        }
    }

    @Override
    public void toggleItemCategories(boolean visible) {
        // GONE removes the categories row from the layout entirely, so no blank space is left
        // where it was.
        if(visible){
            _categoriesLayout.setVisibility(View.VISIBLE);
        } else {
            _categoriesLayout.setVisibility(View.GONE);
        }
    }
}
