package com.paypal.android.base.commons.patterns.mvc.model;

/**
 * MVC data Model
 */
public interface IModel {

	String VIEW_CLOSED = "viewclosed";

	/**
	 * A property listener receives only events for that key; a general listener receives every
	 * event.
	 */
	public void addListener(final PropertyKeys property, final ModelEventListener listener);

	public void removeListener(final PropertyKeys property, final ModelEventListener listener);

	public void addListener(final ModelEventListener listener);

	public void removeListener(final ModelEventListener listener);

	public void modelReset();

	/**
	 * @return True if model has no values.
	 */
	public boolean isEmpty();

	/**
	 * Notifies listeners of a change in this model.
	 * <p/>
	 * Note, if you fire ModelEventType.RESET, internal model may not be reset. Listeners should not assume the model
	 * is empty.
	 * 
	 * @param modelChange
	 *            The change to notify
	 */
	public void notifyListeners(ModelChangeEvent modelChange);
}
