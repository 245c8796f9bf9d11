/*
 * Drives the add/edit item screen: it inflates the item form into a page template, looks up its
 * widgets, and turns user input into writes on a ManageItemModel and into ManageItemActions sent
 * to the view listener. Callers of the ManageItem.View methods push model state back onto the
 * widgets, such as the tax and item type spinners, the counts, the barcode row and the image.
 * initLayout must run before the other methods, because it finds the widgets, captures the context
 * and builds the action bar that setTitle and the tax list formatting depend on. Both spinners
 * ignore their first selection event, and updateTaxSpinner detaches its listener while it selects,
 * so selections made in code do not overwrite the model.
 */
package com.paypal.here.activities.manageitem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.manageitem.ManageItem.ItemType;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.here.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link BindingView} for the manage item/edit item screen
 */
public class ManageItemView extends BindingView<ManageItemModel> implements ManageItem.View {


    @ViewWithId(R.id.category_count)
    private TextView _categoryCount;

    private RelativeLayout _addItemImageButton;

    private ImageView _itemImage;

    private EditText _itemDescription;

    private EditText _itemPrice;

    @ViewWithId(R.id.item_type_spinner)
    private Spinner _itemTypeSpinner;

    @ViewWithId(R.id.option_count)
    private TextView _optionCount;

    private Spinner _taxSpinner;

    private Button _deleteButton;

    private Context _context;

    private LinearLayout _deleteContainer;

    @ViewWithId(R.id.category_layout)
    private LinearLayout _categoriesLayout;

    /**
     * Kept as a field so the same watcher instance stays attached to the barcode entry for the
     * life of the view.
     */
    private BarcodeTextListener _barcodeListener;

    private PPHActionBar _actionBar;

    /**
     * Supplies the support action bar in initLayout; when it has none, a popup action bar is used
     * instead.
     */
    private ActionBarActivity _parentActivity;

	/**
	 * Built lazily on the first updateItemTypeSpinner call and reused afterwards, so the spinner's
	 * adapter is set only once.
	 */
	private ArrayAdapter<ItemType> _itemTypesAdapter;

    private ImageDownloadingService _imageDownloadingService;

	/**
	 * Held as a field so updateTaxSpinner can detach it and then reattach the same instance, which
	 * keeps its first-event flag.
	 */
	private TaxRateSelectionListener _taxSpinnerListener;
	
	/**
	 * Created by the first setTaxList call; later calls only swap its string list and refresh it.
	 */
	private TaxSpinnerAdapter _adapter;

    @ViewWithId(R.id.barcode_scan_icon)
    private ImageView _barcodeScanButton;

    @ViewWithId(R.id.barcode)
    private EditText _barcodeEntry;

    @ViewWithId(R.id.barcode_layout)
    private LinearLayout _barcodeLayout;

    @ViewWithId(R.id.barcode_help)
    private ImageView _barcodeHelpButton;

    @ViewWithId(R.id.variation_count)
    private TextView _variationCount;

    /**
     * Passed to the tax percent formatter, so rates are rendered in this country's number style.
     */
    private Country _country;

    /**
     * handleTextChanged applies this limit to both the description and the barcode field, so input
     * longer than 30 characters is cut to 30 in either one.
     */
    private final static int ITEM_DESCRIPTION_MAX_LENGTH = 30;

    /**
     * Initialise the manage item view
     * @param parent the parent activity
     */
    public ManageItemView(ActionBarActivity parent, Country country)
    {
        // Only the generic page template is given here; the item form is inflated into its content
        // stub later, in initLayout.
        super(R.layout.layout_destination_page_template);
        _parentActivity = parent;
        // Uses the shared downloader instance, so images fetched by renderItemImage go through the
        // same service as the rest of the app.
        _imageDownloadingService = ImageDownloadingService.getInstance();
        _country = country;
    }


