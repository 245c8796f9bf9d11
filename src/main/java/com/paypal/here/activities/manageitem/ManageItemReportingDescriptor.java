/*
 * Tracking descriptor for the add-item or edit-item page. createNew picks the page and the
 * view-id-to-link map from whether the intent carries an inventoryitemid extra. Between onResume
 * and onStop or onDestroy it listens to the model. On each itemType change it logs a link whose
 * name comes from the current item type.
 */
package com.paypal.here.activities.manageitem;

import android.content.Intent;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.LinkBuilder;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

import java.util.HashMap;
import java.util.Map;

public class ManageItemReportingDescriptor extends DefaultReportingDescriptor implements
        ModelEventListener {
    /**
     * Gives the link name logged for each item type.
     */
    private static final Map<ManageItem.ItemType, String> _modelLinkMap = new HashMap<ManageItem.ItemType, String>();

    /**
     * Both link maps are keyed by view id and returned from getLinks by the anonymous subclasses
     * in createNew.
     */
    private static final Map<Integer, Link> _addItemLinkMap = new HashMap<Integer, Link>();
    private static final Map<Integer, Link> _editItemLinkMap = new HashMap<Integer, Link>();

    static {
        _modelLinkMap.put(ManageItem.ItemType.VariablePrice, "varprice");
        _modelLinkMap.put(ManageItem.ItemType.FixedPrice, "fixedprice");
        _modelLinkMap.put(ManageItem.ItemType.FractionalQuantity, "fract_qty");

        _addItemLinkMap.put(R.id.options_layout, Links.AddItemOptions);
        _addItemLinkMap.put(R.id.varations_layout, Links.AddItemOptions);
        _addItemLinkMap.put(R.id.category_layout, Links.AddItemCategories);
        _addItemLinkMap.put(R.id.barcode_scan_icon, Links.AddItemScanBarcode);
        _addItemLinkMap.put(R.id.barcode_help, Links.AddItemBarcodeHelp);

        _editItemLinkMap.put(R.id.options_layout, Links.EditItemOptions);
        _editItemLinkMap.put(R.id.varations_layout, Links.EditItemVariations);
        _editItemLinkMap.put(R.id.category_layout, Links.EditItemCategories);
        _editItemLinkMap.put(R.id.barcode_scan_icon, Links.EditItemScanBarcode);
        _editItemLinkMap.put(R.id.barcode_help, Links.EditItemBarcodeHelp);
    }

    private final Page _pageName;
    private ManageItemModel _model;
    private final TrackingService _trackingService;

    private final Link _typeLink;

    public ManageItemReportingDescriptor(Page pageName, ManageItemModel model,
            TrackingService trackingService) {
        super();
        _pageName = pageName;
        _model = model;
        _trackingService = trackingService;

        // the link name is resolved from the item type at the time of logging
        _typeLink = new LinkBuilder().setPage(_pageName).setNameEvaluator(new Action<String, Void>() {
            @Override
            public String invoke(Void a) {
                ManageItem.ItemType value = _model.itemType.value();
                // A null item type, or a type missing from _modelLinkMap, produces a null name.
                return _modelLinkMap.get(value);
            }
        }).create();
    }

    public static ManageItemReportingDescriptor createNew(ManageItemModel model, Intent intent,
            TrackingService trackingService) {

        // Only the extra's presence counts here, not its value.
        boolean editMode = intent.hasExtra("inventoryitemid");

        if (editMode) {
            return new ManageItemReportingDescriptor(Pages.EditItem, model, trackingService) {

                @Override
                public Map<Integer, Link> getLinks() {
                    return _editItemLinkMap;
                }

            };
        } else {
            return new ManageItemReportingDescriptor(Pages.AddItem, model, trackingService) {

                @Override
                public Map<Integer, Link> getLinks() {
                    return _addItemLinkMap;
                }
            };
        }
    }

    public void onResume() {
        // Paired with the removeListener calls in onStop and onDestroy, so changes are tracked
        // only while the screen is resumed.
        _model.addListener(this);
    }

    public void onDestroy() {
        _model.removeListener(this);
    }

    public void onStop() {
        _model.removeListener(this);
    }

    @Override
    public Page getPageName() {
        return _pageName;
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        // The Property object itself is compared by identity with the event key, so only itemType
        // changes log a link.
        if (event.propertyKey == _model.itemType) {
            _trackingService.logLink(_typeLink);
        }
    }
}
