/*
 * Drives the item-tax screen. initComponents logs the page view, fills the model's taxList with
 * TaxRate.NO_TAX followed by the tax service's rates, and fills shoppingList with the active
 * invoice's items. modelChanged counts changes to editedTaxRates to decide when to log a
 * tax-select click. On done, each item whose recorded rate differs from its current one gets that
 * rate on the active invoice, and also on its product if it is an inventory item, with merchant
 * preferences stored; then the controller is told. Cancel clears the recorded edits before the
 * controller closes the screen.
 */
package com.paypal.here.activities.charge.editItemTax;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.commons.dto.DTOFactory;
import com.paypal.here.commons.dto.InvoiceDTO;
import com.paypal.here.commons.dto.InvoiceItemDTO;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.tax.ITaxService;

import java.util.ArrayList;
import java.util.List;

public class EditItemTaxPresenter extends AbstractPresenter<EditTax.View, EditItemTaxModel, EditTax.Controller>
        implements EditTax.Presenter, FPTIInstrumentation
{
    private final ITaxService _taxService;
    private final IMerchantService _merchantService;
    private IInventoryService _inventoryService;
    private final PaymentService _paymentService;

    private int _shoppingListSize;
    private int _shoppingListSetUpCounter;
    private TrackingServiceDispatcher _trackingServiceDispatcher;

    public EditItemTaxPresenter(
            EditItemTaxModel model, 
            EditTax.View view,
            EditTax.Controller controller,
            ITaxService taxService,
            IMerchantService merchantService,
            PaymentService paymentService,
            IInventoryService inventoryService,
            TrackingServiceDispatcher trackingServiceDispatcher) 
    {
        super(model, view, controller);

        _taxService = taxService;
        _merchantService = merchantService;
        _paymentService = paymentService;
        _inventoryService = inventoryService;
        _trackingServiceDispatcher = trackingServiceDispatcher;
    }

    @Override
    public void initComponents() 
    {
        reportPageView(Pages.CartTax);

        List<TaxRate> taxList = new ArrayList<TaxRate>();
        taxList.add(TaxRate.NO_TAX);  // Add TaxRate.NO_TAX to the list of Taxes at first position
        taxList.addAll(_taxService.getAllTaxRates());

        _model.taxList.set(taxList);

        // Items come from a DTO created from the active invoice; the invoice itself changes only
        // through setTaxForItem in onDoneEditingItemTax.
        InvoiceDTO invoice = DTOFactory.createInvoice(_paymentService.getActiveInvoice());
        _model.shoppingList.set(invoice.getItems());

        // These are reset here and used by modelChanged to skip click tracking for the first
        // _shoppingListSize edit events.
        _shoppingListSetUpCounter = 0;
        _shoppingListSize = invoice.getItems().size();
    }

    @Override
    public void modelChanged(ModelChangeEvent event)
    {
        // Compares by reference against the property object, so only changes to editedTaxRates are
        // counted.
        if (event.propertyKey == _model.editedTaxRates)
        {
            // The first _shoppingListSize changes are not logged. For example, with 3 items,
            // counters 0, 1 and 2 are skipped and the fourth event (counter 3) is the first
            // logged. The counter grows on every event, logged or not.
            if (_shoppingListSetUpCounter >= _shoppingListSize)
            {
                reportLinkClick(Links.TaxItemSelectCart);
            }
            _shoppingListSetUpCounter++;
        }
    }

    @Override
    public void onDoneEditingItemTax()
    {
        reportLinkClick(Links.TaxItemDoneCart);
        PPHInvoice activeInvoice  = _paymentService.getActiveInvoice();

        for (InvoiceItemDTO invoiceItemDTO : _model.shoppingList.value())
        {
            long inventoryId = invoiceItemDTO.getInventoryId();
            TaxRate taxRate = _model.getEditedTaxRate(inventoryId);
            // Items with no recorded edit, or whose picked rate equals the rate they already have,
            // are left untouched.
            if (taxRate != null && !taxRate.equals(invoiceItemDTO.getTaxRate()))
            {
                // The invoice identifies items by the inventory id as a string.
                activeInvoice.setTaxForItem(String.valueOf(inventoryId), taxRate);
                // Only items found in inventory get their product's tax changed, and merchant
                // preferences are stored once for each such changed item.
                if (_inventoryService.getInventoryItem(inventoryId) != null)
                {
                    //If item is in inventory also update tax
                    _inventoryService.getInventoryItem(inventoryId).getProduct().setTax(taxRate);
                    _merchantService.storeMerchantPreferences();
                }
            }
        }
        // Called after every item is written, so the activity finishes only once the invoice holds
        // the new rates.
        _controller.onDoneEditingItemTax();
    }

    @Override
    public void onCancel()
    {
        // Empties the recorded edits so none remain in the model after the screen closes.
        _model.clearEditedTaxRates();
        _controller.onCancelEditingItemTax();
    }

    @Override
    public void reportLinkClick(Links trackingConstants)
    {
        _trackingServiceDispatcher.logLink(trackingConstants);
    }

    @Override
    public void reportPageView(Pages trackingConstants)
    {
        _trackingServiceDispatcher.logPageView(trackingConstants);
    }

    @Override
    public void reportErrorPageView(Errors errorConstants)
    {
        // Do nothing. No error to report.
    }
}
