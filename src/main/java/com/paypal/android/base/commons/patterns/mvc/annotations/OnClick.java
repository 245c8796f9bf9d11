package com.paypal.android.base.commons.patterns.mvc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that maps the click of the Android control with the given id to a method.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value= {ElementType.METHOD})
@Command(name="onClick", type=CommandType.CLICK)
public @interface OnClick {
  // The Android view id whose click invokes the annotated method, declared as Command onClick of
  // type CLICK.
  int value();  // R.id
}
