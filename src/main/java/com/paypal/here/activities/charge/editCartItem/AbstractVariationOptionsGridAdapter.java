/*
 * Records which grid positions the user has picked among a product option set's values, following
 * the option set's selection type. setSelected changes _selectedPositions and then asks the grid
 * to redraw. Subclasses supply the count, items and cell views, and their getView code can read
 * that list for each cell.
 */
package com.paypal.here.activities.charge.editCartItem;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.here.domain.shopping.ProductOptionSelection;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractVariationOptionsGridAdapter extends BaseAdapter {
	Resources _resources;
	LayoutInflater _inflater;
	ProductOptionSelection _selectionType;
	/**
	 * Holds positions, not items. Under exactlyOne it has at most one entry after any setSelected
	 * call.
	 */
	List<Integer> _selectedPositions = new ArrayList<Integer>();
	EditCartItemModel _model;

	public AbstractVariationOptionsGridAdapter(Context context,
			ProductOptionSelection optionSelectionType,
			EditCartItemModel model) {
		_resources = context.getResources();
		_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_selectionType = optionSelectionType;
		_model = model;
	}

	public void setSelected(int position) {
		// manage if this item has been selected or not
		if (_selectionType.equals(ProductOptionSelection.exactlyOne)) {
			_selectedPositions.clear();
			_selectedPositions.add(position);
		} else if (_selectionType.equals(ProductOptionSelection.any)) {
			// Removal goes through indexOf because calling remove with the int position would
			// remove by index, not by the Integer value. For example, with [5, 2], a second tap on
			// 2 removes the entry at index 1.
			if (_selectedPositions.contains(position)) {
				// removing something
				_selectedPositions
						.remove(_selectedPositions.indexOf(position));
			} else {
				// adding something
				_selectedPositions.add(position);
			}
		}
		// Selection types other than exactlyOne and any leave the list untouched, but the grid is
		// still redrawn.
		notifyDataSetChanged();
	}
	
	@Override
	public abstract int getCount();
	@Override
	public abstract Object getItem(int index);
	@Override
	public abstract long getItemId(int index);
	@Override
	public abstract View getView(int index, View convertView, ViewGroup parent);

	public class ViewHolder {
		TextView _name;
		TextView _price;
		LinearLayout _container;

		protected ViewHolder() {
		}
	}
}
