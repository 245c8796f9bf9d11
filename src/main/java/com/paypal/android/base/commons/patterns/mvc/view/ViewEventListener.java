package com.paypal.android.base.commons.patterns.mvc.view;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;

/**
 * Receives the events of a view. The listener is also the context in which the commands named in
 * the view's layout are looked up.
 */
public interface ViewEventListener extends CommandContext {

  void processViewEvent(ViewEvent event);

}
