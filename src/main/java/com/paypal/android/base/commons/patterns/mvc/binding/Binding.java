package com.paypal.android.base.commons.patterns.mvc.binding;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventType;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueConverter;

/**
 * Links one model property to one target. convertSource maps model values to the target, and
 * convertTarget maps target values back to the model.
 */
public class Binding<T> implements ModelEventListener {

  // Two way: Updates Property and updates on change
  // Two way: Property initialized, component initialized, component change (persisted) / Example: TextBox
  //          Reverse is possible, the component sees the change.
  // One way: Updates Property
  // One way: Property initialized, component initialized, reverse not possible, example: slider
  enum Type {
    OneWay,  // Updates Property
    TwoWay   // Updates Property and updates on change
  }

  private final PropertyKeys _bindingProperty;
  private final DataContext  _bindingSource;
  private final PropertyChangeListener _bindingTarget;
  private final PropertyValueConverter _valueConverter;

  public Binding(PropertyKeys bindingProperty, DataContext bindingSource, PropertyChangeListener bindingTarget, PropertyValueConverter valueConverter) {
    _bindingProperty = bindingProperty;
    _bindingSource = bindingSource;
    _bindingTarget = bindingTarget;
    _valueConverter = valueConverter;

    // The binding subscribes during construction, so it receives model changes even before
    // initBinding runs.
    _bindingSource.addListener(bindingProperty, this);
  }

  public Binding(PropertyKeys bindingProperty, DataContext dataContext, PropertyChangeListener propertyChangeListener) {
    _bindingProperty = bindingProperty;
    _bindingSource = dataContext;
    _bindingTarget = propertyChangeListener;
    _valueConverter = null;

    _bindingSource.addListener(bindingProperty, this);
  }

  public void initBinding() {
    // If the property is absent, the target keeps its own state and gets no initial push.
    if(_bindingSource.containsValue(_bindingProperty)) {
      Object originalValue = _bindingSource.getValue(_bindingProperty);
      // Without a converter, the raw model value is passed on unchanged.
      Object convertedValue = _valueConverter != null ? _valueConverter.convertSource(originalValue) : originalValue;
      PropertyChangeEvent event = new PropertyChangeEvent(_bindingSource, _bindingProperty,
        null, convertedValue, ModelEventType.CHANGED, this);
      _bindingTarget.propertyChanged(event);
    }
  }

  public PropertyKeys getProperty() {
    return _bindingProperty;
  }

  @Override
  public void modelChanged(ModelChangeEvent event) {
    // Only update the target when the event isn't the originating source and the change was an actual change
    // and the event is for the right property.
    if(!event.source.equals(this) && event.type.equals(ModelEventType.CHANGED) && event.propertyKey.equals(_bindingProperty)) {
      // Events sent to the target always carry a null oldValue and this binding.
      PropertyChangeEvent changeEvent = new PropertyChangeEvent(
        _bindingSource,
        _bindingProperty,
        null,
        _valueConverter == null ? event.newValue : _valueConverter.convertSource(event.newValue),
        ModelEventType.CHANGED,
        this);
      _bindingTarget.propertyChanged(changeEvent);
    }
  }

  // The target is the UI
  public void notifyTargetUpdated(T value) {
    //
    // Only change the value if the actual source has changed
    //
    if(_bindingSource.isValueChanged(_bindingProperty, value)) {
      // The comparison uses the unconverted target value; conversion happens only inside
      // updateSource.
      updateSource(value);
    }
  }

  /**
   * @param value The value to set into the source.
   * @param force true to force the value change, false to only change when the value has been changed.
   */
  public void notifyTargetUpdated(T value, boolean force) {
    //
    // Only change the value if the actual source has changed, unless forced
    //
    if(_bindingSource.isValueChanged(_bindingProperty, value) || force) {
      // With force true, the source is written even when the value is unchanged, and listeners
      // still see this binding as the originator.
      updateSource(value);
    }
  }

  /**
   * This type parameter is separate from the class T. The caller's assignment decides the cast, so
   * a mismatch throws ClassCastException there.
   */
  public <T> T getDataSourceValue() {
    return _bindingSource.getValue(_bindingProperty);
  }

  private void updateSource(T value) {
    if(_valueConverter == null) {
      // Setting the originator to ourselves lets us filter in modelChanged() if the == source then no event needed to be
      // fired.
      _bindingSource.setValue(_bindingProperty, value, this);
    } else {
      Object convertedValue = _valueConverter.convertTarget(value);
      _bindingSource.setValue(_bindingProperty, convertedValue, this);
    }
  }
}
