/*
 * Connects catalog taps to navigation and selection: each click handler first asks the controller
 * to navigate and then tells the view to mark that section selected. Once the view is initialized,
 * the presenter shows or hides the categories row according to the merchant context.
 */
package com.paypal.here.activities.catalog;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.DomainServices;

public class CatalogPresenter extends AbstractPresenter<Catalog.View, CatalogModel, Catalog.Controller>
        implements Catalog.Presenter {

    private DomainServices _domainServices;

    protected CatalogPresenter(CatalogModel model, Catalog.View view, Catalog.Controller controller,
            DomainServices services) {
        super(model, view, controller);
        _domainServices = services;
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void modelChanged(ModelChangeEvent modelChanged) {

    }

    public void onItemsClicked() {
        _controller.goToItems();
        _view.onItemsSelected();
    }

    public void onOptionsClicked() {
        _controller.goToOptions();
        _view.onOptionsSelected();
    }

    public void onCategoriesClicked() {
        _controller.goToCategories();
        _view.onCategoriesSelected();
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();

        // The flag is read from the merchant context each time the view initializes, so the row
        // follows the setting in effect at that moment.
        _view.toggleItemCategories(_domainServices.merchantService.getMerchantContext().areItemCategoriesEnabled());
    }
}
