/*
 * Controller contract: a view event listener that also sets up its components through
 * initComponents.
 */
package com.paypal.android.base.commons.patterns.mvc;

import com.paypal.android.base.commons.patterns.mvc.view.ViewEventListener;

public interface IController extends ViewEventListener {

  void initComponents();

} // IController
