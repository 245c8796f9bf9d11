/*
 * Evaluates a calculator expression string with the arity library's Symbols and returns the value
 * as a BigDecimal, turning every failure into zero.
 */
package com.paypal.here.activities.charge.calculator;

import com.paypal.android.base.Logging;

import java.math.BigDecimal;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

public class CalculatorLogic {

    private final String LOG_TAG = CalculatorLogic.class.getSimpleName();
    private Symbols _symbols;

    public CalculatorLogic() {
        _symbols = new Symbols();
    }

    /**
     * A syntax error is logged and yields BigDecimal.ZERO; an infinite or NaN value, such as from
     * a division by zero, yields BigDecimal.valueOf(0.0), which prints as "0.0".
     */
    public BigDecimal calculate(String expression) {

        BigDecimal result = BigDecimal.ZERO;

        try {
            double value = _symbols.eval(expression);

            if (value == Double.NEGATIVE_INFINITY || value == Double.POSITIVE_INFINITY || Double.isNaN(value)) {
                value = 0;
            }

            result = BigDecimal.valueOf(value);
        } catch (SyntaxException syntaxException) {
            Logging.e(LOG_TAG, syntaxException.getMessage());
        }

        return result;
    }
}
