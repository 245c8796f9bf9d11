/*
 * Builds the edit-cart-item dialog content and keeps its inputs in step with EditCartItemModel.
 * initLayout wires everything once. A currency watcher reformats the price as it is typed, and an
 * input filter caps the quantity digits. The tax spinner is filled from model.taxList and mirrors
 * model.taxRate in both directions. Variation and option grids are added to one container when the
 * model has them, and the grid adapters write their selections to the model. When asked,
 * onDonePressed parses the typed price back into model.itemPrice, and pressing Done on the
 * quantity keyboard raises the DONE action.
 */
package com.paypal.here.activities.charge.editCartItem;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.manageitem.TaxSpinnerAdapter;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductOptionSelection;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.util.DeviceUtils;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditCartItemView extends BindingView<EditCartItemModel> implements IEditCartItem.View {

    @ViewWithId(com.paypal.here.R.id.edit_item_price)
    private EditText _itemPrice;
    @ViewWithId(com.paypal.here.R.id.edit_item_description)
    private EditText _itemDescription;
    @ViewWithId(com.paypal.here.R.id.products)
    private EditText _quantity;
    @ViewWithId(com.paypal.here.R.id.save)
    private Button _doneButton;
    @ViewWithId(com.paypal.here.R.id.tax_container)
    private LinearLayout _taxContainer;
    @ViewWithId(com.paypal.here.R.id.spinner_label)
    private TextView _taxLabel;
    @ViewWithId(com.paypal.here.R.id.spinner)
    private Spinner _taxSpinner;
    @ViewWithId(R.id.select_variation_options_container)
    private LinearLayout _selectVariationOptionsContainer;

    /**
     * Found by id in initLayout rather than through the annotation, which is why hideTaxViews
     * checks it for null.
     */
    private View _taxDivider;
    /**
     * Set only when there is more than one variation. The header field is assigned together with
     * it, and hideVariationViews treats null as nothing to hide.
     */
    private GridView _variationsGridView;
    private View _variationsGridViewHeader;
    private Context _context;
    private CurrencyTextWatcher _watcher;
    /**
     * Last price text accepted by CurrencyTextWatcher. It starts empty, and when typing formats to
     * an empty string the field is put back to this value.
     */
    private String _currentPrice;
    /**
     * A single instance is reused for every attach, so its skip-the-first-callback flag trips only
     * once for the life of the view.
     */
    private TaxRateSelectionListener _taxSpinnerListener;
    /**
     * Null until the first setTaxList call, which is how that method tells a first fill from a
     * refresh.
     */
    private TaxSpinnerAdapter _adapter;
    /**
     * Quantity allows up to 6 digits before the point and 2 after. The filter pattern uses the
     * same counts because it tests the text as it would be after the edit.
     */
    private static final int TOTAL_QUANTITY_DIGITS = 6;
    private static final int TOTAL_QUANTITY_DIGITS_AFTER_DECIMAL = 2;
    private Country _country;


    /**
     * The country is used only to format the tax percentages shown in the spinner.
     */
    public EditCartItemView(Country country) {
        super(com.paypal.here.R.layout.screen_template_dialog_edit_item);
        _country = country;
        _currentPrice = "";
    }

    @Override
    protected void initLayout() {
        // The edit-item content goes into the template's content stub first, and the annotated
        // fields are only touched after super.initLayout() returns.
        final ViewStub contentStub = findViewById(com.paypal.here.R.id.content_stub, ViewStub.class);
        contentStub.inflate(_inflater, com.paypal.here.R.layout.order_entry_edit_cart_dialog);
        super.initLayout();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(getView());
        builder.setCancelable(true);
        
        // Created before it is attached below. The watcher later removes and re-adds itself
        // through this same reference.
        _watcher = new CurrencyTextWatcher();
        _context = getContext();

        // Attached here and re-attached by updateTaxSpinner after each selection that
        // updateTaxSpinner sets itself.
        _taxSpinnerListener = new TaxRateSelectionListener();
        _taxSpinner.setOnItemSelectedListener(_taxSpinnerListener);
        _taxDivider = findViewById(com.paypal.here.R.id.tax_divider, View.class);
        _taxLabel.setText(_context.getResources().getString(com.paypal.here.R.string.Tax));
        _itemPrice.addTextChangedListener(_watcher);
        _quantity.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(TOTAL_QUANTITY_DIGITS, TOTAL_QUANTITY_DIGITS_AFTER_DECIMAL) });
        _quantity.setOnEditorActionListener(new OnQuantityEditorActionListenter());

        // With tax disabled the spinner gets no adapter. Otherwise the list must be set before
        // updateTaxSpinner looks up the index of the model's rate, and that index replaces the
        // no-tax default chosen in setTaxList.
        if (!_model.taxEnabled.value()) {
            hideTaxViews();
        } else {
            setTaxList();
            updateTaxSpinner();
        }
        
        /*
         * setup the view for edit item variations and/ or options
         */
        if(_model.variations.value() == null && _model.options.value() == null) {
        	_selectVariationOptionsContainer.setVisibility(View.GONE);
        } else {
        	_selectVariationOptionsContainer.setVisibility(View.VISIBLE);
        }
        
        if(this._model.variations.value() != null && !this._model.variations.value().isEmpty()) {
        	// only show the list of variations if their are more than one
        	if(this._model.variations.value().size() > 1) {
        		createVariationList();
        	}
        }
        
        // Each option set with at least one value gets its own header and grid, appended in list
        // order after the variation grid.
        if(this._model.options.value() != null && !this._model.options.value().isEmpty()){
        	createAllOptionLists();
        }
    }
    
    /**
     * The header and grid are kept in fields so hideVariationViews can hide them later; option
     * headers and grids are not kept.
     */
    private void createVariationList() {
    	_variationsGridViewHeader = createHeader(_context.getString(R.string.variation), ProductOptionSelection.exactlyOne);
    	_variationsGridView = createGridView(new SelectVariationGridAdapter(_context, _model.variations.value(), _model));
    }
    
    private void createAllOptionLists() {
    	for(ProductOptionSet optionSet : _model.options.value()) {
			if(optionSet.getValues().size() > 0) {
				this.createOptionList(optionSet);
			}
		}
    }
    
    private void createOptionList(ProductOptionSet optionSet) {
    	createHeader(optionSet.getName(), optionSet.getSelect());
    	createGridView(new SelectOptionsGridAdapter(_parent, optionSet, _model));
    }
    
    /**
     * Inflates one header without a parent, sets its upper-cased title and selection hint, and
     * appends it to the container, so header and grid pairs stack in call order.
     */
    private View createHeader(String title, ProductOptionSelection selectionTypeEnum) {
    	View header = this._inflater.inflate(R.layout.select_variation_options_header, null);
    	
    	TextView headerTitle = (TextView) header.findViewById(R.id.title);
    	TextView headerSelectType = (TextView) header.findViewById(R.id.select_mode);
    	
    	headerTitle.setText(title.toUpperCase());
    	headerSelectType.setText(getTextForSelectionType(selectionTypeEnum));
    	
    	_selectVariationOptionsContainer.addView(header);
    	_selectVariationOptionsContainer.invalidate();
    	return header;
    }
    
    /**
     * Callers create the header first, because views are appended in call order and the grid has
     * to follow its header.
     */
    private GridView createGridView(AbstractVariationOptionsGridAdapter adapter) {
    	GridView gridView = (GridView) _inflater.inflate(
    			R.layout.select_variation_options_grid_view, null);
    	
    	gridView.setAdapter(adapter);
    	_selectVariationOptionsContainer.addView(gridView);
    	_selectVariationOptionsContainer.invalidate();
    	return gridView;
    }

    /**
     * Only 'any' gets the select-any text; exactly-one and every other value fall through to the
     * select-one text.
     */
    private String getTextForSelectionType(ProductOptionSelection selectionTypeEnum) {
    	if(selectionTypeEnum.equals(ProductOptionSelection.any))
    		return _context.getString(R.string.select_any);
    	else
    		return _context.getString(R.string.select_one);
    }
    
    @Override
	public void initViewForVariableItem() {
		// focus the price field for variable price items, otherwise the
		// quantity field for fractional quantity items, and show the keyboard
		Product.PriceType priceType = _model.priceType.value();        	
    	Product.QuantityType quantityType = _model.quantityType.value();
    	
		// The price branch wins for variable-price items. If requestFocus refuses the price field,
		// a fractional-quantity item still gets the quantity field focused.
		if((Product.PriceType.VARIABLE.equals(priceType)) && _itemPrice.requestFocus()) {
    		DeviceUtils.showKeyboardFor(_itemPrice, _context);
    	} else if((Product.QuantityType.FRACTIONAL.equals(quantityType)) && _quantity.requestFocus()) {
			DeviceUtils.showKeyboardFor(_quantity, _context);
		}
	}

    @Override
    public void modelChanged(ModelChangeEvent ev) {
        // Only tax-rate changes are shown here; every other property change is ignored.
        if (ev.propertyKey == _model.taxRate) {
            updateTaxSpinner();
        }

    }

    @Override
    public void updateQuantity(String quantity) {
        _quantity.setText(quantity);
    }
    
    private void updateTaxSpinner() {
        // A null rate is shown as the no-tax entry. indexOf relies on TaxRate equality and gives
        // -1 when the rate is not in the list.
        final TaxRate selectedTax = _model.taxRate.value() != null ? _model.taxRate.value() : TaxRate.NO_TAX;
        final int selectedIndex = _model.taxList.value().indexOf(selectedTax);
        // The listener is detached while the selection is set, so this call does not itself report
        // to it.
        _taxSpinner.setOnItemSelectedListener(null);
        _taxSpinner.setSelection(selectedIndex);
        _taxSpinner.setOnItemSelectedListener(_taxSpinnerListener);
    }

    private void setTaxList() {
        final List<TaxRate> taxList = _model.taxList.value();
        List<String> formattedTaxList = getFormattedTaxList();
        //initiate the spinner and adapters only once (the first time the view is set to display)
        if(_adapter == null){
            _adapter = new TaxSpinnerAdapter(_parent, com.paypal.here.R.layout.element_spinner_selected_item_right, formattedTaxList);
            _taxSpinner.setAdapter(_adapter);
            _adapter.setDropDownViewResource(com.paypal.here.R.layout.element_spinner_dropdown_item);
            //select the defaulted option
            for (int i=0; i<taxList.size(); i++){
                //the "no tax" entry has id -1
                if (taxList.get(i).getId() == -1){
                    _taxSpinner.setSelection(i);
                    break;
                }
            }

        } else {
            // Later calls only swap the label strings; the current selection is left as it is.
            _adapter.setTaxRateList(formattedTaxList);
            _adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Does nothing when no variation grid was built, that is, when there were zero or one
     * variations.
     */
    public void hideVariationViews() {
    	if(_variationsGridView != null) {
    		_variationsGridView.setVisibility(View.GONE);
    		_variationsGridViewHeader.setVisibility(View.GONE);
    	}
    }
    
    @Override
    public void showItemDescriptionInvalid() {
        // Plays the shake animation on the field to flag it; the text is left unchanged.
        _itemDescription.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
    }

    @Override
    public void showItemPriceInvalid() {
        _itemPrice.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));

    }

    /**
     * Each view is null-checked separately: the divider is found in initLayout, while the
     * container comes from its annotation.
     */
    public void hideTaxViews() {
        if(_taxDivider != null) {
            _taxDivider.setVisibility(View.GONE);
        }
        if(_taxContainer != null) {
            _taxContainer.setVisibility(View.GONE);
        }
    }
    
    //create a list of presentable strings
    private List<String> getFormattedTaxList(){
        // Labels are built in the same order as model.taxList, so spinner position i maps back to
        // taxList.get(i) in TaxRateSelectionListener. Id -2 shows the rate's own name, id -1 shows
        // the no-tax string, and any other id shows the name and stripped percent in the
        // tax-name-rate format. The rate string is computed for every entry but used only in that
        // last case.
        List<TaxRate> taxList = _model.taxList.value();
        List<String> formattedTaxList = new ArrayList<String>();
        for (int i = 0; i < taxList.size(); i++){
            TaxRate tax = taxList.get(i);
            String rate = TaxRate.Formatter.taxRateAsStrippedPercent(tax.getRateAsPercent(), _country);
            if (tax.getId() == -2){
                formattedTaxList.add(i,tax.getName());
            } else if (tax.getId() == - 1) {
                formattedTaxList.add(i, _context.getString(R.string.NoTaxSetting));
            } else{
                formattedTaxList.add(i, String.format(_context.getString(R.string.AddItem_tax_name_rate), tax.getName(), rate));
            }
        }
        return formattedTaxList;
    }
    
    /**
     * Turns spinner picks into model.taxRate updates by position.
     */
    class TaxRateSelectionListener implements AdapterView.OnItemSelectedListener{

        /**
         * Starts true, flips to false on the first callback, and is never reset.
         */
        private boolean _notInitiated = true;
        public TaxRateSelectionListener() {  }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            /*
             * this will get called immediately when set, so the first call must
             * be ignored. otherwise, the listener triggers an update. also, any
             * calls after the appropriate change will trigger a change and
             * create an infinite loop.
             */
            if (_notInitiated) {
                _notInitiated = false;
            } else {
                // The position indexes model.taxList directly, relying on getFormattedTaxList
                // keeping both lists aligned.
                _model.taxRate.set(_model.taxList.value().get(position));
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
            // do nothing
        }

    }
    
    @Override
    public void onDonePressed() {
        // Only custom products take the typed price. Every "$", the locale's grouping separator and
        // character of the currency symbol is stripped, and the locale's decimal separator becomes
        // '.', e.g. "$1,234.50" becomes "1234.50" in a US locale.
        if (_model.productType.value() == Product.Type.CUSTOM) {
            String priceText = _itemPrice.getText().toString();
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(_model.locale.value());
            priceText = priceText.replaceAll("[$"+symbols.getGroupingSeparator()+_model.currencySymbol.value()+"]","")
                    .replace(symbols.getDecimalSeparator(), '.');
            // An empty or non-numeric remainder makes the BigDecimal constructor throw
            // NumberFormatException, so the field has to hold an amount when this runs.
            _model.itemPrice.set(new BigDecimal(priceText));
        }
    }

    /**
     * Reformats the price field on each change through model.getFormattedPrice and keeps the
     * cursor at the end.
     */
    class CurrencyTextWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) { }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text equal to the last accepted value needs no reformatting.
            if(!s.toString().equals(_currentPrice)) {

                //remove textWatcher so as not to get into infinite loop
                _itemPrice.removeTextChangedListener(_watcher);
                String cleanString = _model.getFormattedPrice(s);
                // An empty formatted result puts back the previous accepted text. A non-empty
                // result becomes the new accepted value.
                if (StringUtils.isEmpty(cleanString)){
                    cleanString = _currentPrice;
                } else {
                    _currentPrice = cleanString;
                }

                // Be careful with setText() : it will mess with the position of cursor and mess things up.
                _itemPrice.setText(cleanString);
                // Putting the cursor at the end lets the next typed character follow the
                // reformatted text.
                _itemPrice.setSelection(cleanString.length());
                //adding back TextWatcher
                _itemPrice.addTextChangedListener(_watcher);
            }
        }
    }
    
    /**
     * Rejects any quantity edit whose resulting text fails the pattern.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        private Pattern _mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeDecimal, int digitsAfterDecimal) {
            // With 6 and 2 this matches up to 6 digits, optionally followed by a point and up to
            // two digits, or a lone point.
            _mPattern = Pattern.compile("[0-9]{0," + digitsBeforeDecimal + "}+((\\.[0-9]{0," + digitsAfterDecimal + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // This tests the text as it would be after the edit, so "123456" passes and a seventh
            // digit is dropped.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            // With 6 and 2, typing '4' after '12.3' gives '12.34', which matches. A further '5'
            // gives '12.345', which does not match, so it is dropped.
            Matcher matcher = _mPattern.matcher(result);
            
            //if matcher matches, then its length is valid and return null.
            if(!matcher.matches()){
                // An empty string replaces the inserted characters with nothing, so the field
                // keeps its old text. For a deletion the source is already empty, so the deletion
                // still goes through.
                return "";
            }
            // Null accepts the edit unchanged.
            return null;
        }
    }
    
    class OnQuantityEditorActionListenter implements EditText.OnEditorActionListener{

        public boolean onEditorAction(TextView arg0, int imeOptions, KeyEvent message) {
            boolean handled = false;
            // Only the Done action is consumed and reported as DONE. Any other action returns
            // false, so the default editor handling runs.
            if(imeOptions == EditorInfo.IME_ACTION_DONE){
                notifyViewListener(EditCartItemView.this, EditCartItemActions.DONE);
                handled = true;
            }
            return handled;
        }
        
    }
}
