/*
 * Stand-in for the Arity expression library's org.javia.arity.Symbols (not served by Maven
 * Central). It evaluates what the charge screen's calculator hands it, with Arity's rules:
 * decimal numbers (with an optional exponent, as BigDecimal prints them), + - * / and their
 * signs \u2212 \u00D7 \u00F7, unary minus, parentheses and postfix percent (x% is x/100).
 * Arithmetic is in doubles, so 5/0 gives infinity.
 */
package org.javia.arity;

public class Symbols {

    private String _expression;
    private int _position;

    public double eval(String expression) throws SyntaxException {
        _expression = expression;
        _position = 0;
        double value = parseSum();
        skipSpaces();
        if (_position < _expression.length()) {
            throw error("unexpected '" + _expression.charAt(_position) + "'");
        }
        return value;
    }

    private double parseSum() throws SyntaxException {
        double value = parseProduct();
        while (true) {
            char op = peek();
            if (op == '+') {
                _position++;
                value += parseProduct();
            } else if (op == '-' || op == '\u2212') {
                _position++;
                value -= parseProduct();
            } else {
                return value;
            }
        }
    }

    private double parseProduct() throws SyntaxException {
        double value = parseUnary();
        while (true) {
            char op = peek();
            if (op == '*' || op == '\u00D7') {
                _position++;
                value *= parseUnary();
            } else if (op == '/' || op == '\u00F7') {
                _position++;
                value /= parseUnary();
            } else {
                return value;
            }
        }
    }

    private double parseUnary() throws SyntaxException {
        char op = peek();
        if (op == '-' || op == '\u2212') {
            _position++;
            return -parseUnary();
        }
        if (op == '+') {
            _position++;
            return parseUnary();
        }
        double value = parsePrimary();
        while (peek() == '%') {
            _position++;
            value /= 100;
        }
        return value;
    }

    private double parsePrimary() throws SyntaxException {
        char c = peek();
        if (c == '(') {
            _position++;
            double value = parseSum();
            if (peek() != ')') {
                throw error("missing ')'");
            }
            _position++;
            return value;
        }
        if (Character.isDigit(c) || c == '.') {
            return parseNumber();
        }
        // Only numbers and parentheses count as primaries here, so a name such as sqrt or pi
        // throws a SyntaxException in this stub, unlike Arity, whose Symbols evaluates built-in
        // functions and constants such as sqrt(4) or pi.
        throw error(c == 0 ? "unexpected end of expression" : "unexpected '" + c + "'");
    }

    private double parseNumber() throws SyntaxException {
        int start = _position;
        int length = _expression.length();
        while (_position < length && (Character.isDigit(_expression.charAt(_position)) || _expression.charAt(_position) == '.')) {
            _position++;
        }
        if (_position < length && (_expression.charAt(_position) == 'E' || _expression.charAt(_position) == 'e')) {
            int exponent = _position + 1;
            if (exponent < length && (_expression.charAt(exponent) == '+' || _expression.charAt(exponent) == '-')) {
                exponent++;
            }
            if (exponent < length && Character.isDigit(_expression.charAt(exponent))) {
                _position = exponent;
                while (_position < length && Character.isDigit(_expression.charAt(_position))) {
                    _position++;
                }
            }
        }
        try {
            return Double.parseDouble(_expression.substring(start, _position));
        } catch (NumberFormatException e) {
            _position = start;
            throw error("invalid number");
        }
    }

    /** The next character after any spaces, or 0 at the end. */
    private char peek() {
        skipSpaces();
        return _position < _expression.length() ? _expression.charAt(_position) : 0;
    }

    private void skipSpaces() {
        while (_position < _expression.length() && Character.isWhitespace(_expression.charAt(_position))) {
            _position++;
        }
    }

    private SyntaxException error(String message) {
        return new SyntaxException(message, _expression, _position);
    }
}
