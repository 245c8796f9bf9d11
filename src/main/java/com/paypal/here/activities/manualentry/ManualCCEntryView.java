/*
 * Collects a card number, expiration month and year, security code and optional postal code for a
 * manually keyed card payment, and hands them to a model and a view listener. The card field shows
 * a masked version of the digits while an invisible TextView keeps the real digits. A text watcher
 * rebuilds both on every edit and re-masks the field. Model change events flow back into render
 * methods, and each edit recomputes whether the action bar's Next button is enabled. Next, whether
 * tapped or reached from the keyboard, copies the unmasked values into the model and fires
 * NEXT_BUTTON_CLICKED.
 */
package com.paypal.here.activities.manualentry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventType;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.commons.CardIssuer;
import com.paypal.here.domain.ExpirationDate;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.CCNumberEditText;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.util.DeviceUtils;
import com.paypal.here.util.Toaster;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds the manual entry screen to ManualCCEntryModel. initLayout must run before any listener or
 * render method, because they all use the views and the action bar it creates.
 */
public class ManualCCEntryView extends BindingView<ManualCCEntryModel> implements ManualCCEntry.View {
	
	/**
	 * False until the picker dialog is first opened; it decides whether the picker is seeded with
	 * today's month and year or with the last confirmed choice.
	 */
	private boolean _calendarOpenedFlag = false;
	/**
	 * Last confirmed picker date. The month is zero-based as in Calendar and DatePicker. The year
	 * stays 0 until the dialog is first opened.
	 */
	private int		_calendarDay	= 1;
	private int		_calendarMonth	= 0;
	private int		_calendarYear	= 0;
	
	// mask character shown in place of hidden card digits
	private static final String PASSWORD_CHAR = "\u2022";
	
	// Keeping track of first edit. If we need to edit masked text we should turn off text watcher and turn it back on after our edit is done
	private boolean				_firstEditFlag				= true;
	
	/**
	 * Unmasked digits live in _cardNumberCopy, masked ones in _cardNumber. Only the copy is sent
	 * to the model when Next is pressed.
	 */
	private ImageView			_cardImage;
	/**
	 * Maps a field's view id to its instruction string; filled lazily the first time an
	 * instruction is needed.
	 */
	private Map<Integer, Integer> _instructionStringIDs = new HashMap<Integer, Integer>();
	private CCNumberEditText 	_cardNumber;
	private TextView 			_cardNumberCopy;
	private TextView			_expDate;
	private EditText 			_cscNumber;
	private EditText 			_zipCode;
	private TextView			_instructions;
	private PPHActionBar		_pphActionBar;
	private final ActionBarActivity _parentActivity;
	private RelativeLayout 		_expSpinnerLayout;
	/**
	 * Expected security code lengths, used to turn the CSC text red when its length does not match
	 * the card type.
	 */
	private static final int	DEFAULT_CSC = 3;
	private static final int	AMEX_CSC = 4;
	
	/**
	 * DatePicker.setCalendarViewShown exists only from API level 11 on.
	 */
	private static final int MIN_CALENDAR_API = 11;
	
