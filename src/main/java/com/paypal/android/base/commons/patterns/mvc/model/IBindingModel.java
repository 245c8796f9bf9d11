/*
 * Marks a model as usable as a binding DataContext, adding no members.
 */
package com.paypal.android.base.commons.patterns.mvc.model;

import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;

public interface IBindingModel extends DataContext {

}
