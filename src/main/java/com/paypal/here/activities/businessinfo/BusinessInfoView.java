/*
 * Binds a business profile form to a BusinessInfoModel: logo, business name, a country-specific
 * address block, contact fields, tax ID, statement name, return policy and note. Model changes
 * come in through modelChanged, which copies each changed property into its widget, and
 * refreshModel copies the edited text back into the model. Callers then use
 * highlightRequiredFields, showInvalidFields and the visibility toggles to shape the form. Taps on
 * the logo area are passed on to the registered view listener. The address layout is picked from
 * the model's country code while the layout is built, so that code must already be in the model
 * when initLayout runs.
 */
package com.paypal.here.activities.businessinfo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.util.ABNUtils;

import java.util.HashMap;
import java.util.Map;

public class BusinessInfoView extends BindingView<BusinessInfoModel> implements BusinessInfo.View {
    /**
     * Maps a country code to its address form layout. Any code not listed here, including a null
     * code, falls back to the US layout in inflateAddress.
     */
    private static Map<String, Integer> _sLayoutMap = new HashMap<String, Integer>();
    static {
        _sLayoutMap.put("JP", R.layout.jp_edit_address);
        _sLayoutMap.put("CA", R.layout.ca_edit_address);
        _sLayoutMap.put("HK", R.layout.hk_edit_address);
        _sLayoutMap.put("AU",R.layout.au_edit_address);
        _sLayoutMap.put("GB",R.layout.gb_edit_address);
    }

    private LinearLayout _businessInfoContainer;
    private ImageView _profileImageView, _imageViewHint;

    private TextView _businessName;
    private EditText _addressLine1;
    private EditText _addressLine2;
    private EditText _city;
    private EditText _state;
    private EditText _postal;
    private EditText _phone;
    private EditText _website;
    private EditText _twitter;
    private EditText _email;
    private TextView _cityLabel;
    private TextView _stateLabel;
    private TextView _addressLabel;
    private TextView _postalLabel;
    private LinearLayout _postalLayout;
    private View _postalDivider;

    private LinearLayout _vatContainer;
    private EditText _vatNumber;
    private EditText _statementName;
    private TextView _taxIdHeaderTitle;
    private TextView _taxIFormTitle;
    private EditText _returnPolicy;
    private EditText _note;
    private FrameLayout _statementHeader;
    private LinearLayout _statementContainer;
    private FrameLayout _returnHeader;
    private LinearLayout _returnContainer;

    private final ImageDownloadingService _imageDownloadingService;

    /**
     * The image service downloads the logo whenever the model's logo URL changes.
     */
    public BusinessInfoView(ImageDownloadingService service){
        super(R.layout.layout_business_info);
        _imageDownloadingService = service;
    }

