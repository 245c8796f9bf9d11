/*
 * Stand-in for the Arity expression library's org.javia.arity.SyntaxException (not served by
 * Maven Central): thrown by Symbols.eval when an expression can't be parsed.
 */
package org.javia.arity;

public class SyntaxException extends Exception {

    public SyntaxException(String message, String expression, int position) {
        super(message + " at position " + position + " in '" + expression + "'");
    }
}
