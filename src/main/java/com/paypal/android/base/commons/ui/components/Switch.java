package com.paypal.android.base.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.binding.Binding;
import com.paypal.android.base.commons.patterns.mvc.binding.BindingConnector;
import com.paypal.android.base.commons.patterns.mvc.binding.PropertyChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.binding.UIComponent;
import com.paypal.android.p2pmobile.R;

/**
 * Switch whose checked, enabled and visibility states can be bound to a model.
 */
public class Switch extends android.widget.Switch implements UIComponent
{
	/**
	 * Maps binding attribute ids to the bindings registered on this view.
	 */
	private final BindingConnector _binding = new BindingConnector();

	/**
	 * Normal constructor.
	 *
	 * @param context the object representing the state of the application.
	 * @param attrs XML attributes bound to this Switch.
	 * @param defStyle the default style to apply.
	 */
	public Switch(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public Switch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Switch(Context context)
	{
		super(context);
	}

	@Override
	public void propertyChanged(PropertyChangeEvent event)
	{
		// Events for bindings not registered on this switch are ignored.
		if(_binding.containsBinding(event._binding))
		{
			int attribute = _binding.getBindingAttribute(event._binding);
			if(attribute == R.styleable.Switch_enabled)
			{
				setEnabled((Boolean)event.newValue);
			}
			else if(attribute == R.styleable.Switch_visibility)
			{
				int visibility = (Boolean)event.newValue ? View.VISIBLE
						: View.GONE;
				setVisibility(visibility);
			}
			else if(attribute == R.styleable.Switch_checked)
			{
				// If the state changes, the checked listener fires and sends the new value back
				// through the binding.
				setChecked((Boolean)event.newValue);
			}
		}

	}

	@Override
	public void addBinding(int attributeId, Binding binding)
	{
		_binding.addBinding(attributeId, binding);
		// The listener is installed only when a checked binding is added. It replaces any
		// OnCheckedChangeListener set earlier.
		if(R.styleable.Switch_checked == attributeId)
		{
			setOnCheckedChangeListener(new OnCheckedListener());
		}
	}

	/**
	 * Inner class so it can reach this switch's _binding.
	 */
	class OnCheckedListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if(_binding != null)
			{
				Optional<Binding> optionalBinding = _binding
						.getBinding(R.styleable.Switch_checked);
				if(optionalBinding.hasValue())
				{
					// Pushes each user or programmatic change of the checked state to the source.
					optionalBinding.getValue().notifyTargetUpdated(isChecked);
				}
			}
		}
	}
}
