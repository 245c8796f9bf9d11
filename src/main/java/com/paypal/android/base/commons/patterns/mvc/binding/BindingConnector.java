/*
 * Keeps a two-way index between integer attributes and Binding objects, so a component can find
 * the binding for an attribute and the attribute for a binding.
 */
package com.paypal.android.base.commons.patterns.mvc.binding;

import com.paypal.android.base.commons.lang.Optional;

import java.util.HashMap;
import java.util.Map;

public class BindingConnector {

  protected final Map<Binding, Integer> propertyAttributeMap = new HashMap<Binding, Integer>();
  protected final Map<Integer, Binding> attributeBindingMap = new HashMap<Integer, Binding>();

  /**
   * Records both directions and then calls initBinding, which pushes any current source value to
   * the target. Re-adding an attribute replaces its binding in attributeBindingMap, but the old
   * binding stays in propertyAttributeMap.
   */
  public void addBinding(int attribute, Binding binding) {
    propertyAttributeMap.put(binding, attribute);
    attributeBindingMap.put(attribute, binding);
    binding.initBinding();
  }

  public Optional<Binding> getBinding(int attribute) {
    return attributeBindingMap.containsKey(attribute) ?
      Optional.of(attributeBindingMap.get(attribute)) : Optional.<Binding>absent();
  }

  public boolean containsBinding(Binding binding) {
    return propertyAttributeMap.containsKey(binding);
  }

  /**
   * Unboxes the stored Integer, so a binding that was never added throws NullPointerException;
   * check containsBinding first.
   */
  public int getBindingAttribute(Binding binding) {
    return propertyAttributeMap.get(binding);
  }
}
