/*
 * Binds the check-in settings layout to the model and reports user actions to the presenter.
 * initLayout finds the widgets, attaches the toggle and how-it-works listeners, shows the current
 * check-in flag and address, sets a back-arrow action bar title and loads the logo. Toggle changes
 * are written into the model before the event is sent, and model changes to the flag or address
 * are pushed back into the widgets.
 */
package com.paypal.here.activities.checkinsettings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.util.ImageDownloader;

/**
 * Checkin settings view
 */
public class CheckinSettingsView extends BindingView<CheckinSettingsModel> implements CheckinSettings.View {

    private ImageView _companyLogo;
    private TextView _companyName;
    private CompoundButton _checkinToggle;
    private Button _howItWorks;
    private final ActionBarActivity _parentActivity;


    public CheckinSettingsView(ActionBarActivity parentActivity) {
        super(com.paypal.here.R.layout.check_in);
        _parentActivity = parentActivity;
    }

    @Override
    protected void initLayout() {


        _companyLogo = this.findViewById(R.id.company_image, ImageView.class);
        _companyName = this.findViewById(R.id.company_name, TextView.class);
        _checkinToggle = this.findViewById(R.id.btn_checkin, CompoundButton.class);
        _howItWorks = this.findViewById(R.id.how_it_works, Button.class);
        _howItWorks.setOnClickListener(new CheckinSettingsView.HowItWorksListener());
        // The listener is attached before the initial setChecked. If the model's value differs
        // from the layout's default state, Android fires onCheckedChanged and a CHECKIN_TOGGLED
        // event is sent during layout.
        _checkinToggle.setOnCheckedChangeListener(new CheckinToggleListener());

        _checkinToggle.setChecked(_model.checkinEnabled.value());
        _companyName.setText(_model.merchantAddress.value());

        setupActionBar();

        //set profile photo
        getProfileImageFromUrl();
    }

    private void setupActionBar(){
        final ActionBar actionBar = _parentActivity.getSupportActionBar();
        ActionBarFactory.createBackTitle(this.getContext(), this.getContext().getString(R.string.checkin_settings_title), actionBar);

    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        // Only the flag and the address are redrawn here. Changes to the logo URL or bitmap do not
        // reach the image, which is set only in getProfileImageFromUrl.
        if(event.propertyKey == _model.checkinEnabled){
            _checkinToggle.setChecked(_model.checkinEnabled.value());
        }
        else if(event.propertyKey == _model.merchantAddress){
            _companyName.setText(_model.merchantAddress.value());
        }
    }






    /**
     * Picks one of three sources in order: a bitmap already in the model, then a download of the
     * non-empty logo URL with the default image as placeholder, then the default image when there
     * is no URL.
     */
    private void getProfileImageFromUrl(){

        //check for bitmap in model, in case it is not saved to XMLPreferences yet
        if(_model.businessImage.value() != null){
            Bitmap businessBM = _model.businessImage.value();
            _companyLogo.setImageBitmap(businessBM);
        }
        else {
            String urlOfMerchantLogo = _model.logoURL.value();
            if (urlOfMerchantLogo != null && !urlOfMerchantLogo.equals("")) {
                ImageDownloader.getInstance().download(
                        urlOfMerchantLogo, _companyLogo,
                        R.drawable.img_default_35, new ProfileImageCallback());

            } else {
                _companyLogo.setImageDrawable(_parent.getResources().getDrawable(R.drawable.img_default_35));

            }
        }


    }


    class ProfileImageCallback implements ImageDownloader.Callback {

        private ProfileImageCallback() {
        }

        @Override
        public void invoke(ImageView imageView, Bitmap bitmap) {

            // A null bitmap means the download produced no image, so the default drawable is shown
            // instead.
            if (bitmap != null) {
                BitmapDrawable background = new BitmapDrawable(bitmap);
                _companyLogo.setImageDrawable(background);
            } else {
                _companyLogo.setImageDrawable(_parent.getResources().getDrawable(R.drawable.img_default_35));
            }
        }

    }


    /****************
     * Event Listeners
     ****************/
    public class CheckinToggleListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The presenter depends on the model being written first, because the event itself
            // carries only the action type.
            _model.checkinEnabled.set(isChecked);
            notifyViewListener(CheckinSettingsView.this, CheckinSettings.View.CheckinSettingsActions.CHECKIN_TOGGLED);
        }
    }


    public class HowItWorksListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the action is sent; the presenter opens the screen through its controller.
            notifyViewListener(CheckinSettingsView.this, CheckinSettings.View.CheckinSettingsActions.HOW_IT_WORKS_PRESSED);
        }
    }
}
