package com.paypal.android.base.commons.ui.factories;

import com.paypal.android.base.commons.lang.RegexPredicate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Responsible for handling primitive bindings to TextViews (Property, Command, and Converter).
 * Limits binding expressions to the following syntax:
 * <ul>
 * <li>{@literal @}binding/property</li>
 * <li>{@literal @}binding/property, {@literal @}converter/converterName</li>
 * <li>{@literal @}binding/command</li>
 * </ul>
 *
 */
public class Binding {
    /**
     * Check to see if this binding string is valid (property syntax validation)
     */
    static boolean isProperyValid(final String property) {
        // Accepts "{@binding/name}", optionally followed by a comma, one space and
        // "@converter/name". Names may hold letters, underscores and spaces, for example
        // "{@binding/amount, @converter/currency}".
        final String expression = "\\{@binding/[A-Za-z_ ]+[,]?[ ]?(\\@converter/[A-Za-z_ ]+)?\\}";
        return new RegexPredicate(expression).apply(property);
    }

    /**
     * Check to see if this command binding string is valid (command syntax validation)
     */
    static boolean isCommandValid(final String binding) {
        // Commas are allowed inside the name so a command can list parameters. No converter part
        // is accepted.
        final String withparams = "\\{@binding/[A-Za-z,_ ]+\\}";
        return new RegexPredicate(withparams).apply(binding);
    }

    /**
     * Attempt to extract the property name from a binding expression
     */
    protected static String getProperty(final String bindingExpression) {
        // The lookbehind returns only the word characters after "{@binding/". The example above
        // gives "amount", and it gives "" when there is no match.
        final Pattern p = Pattern.compile("(?<=\\{@binding/)\\w+");
        final Matcher m = p.matcher(bindingExpression);
        return (m.find()) ? m.group(0) : "";
    }

    /**
     * Attept to extract the converter name from a binding expression
     */
    protected static String getConverter(final String bindingExpression) {
        // The example above gives "currency", and it gives "" when no converter is named.
        final Pattern p = Pattern.compile("(?<=converter/)\\w+");
        final Matcher m = p.matcher(bindingExpression);
        return (m.find()) ? m.group(0) : "";
    }
}
