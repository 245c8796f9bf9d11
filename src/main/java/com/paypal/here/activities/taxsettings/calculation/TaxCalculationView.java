/*
 * Shows the tax calculation choice inside the dialog template, with two radio buttons and two
 * example sentences. initLayout inflates the content, scales fixed example amounts to the
 * merchant's currency and formats them with the model locale. modelChanged keeps the buttons in
 * step with taxIncludedInPrice. Because initLayout reads fractionDigits and locale, both must be
 * set before it runs.
 */
package com.paypal.here.activities.taxsettings.calculation;

import android.widget.RadioButton;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.Money;
import com.paypal.here.R;

public class TaxCalculationView extends BindingView<TaxCalculationModel> implements TaxCalculation.View
{
    private static final double EXAMPLE_AMOUNT_PRETAX = 5.0;
    /**
     * The with-tax example equals the pre-tax 5.0 plus the 6% example rate.
     */
    private static final double EXAMPLE_AMOUNT_WITHTAX = 5.3;
    private static final String EXAMPLE_PERCENT = "6%";
    private static final int MULTIPLIER = 10;

    private RadioButton _exclusiveButton;
    private RadioButton _inclusiveButton;

    public TaxCalculationView()
    {
        super(R.layout.screen_template_dialog);
    }

    @Override
    protected void initLayout()
    {
        ViewStub stub = (ViewStub)findViewById(R.id.content_stub, ViewStub.class);
        stub.inflate(_inflater, R.layout.tax_calculation_dialog);

        super.initLayout();

        _exclusiveButton = findViewById(R.id.exclusive_swap_button, RadioButton.class);
        _inclusiveButton = findViewById(R.id.inclusive_swap_button, RadioButton.class);

        TextView inclusiveTextView = findViewById(R.id.inclusive_calculation, TextView.class);
        TextView exclusiveTextView = findViewById(R.id.exclusive_calculation, TextView.class);

        // The examples are written for two fraction digits and scaled by 10^(2 - fractionDigits):
        // with 2 digits 5.0 stays 5.0, with 0 digits it becomes 500.0, and with 3 digits it
        // becomes 0.5.
        double preTaxAmount = EXAMPLE_AMOUNT_PRETAX * Math.pow(MULTIPLIER, 2 - _model.fractionDigits.value());
        double inclusiveAmount = EXAMPLE_AMOUNT_PRETAX * Math.pow(MULTIPLIER, 2 - _model.fractionDigits.value());
        double exclusiveAmount = EXAMPLE_AMOUNT_WITHTAX * Math.pow(MULTIPLIER, 2 - _model.fractionDigits.value());

        String preTaxMoneyStr = Money.toFormattedCurrency(preTaxAmount, _model.locale.value());
        String inclusiveAmountStr = Money.toFormattedCurrency(inclusiveAmount, _model.locale.value());
        String exclusiveAmountStr = Money.toFormattedCurrency(exclusiveAmount, _model.locale.value());

        // In the inclusive sentence the amount is the same before and after tax, because the tax
        // is already in the price.
        inclusiveTextView.setText(
                String.format(_parent.getString(R.string.tax_inclusive_example),
                        preTaxMoneyStr,
                        EXAMPLE_PERCENT,
                        inclusiveAmountStr));

        // The exclusive sentence adds tax on top, so with two digits it shows 5.0 becoming 5.3.
        exclusiveTextView.setText(
                String.format(_parent.getString(R.string.tax_exclusive_example),
                        preTaxMoneyStr,
                        EXAMPLE_PERCENT,
                        exclusiveAmountStr));
    }

    @Override
    public void modelChanged(ModelChangeEvent event)
    {
        // Changes to the other properties do not update the buttons.
        if (event.propertyKey == _model.taxIncludedInPrice)
        {
            setCheckmarkStates();
        }
    }

    private void setCheckmarkStates()
    {
        // The buttons are always set to opposite states, so only the button matching the model is
        // checked.
        _exclusiveButton.setChecked(!_model.taxIncludedInPrice.value());
        _inclusiveButton.setChecked(_model.taxIncludedInPrice.value());
    }
}
