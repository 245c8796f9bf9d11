package com.paypal.here.activities.charge.calculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalculatorLogicTest {

    @Test
    public void evaluatesTheCalculatorsExpressionsAndGivesZeroForWhatCantBeEvaluated() {
        CalculatorLogic logic = new CalculatorLogic();
        // Multiplication before addition, with the signs the keypad enters.
        assertEquals("26.5", logic.calculate("12.50+7\u00D72").toPlainString());
        assertEquals("9.5", logic.calculate("10\u22124\u00F78").toPlainString());
        assertEquals("200.1", logic.calculate("200+10%").toPlainString());
        // A result the presenter feeds back in, as BigDecimal printed it.
        assertEquals("10000000002", logic.calculate("1.0E10+2").toPlainString());
        // Division by zero and an unparseable or empty expression all give zero.
        assertEquals(0, logic.calculate("5/0").signum());
        assertEquals(0, logic.calculate("5+\u00D72").signum());
        assertEquals(0, logic.calculate("").signum());
    }
}