    @Override
    protected void initLayout() {
        _businessInfoContainer = findViewById(R.id.business_info_container, LinearLayout.class);
        _profileImageView = findViewById(R.id.image, ImageView.class);
        _imageViewHint = findViewById(R.id.image_hint, ImageView.class);

        FrameLayout imageLayout = findViewById(R.id.business_image_layout, FrameLayout.class);
        _businessName = findViewById(R.id.business_name, TextView.class);

        // The address widgets live in the inflated country layout, so they are looked up on that
        // layout. Every address layout must define all of these ids, because later calls use the
        // widgets without null checks.
        LinearLayout addressContainer = inflateAddress();
        _addressLine1 = (EditText)addressContainer.findViewById(R.id.address_line_1);
        _addressLine2 = (EditText)addressContainer.findViewById(R.id.address_line_2);
        _city = (EditText)addressContainer.findViewById(R.id.city);
        _state = (EditText)addressContainer.findViewById(R.id.state);
        _postal = (EditText)addressContainer.findViewById(R.id.postal_code);
        _cityLabel = (TextView)addressContainer.findViewById(R.id.city_label);
        _stateLabel = (TextView)addressContainer.findViewById(R.id.state_label);
        _addressLabel = (TextView)addressContainer.findViewById(R.id.address_label);
        _postalLabel = (TextView)addressContainer.findViewById(R.id.postal_code_label);
        _postalLayout = (LinearLayout)addressContainer.findViewById(R.id.postal_code_layout);
        _postalDivider = addressContainer.findViewById(R.id.postal_divider);

        _phone = findViewById(R.id.phone, EditText.class);
        _website = findViewById(R.id.website, EditText.class);
        _email = findViewById(R.id.email, EditText.class);
        _twitter = findViewById(R.id.twitter, EditText.class);

        _vatContainer = findViewById(R.id.vat_container, LinearLayout.class);
        _vatNumber = findViewById(R.id.vat_number, EditText.class);
        _statementName = findViewById(R.id.statement_name, EditText.class);

        // The statement name accepts at most 11 characters, and each one must be a letter or a
        // digit.
        _statementName.setFilters(new InputFilter[]{new StatementInputFilter(), new InputFilter.LengthFilter(11)});

        _taxIdHeaderTitle = findViewById(R.id.business_tax_id_header_title, TextView.class);
        _taxIFormTitle = findViewById(R.id.business_tax_id_form_title, TextView.class);
        _returnPolicy = findViewById(R.id.policy, EditText.class);
        _statementHeader = findViewById(R.id.statement_header, FrameLayout.class);
        _statementContainer = findViewById(R.id.statement_container, LinearLayout.class);
        _returnHeader = findViewById(R.id.return_header, FrameLayout.class);
        _returnContainer = findViewById(R.id.return_container, LinearLayout.class);
        _note = findViewById(R.id.note, EditText.class);
        InputFilter filter = new InputFilter.LengthFilter(20);
        // Caps phone input at 20 characters. setFilters replaces any filters the layout had set on
        // the field.
        _phone.setFilters(new InputFilter[] { filter });

        imageLayout.setOnClickListener(new ProfileImageClickListener());

        // Runs after layout, because initTablet needs the root view's measured width, and that
        // width is not known until layout has happened.
        getView().post(new Runnable() {
            @Override
            public void run() {
                initTablet();
            }
        });
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        super.modelChanged(event);
        PropertyKeys key = event.propertyKey;

        // Property keys are compared by identity, so each branch matches exactly one model
        // property. Keys not listed here are handled only by the superclass call.
        if(key == _model.logoURL) {
            // Downloads the logo asynchronously. A failed download is ignored, so the placeholder
            // hint stays visible.
            _imageDownloadingService.get(_model.logoURL.value(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley can deliver an immediate response whose bitmap is still null.
                    // renderProfileImage skips a null bitmap.
                    renderProfileImage(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    //no action
                }
            });
        } else if(key == _model.businessName){
            _businessName.setText(_model.businessName.value());
        } else if (key == _model.address1) {
            _addressLine1.setText(_model.address1.value());
        } else if (key == _model.address2) {
            _addressLine2.setText(_model.address2.value());
        } else if (key == _model.city) {
            _city.setText(_model.city.value());
        } else if (key == _model.state) {
            _state.setText(_model.state.value());
        } else if (key == _model.postal) {
            _postal.setText(_model.postal.value());
        } else if (key == _model.phone) {
            _phone.setText(_model.phone.value());
        } else if (key == _model.website) {
            _website.setText(_model.website.value());
        } else if (key == _model.email) {
            _email.setText(_model.email.value());
        } else if (key == _model.twitter) {
            _twitter.setText(_model.twitter.value());
        } else if (key == _model.vatNumber) {
            _vatNumber.setText(_model.vatNumber.value());
        } else if (key == _model.statementName) {
            _statementName.setText(_model.statementName.value());
        } else if (key == _model.returnPolicy) {
            _returnPolicy.setText(_model.returnPolicy.value());
        } else if (key == _model.zipRequired) {
            // Only hides the postal field. A later true value does not show it again.
            if(!_model.zipRequired.value()) {
                hideZipField();
            }
        } else if (key == _model.note) {
            _note.setText(_model.note.value());
        }
    }

