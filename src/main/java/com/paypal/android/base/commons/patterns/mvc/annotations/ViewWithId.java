package com.paypal.android.base.commons.patterns.mvc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that marks a class field to use for binding.
 * <b>Example:</b>
 * <pre>
 * <code>
 *    &#064;ViewWithId(R.id.name)
 *    private View name;
 * </code>
 * </pre>
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value= {ElementType.FIELD})
public @interface ViewWithId {

  // The Android view id of the layout control that the annotated field is bound to.
  int value();  // R.id
}
