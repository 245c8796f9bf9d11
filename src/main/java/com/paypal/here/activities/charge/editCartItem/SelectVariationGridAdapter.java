/*
 * Shows a product's variations as a grid of tiles with exactly one selected, and writes each pick
 * to model.selectedVariation. The constructor highlights the model's current variation. Clicking a
 * tile or moving focus onto it records that variation and redraws the grid. Each tile shows its
 * variation's price, unless the model reports a variable-price item, in which case every tile
 * shows the variable-price label.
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
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectVariationGridAdapter extends AbstractVariationOptionsGridAdapter {

	List<ProductVariation> _variations = new ArrayList<ProductVariation>();
	Context _context;
	
	public SelectVariationGridAdapter(Context context, List<ProductVariation> variations, EditCartItemModel model) {
		// The selection type is fixed to exactly-one, so only the first branch of setSelected runs
		// for tiles built here.
		super(context, ProductOptionSelection.exactlyOne, model);
		
		_context = context;
		_variations = variations;
		
		// The index comes from model.variations, which is the same list the shown view passes in
		// as variations, so it lines up with the tile positions. indexOf gives -1 when the model's
		// variation is not in that list.
		setSelected(_model.variations.value().indexOf(_model.selectedVariation.value()));
	}
	
	@Override
	public int getCount() {
			return _variations.size();
	}

	@Override
	public ProductVariation getItem(int position) {
		return _variations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ProductVariation variation = _variations.get(position);

		AbstractVariationOptionsGridAdapter.ViewHolder holder;
		// The holder is stored under the view_holder tag, so a recycled tile skips the
		// findViewById lookups.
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

		holder._name.setText(variation.getName());
		
		// One model-wide check decides the price text for every tile, so per-variation prices are
		// not shown for a variable-price item.
		if(_model.isVariableItem()) {
			holder._price.setText(_context.getResources().getString(R.string.inventory_item_variable_price_label));
		} else {
			holder._price.setText(Money.toFormattedCurrency(variation.getPrice()
					.doubleValue(), _model.locale.value()));
		}

		holder._container.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Unlike the option grid, focus selects here in every case, since this grid is
				// always exactly-one.
				if (hasFocus)
					setSelected(position, variation, view);
			}
		});

		// Listeners are replaced on each bind so they capture this call's position and variation.
		holder._container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setSelected(position, variation, view);
			}
		});

		return convertView;
	}
	
	/**
	 * Unlike the one-argument setSelected used by the constructor, this also hides the keyboard
	 * and records the variation in the model before the highlight changes. With the exactly-one
	 * type, the clicked position replaces the previous one.
	 */
	public void setSelected(int position, ProductVariation variation, View view) {
		DeviceUtils.hideKeyboardFor(view, _context);
		_model.selectedVariation.set(variation);
		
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
}
