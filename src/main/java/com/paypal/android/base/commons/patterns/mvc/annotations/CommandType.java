package com.paypal.android.base.commons.patterns.mvc.annotations;

/**
 * The type of command, e.g. CLICK.
 */
public enum CommandType {
  /**
   * Kinds of command a Command annotation can declare; OnClick uses CLICK.
   */
  CLICK,
  LONG_CLICK
}
