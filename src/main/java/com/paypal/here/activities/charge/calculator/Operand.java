/*
 * Names the calculator's operators, each with a fixed display symbol, and maps between them and
 * the app's string resources. getDisplayableOperand(Operand, ResourceService) turns a value into
 * its resource symbol, and parseOperand turns a button tag string back into a value. NOT_YET_SET
 * is the fallback in both directions.
 */
package com.paypal.here.activities.charge.calculator;

import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.here.R;

enum Operand {

    ADD("+"),
    SUBTRACT("-"),
    MULTIPLY("x"),
    DIVIDE("/"),
    PERCENT("%"),
    /**
     * The empty symbol marks that no operator has been chosen yet.
     */
    NOT_YET_SET("");

    private String _displayableOperand;

    private Operand(String text) {
        _displayableOperand = text;
    }

    public String getDisplayableOperand() {
        return _displayableOperand;
    }

    /**
     * Null or NOT_YET_SET give an empty string, because each comparison calls equals on the
     * constant rather than on the argument.
     */
    public static String getDisplayableOperand(Operand toCompare, ResourceService resourceService) {

        String result = "";

        if (Operand.DIVIDE.equals(toCompare)) {
            result = resourceService.getString(R.string.division);
        } else if (Operand.MULTIPLY.equals(toCompare)) {
            result = resourceService.getString(R.string.multiply);
        } else if (Operand.ADD.equals(toCompare)) {
            result = resourceService.getString(R.string.plus_symbol);
        } else if (Operand.SUBTRACT.equals(toCompare)) {
            result = resourceService.getString(R.string.subtract);
        } else if (Operand.PERCENT.equals(toCompare)) {
            result = resourceService.getString(R.string.percent);
        }

        return result;
    }

    /**
     * inputString must be non-null; it is compared exactly against each resource string in turn,
     * and no match leaves NOT_YET_SET.
     */
    public static Operand parseOperand(String inputString, ResourceService resourceService) {
        Operand result = Operand.NOT_YET_SET;

        if (inputString.equals(resourceService.getString(R.string.division_tag))) {
            result = Operand.DIVIDE;
        } else if (inputString.equals(resourceService.getString(R.string.multiply_tag))) {
            result = Operand.MULTIPLY;
        } else if (inputString.equals(resourceService.getString(R.string.plus_tag))) {
            result = Operand.ADD;
        } else if (inputString.equals(resourceService.getString(R.string.subtract_tag))) {
            result = Operand.SUBTRACT;
        } else if (inputString.equals(resourceService.getString(R.string.percent))) {
            result = Operand.PERCENT;
        }

        return result;
    }
}
