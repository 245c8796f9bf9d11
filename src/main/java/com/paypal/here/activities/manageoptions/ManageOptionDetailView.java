/*
 * Builds the screen for creating or editing an option set, writes the user's edits into the shared
 * `ManageOptionDetailModel`, and reports the user's choices as `ProductDetailEvents` to the
 * registered view listener. `initLayout` reads the model throughout, so the model must be set
 * before it runs. It fills the page template and sets up an action bar with a Done button. It also
 * builds a list with a header (the set name, at most 30 characters), option rows from
 * `ManageOptionListAdapter`, and a footer (the delete button, the associated-items row and the
 * select-one toggle). The show and display methods open dialogs or refresh the footer, and their
 * buttons feed further events back to the listener.
 */
package com.paypal.here.activities.manageoptions;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.ProductOptionSelection;
import com.paypal.here.domain.shopping.ProductOptionValue;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;

/**
 * Views are created in `initLayout`, not in the constructor.
 */
public class ManageOptionDetailView extends BindingView<ManageOptionDetailModel> implements ManageOptionDetail.View {

    /**
     * This field is bound through the annotation and then looked up again during setup, so both
     * paths point at the same list.
     */
    @ViewWithId(R.id.option_list) public ListView _optionListContainer;
    private LinearLayout _footerView;
    private LinearLayout _headerView;
    private Button _deleteButton;
    private TextView _numberOfAssociatedItemsField;
    private ManageOptionListAdapter _listAdapter;
    private EditText _optionSetName;
    private CompoundButton _toggleSelectOne;
    private PPHActionBar _actionBar;
    private LinearLayout _associateItemLayout;
    private ActionBarActivity _parentActivity;
    private LinearLayout _deleteButtonLayout;

    /**
     * Binding view for the option set detail page
     */
    public ManageOptionDetailView(ActionBarActivity activity) {
        // Only the page template is given here; `initLayout` inflates the option-detail content
        // into the template's stub.
        super(R.layout.layout_destination_page_template);
        _parentActivity = activity;
    }

