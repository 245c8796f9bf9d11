/*
 * UI text component that holds an UpdateSourceTrigger setting, and the trigger can also be chosen
 * by integer index.
 */
package com.paypal.android.base.commons.patterns.mvc.binding;

import java.util.Arrays;
import java.util.List;

public interface TextComponent extends UIComponent {

  public static enum UpdateSourceTrigger {
    valueChanged,
    lostFocus;

    private static List<UpdateSourceTrigger> s_triggers = Arrays.asList(UpdateSourceTrigger.values());

    /**
     * Maps an index to its constant: 0 gives valueChanged and 1 gives lostFocus, while any other
     * value makes the list throw IndexOutOfBoundsException.
     */
    public static UpdateSourceTrigger getUpdateSourceTrigger(int mode) {
      return s_triggers.get(mode);
    }
  }

  UpdateSourceTrigger getUpdateSourceTrigger();

  void setUpdateSourceTrigger(UpdateSourceTrigger updateSourceTrigger);
}
