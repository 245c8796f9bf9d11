/*
 * Opens the cart-item editor. It reads the item id and the price and quantity types from the
 * launching intent, then loads the item, its product, variations and option choices into an
 * EditCartItemModel from the active invoice or, failing that, from inventory. It then wires the
 * model, EditCartItemView and EditCartItemPresenter together and shows the resulting view. The
 * model must be filled before the presenter is built. Done and cancel both end the activity
 * through finish, which hides the keyboard first.
 */
package com.paypal.here.activities.charge.editCartItem;

import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.domain.inventory.MutableInventoryItem;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.ProductOptionValue;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.domain.shopping.VariationsOptionsAssociation;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.util.DeviceUtils;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditCartItemActivity extends
		DefaultController<EditCartItemModel> implements
		IEditCartItem.Controller {

	private static final String LOG_TAG = EditCartItemActivity.class.getName();

	private IEditCartItem.Presenter _editPresenter;

	@Override
	public void initComponents() {
		super.initComponents();

		// Get the parameters
		Intent intent = getIntent();
		// use -1 as the default in case this is malformed
		long itemId = intent.getLongExtra("shoppingcartitem", -1L);
		boolean isNewItemForModel = intent.getBooleanExtra("newItem", false);

		// Set up the model
		PaymentService paymentService = _domainServices.paymentService;
		PPHInvoice activeInvoice = paymentService.getActiveInvoice();
		_model = new EditCartItemModel(
						_domainServices.merchantService.getActiveUser());

		// The id is looked up in its string form, so a missing extra looks up "-1". When nothing
		// is found, editedItem stays unset and barcode preselection below is skipped.
		Optional<InvoiceItem> editedItem = activeInvoice.getItem(String
				.valueOf(itemId));
		if (editedItem.hasValue()) {
			_model.editedItem.set(editedItem.getValue());
		}
		_model.newItem.set(isNewItemForModel);

		// Set up presenter stuff
		setProductDetails(intent);
		// This runs after setProductDetails. When the invoice has an association for this item,
		// its selected variation replaces one chosen from a barcode, though _hideVariations stays
		// true.
		setVariationAndOptionDetails(itemId);

		_editView =
				new EditCartItemView(
						_domainServices.merchantService.getActiveUser()
								.getCountry());

		_editPresenter = new EditCartItemPresenter(_model, _editView, this,
				_domainServices.merchantService, _domainServices.taxService,
				_domainServices.inventoryService, paymentService,
				_domainServices.invoiceManagementService,
				_domainServices.trackingDispatcher);
		View rootMVPView = MVPFactory.hookupMVP(this, _model, _editPresenter,
				_editView);
		_model.inventoryID.set(itemId);
		setContentView(rootMVPView);
	}

	private void setProductDetails(Intent intent) {
		String extraQuantityType = intent.getStringExtra("quantitytype");
		String extraPriceType = intent.getStringExtra("pricetype");

		// fall back to fixed price and unspecified quantity when no type is passed
		Product.PriceType theItemPriceType = (StringUtils
				.isNotEmpty(extraPriceType)) ? Product.PriceType.valueOf(extraPriceType) : Product.PriceType.FIXED;
		_model.priceType.set(theItemPriceType);

		Product.QuantityType theItemQuantityType = (StringUtils
				.isNotEmpty(extraQuantityType)) ? Product.QuantityType
				.valueOf(extraQuantityType)
				: Product.QuantityType.UNSPECIFIED;
		_model.quantityType.set(theItemQuantityType);

		// if they passed in a barcode, find the variation that matches
		String barcode = intent.getStringExtra("preselectvariation");
		// Preselection needs both the barcode extra and an item already found on the invoice. The
		// product searched belongs to the inventory item named by the inventoryitemid extra.
		if (barcode != null && _model.editedItem.value() != null) {
			long mutableInventoryItemId = intent.getLongExtra(
					"inventoryitemid", -1L);
			MutableInventoryItem mutableInventoryItem = _domainServices.inventoryService
					.getInventoryItem(mutableInventoryItemId);
			ProductVariation variationToSelect = (ProductVariation) mutableInventoryItem
					.getProduct().getVariationWithBarcode(barcode)
					.getFirstMatch();
			if (variationToSelect != null) {
				_model.selectedVariation.set(variationToSelect);
				// Makes onResume hide the variation views each time the activity resumes.
				_hideVariations = true;
			}
		}
	}

	private void setVariationAndOptionDetails(long itemToEditID) {
		_model.itemID.set(itemToEditID);
		_model.activeInvoice
				.set(_domainServices.paymentService.getActiveInvoice());
		Optional<VariationsOptionsAssociation> potential = _model.activeInvoice.value()
				.getAssociationForItem(itemToEditID);
		// An association on the invoice supplies the product, the selected variation and the
		// selected option values for this item.
		if (potential.hasValue()) {
			VariationsOptionsAssociation variationOptionsAssociation = potential
					.getValue();
			_model.product.set(variationOptionsAssociation.getProduct());
			_model.selectedVariation.set(variationOptionsAssociation
					.getSelectedVariation());

			List<ProductOptionValue> selectedOptions = variationOptionsAssociation
					.getSelectedOptions();
			buildOptionsMap(selectedOptions);
		} else {
			// no association on the invoice yet, fall back to the inventory item
			MutableInventoryItem inventoryItem = _domainServices.inventoryService
					.getInventoryItem(itemToEditID);
			if (inventoryItem != null) {
				_model.product.set(inventoryItem.getProduct());
				// A product taken from inventory starts with no selected option values, so every
				// option maps to an empty list.
				buildOptionsMap(new ArrayList<ProductOptionValue>());
			} else {
				_model.product.set(null);
			}
			// Only cleared here; when a product was found, it is set again from the product's
			// variations below.
			_model.variations.set(null);
		}
		Product product = _model.product.value();
		if (product != null) {
			_model.variations.set(product.getVariations());
			_model.itemName.set(product.getName());

			List<String> productOptions = product.getOptions();
			List<ProductOptionSet> productOptionSets = new ArrayList<ProductOptionSet>();
			// Option names that getOptionByName cannot resolve are dropped, so options can be
			// shorter than product.getOptions().
			for (String productOption : productOptions) {
				ProductOptionSet productOptionSet = _domainServices.inventoryService
						.getOptionByName(productOption);
				if (productOptionSet != null) {
					productOptionSets.add(productOptionSet);
				}
			}
			_model.options.set(productOptionSets);
		}
	}

	// set to true when a barcode passed in the intent matches a variation
	boolean _hideVariations = false;
	EditCartItemView _editView;

	private void buildOptionsMap(List<ProductOptionValue> selectedOptions) {
		// Needs product to be set. An option name that does not resolve through getOptionByName
		// has no possible values, so nothing is kept as selected for it.
		List<String> productOptions = _model.product.value().getOptions();
		Map<String, List<ProductOptionValue>> optionMap = new HashMap<String, List<ProductOptionValue>>();
		// For example, with options ["Size"], Size values {S, L} and selected [L, Red], the map
		// becomes {Size: [L]}. Red is left out because it matches no value of Size.
		for (String item : productOptions) {
			ProductOptionSet optionSet = _domainServices.inventoryService
					.getOptionByName(item);
			List<ProductOptionValue> possibleOptionValue = optionSet != null ? optionSet
					.getValues() : new ArrayList<ProductOptionValue>();
			List<ProductOptionValue> productOptionValuesSelected = new ArrayList<ProductOptionValue>();

			if (selectedOptions != null) {
				for (ProductOptionValue selectedOption : selectedOptions) {
					if (possibleOptionValue.contains(selectedOption)) {
						productOptionValuesSelected.add(selectedOption);
					}
				}
			}
			if (productOptionValuesSelected.isEmpty()) {
				optionMap.put(item, new ArrayList<ProductOptionValue>());
			} else {
				optionMap.put(item, productOptionValuesSelected);
			}
		}
		// A product with no options yields an empty map rather than null.
		if (optionMap.isEmpty()) {
			_model.selectedOptions.set(new HashMap<String, List<ProductOptionValue>>());
		} else {
			_model.selectedOptions.set(optionMap);
		}
	}

	@Override
	public void onDone() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling runs first, then the presenter is told the edit was cancelled.
		_editPresenter.onCancelEditItem();
	}

	@Override
	public void onCancel() {
		finish();
	}

	@Override
	public void finish() {
		// Exits through onDone and onCancel both come here, so the soft keyboard is hidden using
		// the window's token before the activity closes.
		final View decorView = getWindow().getDecorView();
		IBinder binder = decorView.getApplicationWindowToken();
		DeviceUtils.hideKeyboardFor(binder, this);
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_editPresenter.onResume();
		// Applied after the presenter's resume work, on every resume while the flag is set.
		if (_hideVariations) {
			_editView.hideVariationViews();
		}
	}
}
