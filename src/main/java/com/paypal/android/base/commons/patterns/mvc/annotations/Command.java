package com.paypal.android.base.commons.patterns.mvc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Meta annotation that defines the command data.
 * <br/>
 * Example for a click:
 * <pre>
 *     &#064;OnClick(R.id.test_button)
 *     &#064;Command(name="onClick", type = CommandType.CLICK)
 *     public void onButtonClick(DataContext context){
 *         ...
 *     }
 * </pre>
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value= {ElementType.METHOD, ElementType.ANNOTATION_TYPE})
public @interface Command {
  // Command name to use
  String name();
  // The type of command
  CommandType type();
}
