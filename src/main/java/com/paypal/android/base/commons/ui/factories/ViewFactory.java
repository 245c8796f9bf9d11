package com.paypal.android.base.commons.ui.factories;

import android.content.Context;

import com.paypal.android.base.commons.exception.InvalidArgumentException;
import com.paypal.android.base.commons.patterns.mvc.model.IModel;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEventListener;
import com.paypal.android.base.commons.validation.Assert;

/**
 * Factory that creates the specified {@code IView} class and hooks up all MVC pieces.
 */
public class ViewFactory {
	/**
	 * Argument name reported when the view class is null or cannot be instantiated.
	 */
	public static final String VIEWCLASS = "viewClass";

    /**
     * A method that the {@code IView} is properly instantiated and has the 
     * MVC pieces attached to it.
     * 
     * @param viewClass The {@code IView} to create.
     * @param viewListener The {@code ViewEventListener} to set on the {@code IView}.
     * @param model The {@code IModel} to set on the {@code IView}.
     * @param context The {@code Context} for creating List, Page, Component Factories.
     * 
     * @return Instance of the {@code IView} class passed in and hooked up.
     */
	public static <T extends IView> T createView(Class<T> viewClass, ViewEventListener viewListener, IModel model, Context context) {
		Assert.Argument.isNotNull(VIEWCLASS, viewClass);
		Assert.Argument.isNotNull("listener", viewListener);
		Assert.Argument.isNotNull("model", model);
		Assert.Argument.isNotNull("context", context);
		
		// The view class needs an accessible no-argument constructor.
		final T result = tryCreateView(viewClass);
		hookupMVC(result, viewListener, model, context);
		return result;
	}
	
	/**
	 * Creates an instance of the given {@code BindingView} class without
	 * hooking up any MVC pieces.
	 * 
	 * @param viewClass The {@code BindingView} class to create.
	 * @return A new instance of the {@code BindingView} class passed in.
	 */
	
	public static <T extends BindingView> T createView(Class<T> viewClass) {
		Assert.Argument.isNotNull(VIEWCLASS, viewClass);
		
		// This overload sets no listener or model and does not call initialize, so the caller must
		// do that before use.
		return tryCreateView(viewClass);
	}

	/**
     * Private method that creates an instance of the {@code IView} passed in.
     * 
     * @param viewClass The {@code IView}class to instantiate.
     * 
     * @return An instantiated {@code IView}
     * 
     * @throws InvalidArgumentException if unable to create view.
     */

	private static <T extends IView> T tryCreateView(Class<T> viewClass) {
		T result = null;
		
		try {
			// Exceptions thrown by the constructor itself pass through these catches unwrapped.
			result = viewClass.newInstance();
		} catch (InstantiationException e) {
			throw new InvalidArgumentException(VIEWCLASS, "Unable to create new view object", e);
		} catch (IllegalAccessException e) {
			throw new InvalidArgumentException(VIEWCLASS, "Unable to create new view object", e);
		}
		return result;
	}

	
	/**
	 * Utility method in charge of setting up the MVC objects of 
	 * the {@code IView}.  The {@code IView} will be setup and ready to be used.
	 * 
	 * @param viewToCreate Instantiated {@code IView} to hook up MVC.
	 * @param viewListener The {@code ViewEventListener} for the {@code IView}.
	 * @param model The {@code IModel} for the {@code IView}.
	 * @param context The {@code Context} for creating List, Page, Component Factories.
	 */
	public static void hookupMVC(IView viewToCreate, ViewEventListener viewListener, IModel model, Context context) {
		// Listener and model are set before initialize so that initialization can rely on both.
		viewToCreate.setViewListener(viewListener);
		viewToCreate.setModel(model);
		viewToCreate.initialize(context);
	}
	
	private static void hookupMVC(IView viewToCreate, ViewEventListener viewListener, IModel model, LayoutFactory layoutFactory, Context context) {
		viewToCreate.setViewListener(viewListener);
		viewToCreate.setModel(model);
		// Same order as the public hookup, but initialization receives the layout factory.
		viewToCreate.initialize(context, layoutFactory);
	}

	/**
	 * Works like the four-argument createView but initializes with the given LayoutFactory; all
	 * five arguments must be non-null.
	 */
	public static <T extends IView> T createView(Class<T> viewClass,
			ViewEventListener viewListener, IModel model, Context context,
			LayoutFactory layoutFactory) {
		
		Assert.Argument.isNotNull(VIEWCLASS, viewClass);
		Assert.Argument.isNotNull("listener", viewListener);
		Assert.Argument.isNotNull("model", model);
		Assert.Argument.isNotNull("context", context);
		Assert.Argument.isNotNull("layoutFactory", layoutFactory);
		
		final T result = tryCreateView(viewClass);
		hookupMVC(result, viewListener, model, layoutFactory, context);
		return result;
	}
}