    @Override
    protected void initLayout() {
        ((ViewStub) findViewById(R.id.content_stub, ViewStub.class)).inflate(_inflater, R.layout.layout_option_detail);
        // The stub is inflated first, so views from the option-detail layout already exist when
        // the base layout runs and the fields are bound.
        super.initLayout();
        initAndBindFields(this, _layoutDelegate);

        // Set up the action bar
        ActionBar a = _parentActivity.getSupportActionBar();
        // If the activity has no support action bar, a popup bar built on the layout delegate is
        // used in its place.
        if (a == null) {
            a = new PopupActionBar(_layoutDelegate);
        }

        // Set the initial name
        String initialName = getContext().getString(R.string.create_new_option);
        // A non-empty set ID means an existing set is being edited: the title and the model's name
        // come from it. Otherwise the model's name is reset to "", so the name checks in
        // `OnDonePressed` and `highlightInvalidField` get a string rather than a leftover value.
        if (StringUtils.isNotEmpty(_model.optionSetID.value())) {
            initialName = _model.optionSet.value().getName();
            _model.optionSetName.set(_model.optionSet.value().getName());
        }
        else {
            _model.optionSetName.set("");
        }

        // Listen for when the Done button is tapped
        _actionBar = ActionBarFactory.createBackTitleButton(_parentActivity, initialName,
                getContext().getString(R.string.Done), a, new OnDonePressed());

        // Add an option so that we can then find it in the list adapter.
        ProductOptionValue emptyProductOptionValue = new ProductOptionValue();
        // The blank value becomes the last row. Typing its first character makes the adapter
        // append another blank value, so there is always one empty entry row at the end.
        _model.optionValues.value().add(emptyProductOptionValue);

        // Set up the header and footer views
        _optionListContainer = (ListView) findViewById(R.id.option_list, ListView.class);
        // Header and footer are inflated without a parent because the `ListView` takes ownership
        // of them when they are added.
        _footerView = (LinearLayout) _inflater.inflate(R.layout.layout_options_footer, null);
        _headerView = (LinearLayout) _inflater.inflate(R.layout.layout_options_header, null);
        _optionSetName = (EditText) _headerView.findViewById(R.id.optionSetTitle);
        // Limit the number of characters filled in for the option set name to be 30 characters
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(30);
        _optionSetName.setFilters(new InputFilter[]{lengthFilter});
        // The delete container is made visible further down only when an option set exists, so new
        // sets cannot be deleted.
        _deleteButtonLayout = (LinearLayout) _footerView.findViewById(R.id.delete_container);
        _deleteButton = (Button) _footerView.findViewById(R.id.delete);
        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks for deletion; `showDeleteConfirmation` shows the dialog whose Yes
                // button sends `DELETE_CONFIRMED`.
                notifyViewListener(ManageOptionDetailView.this, ProductDetailEvents.DELETE_REQUEST);
            }
        });
        _numberOfAssociatedItemsField = (TextView) _footerView.findViewById(R.id.associated_item_count);
        _associateItemLayout = (LinearLayout) _footerView.findViewById(R.id.associated_item_layout);
        _associateItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyViewListener(ManageOptionDetailView.this, ProductDetailEvents.ASSOCIATE_TAPPED);
            }
        });
        if (_model.showAssociatedItemRow.value()) {
            _associateItemLayout.setVisibility(View.VISIBLE);
        } else {
            _associateItemLayout.setVisibility(View.GONE);
        }
        // The name is set before the text watcher is attached, so filling the field with the
        // stored name does not mark the name as changed.
        if (_model.optionSet.value() != null) {
            _optionSetName.setText(_model.optionSet.value().getName());
            _deleteButtonLayout.setVisibility(View.VISIBLE);
        }
        // With a count of zero the field keeps its layout text; `displayAssociateItemCount` shows
        // the no-items string instead.
        if (_model.optionCount.value() > 0) {
            _numberOfAssociatedItemsField.setText(Integer.toString(_model.optionCount.value()));
        }
        _toggleSelectOne = (CompoundButton) _footerView.findViewById(R.id.toggle_select_one);

        // Set up the list adapter
        _listAdapter = new ManageOptionListAdapter(getContext(), _inflater, _model);

        // Populate the list
        _optionListContainer.addHeaderView(_headerView);
        _optionListContainer.addFooterView(_footerView);
        _optionListContainer.setAdapter(_listAdapter);

        // Check the appropriate box for select one or select many
        boolean selectOne = false;
        // Select-one is checked only for an existing set whose selection is `exactlyOne`; new sets
        // start as select-many.
        if (_model.optionSet.value() != null && _model.optionSet.value().getSelect().equals(ProductOptionSelection.exactlyOne)) {
            selectOne = true;
        }
        // The initial state is set before the change listener is attached, so it does not count as
        // a modification.
        _toggleSelectOne.setChecked(selectOne);
        _model.selectOneToggle.set(selectOne);

        _toggleSelectOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                _model.optionsModified.set(true);
                _model.selectOneToggle.set(b);
            }
        });

       _optionSetName.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

           @Override
           public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

           @Override
           public void afterTextChanged(Editable editable) {
               // Every keystroke copies the field into the model, so the model name always matches
               // the text after any edit.
               _model.optionSetName.set(_optionSetName.getText().toString());
               _model.optionSetNameChanged.set(true);
           }
       });
    }

    @Override
    public void displayAssociateItemCount() {
        // A positive count shows the number (for example 3 gives "3"); zero or less shows the
        // no-items string.
        if (_model.optionCount.value() > 0) {
            _numberOfAssociatedItemsField.setText(Integer.toString(_model.optionCount.value()));
        } else {
            _numberOfAssociatedItemsField.setText(R.string.no_items_associated);
        }
    }

    public void recountAssociation() {
    }

    @Override
    public void showErrorAlert(final String errorMessage) {
        // The message is used as the dialog title. The dialog cannot be dismissed by tapping
        // outside, and OK only closes it.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(errorMessage);
        builder.setCancelable(false);
        builder.setNegativeButton(_parent.getString(R.string.OK), null);
        builder.show();
    }

    /**
     * This method and the four after it only pick a localized message for `showErrorAlert`.
     */
    @Override
    public void showBlankNameError() {
        showErrorAlert(_parent.getString(R.string.error_saving_options));
    }

    @Override
    public void showValidNameAndPriceError() {
        showErrorAlert(_parent.getString(R.string.option_item_name_or_price_cannot_be_blank_error));
    }

    @Override
    public void showDuplicateOptionSetError() {
        showErrorAlert(_parent.getString(R.string.duplicate_option_set_name_error));
    }

    @Override
    public void showBlankOptionError() {
        showErrorAlert(_parent.getString(R.string.empty_options_error));
    }

    @Override
    public void showDuplicateOptionError() {
        showErrorAlert(_parent.getString(R.string.duplicate_option_value_name_error));
    }

    @Override
    public void showSavePrompt() {
        // Both buttons dismiss the modal first. Yes then sends `SAVE` and No sends `CANCEL`, so
        // the listener decides what happens next.
        PPHDialog.showModalDialog(false,R.string.Confirm, R.string.save_items_prompt, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PPHDialog.dismiss();
                notifyViewListener(ManageOptionDetailView.this, ProductDetailEvents.SAVE);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PPHDialog.dismiss();
                notifyViewListener(ManageOptionDetailView.this, ProductDetailEvents.CANCEL);
            }
        }, R.string.Yes, R.string.No);
    }

    @Override
    public void showDeleteConfirmation() {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(R.string.ManageItem_Confirm_Deletion);
        // The message is filled in with the model's current name, which already reflects any
        // unsaved edits.
        builder.setMessage(String.format(_parent.getString(R.string.ManageItem_Delete_Item), _model.optionSetName.value()));
        builder.setPositiveButton(R.string.Yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                notifyViewListener(ManageOptionDetailView.this, ProductDetailEvents.DELETE_CONFIRMED);
            }
        });
        builder.setNegativeButton(R.string.No, null);
        builder.show();
    }

    @Override
    public void showItemInCart() {
        // This uses the same title as the delete confirmation, with a message about the current
        // cart; Yes sends a separate event so the listener can tell the two cases apart.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(R.string.ManageItem_Confirm_Deletion);
        builder.setMessage(_parent.getString(R.string.delete_option_in_current_cart));
        builder.setPositiveButton(R.string.Yes, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                notifyViewListener(ManageOptionDetailView.this, ProductDetailEvents.DELETE_OPTION_IN_CART_CONFIRMED);
            }
        });
        builder.setNegativeButton(R.string.No, null);
        builder.show();
    }

    /**
     * Highlight the invalid field when the error occurs
     */
    @Override
    public void highlightInvalidField() {
        int red = _parent.getResources().getColor(R.color.red);
        int grey = _parent.getResources().getColor(R.color.grey);

        // Only the hint color changes, so the red shows only while the field is empty.
        if (StringUtils.isEmpty(_model.optionSetName.value())) {
            _optionSetName.setHintTextColor(red);
        }
        else {
            _optionSetName.setHintTextColor(grey);
        }
    }

    /**
     * Attached to the action bar's Done button; it saves without a confirmation prompt.
     */
    class OnDonePressed implements View.OnClickListener {

        private OnDonePressed() {
        }

        @Override
        public void onClick(View view) {
            // Mark the options as modified if the name or the select-one toggle differs from the model
            if (!_model.optionSetName.value().equals(_optionSetName.getText().toString())
                    || _model.selectOneToggle.value() != _toggleSelectOne.isChecked()) {
                _model.optionsModified.set(true);
            }

            // The field and toggle are copied into the model before `SAVE` is sent, because the
            // listener reads the values from the model.
            _model.optionSetName.set(_optionSetName.getText().toString());
            _model.selectOneToggle.set(_toggleSelectOne.isChecked());

            ManageOptionDetailView.this.notifyViewListener(ManageOptionDetailView.this, ProductDetailEvents.SAVE);
        }
    }
}
