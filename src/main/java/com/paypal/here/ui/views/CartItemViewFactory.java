/*
 * Builds a CartItemView from layout attributes and binds each one that is present: a click
 * command, a merge command through the click helper, an unmerge command through the long-click
 * helper, and the item and count properties through the data context.
 */
package com.paypal.here.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.ui.factories.UIComponentFactory;
import com.paypal.here.R;
import com.paypal.here.activities.charge.CartItemView;

public class CartItemViewFactory extends UIComponentFactory {

	/**
	 * Derived from the class name, so it follows CartItemView if that class is moved or renamed.
	 */
	public static final String TAG_NAME = CartItemView.class.getName();

	@Override
	public View createComponent(Context context, AttributeSet attrs, DataContext dataContext,
			CommandContext commandContext) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CartItemView);
		CartItemView economyItemView = new CartItemView(context, attrs);
		// Each check is a separate if, so any combination of attributes is bound; the TypedArray
		// is recycled only after all of them.
		if (a.hasValue(R.styleable.CartItemView_click)) {
			handleCommandBinding(context, a.getString(R.styleable.CartItemView_click), commandContext, a, economyItemView);
		} if (a.hasValue(R.styleable.CartItemView_onMergeClickCommand)) {
			handleClickCommand(context, a.getString(R.styleable.CartItemView_onMergeClickCommand), commandContext, a, economyItemView);
		} if (a.hasValue(R.styleable.CartItemView_onUnmergeClickCommand)) {
			handleLongClickCommand(context, a.getString(R.styleable.CartItemView_onUnmergeClickCommand), commandContext, a, economyItemView);
		} if(a.hasValue(R.styleable.CartItemView_contentItem)) {
			handlePropertyBinding(dataContext, a, economyItemView, R.styleable.CartItemView_contentItem);
		} if(a.hasValue(R.styleable.CartItemView_contentCount)) {
			handlePropertyBinding(dataContext, a, economyItemView, R.styleable.CartItemView_contentCount);
		}
		
		a.recycle();
		return economyItemView;
	}

}
