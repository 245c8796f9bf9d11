package com.paypal.here.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.validation.Assert;
import com.paypal.here.R;

/**
 * A simple view to hold a Transaction's details, with labels and items to fill in the details.  Used for displaying
 * transcation details.
 */
public class TransactionDetailsItem extends LinearLayout {

    private TextView _txtLbl;
    private TextView _txtValue;

    public TransactionDetailsItem(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLayout();
    }

    /**
     * Must be called after instantiation to initialize the layout properly.
     */
    private void initLayout() {
        _txtLbl = (TextView)findViewById(R.id.transaction_item_lbl);
        _txtValue = (TextView)findViewById(R.id.transaction_item_value);
    }

    /**
     * Set the label text of the item
     * @param lblText
     */
    public void setLabelText(String lblText) {
        // Null text is rejected before it reaches the TextView.
        Assert.Argument.isNotNull("lblText", lblText);
        _txtLbl.setText(lblText);
    }

    /**
     * Set the value text of the item
     * @param valueText
     */
    public void setValueText(String valueText) {
        Assert.Argument.isNotNull("valueText", valueText);
        _txtValue.setText(valueText);
    }

    /**
     * @return The label text
     */
    public String getLabelText() {
        return (String)_txtLbl.getText();
    }

    /**
     * @return The value text
     */
    public String getValueText() {
        return (String)_txtValue.getText();
    }

    public static class Tools {
        /**
         * Creates a new instance of TransactionDetailsItem with the given label and value properties.
         *
         * @param inflater
         */
        public static TransactionDetailsItem createNewItem(LayoutInflater inflater, String labelText, String valueText) {
            // All three arguments are checked before inflating, so a null never produces a
            // half-filled item.
            Assert.Argument.isNotNull("layoutInflater", inflater);
            Assert.Argument.isNotNull("label", labelText);
            Assert.Argument.isNotNull("valuer", valueText);
            // Inflated with a null parent; onFinishInflate has already bound the label and value
            // views when the setters below run.
            final TransactionDetailsItem item = (TransactionDetailsItem)inflater.inflate(R.layout.transaction_details_item, null);
            item.setLabelText(labelText);
            item.setValueText(valueText);
            return item;
        }
    }
}
