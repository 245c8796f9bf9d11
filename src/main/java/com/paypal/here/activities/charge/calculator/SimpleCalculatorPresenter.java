/*
 * Drives the calculator: each tap handler edits the expression string held in the model, evaluates
 * it through CalculatorLogic, stores the expression and the result string back in the model, and
 * pushes both to the registered listeners. Handlers first call ensureExpressionExists, which
 * blanks the expression when the invoice's current item has no stored expression. A trailing
 * operator is dropped only for evaluation, so the display keeps it. Add-to-total hands the last
 * result to listeners and then clears the model.
 */
package com.paypal.here.activities.charge.calculator;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SimpleCalculatorPresenter extends
        AbstractPresenter<SimpleCalculator.View, SimpleCalculatorModel, SimpleCalculator.Controller>
        implements SimpleCalculator.Presenter {

	private static final String DECIMAL = ".";
	private static final String EMPTY_EXPRESSION = "";
	private static final String RESET_VALUE = "0"; 

    private final CalculatorLogic _calculatorLogic;
    private final PaymentService _paymentService;
    /**
     * Listeners get every update, done and clear event in registration order; add and remove keep
     * the list free of nulls and duplicates.
     */
    List<SimpleCalculatorResultListener> _updateListeners = new ArrayList<SimpleCalculatorResultListener>();

    public SimpleCalculatorPresenter(SimpleCalculatorModel model, SimpleCalculator.View view,
                                     SimpleCalculator.Controller controller, PaymentService paymentService) {
        super(model, view, controller);
        _paymentService = paymentService;
        _calculatorLogic = new CalculatorLogic();
    }

    @Override
    public void initComponents() {
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    private void ensureExpressionExists() {
        // start from an empty expression when there is no current item or it has no stored expression
        InvoiceItem item = _model.getCurrentItem();
        if (item == null) {
            _model.currentlyDisplayedExpression.set(EMPTY_EXPRESSION);
        } else if (!_paymentService.getActiveInvoice().getInvoiceItemExpression(item.getInventoryId()).hasValue()) {
            _model.currentlyDisplayedExpression.set(EMPTY_EXPRESSION);
        }
    }

    @Override
    public void onCalculatorDecimalTapped() {

        ensureExpressionExists();

        // verify decimal can be added

        if (canAddDecimal(_model.currentlyDisplayedExpression.value())) {
            // The decimal goes through the normal button path, so the expression is re-evaluated
            // and listeners are notified.
            onCalculatorButtonTapped(DECIMAL);
        }
    }

    private boolean canAddDecimal(String displayedExpression) {

        //a decimal is allowed only if we have values (displayed expression is not null or empty) and decimal is not already present in the latest expression
        boolean result = false;

        if (displayedExpression != null && displayedExpression.length() > 0) {
            // With "1.5+2" the segment is "+2", so a decimal is allowed; with "1+2.5+3" the
            // segment is "+2.5+3" and it is refused.
            String latestExpression = getLastExpression(displayedExpression);
            result = latestExpression.contains(DECIMAL) ? false : true;
        }

        return result;
    }

    /**
     * Returns the text from the first operator character to the end, operator included, or the
     * whole string when there is no operator; the scan stops at the first match, so "3+4+5" gives
     * "+4+5".
     */
    private String getLastExpression(String displayedExpression) {

        String latestExpression = displayedExpression;

        for (int x = 0; x < displayedExpression.length(); x++) {
            if (isOperator(displayedExpression.charAt(x))) {
                latestExpression = displayedExpression.substring(x, displayedExpression.length());
                break;
            }
        }

        return latestExpression;
    }

    @Override
    public void onCalculatorPercentTapped(String percent) {

        ensureExpressionExists();

        // verify percent can be added

        String oldAndNewExpression = _model.currentlyDisplayedExpression.value();

        boolean canAddTax = true;

        //are we already tapped on %
        if (oldAndNewExpression != null && oldAndNewExpression.length() > 0) {
            if (oldAndNewExpression.endsWith(percent)) {
                canAddTax = false;
            }
        }

        //do we have a valid entry 
        if (oldAndNewExpression == null || oldAndNewExpression.length() == 0) {
            canAddTax = false;
        }

        // The percent text is not in the operator set, so it is appended like a digit and
        // evaluated; the expression is then replaced by that result, so later taps build on the
        // number, and listeners are notified again.
        if (canAddTax) {
            onCalculatorButtonTapped(percent);

            String resultToUse = _model.lastCalculatedResult.value();

            _model.currentlyDisplayedExpression.set(resultToUse);
            notifyUpdate();
        }
    }

    @Override
    public void onCalculatorClearLastEntryTapped() {

        ensureExpressionExists();

        String toRemove = _model.currentlyDisplayedExpression.value();
        // Drops the final character and re-evaluates, so "12+3" becomes "12+", which is evaluated
        // as "12"; an empty expression stays empty.
        calculateResult(handleDeletion(toRemove));
    }

    private String handleDeletion(String toRemove) {
        String result = EMPTY_EXPRESSION;

        if (toRemove != null && toRemove.length() > 0) {
             result = toRemove.substring(0, toRemove.length() - 1);
        }

        return result;
    }

    @Override
    public void onCalculatorAddToTotalTapped() {
        // Listeners must be told before clear(), which resets the last result to "0".
        notifyDone();
        clear();
    }

    @Override
    public void addUpdateListener(SimpleCalculatorResultListener listener) {

        if (listener != null) {
            if (!_updateListeners.contains(listener)) {
                _updateListeners.add(listener);
            }
        }

    }

    @Override
    public void removeUpdateListener(SimpleCalculatorResultListener listener) {

        if (listener != null) {
            if (_updateListeners.contains(listener)) {
                _updateListeners.remove(listener);
            }
        }

    }

    @Override
    public void onCalculatorButtonTapped(String buttonValue) {

        ensureExpressionExists();

        // create expression and calculate result

        StringBuilder newExpression = new StringBuilder();
        String previousDisplayedExpressions = _model.currentlyDisplayedExpression.value();

        boolean isOperator = isOperator(buttonValue);

        // An operator is ignored while the expression is empty, so an entry cannot start with one;
        // non-operator text always goes through.
        if (!isOperator || (previousDisplayedExpressions != null && previousDisplayedExpressions.length() != 0)) {

            if (previousDisplayedExpressions != null && !previousDisplayedExpressions.equals(EMPTY_EXPRESSION)) {

                //if two operators are tapped consecutively, only allow one to be added
                if (isOperator(String.valueOf(previousDisplayedExpressions.charAt(previousDisplayedExpressions.length() - 1)))
                        && isOperator) {
                    // For example "12+" followed by another operator tap becomes "12" plus the new
                    // operator.
                    previousDisplayedExpressions = previousDisplayedExpressions.substring(0, previousDisplayedExpressions.length() - 1);

                } else if (isOperator) {
                    //otherwise the latest result is used as the previous operand
                    previousDisplayedExpressions = _model.lastCalculatedResult.value();
                }

                // After "2+3" evaluates to "5.0", an operator tap builds "5.0+" rather than
                // "2+3+".
                newExpression.append(previousDisplayedExpressions);
            }
            newExpression.append(buttonValue);

            // calculate the result of the new expression
            calculateResult(newExpression.toString());
        }
    }

    @Override
    public void reset() {
        // Clears the model without notifying listeners, unlike onClearTapped.
        clear();
    }

    @Override
    public void onClearTapped() {
        // Listeners get only onClearCartTapped here, not an onCalculatorUpdate with the emptied
        // values.
        clear();
        for (SimpleCalculatorResultListener calculatorResultListener : _updateListeners) {
            calculatorResultListener.onClearCartTapped();
        }
    }

    private void notifyDone() {
        String resultToUse = _model.lastCalculatedResult.value();

        // The stored result comes from calculateResult, or is "0" after clear, and is parsed into
        // a BigDecimal for formatting.
        String formattedResult = BigDecimalUtils.formatAsString(new BigDecimal(resultToUse));
        for (SimpleCalculatorResultListener calculatorResultListener : _updateListeners) {
            calculatorResultListener.onCalculatorEntryDone(formattedResult);
        }

    }

    private void clear() {
        _model.currentlyDisplayedExpression.set(EMPTY_EXPRESSION);
        // RESET_VALUE keeps lastCalculatedResult numeric after a clear, so notifyDone and
        // notifyUpdate can still parse it.
        _model.lastCalculatedResult.set(RESET_VALUE);
    }

    /**
     * Only a single-character string can count as an operator; longer button values are treated as
     * operands.
     */
    static boolean isOperator(String inputString) {

        return (inputString.length() == 1) && isOperator(inputString.charAt(0));

    }

    private void calculateResult(String expression) {

        String expressionToUse;

        // A trailing operator is left out of evaluation only: "12+" is evaluated as "12" while
        // "12+" stays displayed.
        if (expression.length() > 0 && isOperator(String.valueOf(expression.charAt(expression.length() - 1)))) {
            expressionToUse = expression.substring(0, expression.length() - 1);
        } else {
            expressionToUse = expression;
        }

        // CalculatorLogic returns BigDecimal.valueOf of a double, so whole numbers come back with
        // a fraction such as "12.0", and failed or infinite evaluations come back as "0.0".
        String result = String.valueOf((_calculatorLogic.calculate(expressionToUse)));
        
        // A zero result is shown as "0" unless the expression is literally "0.0".
        if (result != null && result.equals("0.0") && !expression.equals("0.0"))
            result = "0";

        // For expressions not starting with "0", leading zeros are stripped from decimal results:
        // "1/2" gives "0.5", which becomes ".5".
        if (result != null && result.contains(".") && !expression.startsWith("0")) {
            result = result.replaceFirst("^0+(?!$)", "");
        }

        _model.lastCalculatedResult.set(result);
        // Both values are stored before notifyUpdate reads them back from the model.
        _model.currentlyDisplayedExpression.set(expression);

        notifyUpdate();
    }

    private static boolean isOperator(char ch) {

        // Only these characters count as operators; the ASCII '-' and '%' are not among them, so
        // they are appended like digits and are never replaced, collapsed or dropped before
        // evaluation.
        String operators = "+\u2212\u00D7\u00F7/*";
        return operators.indexOf(ch) != -1;

    }

    private void notifyUpdate() {
        String expression = _model.currentlyDisplayedExpression.value();
        String result = _model.lastCalculatedResult.value();

        String formattedResult;

        // A result that Double.parseDouble rejects is reported as "0" and never reaches the
        // BigDecimal constructor.
        if (!isValidDouble(result)) {
            formattedResult = "0";
        } else {
            formattedResult = BigDecimalUtils.formatAsString(new BigDecimal(result));
        }

        for (SimpleCalculatorResultListener calculatorResultListener : _updateListeners) {
            calculatorResultListener.onCalculatorUpdate(expression, formattedResult);
        }

    }

    /**
     * Null, empty or unparsable strings yield false.
     */
    private boolean isValidDouble(String doubleString) {

        if (doubleString == null || doubleString.length() == 0) {
            return false;
        }

        try {
            Double.parseDouble(doubleString);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }
}
