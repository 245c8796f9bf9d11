/*
 * Adapts the model's list of option values into editable rows, each with a name, a price and a
 * delete icon. Edits go straight into the shared list, with `optionsModified` raised on a row's
 * first name character, on any price change and on a switch of the select-one toggle. A row with
 * an empty name acts as the entry row. Typing its first character shows its delete icon, appends a
 * new blank value and refreshes the list, so one blank row stays at the end. Price fields are
 * reformatted as currency only while focused, through a watcher that is added on focus and removed
 * on blur. Because row views are recycled, `getView` detaches the previous position's listeners
 * before binding new ones.
 */
package com.paypal.here.activities.manageoptions;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.ProductOptionValue;
import com.paypal.here.util.DeviceUtils;

import java.math.BigDecimal;

public class ManageOptionListAdapter extends BaseAdapter {

    private final LayoutInflater _layoutInflater;
    private ManageOptionDetailModel _model;
    private Context _context;

    public ManageOptionListAdapter(Context context, LayoutInflater layoutInflater, ManageOptionDetailModel model) {
        _context = context;
        _layoutInflater = layoutInflater;
        _model = model;
    }

    @Override
    public int getCount() {
        // The count includes the trailing blank row; the header and footer added by the `ListView`
        // are not counted here.
        return _model.optionValues.value().size();
    }

    @Override
    public ProductOptionValue getItem(int position) {
        return _model.optionValues.value().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // A new row's child views are cached in a holder stored as the view's tag, so recycled
        // rows skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = _layoutInflater.inflate(R.layout.listitem_option, viewGroup, false);
            holder.optionName = (EditText) convertView.findViewById(R.id.optionDetailListName);
            holder.optionPrice = (EditText) convertView.findViewById(R.id.optionDetailListPrice);
            holder.deleteOptionButton = (ImageView) convertView.findViewById(R.id.optionDeleteButton);

            convertView.setTag(holder);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The old watcher is removed before the name is set, or seeding a recycled row would write
        // its text into the previous position's option.
        if (holder.nameEditWatcher != null){
            holder.optionName.removeTextChangedListener(holder.nameEditWatcher);
        }

        // Calling the old focus listener with false removes its currency watcher, so price edits
        // cannot reach the previous position's option.
        View.OnFocusChangeListener oldPriceFocus = holder.optionPrice.getOnFocusChangeListener();
        if (oldPriceFocus != null) {
            oldPriceFocus.onFocusChange(holder.optionPrice, false);
        }
        PriceFieldFocusChange priceFocus = new PriceFieldFocusChange(holder.optionPrice, position);
        holder.optionPrice.setOnFocusChangeListener(priceFocus);

        // The watcher is created now but attached only after the fields are seeded, so seeding
        // does not count as a user edit.
        holder.nameEditWatcher = new OptionNameEditListener(holder.optionName, holder.deleteOptionButton, holder.optionPrice, position);

        // Seed the views based on whether the delete icon should be visible
        if (_model.optionValues.value().get(position).getName().isEmpty()) {
            holder.optionName.setText("");
            Double price = _model.optionValues.value().get(position).getPrice().doubleValue();
            holder.optionPrice.setText(Money.toFormattedCurrency(price, _model.locale.value()));
            holder.optionPrice.setTextColor(_context.getResources().getColor(R.color.darkgrey));
            holder.deleteOptionButton.setVisibility(View.INVISIBLE);
        }
        else {
            holder.deleteOptionButton.setVisibility(View.VISIBLE);
            // The delete listener captures this bind's position; rebinding after a list change
            // creates a fresh one.
            holder.deleteOptionButton.setOnClickListener(new OnDeleteTapped(position));
            // An unchanged name is not set again, so the rebind that follows the first letter
            // typed into the entry row leaves the cursor where it is.
            if (!_model.optionValues.value().get(position).getName().isEmpty()
                    && !_model.optionValues.value().get(position).getName().contentEquals(holder.optionName.getText())) {
                holder.optionName.setText(_model.optionValues.value().get(position).getName());
            }
            if (_model.optionValues.value().get(position).getPrice() != null) {
                Double price = _model.optionValues.value().get(position).getPrice().doubleValue();
                holder.optionPrice.setText(Money.toFormattedCurrency(price, _model.locale.value()), TextView.BufferType.EDITABLE);
                holder.optionPrice.setTextColor(_context.getResources().getColor(R.color.darkblue));
            }
        }

        holder.optionName.addTextChangedListener(holder.nameEditWatcher);
        // If the recycled price field still has focus, the new listener is run as if focus
        // arrived, so its watcher tracks this position and the cursor moves to the end.
        if (holder.optionPrice.hasFocus()) {
            priceFocus.onFocusChange(holder.optionPrice, true);
        }

        return convertView;
    }

    /**
     * Each bind creates one of these and keeps the watcher it added, so blur removes exactly that
     * watcher.
     */
    class PriceFieldFocusChange implements View.OnFocusChangeListener {

        private EditText _priceField;
        private int _position;

        private CurrencyTextWatcher _textWatcher;

