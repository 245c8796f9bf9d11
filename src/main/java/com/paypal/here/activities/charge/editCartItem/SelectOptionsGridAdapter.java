/*
 * Shows the values of one product option set as a grid of tiles and keeps model.selectedOptions,
 * keyed by the set's name, in step with the highlighted tiles. The constructor restores earlier
 * choices from that map. For an exactly-one set with no choice, it picks and records the first
 * value. A click, or gaining focus in an exactly-one set, goes through selectOption, which updates
 * the positional selection used for drawing and then changes the model's value list the same way.
 * The selection type, model, inflater and resources come from the base adapter.
 */
package com.paypal.here.activities.charge.editCartItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.ProductOptionSelection;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.ProductOptionValue;
import com.paypal.here.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectOptionsGridAdapter extends AbstractVariationOptionsGridAdapter {
	
	List<ProductOptionValue> _options = new ArrayList<ProductOptionValue>();
	ProductOptionSet _selectedOptionSet;
	Context _context;
	
	public SelectOptionsGridAdapter(Context context, ProductOptionSet optionSet, EditCartItemModel model) {
		super(context, optionSet.getSelect(), model);
		
		_context = context;
		// Takes the value list from the matching entry of model.options, found by indexOf, rather
		// than from the passed set.
		_options = model.options.value().get(model.options.value().indexOf(optionSet)).getValues();
		_selectedOptionSet = optionSet;

        List<ProductOptionValue> currentProductOptionValues = _model.selectedOptions.value().get(optionSet.getName());
		if (currentProductOptionValues != null ){
			// For an exactly-one set each call clears the previous position, so the last stored
			// value ends up selected. For an any-set each stored value is toggled on.
			for(ProductOptionValue value: currentProductOptionValues){
				setSelected(optionSet.getValues().indexOf(value));
			}
		}

        //if nothing is selected and its exactly one select , then set first option as selected...
        if(_selectedPositions.isEmpty() && optionSet.getSelect().equals(ProductOptionSelection.exactlyOne)){
			setSelected(0);
			List<ProductOptionValue> values = _model.selectedOptions.value().get(_selectedOptionSet.getName());
			if (values == null) {
				values = new ArrayList<ProductOptionValue>();
				_model.selectedOptions.value().put(_selectedOptionSet.getName(), values);
			}
			values.add(getItem(0));
		}
	}

	@Override
	public int getCount() {
		return _options.size();
	}

	@Override
	public ProductOptionValue getItem(int position) {
		return _options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Exactly-one replaces the selection and any toggles it. For example, positions [1, 3] become
	 * [1] after selecting 3, and [1, 3, 2] after selecting 2. Removal goes through indexOf so the
	 * position is removed as a value, not used as a list index. Other selection types change
	 * nothing but still redraw.
	 */
	public void setSelected(int position) {
		if (_selectionType.equals(ProductOptionSelection.exactlyOne)) {
			_selectedPositions.clear();
			_selectedPositions.add(position);
		} else if (_selectionType.equals(ProductOptionSelection.any)) {
			if (_selectedPositions.contains(position)) {
				_selectedPositions.remove(_selectedPositions.indexOf(position));
			} else {
				_selectedPositions.add(position);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ProductOptionValue value = _options.get(position);

		// A recycled tile keeps its holder under the view_holder tag, so the lookups run only when
		// a tile is first inflated.
		AbstractVariationOptionsGridAdapter.ViewHolder holder;
		if (convertView == null) {

			convertView = _inflater.inflate(R.layout.variation_option_grid_item,
					null);

			holder = new AbstractVariationOptionsGridAdapter.ViewHolder();
			holder._container = (LinearLayout) convertView
					.findViewById(R.id.variation_container);
			holder._name = (TextView) convertView
					.findViewById(R.id.variation_name);
			holder._price = (TextView) convertView
					.findViewById(R.id.variation_price);

			convertView.setTag(R.id.view_holder, holder);
		} else {
			holder = (AbstractVariationOptionsGridAdapter.ViewHolder) convertView
					.getTag(R.id.view_holder);
		}

		// Styling is reapplied on every bind because a recycled tile may last have been drawn for
		// another position.
		if (_selectedPositions.contains(position)) {
			holder._container
					.setBackgroundDrawable(_resources
							.getDrawable(R.drawable.variation_options_button_active));
			holder._name.setTextColor(_resources.getColor(R.color.blue));
		} else {
			holder._container
					.setBackgroundDrawable(_resources
							.getDrawable(R.drawable.variation_options_selector));
			holder._name.setTextColor(_resources
					.getColorStateList(R.color.primary_text_color_selector));
		}

		holder._name.setText(value.getName());
		holder._price.setText(Money.toFormattedCurrency(value.getPrice()
				.doubleValue(), _model.locale.value()));

		// For exactly-one sets gaining focus selects just like a click, so focus-based navigation can pick options.
		holder._container.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && _selectionType.equals(ProductOptionSelection.exactlyOne))
					selectOption(position, view);
			}
		});

		// Both listeners are replaced on each bind so they capture this call's position.
		holder._container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectOption(position, view);
			}
		});

		return convertView;
	}

	/**
	 * The display selection is updated first, and then the model list is changed the same way:
	 * toggled for any, cleared and refilled for exactly-one. The same map is then passed back
	 * through set so the model property receives the change.
	 */
	private void selectOption(int position, View view) {
		DeviceUtils.hideKeyboardFor(view, _context);
		setSelected(position);
		
		Map<String, List<ProductOptionValue>> optionMap = _model.selectedOptions.value();
		List<ProductOptionValue> valuesFromMap = optionMap.get(_selectedOptionSet.getName());
		ProductOptionValue selectedOption = getItem(position);
		
		if (_selectionType.equals(ProductOptionSelection.any)) {
			if (valuesFromMap.contains(selectedOption)) {
				valuesFromMap.remove(valuesFromMap.indexOf(selectedOption));
			} else {
				valuesFromMap.add(selectedOption);
			}
		} else if (_selectionType.equals(ProductOptionSelection.exactlyOne)) {
			valuesFromMap.clear();
			valuesFromMap.add(selectedOption);
		}
		
		_model.selectedOptions.set(optionMap);
	}

}
