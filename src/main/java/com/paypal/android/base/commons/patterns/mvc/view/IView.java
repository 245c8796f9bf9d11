package com.paypal.android.base.commons.patterns.mvc.view;

import android.content.Context;
import android.view.View;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.IModel;
import com.paypal.android.base.commons.ui.factories.LayoutFactory;

/**
 * MVC view: gets its listener and model first, then builds its layout in initialize.
 */
public interface IView {

  void setViewListener(ViewEventListener listener);

  void setModel(IModel model);

  void initialize(Context context);

  /**
   * Builds the layout through the given factory, which binds the components to the model.
   */
  void initialize(Context context, LayoutFactory layoutFactory);

  /**
   * @return true once initialize has built the layout.
   */
  boolean isInitialized();

  /**
   * @return the root of the inflated layout.
   */
  View getView();

  /**
   * Hands a ViewEvent of the given type, with no value, to the listener.
   */
  void notifyViewListener(IView source, EventType type);

  void notifyViewListener(IView source, EventType type, Object value);
}
