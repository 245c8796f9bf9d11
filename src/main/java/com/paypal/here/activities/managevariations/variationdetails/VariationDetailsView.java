/*
 * Lets the user edit one product variation's name, price and barcode, with the content layout
 * placed inside a shared page template. The fields start from the model, and the model gets the
 * edited values back only when Done is pressed or Yes is chosen in the save prompt. The name and
 * barcode watchers mark the model as having unsaved changes while the user types. User choices go
 * out as VariationDetailsActions events through notifyViewListener. The overridden View methods
 * show prompts, shake invalid fields, retitle the bar and show or hide the delete and barcode
 * parts.
 */
package com.paypal.here.activities.managevariations.variationdetails;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.here.util.DeviceUtils;

import java.math.BigDecimal;

public class VariationDetailsView extends BindingView<VariationDetailsModel> implements
        VariationDetails.View {

    @ViewWithId(R.id.delete_container)
    private LinearLayout _deleteContainer;
    @ViewWithId(R.id.delete)
    private Button _deleteButton;
    @ViewWithId(R.id.description)
    private EditText _variationName;
    @ViewWithId(R.id.price)
    private EditText _variationPrice;
    @ViewWithId(R.id.barcode_layout)
    private LinearLayout _barcodeLayout;
    @ViewWithId(R.id.barcode)
    private EditText _variationBarcode;

    private PPHActionBar _actionBar;

    private ActionBarActivity _parentActivity;

    public VariationDetailsView(ActionBarActivity activity) {
        // Only the shared template is given here; the variation layout is added into its content
        // stub in initLayout.
        super(R.layout.layout_destination_page_template);
        _parentActivity = activity;
    }

    @Override
    protected void initLayout() {
        // Order matters: the variation layout goes into the stub before super.initLayout, and the
        // setup steps after it use the annotated field views.
        final ViewStub stub = findViewById(R.id.content_stub, ViewStub.class);
        stub.inflate(_inflater, R.layout.layout_variation_details);

        super.initLayout();

        setupTitleBar();
        initializeFields();
        setupIMEOption();
    }

    private void setupTitleBar() {
        ActionBar aBar = _parentActivity.getSupportActionBar();
        // When the activity has no support action bar, a PopupActionBar built on the layout
        // delegate takes its place.
        if (aBar == null) {
            aBar = new PopupActionBar(_layoutDelegate);
        }

        // The bar starts with the add-variation title; setTitle can replace it later. Its Done
        // button runs onSavePressed.
        _actionBar = ActionBarFactory.createBackTitleButton(_parentActivity, getContext()
                .getString(R.string.add_variation_title), getContext().getString(R.string.Done),
                aBar, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onSavePressed();
                    }
                });
    }

    private void initializeFields() {
        _deleteButton.setOnClickListener(new OnDeleteClickListener());

        // The name watcher is attached before the name text is set. The initial setText therefore
        // reaches the watcher, but the text equals the model value, so nothing is marked as
        // changed.
        _variationName.addTextChangedListener(new VariationNameTextListener());

        _variationName.setText(_model.variationName.value());

        // The model's BigDecimal price is converted to a double and formatted as currency in the
        // model's locale.
        _variationPrice.setText(Money.toFormattedCurrency(_model.variationPrice.value().doubleValue(), _model.locale.value()));

        // place the cursor at the end of the price
        _variationPrice.setSelection(_variationPrice.getText().toString().length());

        _variationBarcode.setText(_model.variationBarcode.value());

        // This watcher is added after the barcode text is set, so the initial value never reaches
        // it.
        _variationBarcode.addTextChangedListener(new BarcodeTextListener());

        // compareTo ignores scale, so a stored 0.00 also counts as zero and is shown in dark grey;
        // BigDecimal.equals would treat 0.00 and 0 as different.
        if (_model.variationPrice.value().compareTo(BigDecimal.ZERO) == 0) {
            _variationPrice.setTextColor(_parent.getResources().getColor(R.color.darkgrey));
        }
    }

    private void onSavePressed() {
        // The model is updated before DONE is sent, so whoever handles DONE reads the edited
        // values.
        updateVariationInModel();
        notifyViewListener(this, VariationDetailsActions.DONE);
    }

    @Override
    public void showItemDescriptionInvalid() {
        final Animation shake = AnimationUtils.loadAnimation((Activity) _parent, R.anim.shake);
        _variationName.startAnimation(shake);
    }

    @Override
    public void showItemPriceInvalid() {
        final Animation shake = AnimationUtils.loadAnimation((Activity) _parent, R.anim.shake);
        _variationPrice.startAnimation(shake);
    }

    @Override
    public void dismiss() {
        PPHDialog.dismiss();
    }

    @Override
    public void showSavePrompt() {
        // Yes copies the fields into the model and then sends SAVE_CHANGES. No sends
        // IGNORE_CHANGES and leaves the model as it was.
        final Button.OnClickListener onYesClicked = new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {
                updateVariationInModel();
                notifyViewListener(VariationDetailsView.this, VariationDetailsActions.SAVE_CHANGES);
            }
        };

        final Button.OnClickListener onNoClicked = new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {
                notifyViewListener(VariationDetailsView.this,
                        VariationDetailsActions.IGNORE_CHANGES);
            }
        };

        PPHDialog.showModalDialog(false, R.string.Confirm, R.string.save_items_prompt, false,
                onYesClicked, onNoClicked, R.string.Yes, R.string.No);
    }

    @Override
    public void showItemInCartPrompt() {
        // Yes and No send the confirm or cancel event for deleting an item that is in the current
        // cart. The view itself changes nothing.
        final Button.OnClickListener onYesClicked = new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {
                notifyViewListener(VariationDetailsView.this,
                        VariationDetailsActions.CONFIRM_DELETE_OF_ITEM_IN_CART);
            }
        };

        final Button.OnClickListener onNoClicked = new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {
                notifyViewListener(VariationDetailsView.this,
                        VariationDetailsActions.CANCEL_DELETE_OF_ITEM_IN_CART);
            }
        };

        PPHDialog.showModalDialog(false, R.string.Confirm, R.string.delete_item_in_current_cart,
                false, onYesClicked, onNoClicked, R.string.Yes, R.string.No);
    }

    @Override
    public void showDuplicateItemNamePopup() {
        final PPHDialog.AlertDialogBuilder dBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        dBuilder.setTitle(R.string.variation_name_hint);
        dBuilder.setMessage(R.string.duplicate_variation_name_error);
        // The OK button has no listener, so it only closes the popup.
        dBuilder.setPositiveButton(R.string.OK, null);
        dBuilder.show();
    }

    @Override
    public void hideKeyboard(View v) {
        DeviceUtils.hideKeyboardFor(v, getContext());
    }

    /**
     * Copies the three fields into the model. The price text, as the formatter leaves it, has no
     * grouping: "US$1234,50" becomes "1234.50" before parsing. An empty field becomes "0.0".
     */
    private void updateVariationInModel() {
        // keep the digits and the decimal mark of the price text, a comma mark becoming a point
        final String amount = _variationPrice.getText().toString()
                .replace(',', '.').replaceAll("[^\\d.]", "");

        // an empty amount is treated as zero
        final String amountFixed = StringUtils.isEmpty(amount) ? "0.0" : amount;
        _model.variationPrice.set(BigDecimalUtils.formatAsBigDecimal(amountFixed));

        // Name and barcode are copied exactly as typed. The only shortening is the 30-character
        // cut made earlier by the text watchers.
        _model.variationName.set(_variationName.getText().toString());

        _model.variationBarcode.set(_variationBarcode.getText().toString());
    }

    private void setupIMEOption() {
        // Next or Done on the name field moves focus to the price, and on the price to the
        // barcode. The barcode field gets no such listener.
        _variationName.setOnEditorActionListener(buildIMENextListener(_variationPrice));

        _variationPrice.setOnEditorActionListener(buildIMENextListener(_variationBarcode));
    }

    private TextView.OnEditorActionListener buildIMENextListener(final View targetView) {
        return new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId,
                    final KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_NEXT)
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    targetView.requestFocus();
                }
                // Returning false leaves the editor action to its default handling as well, after
                // the focus move.
                return false;
            }
        };
    }

    @Override
    public void setTitle(int titleId) {
        // The title is upper-cased with the device's default locale.
        String title = getContext().getString(titleId).toUpperCase();
        _actionBar.updateTitle(title);
    }

    @Override
    public void updateBarcodeFromScan(final String barcode) {
        // This setText goes through BarcodeTextListener. A scanned value that differs from the
        // model is marked as an unsaved change and cut to 30 characters if longer.
        _variationBarcode.setText(barcode);
    }

    @Override
    public void hideBarcode() {
        _barcodeLayout.setVisibility(View.GONE);
    }

    @Override
    public void toggleDeleteButton(boolean show) {
        if (show) {
            _deleteContainer.setVisibility(View.VISIBLE);
        } else {
            _deleteContainer.setVisibility(View.GONE);
        }
    }

    class OnDeleteClickListener implements View.OnClickListener {

        private OnDeleteClickListener() {
        }

        @Override
        public void onClick(View v) {
            launchDeleteConfirmationDialog();
        }
    }

    /**
     * The message is built from the variation name stored in the model, not from the text
     * currently in the name field.
     */
    private void launchDeleteConfirmationDialog() {
        final PPHDialog.AlertDialogBuilder dBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        dBuilder.setTitle(R.string.ManageItem_Confirm_Deletion);
        dBuilder.setMessage(String.format(_parent.getString(R.string.ManageItem_Delete_Item),
                _model.variationName.value()));
        dBuilder.setPositiveButton(R.string.Yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes closes the dialog before sending DELETE_PRESSED. No has a null listener and
                // only closes it.
                PPHDialog.dismiss();
                notifyViewListener(VariationDetailsView.this, VariationDetailsActions.DELETE_PRESSED);
            }
        });

        dBuilder.setNegativeButton(R.string.No, null);
        dBuilder.show();
    }

    @Override
    public void updateVariationPriceColor(boolean isError) {
        // isError true shows the price in blue; false shows it in dark grey, the same colour a
        // zero price gets at start.
        if (isError) {
            _variationPrice.setTextColor(_parent.getResources().getColor(R.color.blue));
        } else {
            _variationPrice.setTextColor(_parent.getResources().getColor(R.color.darkgrey));
        }
    }

    public class VariationNameTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
                final int after) {
            // no-op
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                final int count) {
            final String variationName = _model.variationName.value();
            // A change counts only when the field text differs from the model's stored name, so
            // restoring the stored text sets no flag. The flag is never cleared here.
            if (!_variationName.getText().toString().equals(variationName)) {
                // Example: pasting 35 characters cuts the text to the first 30. The setText inside
                // the cut re-enters this watcher with 30 characters, which is not over the limit,
                // so the recursion stops.
                trimTextIfNeeded(_variationName, s);
                _model.itemHasUnsavedChanges.set(true);
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // no-op
        }

    }

    private void trimTextIfNeeded(final EditText editTextField, final CharSequence inputText) {
        // The limit is 30 characters for both name and barcode. The cursor is moved to the end
        // because setText replaces the selection.
        if (inputText.length() > 30) {
            final String text = inputText.subSequence(0, 30).toString();
            editTextField.setText(text);
            editTextField.setSelection(text.length());
        }
    }

    public class BarcodeTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String variationBarcode = _model.variationBarcode.value();
            // Applies the same rule as the name watcher, compared against the model's stored
            // barcode.
            if (!_variationBarcode.getText().toString().equals(variationBarcode)) {
                trimTextIfNeeded(_variationBarcode, s);
                _model.itemHasUnsavedChanges.set(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // no-op
        }
    }

}
