package com.paypal.android.base.commons.patterns.mvc.model;

/**
 * Occasionally it is necessary to do some UI specific formatting on a description.
 * One example is a `DateProperty` formatted differently depending upon
 * whether it is being rendered in a table cell or elsewhere.
 */
public interface StringFormatter extends PropertyValueFormatter<String, String> {
    /**
     * After the formatting is complete, the value has a chance to inform
     * the `Model` so that the formatted value doesn't effect the model
     * as it transits from `view` to `Model`.  If implemented, the following
     * pattern should be followed:
     * <p/>
     * propertyChanging( "descriptionKey" )
     * _property = formattedValue
     * propertyChanged( "descriptionKey" )
     * <p/>
     * Giving the value the opportunity to set the property in this way
     * avoids formatting from triggering a new length calculation.
     */
    void onFormatComplete(String formattedValue);
}
