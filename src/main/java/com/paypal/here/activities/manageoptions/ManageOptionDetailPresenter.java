/*
 * Drives the option set detail screen. On start it loads the merchant's locale and currency, the
 * stored option set when an id is present, and a working list of its values. View events are
 * dispatched to save, cancel, delete or navigation. Save validates in a fixed order, writes a new
 * or replacing set through the inventory service, updates item associations, persists, clears the
 * change flags and triggers a back press. Delete checks the active invoice for any of the set's
 * values before removing the set. The model is the state shared with the controller and the view.
 */
package com.paypal.here.activities.manageoptions;

import android.support.v7.app.ActionBarActivity;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductOptionSelection;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.ProductOptionValue;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public class ManageOptionDetailPresenter
        extends AbstractPresenter<ManageOptionDetail.View, ManageOptionDetailModel, ManageOptionDetail.Controller>
        implements ManageOptionDetail.Presenter {
    private IInventoryService _inventoryService;
    private IMerchantService _merchantService;
    private PaymentService _paymentService;
    private ActionBarActivity _parentActivity;

    public ManageOptionDetailPresenter(ActionBarActivity parentActivity, ManageOptionDetailModel model,
                                       ManageOptionDetail.View view, ManageOptionDetail.Controller controller,
                                       DomainServices domainServices) {
        super(model, view, controller);
        _inventoryService = domainServices.inventoryService;
        _merchantService = domainServices.merchantService;
        _paymentService = domainServices.paymentService;
        _parentActivity = parentActivity;
    }

    @Override
    public void initComponents() {
        _model.locale.set(_merchantService.getActiveUser().getCountry().getLocale());
        _model.currencyCode.set(_merchantService.getActiveUser().getCurrencyCode());
        _model.currencySymbol.set(_merchantService.getActiveUser().getCurrencySymbol());
        _model.showAssociatedItemRow.set(areThereMoreThanZeroItems());

        if (StringUtils.isNotEmpty(_model.optionSetID.value())) {
            // Loads the set by id into a new ProductOptionSet, but looks up the associated item
            // count by the set's name. A new set gets a count of zero.
            ProductOptionSet posDto = new ProductOptionSet(_inventoryService.getOptionById(_model.optionSetID.value()));
            _model.optionSet.set(posDto);
            _model.optionCount.set(_inventoryService.countItemsContainingOption(posDto.getName()));
        } else {
            _model.optionCount.set(0);
        }
        // A new list is set on every start, so a new option set begins with an empty values list
        // and an existing one with its stored values.
        _model.optionValues.set(new ArrayList<ProductOptionValue>());
        if (_model.optionSet.value() != null) {
            _model.optionValues.value().addAll(_model.optionSet.value().getValues());
        }
    }

    private boolean areThereMoreThanZeroItems() {
            return _inventoryService.getInventoryItems().size() > 0;
    }

    @Override
    public void resetModelAfterAssociations() {
        // Called by the controller after it has stored the returned item lists and count. For an
        // existing set the stored set is reloaded by id before the view redraws the count; for a
        // new set the view only redraws.
        if (StringUtils.isNotEmpty(_model.optionSetID.value())) {
            final ProductOptionSet posDto = new ProductOptionSet(
                    _inventoryService.getOptionById(_model.optionSetID.value()));
            _model.optionSet.set(posDto);
        }
        _view.displayAssociateItemCount();
    }

    protected void finish() {

    }

    @Override
    public void modelChanged(ModelChangeEvent changedProperty) {

    }

    /**
     * Checks run in this order and stop at the first failure. The duplicate-name check applies
     * to new sets and to renamed sets, so an existing set can keep its own name.
     */
    public void save() {
        // Example: a new set named Size with values Small, Large and a blank last row passes the
        // blank-name, blank-list and unfinished checks, then fails only if an option set named
        // Size already exists.
        if (emptyOptionSetNameCheck()) {
            _view.showBlankNameError();
            _view.highlightInvalidField();
        } else if (emptyOptionListCheck()) {
            _view.showBlankOptionError();
        } else if (unfinishedOptionEntries()) {
            _view.showValidNameAndPriceError();
        } else if((StringUtils.isEmpty(_model.optionSetID.value())
                || !_model.optionSetName.value().equalsIgnoreCase(_model.optionSet.value().getName()))
                && duplicateSetName()) {
            _view.showDuplicateOptionSetError();
        } else if (duplicateOptions()) {
            _view.showDuplicateOptionError();
        } else {
            // buildNewOptionSet also writes item associations to the inventory service, and it
            // runs as the argument here, so those changes happen before the set itself is added or
            // replaced.
            if(StringUtils.isEmpty(_model.optionSetID.value())) {
                _inventoryService.addOptionSetToInventory(buildNewOptionSet());
            } else {
                _inventoryService.replaceExistingOptionSet(buildNewOptionSet(), _model.optionSetID.value());
            }

            // Only when the screen was opened for an inventory item (id zero or more) is the set's
            // name appended to that product's option names and the product written back.
            if(_model.inventoryID.value() >= 0) {
                Product product = _inventoryService.getInventoryItem(_model.inventoryID.value()).getProduct();
                List<String> options = product.getOptions();
                options.add(_model.optionSetName.value());
                product.setOptions(options);
                _inventoryService.updateItemInInventory(_model.inventoryID.value(), product);
            }



            // Persisting comes only after both the set and the item changes are applied.
            _merchantService.saveOptionsAndItems();

            // Both flags are cleared before the back press so the controller's onBackPressed sees
            // no changes and exits instead of showing the save prompt again.
            _model.optionsModified.set(false);
            _model.optionSetNameChanged.set(false);
            _parentActivity.onBackPressed();
        }
    }

    @Override
    public void processViewEvent(ViewEvent viewEvent) {
        EventType eventType = viewEvent.type;
        super.processViewEvent(viewEvent);

        if (eventType == ManageOptionDetail.View.ProductDetailEvents.ASSOCIATE_TAPPED) {
            _controller.goToAssociateItem();
        } else if (eventType == ManageOptionDetail.View.ProductDetailEvents.SAVE) {
            save();
        } else if (eventType == ManageOptionDetail.View.ProductDetailEvents.CANCEL) {
            // Discards edits. Clearing the flags lets the following back press leave without a
            // save prompt.
            _model.optionSetNameChanged.set(false);
            _model.optionsModified.set(false);
            _parentActivity.onBackPressed();
        } else if (eventType == ManageOptionDetail.View.ProductDetailEvents.DELETE_REQUEST) {
            _view.showDeleteConfirmation();
        } else if (eventType == ManageOptionDetail.View.ProductDetailEvents.DELETE_CONFIRMED
                && _model.optionSet.value() != null) {
            // If any value is in the active invoice, the view asks again. A
            // DELETE_OPTION_IN_CART_CONFIRMED event then deletes without this check.
            if (isItemInCart()) {
                _view.showItemInCart();
            } else {
                performDelete();
            }
        } else if (eventType == ManageOptionDetail.View.ProductDetailEvents.DELETE_OPTION_IN_CART_CONFIRMED
                && _model.optionSet.value() != null) {
            performDelete();
        }
    }

    private void performDelete() {
        // Re-reads the set by the loaded set's id. Delete processing runs only when the set is
        // still found, but the screen leaves either way.
        ProductOptionSet optionSet = _inventoryService.getOptionById(_model.optionSet.value().getId());
        if (optionSet != null) {
            _inventoryService.removeOptionFromInventory(optionSet);
            _merchantService.processDeleteOptions();
            _parentActivity.onBackPressed();
        } else {
            _parentActivity.onBackPressed();
        }

    }

    private boolean isItemInCart() {
        // Matches each value by name against the active invoice and returns on the first value
        // found in the cart.
        for (ProductOptionValue value : _model.optionSet.value().getValues()) {
            if (_paymentService.getActiveInvoice().isOptionInCart(value.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the set to store from the edited name, toggle and values. As a side effect it pushes
     * item association changes to the inventory service under the new name, so it must run before
     * the add or replace call it feeds; save is its only caller.
     */
    private ProductOptionSet buildNewOptionSet() {

        final ProductOptionSet newOptionSet = new ProductOptionSet();
        newOptionSet.setName(_model.optionSetName.value());
        if (StringUtils.isNotEmpty(_model.optionSetID.value())) {
            // A renamed existing set keeps its id prefix with the new name after the first
            // underscore, while an unchanged name keeps the id as is.
            if (_model.optionSetNameChanged.value()) {
                newOptionSet.setId(
                        replaceOldIdWithNewId(_model.optionSetID.value()));
            } else {
                newOptionSet.setId(_model.optionSetID.value());
            }
        } else {
            // New ids are built from the lowercased name; for example, the name Size gives
            // ItemOption_size.
            newOptionSet.setId("ItemOption_" + _model.optionSetName.value().toLowerCase());
        }
        if (_model.selectOneToggle.value()) {
            newOptionSet.setSelect(ProductOptionSelection.exactlyOne);
        } else {
            newOptionSet.setSelect(ProductOptionSelection.any);
        }
        List<ProductOptionValue> productOptionValueList = new ArrayList<>();
        for (ProductOptionValue productOptionValue : _model.optionValues.value()) {

            // Rows with a blank name or no price are dropped, and each kept value is copied.
            if (StringUtils.isNotEmpty(productOptionValue.getName()) && productOptionValue.getPrice() != null) {
                productOptionValueList.add(new ProductOptionValue(productOptionValue));
            }
        }

        //remove all items and change the option name
        if (_model.optionSet.value() != null
                && _model.optionSetNameChanged.value()) {
            // On rename, the option is stripped by its old name from every item that had it. Those
            // item ids are merged with any newly added ids, so the association step below re-links
            // them all under the new name. For example, old items {4, 7} and added [7, 9] give
            // itemsAdded holding 4, 7 and 9 in whatever order the set yields.
            Set<Long> removableIds = _inventoryService.removeOptionFromAllItemsAndReturn(
                    _model.optionSet.value().getName());

            if (_model.itemsAdded.value() != null
                    && _model.itemsAdded.value().length > 0) {
                for (int i = 0; i < _model.itemsAdded.value().length; i++) {
                    removableIds.add(_model.itemsAdded.value()[i]);
                }
            }

            if (removableIds.size() > 0) {
                List<Long> idList = new ArrayList<>(removableIds);
                long[] arr = new long[idList.size()];
                for (int i = 0; i < idList.size(); i++) {
                    arr[i] = idList.get(i);
                }
                _model.itemsAdded.set(arr);
            }
        }

        //associate items
        if (_model.itemsAdded.value() != null
                && _model.itemsAdded.value().length > 0) {
            _inventoryService.associateOptionToItems(_model.itemsAdded.value(), _model.optionSetName.value());
        }

        //disassociate items
        if (_model.itemsRemoved.value() != null
                && _model.itemsRemoved.value().length > 0) {
            // Removed item ids drop the option by its current edited name.
            _inventoryService.removeOptionFromAllAssocaitedItems(_model.itemsRemoved.value(),
                    _model.optionSetName.value());
        }

        newOptionSet.setValues(productOptionValueList);
        return newOptionSet;
    }

    private String replaceOldIdWithNewId(String id) {
        // Replaces everything from the first underscore to the end; for example, ItemOption_size
        // renamed to Colour becomes ItemOption_Colour. quoteReplacement keeps a $ or backslash in
        // the name literal, and an id with no underscore comes back unchanged.
        return id.replaceFirst("(_.*)", Matcher.quoteReplacement("_" + _model.optionSetName.value()));
    }

    private boolean emptyOptionSetNameCheck() {
        if (StringUtils.isEmpty(_model.optionSetName.value())) {
            return true;
        }
        return false;
    }

    private boolean emptyOptionListCheck() {
        // True only for a single entry with a blank name. An empty list passes this check, and two
        // blank rows are caught by the next check instead.
        if (_model.optionValues.value().size() == 1
                && StringUtils.isEmpty(_model.optionValues.value().get(0).getName())) {
            return true;
        }
        return false;
    }

    private boolean unfinishedOptionEntries() {
        boolean emptyList = false;
        // Every entry except the last must have a name, so one trailing blank row is allowed:
        // Small, blank, Large fails while Small, Large, blank passes.
        for (int i = 0; i < _model.optionValues.value().size() - 1; i++) {
            if (StringUtils.isEmpty(_model.optionValues.value().get(i).getName())) {
                emptyList = true;
                break;
            }
        }
        return emptyList;
    }

    private boolean duplicateOptions() {
        Set<String> set = new HashSet<>();
        boolean duplicate = false;
        for (ProductOptionValue productOptions : _model.optionValues.value()) {
            // Once a name fails to add, the flag stays true. Names compare case-sensitively, so
            // Small and small both pass.
            duplicate = (set.add(productOptions.getName())) ? duplicate : true;
        }

        return duplicate;
    }

    private boolean duplicateSetName() {
        // Save reaches this only for new sets or when the edited name differs, ignoring case, from
        // the stored set's name.
        return _inventoryService.doesOptionExist(_model.optionSetName.value());
    }
}