	/**
	 * Keeps _cardNumberCopy as the real digits while the visible field holds the masked form.
	 * Because the watcher rewrites its own field, the flag stops the nested callback that this
	 * rewrite triggers from running the logic again.
	 */
	final class CardFieldTextChangedListener implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			// if the first edit we need turn off text watcher then turn your text watcher back on
			if (_firstEditFlag){
				// Clearing the flag before setText below means the nested afterTextChanged skips
				// the block and only sets the flag back to true.
				_firstEditFlag = false;
			
				refreshNextButtonVisibility();
				
				// Whitespace is stripped so that grouping spaces in the masked display do not
				// count toward the length comparisons below.
				String editedString = s.toString().replaceAll("\\s+", "");
				
				// A leading mask character means the field already showed masked digits, so its
				// text cannot be copied. Only the length change tells whether a digit was removed
				// or added.
				if (editedString.startsWith(PASSWORD_CHAR)) { // are we replacing a number with a PASSWORD_CHAR
					// if we are deleting, then remove last char
					if (editedString.length() < _cardNumberCopy.getText().toString().length()) {
						String copyString = _cardNumberCopy.getText().toString();
						// Deleting anywhere drops only the last real digit, because the masked
						// text does not show which digit was removed.
						_cardNumberCopy.setText(copyString.substring(0, _cardNumberCopy.length() - 1));
						
					} else if ((((editedString.length() <= 19)) && 
								(editedString.length() != _cardNumberCopy.getText().toString().length()))) { 
						// adding a number, so append
						_cardNumberCopy.append(s.toString().substring(_cardNumber.length()-1));
					} 
				} else {
					// unmasked input holds the card's real numbers
					_cardNumberCopy.setText(editedString);
				}
				// Numbers longer than 19 digits are not pushed into the field or the model, so the
				// field keeps the user's raw text until it is shortened.
				final String cardNumberStr = _cardNumberCopy.getText().toString();
				// update the card number and re-mask the field
				if (cardNumberStr.length() <= 19) {
					// Updates the card widget and the detected issuer first, so getMaskedCCNumber
					// below masks the new number.
					updateCardNumber(cardNumberStr);
					
					_cardNumber.setText(_cardNumber.getMaskedCCNumber());
					// Keeps the cursor at the end; the append and delete logic above assumes edits
					// happen there.
					_cardNumber.setSelection(_cardNumber.length());
				}
			}
			