    @Override
    public void highlightRequiredFields(){
        // Empty required fields get red labels and filled ones get dark blue labels, so calling
        // this again after edits clears old highlights. The values are read from the model, so
        // refreshModel must run first for unsaved edits to count.
        int red = _parent.getResources().getColor(R.color.red);
        int blue = _parent.getResources().getColor(R.color.darkblue);

        if (StringUtils.isEmpty(_model.address1.value())) {
            _addressLabel.setTextColor(red);
        } else {
            _addressLabel.setTextColor(blue);
        }

        if (StringUtils.isEmpty(_model.city.value())) {
            _cityLabel.setTextColor(red);
        } else {
            _cityLabel.setTextColor(blue);
        }

        if (StringUtils.isEmpty(_model.state.value())) {
            _stateLabel.setTextColor(red);
        } else {
            _stateLabel.setTextColor(blue);
        }

        // The postal code counts as missing only when the country requires it. Otherwise its label
        // stays blue even when it is empty.
        if(StringUtils.isEmpty(_model.postal.value()) && _model.zipRequired.value()) {
            _postalLabel.setTextColor(red);
        } else {
            _postalLabel.setTextColor(blue);
        }

        // The tax ID label turns red only when an ABN is required and a non-empty value fails
        // validation. An empty number is not flagged here.
        if(_model.abnRequired.value() && !ABNUtils.isValidABN(_model.vatNumber.value())
            && StringUtils.isNotEmpty(_model.vatNumber.value())){
            _taxIFormTitle.setTextColor(red);
        } else {
            _taxIFormTitle.setTextColor(blue);
        }
    }

    @Override
    public void refreshModel() {
        // Copies every editable field into the model. The business name and the logo are
        // display-only here and are never written back.
        _model.address1.set(_addressLine1.getText().toString());
        _model.address2.set(_addressLine2.getText().toString());
        _model.city.set(_city.getText().toString());
        _model.state.set(_state.getText().toString());
        _model.postal.set(_postal.getText().toString());
        _model.phone.set(_phone.getText().toString());
        _model.website.set(_website.getText().toString());
        _model.email.set(_email.getText().toString());
        _model.twitter.set(_twitter.getText().toString());
        _model.vatNumber.set(_vatNumber.getText().toString());
        _model.statementName.set(_statementName.getText().toString());
        _model.returnPolicy.set(_returnPolicy.getText().toString());
        _model.note.set(_note.getText().toString());
    }

    @Override
    public void showInvalidFields(boolean address1Invalid, boolean cityInvalid, boolean stateInvalid, boolean postalInvalid, boolean abnInvalid){
        // Builds a message that starts with a blank line and adds one line per flagged field. For
        // example, city and postal flagged gives a newline, then the City text, a newline, the
        // PostalCode text and a newline. With no flags set, the dialog still appears with only the
        // newline.
        StringBuilder sb = new StringBuilder().append("\n");
        if (address1Invalid){
            sb.append(_parent.getString(R.string.customerInfoAddressLine1)).append("\n");
        }

        if (cityInvalid) {
            sb.append(_parent.getString(R.string.City)).append("\n");
        }

        if (stateInvalid) {
            sb.append(_parent.getString(R.string.State)).append("\n");
        }

        if (postalInvalid) {
            sb.append(_parent.getString(R.string.PostalCode)).append("\n");
        }

        if (abnInvalid) {
            sb.append(_parent.getString(R.string.AustralianBusinessNumber)).append("\n");
        }

        PPHDialog.AlertDialogBuilder dialogBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        dialogBuilder.setTitle(R.string.businessinfo_fields_missing);
        dialogBuilder.setMessage(sb.toString());
        dialogBuilder.setPositiveButton(R.string.OK, null);
        dialogBuilder.show();
    }