        public PriceFieldFocusChange(EditText priceField, int position) {
            _priceField = priceField;
            _position = position;

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The watcher starts with an empty current price, so the first non-empty text
                // counts as a change and is reformatted.
                _textWatcher = new CurrencyTextWatcher("", _position, _priceField);
                _priceField.addTextChangedListener(_textWatcher);
                EditText focusedField = (EditText) v;
                focusedField.setSelection(focusedField.getText().length());
            }
            else {
                _priceField.removeTextChangedListener(_textWatcher);
            }
        }
    }

    class CurrencyTextWatcher implements TextWatcher {

        private String _currentPrice;
        private int _location;
        private EditText _priceTextField;

        public CurrencyTextWatcher(String currentPrice, int location, EditText priceTextField) {
            _currentPrice = currentPrice;
            _location = location;
            _priceTextField = priceTextField;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            String amount;

            // set the formatted price to the text field iff it is an editable currency change
            if (!charSequence.toString().equals(_currentPrice)) {
                // The watcher detaches itself around `setText`, or rewriting the text would call
                // `onTextChanged` again and recurse.
                _priceTextField.removeTextChangedListener(this);
                String newValue = getFormattedPrice(charSequence);
                if (StringUtils.isEmpty(newValue)) {
                    // use the "old" value if formatting pushed amount over the limit so that the cursor
                    // doesn't jump to the end of the text field
                    newValue = _currentPrice;
                } else {
                    // new value was valid format - use as the "current" price
                    _currentPrice = newValue;
                }
                _priceTextField.setText(newValue);
                // The caret is placed at the end because the reformatted text can differ in length
                // from what was typed.
                _priceTextField.setSelection(newValue.length());
                _priceTextField.addTextChangedListener(this);

                // Keeps the digits and the decimal mark, a comma mark becoming a point; the
                // formatted price has no grouping. Example: "US$1234,50" becomes "1234.50".
                amount = newValue.replace(',', '.').replaceAll("[^\\d.]", "");

                // The parsed amount overwrites the price of the option at this watcher's position
                // and marks the options as modified.
                _model.optionValues.value().get(_location).setPrice(new BigDecimal(amount));
                _model.optionsModified.set(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        /**
         * An empty return means the input was rejected. For example, a tenth digit typed after
         * "123456789" gives 10 digits, so the caller puts back the previous text.
         */
        public String getFormattedPrice(CharSequence inputValue){
            // Keeps the digits only. Example: "$1.234" gives "1234".
            String amount = inputValue.toString().replaceAll("\\D", "");
            if (StringUtils.isEmpty(amount)){
                // With no digits left, for example after deleting everything, the field shows zero
                // in the model's locale.
                return Money.toFormattedCurrency(0.00D, _model.locale.value());
            }else if (amount.length() <= 9) {
                // Input of up to 9 digits is formatted from the digit string with the model's
                // currency code.
                return Money.formatPlainAmount(amount, _model.currencyCode.value());
            }else {
                return "";
            }
        }
    }

    /**
     * Watches one row's name field and writes every change into the option at its bound position.
     */
    class OptionNameEditListener implements TextWatcher {

        private EditText _nameField;
        private ImageView _deleteImageView;
        private EditText _priceField;
        private int _location;

        public OptionNameEditListener(EditText nameField, ImageView deleteImageView, EditText priceField, int location) {
            _nameField = nameField;
            _deleteImageView = deleteImageView;
            _priceField = priceField;
            _location = location;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            _model.optionValues.value().get(_location).setName(_nameField.getText().toString());
            // The icon is hidden only on the entry row, so this branch runs once, on the entry
            // row's first character. It shows the icon, marks a change and appends the next blank
            // row.
            if (_deleteImageView.getVisibility() != View.VISIBLE) {
                _deleteImageView.setVisibility(View.VISIBLE);
                _deleteImageView.setOnClickListener(new OnDeleteTapped(_location));
                _model.optionsModified.set(true);

                ProductOptionValue emptyProductOptionValue = new ProductOptionValue();
                _model.optionValues.value().add(emptyProductOptionValue);
                // The refresh rebinds the rows so the newly appended blank value appears as the
                // new entry row.
                ManageOptionListAdapter.this.notifyDataSetChanged();

                // The price turns dark blue to match other named rows.
                _priceField.setTextColor(_context.getResources().getColor(R.color.darkblue));
            }
        }

    }

    class OnDeleteTapped implements View.OnClickListener {

        private int _position;

        public OnDeleteTapped(int position) {
            _position = position;
        }

        @Override
        public void onClick(View view) {
            // The removal uses the position captured at bind time; the refresh that follows
            // rebinds every row with its new position.
            _model.optionValues.value().remove(_position);
            // The keyboard is hidden, so focus is not left in a row that is about to be rebound.
            DeviceUtils.hideKeyboardFor(view, _context);
            ManageOptionListAdapter.this.notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        EditText optionName;
        EditText optionPrice;
        ImageView deleteOptionButton;
        /**
         * Kept so the next bind of this recycled row can remove the name watcher before reseeding
         * the text.
         */
        TextWatcher nameEditWatcher;
    }
}