			_firstEditFlag = true;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}

    /**
     * Used by the expiration, CSC and zip fields, where any change only needs the Next button
     * state recomputed.
     */
    final class GenericTextChangeListener implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshNextButtonVisibility();
        }
    }
	
	/**
	 * Clears the card number, then recolors the fields for the now-empty card.
	 */
	final class ClearCardButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			clearCardAndSetFocusToCard();
			validateAllFieldsAndChangeColor();
		}
	}

	/**
	 * Passes null when a field loses focus, which blanks the instruction text until another field
	 * gains focus.
	 */
	final class FocusChangedListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			updateInstructionsText(hasFocus ? v : null);
		}
	}

    public ManualCCEntryView(ActionBarActivity parentActivity) {
        // Inflates the shared payment-flow template; the screen's own layout goes into its content
        // stub in initLayout.
        super(R.layout.screen_template_payment_flow);
        _parentActivity = parentActivity;
    }

	@Override
	protected void initLayout() {
		ViewStub stub = findViewById(R.id.content_stub, ViewStub.class);
		// The stub must be inflated before the lookups below, since the fields live in the
		// inflated layout.
		stub.inflate(_inflater, R.layout.manual_cc_entry);

		_cardNumber = findViewById(R.id.card_number_field, CCNumberEditText.class);
		_cardNumberCopy = findViewById(R.id.cardNumberCopy, TextView.class);
		_expDate= findViewById(R.id.spinner_label, TextView.class);
		// The placeholder is set before any watcher is attached, so no Next-button refresh runs
		// here against the action bar, which does not exist yet.
		_expDate.setText(R.string.Expiration_Placeholder);
		_expDate.setContentDescription(getContext().getString(R.string.manual_entry_hint_exp));
		_cscNumber = findViewById(R.id.csc_field, EditText.class);
		_zipCode = findViewById(R.id.zip_field, EditText.class);
		_instructions = findViewById(R.id.instructions_text, TextView.class);
		_cardImage = findViewById(R.id.card_image, ImageView.class);
		_expSpinnerLayout = findViewById(R.id.me_spinner_layout, RelativeLayout.class);
		
		FocusChangedListener focusChangedListener = new FocusChangedListener();
		_cardNumber.setOnFocusChangeListener(focusChangedListener);
		_expDate.setOnFocusChangeListener(focusChangedListener);
		_cscNumber.setOnFocusChangeListener(focusChangedListener);
		_zipCode.setOnFocusChangeListener(focusChangedListener);
		
		// Must come before the watchers are attached, because each watcher reaches _pphActionBar
		// through refreshNextButtonVisibility.
		setupActionBar();
		
		_cardNumber.setOnTouchListener(new ManualCCEntryView.CardNumberTouchListener());
		_cscNumber.setOnTouchListener(new ManualCCEntryView.CscTouchListener());
		_cardNumber.addTextChangedListener(new CardFieldTextChangedListener());

        _cscNumber.addTextChangedListener(new GenericTextChangeListener());
        _expDate.addTextChangedListener(new GenericTextChangeListener());
        _expSpinnerLayout.setOnClickListener(new ExpDateClickListener());
        // Keyboard Next or Enter on the card number goes to the expiration picker, not to the next
        // text field.
        setUpCardNumberNextAction();

		_zipCode.setOnTouchListener(new ManualCCEntryView.ZipTouchListener());
        _zipCode.addTextChangedListener(new GenericTextChangeListener());

        setScaleText();
		
		_cardNumber.requestFocus();
		_cardNumber.setCursorVisible(true);
		_cardNumber.setSelected(true);
		
		// Next starts disabled; only refreshNextButtonVisibility turns it on, once every field
		// passes validation.
		_pphActionBar.toggleRightButton(false);

        // Runs last so the CSC and zip keyboard actions match the model's zip setting.
        setZipVisibility();
    }

    /**
     * Both the hardware Enter key and the soft keyboard's Next action move focus to nextFocus.
     * Each handler returns false, so the default handling still runs as well.
     */
    private void setupKeyboardNextAction(final EditText editText, final EditText nextFocus) {
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setNextFocusRightId(nextFocus.getId());
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    nextFocus.requestFocus();
                }
                return false;
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    nextFocus.requestFocus();
                }
                return false;
            }
        });
    }

    /**
     * Enter or the soft keyboard's Next action on the card number clicks the expiration layout,
     * which opens the date dialog through ExpDateClickListener.
     */
    private void setUpCardNumberNextAction() {
        _cardNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    _expSpinnerLayout.performClick();
                }
                return false;
            }
        });
        _cardNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    _expSpinnerLayout.performClick();
                }
                return false;
            }
        });
    }
	
	private void setupActionBar() {
		final ActionBar actionbar = _parentActivity.getSupportActionBar();
		// The title is the total label, a space, then the model's total price value.
		final String title = getContext().getResources().getString(R.string.Default_Total_Title) + " " +
				 _model.totalPrice.value();
		
		_pphActionBar = ActionBarFactory.createBackTitleButton(getContext(),
				title, getContext().getString(R.string.generic_next), actionbar,
				new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleNextButtonClick();
                    }
                });
	}

    /**
     * Runs again when the model's showZip changes. With the zip field shown, CSC moves on to zip
     * and zip finishes the form; otherwise CSC finishes it, and the hidden zip field counts as
     * complete in allFormsCompleted.
     */
    private void setZipVisibility() {
        if(_model.isZipFieldVisible()) {
            // CSC moves on to zip, zip finishes the form
            setupKeyboardNextAction(_cscNumber, _zipCode);
            setupKeyboardDoneAction(_zipCode);
            _zipCode.setVisibility(View.VISIBLE);
        }
        else {
            setupKeyboardDoneAction(_cscNumber);
            _zipCode.setVisibility(View.GONE);
        }
    }

    /**
     * Enter or Done submits only when Next is enabled. The return value of nextActionClicked tells
     * the widget whether the key or action was consumed.
     */
    public void setupKeyboardDoneAction(final TextView textView) {
        textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return nextActionClicked();
                }
                return false;
            }
        });
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return nextActionClicked();
                }
                return false;
            }
        });
    }

    /**
     * Returns true only when submission happened. If Next is disabled, false lets the keyboard's
     * default handling continue.
     */
    public boolean nextActionClicked() {
        boolean handled = false;
        if (_pphActionBar.rightButtonEnabled()) {
            handleNextButtonClick();
            handled = true;
        }
        return handled;
    }

	@Override
	public void launchToast(final int msg) {
		// msg is a string resource id, resolved through the parent context.
		Toaster.shortToast(_parent.getString(msg), _parent);
	}
	
	@Override
	public void modelChanged(ModelChangeEvent evt) {
		// check which
		if(evt.type.equals(ModelEventType.RESET)) {
			clearAll();
		}
		else if (evt.propertyKey == _model.experationDate) {
			renderExpirationDate();
		}
		else if (evt.propertyKey == _model.cscNumber) {
			renderCscNumber();
		}
		else if (evt.propertyKey == _model.zipcode) {
			renderZipCode();
		}
		else if (evt.propertyKey == _model.cardIssuer) {
			renderCardTypeIcon();
        }
        else if(evt.propertyKey == _model.showZip) {
            setZipVisibility();
        }
        else if (evt.propertyKey == _model.cardNumber) {
			updateCardNumber(_model.cardNumber.value());
            // Setting the text fires CardFieldTextChangedListener. Since the model's value is
            // unmasked, the watcher copies it into _cardNumberCopy and re-masks the field.
            _cardNumber.setText(_model.cardNumber.value());
            _cardNumber.setSelection(_cardNumber.length());
		}
	}

    /**
     * The text scale is applied only when the model provides a scale rate; otherwise the field
     * keeps its default scale.
     */
    private void setScaleText() {
        if (_model.getScaleRate().hasValue()) {
            final float scaleRate = _model.getScaleRate().getValue();
            _cardNumber.setTextScaleX(scaleRate);
        }
    }

    private void updateCardNumber(final String cardNumber) {
        _cardNumber.setNumber(cardNumber);
        // The issuer comes from the widget's own detection, so the model's issuer follows each
        // number change.
        _model.cardIssuer.set(_cardNumber.getCardType());
        refreshNextButtonVisibility();
    }
	
	private void updateInstructionsText(final View hasFocus) {
		final String displayText = getInstructionsText(hasFocus);
		_instructions.setText(displayText);
	}
	
	/**
	 * Returns an empty string for null or for a view with no mapped id. Only the CSC field uses
	 * the card issuer, to pick the four-digit AMEX text over its mapped default.
	 */
	private String getInstructionsText(final View view) {
		String instructionText = "";
		
		if (view != null) {
		    // Filled on first use, after initLayout has found the views whose ids serve as keys.
		    if (_instructionStringIDs.isEmpty()){
		        loadInstructionsMap();
            }
            final Integer instructionId = _instructionStringIDs.get(view.getId());
            if (instructionId != null) {
                // If we are working with our CSC text field, we need to check the card type
                // and show instructions accordingly
                if (view.getId() == _cscNumber.getId()) {
                    if (_model.cardIssuer.value() != null && _model.cardIssuer.value().equals(CardIssuer.AMEX)) {
                        instructionText = getContext().getResources().getString(R.string.CCEntry_CSC_AMEX_Instruction);
                    } else {
                        instructionText = getContext().getResources().getString(instructionId);
                    }
                } else {
                    instructionText = getContext().getResources().getString(instructionId);
                }
            }
        }
		
		return instructionText;
	}

    private void loadInstructionsMap() {
        _instructionStringIDs.put(_cardNumber.getId(), R.string.CCEntry_NONE_Instruction);
        _instructionStringIDs.put(_expDate.getId(), R.string.instructions_exp_date);
        _instructionStringIDs.put(_cscNumber.getId(), R.string.CCEntry_CSC_NON_AMEX_Instruction);
        _instructionStringIDs.put(_zipCode.getId(), R.string.CCEntry_NONE_Instruction);
    }
	
	private void refreshNextButtonVisibility() {
		// next is only enabled once all fields are completed
		if(allFormsCompleted()) 
			_pphActionBar.toggleRightButton(true);
		else
			_pphActionBar.toggleRightButton(false);
	}

    private void refreshCSCColor() {
        // An empty CSC is never shown as an error.
        final boolean size = _cscNumber.length() == 0;
        if (size) {
            _cscNumber.setTextColor(Color.BLACK);
        } else if (_model.cardIssuer.value() != null) {
            // Despite their names, these flags mark an invalid length. For example, AMEX with 3
            // digits or any other issuer with 4 digits turns the text red.
            boolean nonAmexValid = !_model.cardIssuer.value().equals(CardIssuer.AMEX) && _cscNumber.length() != DEFAULT_CSC;
            boolean amexValid = _model.cardIssuer.value().equals(CardIssuer.AMEX) && _cscNumber.length() != AMEX_CSC;
            boolean invalid = nonAmexValid || amexValid;

            if (invalid) {
                _cscNumber.setTextColor(Color.RED);
            } else {
                _cscNumber.setTextColor(Color.BLACK);
            }
        } else {
			// If card type is null then we will want to return the color Black
			_cscNumber.setTextColor(Color.BLACK);
        }
    }

	private void clearCardAndSetFocusToCard() {
		// Sets the model's issuer to null; when that change comes back through modelChanged,
		// renderCardTypeIcon hides the icon.
		_model.cardIssuer.set(null);
		_cardNumber.setNumber("");
		// This setText also runs the card watcher with empty text, which empties the copy. The
		// copy is cleared again right after.
		_cardNumber.setText("");
		_cardNumberCopy.setText("");
		_cardNumber.requestFocus();
		_cardNumber.setCursorVisible(true);
	}
	
	private void clearAll() {
		_expDate.setText("");
		_cscNumber.setText("");
		_zipCode.setText("");
		clearCardAndSetFocusToCard();
	}
	
	/**
	 * Reads the card validity from the widget and the expiration date from the model, and checks
	 * the CSC and zip values still in their fields. The expiration date fails while the model
	 * holds none.
	 */
	private boolean allFormsCompleted() {
		boolean ccValid = _cardNumber.isValid();
		ExpirationDate expDate = _model.experationDate.value();
		boolean expDateValid = (expDate == null) ? false : _model.isExpDateValid(expDate);

		boolean cscValid = _model.isCvvValid(_cscNumber.getText().toString());
		String zipCode = _zipCode.getText().toString();
		// A hidden zip field passes even when empty.
		boolean zipCodeValid = (zipCode != null && zipCode.length() > 0)
				|| (_zipCode.getVisibility() != View.VISIBLE);

		return ccValid && expDateValid && cscValid && zipCodeValid;
	}
	
	/////////////////////////////////////////////////////////////////////////
	//////// Render methods /////
	/////////////////////////////////////////////////////////////////////////
	
	private void hideCCIcon() {
		// Resource id 0 clears the image.
		_cardImage.setImageResource(0);
	}
	
	private void renderCreditCardIcon(CardIssuer cardIssuer) {
        if (cardIssuer != null) {
            _cardImage.setImageDrawable(cardIssuer.getIconDrawable());
        }
    }
	
	//parses the Model for ExpiryDate and renders it into the view
	private void renderExpirationDate() {
		// A missing or invalid date blanks the field. The expiration field's text watcher then
		// disables Next again.
		boolean validDate = false;
		ExpirationDate expDate = _model.experationDate.value();
		if(expDate != null)
		{
			final String date = _model.formatExpirationDate(expDate);
			if (_model.isExpDateValid(expDate)) {
				_expDate.setText(date);
				validDate = true;
				//if date is valid: set focus to CSCNumber
                _cscNumber.requestFocus();
                _cscNumber.setCursorVisible(true);
			}
		}
		if(!validDate){
			_expDate.setText("");
		}
	}
	
	private void renderCscNumber() {
		// A null model value leaves the field as it is, not cleared.
		if (_model.cscNumber.value() != null) {
			_cscNumber.setText(_model.cscNumber.value());
		} 
	}
	
	private void renderZipCode() {
		if (_model.zipcode.value() != null) {
			_zipCode.setText(_model.zipcode.value());
		} 
	}
	
	private void renderCardTypeIcon() {
		final CardIssuer cardIssuer = _model.cardIssuer.value();
		if (cardIssuer != null) {
			renderCreditCardIcon(cardIssuer);
			// The CSC color depends on the issuer's expected length, so it is rechecked whenever
			// the issuer changes.
			refreshCSCColor();
		} else {
			hideCCIcon();
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// Inner Classes ////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////
	
	public class CardNumberTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch, so the widget's own focus and keyboard handling
			// never runs. Focus, cursor and keyboard are therefore set by hand; clearing first
			// makes focus be set afresh even when the field already had it.
			validateAllFieldsAndChangeColor();
			_cardNumber.clearFocus();
			_cardNumber.requestFocus();
			_cardNumber.setCursorVisible(true);
            DeviceUtils.showKeyboardFor(_cardNumber, (Activity) _parent);
			return true;
		}
	}
	
	public class CscTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			_cscNumber.clearFocus();
            _cscNumber.requestFocus();
            _cscNumber.setCursorVisible(true);
            // The cursor always goes to the end, since the consumed touch cannot place it.
            _cscNumber.setSelection(_cscNumber.getText().toString().length());
			validateAllFieldsAndChangeColor();
            DeviceUtils.showKeyboardFor(_cscNumber, (Activity) _parent);
            return true;
		}
	}  
	public class ZipTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			_zipCode.clearFocus();
            _zipCode.requestFocus();
            _zipCode.setCursorVisible(true);
            // Same by-hand focus handling as the CSC listener, with the cursor placed at the end
            // of the zip text.
            _zipCode.setSelection(_zipCode.getText().toString().length());
			validateAllFieldsAndChangeColor();
            DeviceUtils.showKeyboardFor(_zipCode, (Activity) _parent);
			return true;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void showExpirationDateDialog() {

		PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
		
		LayoutInflater inflater = (LayoutInflater) _parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.month_year_picker, null);
  	
		final TextView title = (TextView) layout.findViewById(R.id.title);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.date_picker);
		
		final Button okButton = (Button) layout.findViewById(R.id.positiveBtn);
		Button cancelButton = (Button) layout.findViewById(R.id.negativeBtn);
		
		final Calendar cCal = Calendar.getInstance();
		
		// The calendar view is turned off so that only the month and year spinners show; the call
		// exists only from API level 11 on.
		if(Build.VERSION.SDK_INT >= MIN_CALENDAR_API) {
			try {
					datePicker.setCalendarViewShown(false);
			} 
			catch (Exception ex) {
				Logging.e(Logging.LOG_PREFIX, ex.getMessage());
			}
		}
		title.setText(R.string.ExpirDateTitle);
		okButton.setText(R.string.Done);
		// Done stores the picker's month and year through SetExpDateListener and dismisses the
		// dialog.
		okButton.setOnClickListener(new SetExpDateListener(datePicker));
		cancelButton.setText(R.string.Cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                PPHDialog.dismiss();
			}
		});

		// Only month and year matter for a card, so the day spinner is hidden.
		hideDayPicker(datePicker);

		// The first opening shows the current month and year. Later openings reuse the last values
		// saved by SetExpDateListener.
		if(!_calendarOpenedFlag) {
			_calendarMonth = cCal.get(Calendar.MONTH);
			_calendarYear = cCal.get(Calendar.YEAR);
			_calendarOpenedFlag = true;
		}

		builder.setView(layout);

		// If the user is setting the expiration date on a credit card for the first time,
		// the current month and year is shown
		datePicker.init(_calendarYear, _calendarMonth , _calendarDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {				
				final Calendar calendar = Calendar.getInstance();
  			    final int currentMonth = calendar.get(Calendar.MONTH);
  			    final int currentYear = calendar.get(Calendar.YEAR);
  			    
  			    // dates in the past cannot be confirmed
  			    if((year < currentYear) ||
  			       (year == currentYear && monthOfYear < currentMonth)){
  			    	okButton.setEnabled(false);
  			    }else{
  			    	okButton.setEnabled(true);
  			    }
  		  	
			    final Calendar newDate = Calendar.getInstance();

				newDate.set(year, monthOfYear, dayOfMonth);
			}
		});

        // Keeps the picker's child spinners from taking focus.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

		builder.show();
	}

	private void hideDayPicker(final DatePicker datePicker) {
		if (datePicker != null) {
			// API level 21 and later look up the framework's "day" view id; older versions use
			// reflection on the picker's private fields. If no day view is found, nothing is
			// hidden.
			if (Build.VERSION.SDK_INT >= 21) {
				tryHideDayPicker(datePicker);
			}
			else {
				tryHideDayPickerLegacy(datePicker);
			}
		}
	}

	private void tryHideDayPicker(DatePicker datePicker) {
		int id = Resources.getSystem().getIdentifier("day", "id", "android");
		View dayPicker = datePicker.findViewById(id);

		if(dayPicker != null) {
			dayPicker.setVisibility(View.GONE);
		}
	}

	// older DatePicker versions keep the day spinner in a private field
	private void tryHideDayPickerLegacy(DatePicker datePicker) {
		try {
			final Field[] datePickerFields = datePicker.getClass().getDeclaredFields();

			for (final Field datePickerField : datePickerFields) {
				// Checks both field names the legacy branch knows for the day spinner; the loop
				// hides any field that matches.
				if ("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName())) {
					datePickerField.setAccessible(true);
					final Object dayPicker = datePickerField.get(datePicker);
					((View) dayPicker).setVisibility(View.GONE);
				}
			}
		}
		catch (SecurityException e) {
			Logging.d("ERROR", e.getMessage());
		} catch (IllegalArgumentException e) {
			Logging.d("ERROR", e.getMessage());
		} catch (IllegalAccessException e) {
			Logging.d("ERROR", e.getMessage());
		}
	}

	/**
	 * Moves focus to the expiration label, which updates the instructions, recolors the fields,
	 * then opens the picker.
	 */
	public class ExpDateClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            _expDate.requestFocus();
            validateAllFieldsAndChangeColor();
            showExpirationDateDialog();
        }
    }

    private void validateAllFieldsAndChangeColor() {
        _cardNumber.setColorForValidation();
        refreshCSCColor();
    }

    /**
     * Holds the dialog's picker so the Done click can read the chosen date after the dialog is
     * dismissed.
     */
    public class SetExpDateListener implements View.OnClickListener {

        private DatePicker _datePicker = null;

        SetExpDateListener(final DatePicker datePicker) {
            _datePicker = datePicker;
        }

        @Override
        public void onClick(View v) {

            PPHDialog.dismiss();

            final int day = _datePicker.getDayOfMonth();
            final int month = _datePicker.getMonth();
            final int year = _datePicker.getYear();

            // Only a month and year that are both set are stored. The saved values seed the picker
            // the next time it opens, and the model's expiration change is rendered through
            // renderExpirationDate.
            if (month != -1 && year != -1) {
                _model.experationDate.set(new ExpirationDate(month, year));
                _calendarDay = day;
                _calendarMonth = month;
                _calendarYear = year;
            }
        }
    }

    /**
     * Stores the entered card data in the model and notifies the listener.
     */
    public void handleNextButtonClick() {
        // Reads the unmasked digits from the hidden copy, not the masked field text.
        _model.cardNumber.set(_cardNumberCopy.getText().toString());
        _model.cscNumber.set(_cscNumber.getText().toString());
        _model.zipcode.set(_zipCode.getText().toString());
		// The model is filled before notifying, so the listener reads the values just entered.
		notifyViewListener(this, Events.NEXT_BUTTON_CLICKED);
	}

    /**
     *  Shows a dialog explaining the risk education policies and the responsibilities
     *  that manual entry implies.
     */
	@Override
	public void showRiskEducationNotification() {
		PPHDialog.AlertDialogBuilder alert = new PPHDialog.AlertDialogBuilder(_parent);

		alert.setTitle(_parent.getString(R.string.manual_entry_education_title));
		alert.setMessage(R.string.manual_entry_education_msg);
		alert.setPositiveButton(_parent.getString(R.string.OK), null);

		alert.show();
	}

}
