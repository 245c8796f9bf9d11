/*
 * Bindings registered through addBinding are kept by attribute id in a BindingConnector. Model
 * changes then arrive in propertyChanged, which either builds a fresh ArrayAdapter for a
 * dataSource value or moves the selection to the row equal to a selectedItem value. Taps travel
 * the other way, through ItemClickListener. A selectedItem value can only be matched against rows
 * already loaded, so it is ignored if it arrives before the dataSource list that contains it.
 */
package com.paypal.android.base.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.binding.Binding;
import com.paypal.android.base.commons.patterns.mvc.binding.BindingConnector;
import com.paypal.android.base.commons.patterns.mvc.binding.PropertyChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.binding.UIComponent;
import com.paypal.android.p2pmobile.R;

import java.util.List;

/**
 * ListView whose rows come from a bound list (dataSource) and whose selected row is bound to a
 * model property (selectedItem). A tap selects the row's item and hands it to the item action.
 */
public class ListView extends android.widget.ListView implements UIComponent
{
	private final BindingConnector _binding = new BindingConnector();

	/**
	 * Row layout; its root must be a TextView, which shows the item's toString().
	 */
	private int _itemLayout = android.R.layout.simple_list_item_1;

	/**
	 * Run with the tapped item after the binding update; null skips it.
	 */
	private Action<Void, Object> _onItemClickedAction;

	public ListView(Context context)
	{
		super(context);
	}

	public ListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Used only by adapters built at a later dataSource change; the current adapter keeps its old
	 * layout.
	 */
	public void setItemLayout(int itemLayout)
	{
		_itemLayout = itemLayout;
	}

	public void setOnItemClickedAction(Action<Void, Object> action)
	{
		_onItemClickedAction = action;
		setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void propertyChanged(PropertyChangeEvent event)
	{
		if(_binding.containsBinding(event._binding))
		{
			int attribute = _binding.getBindingAttribute(event._binding);
			if(attribute == R.styleable.ListView_dataSource)
			{
				final List<?> items = (List<?>)event.newValue;
				// A null list clears the rows. Each change builds a new adapter over the given
				// list with the current item layout.
				setAdapter(items == null ? null : new ArrayAdapter<Object>(getContext(), _itemLayout, (List<Object>)items));
			}
			else if(attribute == R.styleable.ListView_selectedItem)
			{
				// Matches by equals; for rows [a, b, c] and value b this gives 1. Unknown, null or
				// adapter-less values leave the selection as it is.
				final int position = positionOf(event.newValue);
				if(position >= 0)
				{
					setSelection(position);
				}
			}
		}
	}

	private int positionOf(Object item)
	{
		final ListAdapter adapter = getAdapter();
		if(adapter != null && item != null)
		{
			// First match wins, so with duplicate items the earliest row is selected.
			for(int i = 0; i < adapter.getCount(); i++)
			{
				if(item.equals(adapter.getItem(i)))
				{
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void addBinding(int attributeId, Binding binding)
	{
		_binding.addBinding(attributeId, binding);
		// Only a selectedItem binding needs taps to write back; setOnItemClickedAction installs
		// the same kind of listener otherwise.
		if(R.styleable.ListView_selectedItem == attributeId)
		{
			setOnItemClickListener(new ItemClickListener());
		}
	}

	/**
	 * Writes the tapped item to the selectedItem property, then runs the item action with it.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			final Object item = parent.getItemAtPosition(position);
			Optional<Binding> selectedItem = _binding.getBinding(R.styleable.ListView_selectedItem);
			if(selectedItem.hasValue())
			{
				selectedItem.getValue().notifyTargetUpdated(item);
			}
			if(_onItemClickedAction != null)
			{
				_onItemClickedAction.invoke(item);
			}
		}
	}
}