    /**
     * Set the title of this view
     * @param title the id of the title string resource
     */
    @Override
    public void setTitle(int title) {
        // The string resource is upper-cased before display, so a title "Edit Item" shows as "EDIT
        // ITEM"; _actionBar must already exist, so initLayout has to run first.
        String newTitle = getContext().getString(title).toUpperCase();
        _actionBar.updateTitle(newTitle);
    }

    /**
     * Show the saving changes dialog
     */
    @Override
    public void showSavingChanges()
    {
        // Builds a non-cancelable progress dialog; it stays up until dismiss() closes the open
        // dialogs.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.saving));
        builder.setShowProgressBar(true);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Get the item description field text
     * @return the String
     */
    @Override
    public String getItemDescription() {
        return _itemDescription.getText().toString();
    }

    /**
     * Set the item description field to the specified string
     * @param description a String containing the new description
     */
    @Override
    public void setItemDescription(String description) {
        _itemDescription.setText(description);
    }

    /**
     * Show the save changes prompt dialog
     */
    @Override
    public void showSavePrompt() {
        // Yes sends SAVE_CHANGES and No sends IGNORE_CHANGES to the view listener, leaving the
        // controller to decide what follows.
        PPHDialog.showModalDialog(false, R.string.Confirm,
                R.string.save_items_prompt,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyViewListener(ManageItemView.this, ManageItemActions.SAVE_CHANGES);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyViewListener(ManageItemView.this, ManageItemActions.IGNORE_CHANGES);
                    }
                }, R.string.Yes, R.string.No);
    }

    @Override
    public void showItemInCartPrompt() {
        // Asks whether to delete an item that is also in the current cart; Yes sends
        // CONFIRM_DELETE_OF_ITEM_IN_CART and No sends CANCEL_DELETE_OF_ITEM_IN_CART.
        PPHDialog.showModalDialog(false,
                R.string.Confirm,
                R.string.delete_item_in_current_cart, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyViewListener(ManageItemView.this, ManageItemActions.CONFIRM_DELETE_OF_ITEM_IN_CART);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyViewListener(ManageItemView.this, ManageItemActions.CANCEL_DELETE_OF_ITEM_IN_CART);
                    }
                },
                R.string.Yes, R.string.No);
    }

    /**
     * Close any open dialogs
     */
    @Override
    public void dismiss() {
        PPHDialog.dismiss();
    }

    /**
     * Show the item description is invalid. This will result in an animation on the field
     */
    @Override
    public void showItemDescriptionInvalid() {
        // Plays the shake animation on the field; _parent is cast to Activity to load it.
        _itemDescription.startAnimation(
                AnimationUtils.loadAnimation((Activity) _parent, R.anim.shake));
    }

    /**
     * Show the item price is invalid. This will result in an animation on the field
     */
    @Override
    public void showItemPriceInvalid() {
        _itemPrice.startAnimation(
                AnimationUtils.loadAnimation((Activity) _parent, R.anim.shake));
    }

    /**
     * Get the image width for the item tile
     * @return the width
     */
    @Override
    public int getPictureWidth() {
        return 0;
    }

    /**
     * Get the image height for the item tile
     * @return the height
     */
    @Override
    public int getPictureHeight() {
        return 0;
    }

    /**
     * Inform the user that deletion of the item failed
     */
    @Override
    public void showDeleteFailed() {
        // A short toast, so no dialog has to be dismissed afterwards.
        Toast.makeText(_parent, R.string.ManageItem_Delete_Failed, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Show or hide the delete button
     * @param enabled true if the delete button should display or false otherwise
     */
    @Override
    public void enableDeleteButton(boolean enabled) {

        // GONE rather than INVISIBLE, so the hidden delete row takes up no space in the layout.
        if (enabled) {
            _deleteContainer.setVisibility(View.VISIBLE);
        } else {
            _deleteContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Update the tax rate spinner state based on tax rate.
     */
    @Override
    public void updateTaxSpinner() {
        // When the model has no tax rate yet, a default is chosen and written back to the model
        // before the spinner is positioned.
        TaxRate taxRate = _model.taxRate.value();
        List<TaxRate> taxRates = _model.taxList.value();

        if (taxRate == null) {
            // default to no tax
            taxRate = TaxRate.NO_TAX;
            // check if default is in the list and override if it is.
            for (int i = 0; i < taxRates.size(); i++) {
                if (taxRates.get(i).isDefault()) {
                    taxRate = taxRates.get(i);
                    _model.taxRate.set(taxRate);
                }
            }
        }

        // Spinner positions match taxList indexes because the adapter's strings are built from
        // taxList in the same order.
        int i=taxRates.indexOf(taxRate);

        // Detaching the listener during setSelection keeps this selection made in code from
        // writing back into _model.taxRate.
        _taxSpinner.setOnItemSelectedListener(null);
        _taxSpinner.setSelection(i);
        _taxSpinner.setOnItemSelectedListener(_taxSpinnerListener);
    }

    /**
     * Update the item type spinner selected item from the current model item type.
     */
	@Override
	public void updateItemTypeSpinner() {
		
		// The adapter must exist before the selection below, since setSelection works on the
		// adapter's positions.
		setItemTypes();
		ItemType type = _model.itemType.value();
		
		// The adapter is built from ItemType.values() in declaration order, so an item type's
		// ordinal is its spinner position.
		_itemTypeSpinner.setSelection(type.ordinal());
		// Set actual listener after setting initial selection
		_itemTypeSpinner.setOnItemSelectedListener(new InitializationOnItemSelectedListener());
	}

    @Override
    public WeakReference<Bitmap> getItemImage() {
        // Returns null when no picture is shown; otherwise the displayed bitmap is wrapped weakly,
        // so holding the reference does not keep the bitmap alive.
        if (_itemImage.getDrawable() == null) {
            return null;
        } else {
            return new WeakReference<Bitmap>((((BitmapDrawable)_itemImage.getDrawable()).getBitmap()));
        }
    }

    @Override
    public void setItemImage(WeakReference<Bitmap> bmp) {
        setItemImageFromBmp(bmp.get());
    }

    @Override
    public void setItemImageFromBmp(Bitmap bmp) {
        // Shows the picture and hides the add-image button with INVISIBLE, so the button keeps its
        // place in the layout.
        _itemImage.setImageBitmap(bmp);
        _itemImage.setVisibility(View.VISIBLE);
        _addItemImageButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public ImageView getItemImageView() {
        return _itemImage;
    }

    /**
     * depending on the item type, select the correct IME Action
     */
    @Override
    public void setupItemDescriptionImeOption() {
        // Variable price items get a Done key on the description keyboard; all other types get
        // Next, which setupIMEOption turns into a jump to the price field.
        if (_model.itemType.value() == ItemType.VariablePrice) {
            _itemDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            _itemDescription.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }
    /**
     * Listener that hides the keyboard for variable price items and otherwise moves focus to the price field
     */
    private void setupIMEOption() {
        _itemDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both Next and Done are handled the same way, so the behaviour follows the item
                // type even if the IME option was not updated.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (_model.itemType.value() == ItemType.VariablePrice) {
                        // if we are done editing an item description for variable price item, hide the keyboard
                        DeviceUtils.hideKeyboardFor(_itemDescription, getContext());
                    } else {
                        _itemPrice.requestFocus();
                    }
                }
                // Returning false lets the system still run its default handling for the action
                // after this code.
                return false;
            }
        });
    }

    /**
     * Initialise the views
     */
    @Override
    protected void initLayout()
    {
        ((ViewStub)findViewById(R.id.content_stub, ViewStub.class))
                .inflate(_inflater, R.layout.layout_manage_item);
        // The form is inflated into the stub first, so its views exist before the base setup and
        // the lookups below run.
        super.initLayout();

		_addItemImageButton = findViewById(R.id.add_image_btn, RelativeLayout.class);
        _itemImage = findViewById(R.id.item_image, ImageView.class);
        _itemDescription = findViewById(R.id.description, EditText.class);
        _itemPrice = findViewById(R.id.price, EditText.class);
        _taxSpinner = findViewById(R.id.tax_spinner, Spinner.class);
        _deleteButton = findViewById(R.id.delete, Button.class);
        _deleteContainer = findViewById(R.id.delete_container, LinearLayout.class);

        // Cached for getFormattedTaxList, so setTaxList must not be called before this method.
        _context = getContext();

        // Both the add-image button and the image itself send ITEM_IMAGE_PRESSED, so tapping
        // either one starts the same image flow.
        _addItemImageButton.setOnClickListener(new AddItemButtonClickListener());
        _itemDescription.addTextChangedListener(new ItemDescriptionTextListener());
        _itemImage.setOnClickListener(new OnItemImageClickListener());
		_taxSpinnerListener = new TaxRateSelectionListener();
        // Setting the adapter later makes the spinner fire an initial selection; this listener
        // ignores that first event.
        _taxSpinner.setOnItemSelectedListener(_taxSpinnerListener);

        _deleteButton.setOnClickListener(new OnDeleteClickListener());

        _barcodeListener = new BarcodeTextListener();
        _barcodeEntry.addTextChangedListener(_barcodeListener);

        ActionBar actionBar = _parentActivity.getSupportActionBar();

        // Fall back to a popup action bar when the activity has none
        if (actionBar == null) {
            actionBar = new PopupActionBar(_layoutDelegate);
        }

        // Builds a back-title-button bar whose Done button saves through onSavePressed; setTitle
        // later changes only its title text.
        _actionBar = ActionBarFactory.createBackTitleButton(_parentActivity,
                getContext().getString(R.string.AddItemScreen_Title),
                getContext().getString(R.string.Done),
                actionBar,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSavePressed();
                    }
                });

        // Hooked up last, after the description and price fields it moves focus between have been
        // found.
        setupIMEOption();

    }

    /**
     * Set the current focus to item name
     */
    @Override
    public void setFocusOnItemName() {
        _itemDescription.requestFocus();
    }

    /**
     * set variation count text
     */
    @Override
    public void setVariationCount() {
        // Always shows the number, so a count of 0 shows "0", unlike the option and category
        // counts.
        _variationCount.setText(String.valueOf(_model.variationCount.value()));
    }

    /**
     * set option count text
     */
    @Override
    public void setOptionCount() {
        // A count above zero shows the number; zero or less shows the no-items text instead.
        if (_model.optionCount.value() > 0) {
            _optionCount.setText(String.valueOf(_model.optionCount.value()));
        } else {
            _optionCount.setText(R.string.no_items_associated);
        }
    }

    /**
    * set category count
    */
    @Override
    public void setCategoryCount() {
      // Same rule as setOptionCount: for example, 3 shows "3" and 0 shows the no-items text.
      if (_model.categoryCount.value() > 0) {
        _categoryCount.setText(String.valueOf(_model.categoryCount.value()));
      } else {
        _categoryCount.setText(R.string.no_items_associated);
      }
    }

    /**
     * Render item image into tile
     */
    @Override
    public void renderItemImage() {
        String url = _model.imageURL.value();

        // A null or empty URL means there is no picture, so the add-image button is shown in its
        // place.
        if (url != null && !StringUtils.isEmpty(url)) {
            _imageDownloadingService.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may call onResponse at once with a null bitmap while
                    // the download is still running, so only a real bitmap updates the tile.
                    if (response.getBitmap() != null) {
                        _itemImage.setImageBitmap(response.getBitmap());
                        _itemImage.setVisibility(View.VISIBLE);
                        _addItemImageButton.setVisibility(View.INVISIBLE);
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Do nothing
                }
            });
        } else {
            _itemImage.setVisibility(View.INVISIBLE);
            _addItemImageButton.setVisibility(View.VISIBLE);
        }
    }
	
	@Override
	public void updatePriceField(String priceString, boolean enabled) {
        if (enabled) {
            _itemPrice.setText(priceString);
            _itemPrice.setEnabled(false);
            _itemPrice.setTextColor(_parent.getResources().getColor(R.color.darkblue));
        } else{
            _itemPrice.setText(priceString);
            _itemPrice.setEnabled(true);
            _itemPrice.setTextColor(_parent.getResources().getColor(R.color.blue));
        }
	}

    @Override
    public void updatePriceTextColor(boolean isValidFormatPrice) {
        // Valid prices are drawn blue and invalid ones dark grey; the text itself is left as
        // typed.
        if (isValidFormatPrice)
            _itemPrice.setTextColor(_parent.getResources().getColor(R.color.blue));
        else
            _itemPrice.setTextColor(_parent.getResources().getColor(R.color.darkgrey));

    }

    /**
     * Show or hide the trigger to scan barcodes and show the entry field if applicable
     * @param barcode this Items Pack barcode or null if not applicable
     */
    @Override
    public void updateBarcode(String barcode) {
        // Items with several variations only show the barcode help
        if (_model.variationCount.value() > 1) {
            _barcodeScanButton.setVisibility(View.GONE);
            _barcodeHelpButton.setVisibility(View.VISIBLE);
            _barcodeEntry.setVisibility(View.GONE);
        } else {
            // With zero or one variation the scan button and an editable field filled with the
            // given barcode are shown.
            _barcodeScanButton.setVisibility(View.VISIBLE);
            _barcodeHelpButton.setVisibility(View.GONE);
            _barcodeEntry.setVisibility(View.VISIBLE);
            // This fires the barcode watcher; if the text equals _model.barcode, handleTextChanged
            // reports nothing and no unsaved change is flagged.
            _barcodeEntry.setText(barcode);
            _barcodeEntry.setHint(_parent.getResources().getString(R.string.item_barcode_hint));
            _barcodeEntry.setEnabled(true);
        }
    }

    @Override
    public void showBarcodeHelp() {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(R.string.barcode_scan_help_title);
        builder.setMessage(R.string.barcode_scan_help_message);
        // OK only closes the dialog; no action is sent to the view listener.
        builder.setPositiveButton(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        builder.show();
    }

    /**
     * Hide the barcode trigger and entry field
     */
    @Override
    public void hideBarcode() {
        // Hides the whole barcode row, scan button, help button and entry field together.
        _barcodeLayout.setVisibility(View.GONE);
    }

    /**
     * Populate the tax spinner with the settings taxes
     */
    @Override
    public void setTaxList() {
        List<TaxRate> taxes = _model.taxList.value();
        List<String> taxList = getFormattedTaxList();
        int i;

        // The first call builds the adapter and picks the default entry; every later call only
        // refreshes the strings, so the current selection stays as it is.
        if (_adapter == null) {
            _adapter = new TaxSpinnerAdapter(
                    _parent,
                    R.layout.element_spinner_selected_item_right,
                    taxList);

            _taxSpinner.setAdapter(_adapter);

            _adapter.setDropDownViewResource(R.layout.element_spinner_dropdown_item);

            // Default the spinner to the no tax entry (id -1) when initialising
            for (i = 0; i < taxes.size(); i++) {
                TaxRate curTaxRate = taxes.get(i);
                if (curTaxRate.getId() == -1L) {
                    _taxSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            // The string list is rebuilt from _model.taxList, so positions still match the model
            // list after a refresh.
            _adapter.setTaxRateList(taxList);
            _adapter.notifyDataSetChanged();
        }
    }

	/**
	 * Populate the spinner with the item types in order of them being defined in the enum
     * Store an instance in field
	 */
	private void setItemTypes() {

		// Only the first call creates and sets the adapter; later calls leave the spinner as it
		// is.
		if (_itemTypesAdapter == null) {
			_itemTypesAdapter = new ArrayAdapter<ItemType>(
                    _parent,
                    R.layout.element_spinner_selected_item_right,
                    ItemType.values()) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Reuses convertView when the spinner passes one and shows the type's
					// description text rather than the enum name.
					TextView tv = (TextView) (convertView == null ? _inflater
							.inflate(
									R.layout.element_spinner_selected_item_right,
									parent, false) : convertView);
					tv.setText(getItem(position).getTypeDesc());
					return tv;
				}

				@Override
				public View getDropDownView(int position, View convertView,
							ViewGroup parent) {
					// Same as getView but with the drop-down row layout, so list rows and the
					// closed spinner can look different.
					TextView tv = (TextView) (convertView == null ? _inflater
							.inflate(R.layout.element_spinner_dropdown_item,
									parent, false) : convertView);
					tv.setText(getItem(position).getTypeDesc());
					return tv;
				}
			};

			_itemTypeSpinner.setAdapter(_itemTypesAdapter);
			_itemTypesAdapter
					.setDropDownViewResource(R.layout.element_spinner_dropdown_item);
		}
	}

    private void onSavePressed() {
        // Copies the field text into the model before sending DONE, so the listener sees the text
        // as it is now.
        _model.itemName.set(_itemDescription.getText().toString());
        notifyViewListener(this, ManageItemActions.DONE);
    }

    /**
     * Prompt the user to confirm deletion of the current item
     */
    private void launchDeleteConfirmationDialog() {

        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(R.string.ManageItem_Confirm_Deletion);
        // The item name from the model is put into the confirmation text, so the user sees which
        // item will be deleted.
        builder.setMessage(String.format(_parent.getString(R.string.ManageItem_Delete_Item),
                _model.itemName.value()));

        builder.setPositiveButton(R.string.Yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before DELETE_PRESSED is sent, so whatever the listener
                // shows next is not covered by it.
                PPHDialog.dismiss();
                notifyViewListener(ManageItemView.this,
                        ManageItemActions.DELETE_PRESSED);
            }
        });

        // A null listener means No just closes the dialog and sends no action.
        builder.setNegativeButton(R.string.No, null);

        builder.show();
    }

    /**
     * Common handler for description and barcode text change events
     */
    private Optional<String> handleTextChanged(String existingValue, EditText widget, CharSequence changedEvent) {

        // Returns absent when nothing changed, or the new text, cut to the length limit, when it
        // differs from the model value.
        Optional<String> newValue = Optional.absent();

        // Ignore events where the value is unchanged
        if (!widget.getText().toString().equals(existingValue)) {

            // In onTextChanged the widget already holds the new text, so the check above compares
            // the new text with the model value; text equal to the model value marks no unsaved
            // change.
            String newValueString = changedEvent.toString();
            int maxLength = ITEM_DESCRIPTION_MAX_LENGTH;


            // Validate length of widget input
            if(changedEvent.length() > maxLength)
            {
                // For 35 typed characters the field is reset to the first 30 and the cursor moved
                // to the end; the setText fires the watcher again with the shorter text.
                newValueString = changedEvent.subSequence(0, maxLength).toString();
                widget.setText(newValueString);
                widget.setSelection(newValueString.length());
            }

            newValue = Optional.of(newValueString);
        }

        return newValue;
    }

    /**
     * helper function to return a list of strings that represent the tax names and rates
     * @return A List contain all the tax names and rates formated
     */
    private List<String> getFormattedTaxList() {
        List<TaxRate> taxes = _model.taxList.value();
        // Builds one display string per tax rate, in list order, so a spinner position is the
        // index into _model.taxList.
        List<String> taxList = new ArrayList<String>();
        int i;
        for (i = 0; i < taxes.size(); i++) {
            TaxRate curTaxRate = taxes.get(i);
            // The percent is formatted for every entry, but only entries with ordinary ids use it.
            String curTaxRateFormatted =
                    TaxRate.Formatter.taxRateAsStrippedPercent(
                            curTaxRate.getRateAsPercent(), _country);
            // id -2 is shown by name only, id -1 is the no tax entry
            if (curTaxRate.getId() == -2L) {
                // Adding at index i appends, because the list holds exactly i strings at this
                // point.
                taxList.add(i, curTaxRate.getName());
            } else if (curTaxRate.getId() == -1L) {
                taxList.add(i, _context.getString(R.string.NoTaxSetting));
            } else {
                // Fills the format resource with the tax name and its formatted percent.
                taxList.add(i, String.format(_context.getString(R.string.AddItem_tax_name_rate),
                        curTaxRate.getName(), curTaxRateFormatted));
            }
        }
        return taxList;

    }

    @Override
    public void toggleItemCategories(boolean allowCategories) {
      if (allowCategories) {
        // GONE removes the categories row from the layout entirely when categories are not
        // allowed.
        _categoriesLayout.setVisibility(View.VISIBLE);
      } else {
        _categoriesLayout.setVisibility(View.GONE);
      }
    }
	
	class AddItemButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Sends the same action as tapping the image itself, so both taps start the same image
			// flow.
			notifyViewListener(ManageItemView.this,
					ManageItemActions.ITEM_IMAGE_PRESSED);
		}
	}

    /**
     * Base text watcher forwarding text changes to a single handler
     */
    abstract class PreferenceTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only this callback is forwarded; s is the whole current text of the field, not just
            // the changed part.
            handleTextChangedEvent(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        public abstract void handleTextChangedEvent(CharSequence s);
    }

    class ItemDescriptionTextListener extends PreferenceTextListener {

        @Override
        public void handleTextChangedEvent(CharSequence s) {
            // A change updates the item name and raises hasUnsavedChanges; text equal to the
            // current name changes nothing.
            Optional<String> newValue = handleTextChanged(_model.itemName.value(), _itemDescription, s);

            if(newValue.hasValue()) {
                _model.itemName.set(newValue.getValue());
                _model.hasUnsavedChanges.set(true);
            }
        }
    }

    class BarcodeTextListener extends PreferenceTextListener {

        @Override
        public void handleTextChangedEvent(CharSequence s) {
            // Same flow as the description watcher, but it writes _model.barcode.
            Optional<String> newValue = handleTextChanged(_model.barcode.value(), _barcodeEntry, s);

            if(newValue.hasValue()) {
                _model.barcode.set(newValue.getValue());
                _model.hasUnsavedChanges.set(true);
            }

        }
    }

    /**
     * Listener to handle selection of TaxRate spinner item
     */
	class TaxRateSelectionListener implements OnItemSelectedListener {
        // The first selection event is ignored
        private boolean _notInitiated = true;

		/**
		 * The first event is the spinner's automatic selection after the adapter is set; skipping
		 * it keeps that selection from replacing the model's tax rate.
		 */
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {

            if (_notInitiated) {
                _notInitiated = false;
            } else {
                // Reads the rate at the same position in _model.taxList, which matches the adapter
                // order built by getFormattedTaxList.
                _model.taxRate.set(_model.taxList.value().get(position));
            }

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Listen for selection of item type spinner
	 */
	class ItemTypeOnItemSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {
			// Writes the chosen enum value to the model, taken from the adapter at that position.
			ItemType itemType = _itemTypesAdapter.getItem(position);
			_model.itemType.set(itemType);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	class InitializationOnItemSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {

			// Ignores the selection event caused by updateItemTypeSpinner's setSelection, then
			// installs the real listener, so only later user picks reach the model; each
			// updateItemTypeSpinner call installs a fresh one.
			_itemTypeSpinner
					.setOnItemSelectedListener(new ItemTypeOnItemSelectedListener());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

    /**
     * Handle click events on the delete button
     */
    class OnDeleteClickListener implements OnClickListener {


        @Override
        public void onClick(View view) {
            // Deletion happens only after the user confirms in the dialog, which then sends
            // DELETE_PRESSED.
            launchDeleteConfirmationDialog();
        }
    }

    /**
     * handle click events on item image
     */
    class OnItemImageClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Tapping an existing picture sends the same action as the add-image button, so the
            // user can replace the image.
            notifyViewListener(ManageItemView.this,
                    ManageItemActions.ITEM_IMAGE_PRESSED);
        }
    }
}