    @Override
    public void enableVAT(boolean enable){
        // Uses GONE rather than INVISIBLE, so a hidden section takes no space in the form.
        _vatContainer.setVisibility(enable?View.VISIBLE:View.GONE);
    }

    @Override
    public void showAustralianTaxIdMessaging() {
        // Only swaps the header and field labels to ABN wording. The VAT field and its visibility
        // stay as they are.
        _taxIdHeaderTitle.setText(R.string.business_abn_header);
        _taxIFormTitle.setText(R.string.business_abn);
    }

    @Override
    public void setReturnPolicyVisibility(boolean isVisible) {
        _returnHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        _returnContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSoftDescriptorVisibility(boolean isVisible) {
        _statementHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        _statementContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private LinearLayout inflateAddress(){
        LayoutInflater inflater =
                (LayoutInflater)_parent.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The chosen layout is inserted at index 0 of this container, ahead of any children it
        // already has.
        LinearLayout addressContainer = findViewById(R.id.edit_address_field,LinearLayout.class);
        String countryCode = _model.countryCode.value();
        // For example, AU selects au_edit_address, while US or any unlisted code uses
        // us_edit_address.
        int addressLayoutId = _sLayoutMap.containsKey(countryCode)?
                        _sLayoutMap.get(countryCode):R.layout.us_edit_address;
        LinearLayout address = (LinearLayout)inflater.inflate
                (addressLayoutId, null);
        addressContainer.addView(address, 0);
        return address;
    }

    private void renderProfileImage(Bitmap bitmap){
        // A null bitmap leaves the current image and the hint untouched.
        if(bitmap != null){
            _profileImageView.setImageBitmap(bitmap);
            _imageViewHint.setVisibility(View.GONE);
        }
    }

    /**
     * Reports a tap on the logo area as PROFILE_IMAGE_PRESSED. This view does not pick an image
     * itself.
     */
    class ProfileImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            notifyViewListener(BusinessInfoView.this, BusinessInfo.View.BusinessInfoActions.PROFILE_IMAGE_PRESSED);
        }
    }

    // Rejects the whole input if it contains anything other than letters or digits
    class StatementInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null keeps the inserted text as typed. Returning an empty string drops the
            // whole inserted range, so pasting "AB-12" inserts nothing at all.
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }

            return null;
        }
    }

    private void hideZipField(){
        // Hides the divider together with the field, so no separator is left behind in the address
        // block.
        _postalDivider.setVisibility(View.GONE);
        _postalLayout.setVisibility(View.GONE);
    }

    private void initTablet(){
        if(MyApp.isTablet()){
            // Pads each side by two tenths of the root width, using integer division. For example,
            // a root 1285 pixels wide gives 128 * 2 = 256 pixels on the left and on the right.
            // Non-tablets get no padding.
            int padding = (getView().getRootView().getWidth() / 10) * 2;
            _businessInfoContainer.setPadding(padding,0,padding,0);
        }
    }

	@Override
	public void setLogoBitmap(Bitmap logo) {
		// Goes through renderProfileImage, so a null logo is ignored and a non-null logo also
		// hides the hint.
		this.renderProfileImage(logo);
	}

	@Override
	public ImageView getLogoImageView() {
		// Returns the live ImageView, so callers can change it directly without going through the
		// model.
		return this._profileImageView;
	}

	@Override
	public Bitmap getLogoBitmap() {
		Drawable logoDrawable = this._profileImageView.getDrawable();
		// Returns null when no image is set. Otherwise it assumes the drawable is a
		// BitmapDrawable, which is what setImageBitmap installs.
		return logoDrawable == null ? null : ((BitmapDrawable) logoDrawable).getBitmap();
	}

}
