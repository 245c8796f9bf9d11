/*
 * Renders the slide-out nav menu. It binds model properties to the header (logo, business name),
 * the current-sale row and the footer (login, build info), and turns each tap into a
 * NavMenuActions event that notifyViewListener delivers. Menu rows are plain strings from a
 * resource array. A row tap finds its listener by the row's text in a map built from string
 * resources, so the array entries and the map keys must match. initLayout assigns the widgets, the
 * listener map and the handler, so it has to run before the menu is filled or any model change is
 * drawn. Logout goes through a confirmation dialog whose positive button sends SIGNOUT_PRESSED.
 */
package com.paypal.here.activities.navmenu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.util.AppUtils;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Concrete nav menu implementation responsible for click handling and rendering
 *
 */
public class NavMenuView extends BindingView<NavMenuModel> implements NavMenu.View{

    private static final String LOG_TAG = NavMenuView.class.getName();
    private ListView _buttonsListView;
    private LinearLayout _businessInfoLayout;
    private ImageView _businessImage;
    private TextView _businessName;
    private LinearLayout _currentSaleMenuItem;
    private TextView _currentSaleLabel;
    private TextView _currentSaleAmount;
    private Button _logoutButton;
    private View _footerInfo;
    private TextView _buildInfo;
    private Handler _handler;
    /**
     * Keyed by the displayed row text. Every string in both the nav_menu and
     * nav_menu_no_sales_activity arrays must be a key here, because ButtonItemsClickListener calls
     * onClick on whatever get returns.
     */
    protected Map<String, View.OnClickListener> _buttonClickListenerMap;


    public NavMenuView() {
		super(R.layout.layout_nav_menu);
	}

    /**
     * Launches the confirm logout dialog
     */
    @Override
    public void launchLogoutDialog() {
        // The dialog is cancelable, and its negative button has no listener, so cancelling only
        // closes it and sends no event.
        PPHDialog.AlertDialogBuilder dlgBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        dlgBuilder.setCancelable(true);
        dlgBuilder.setIcon(_parent.getResources().getDrawable(R.drawable.icon_sm));
        dlgBuilder.setTitle(_parent.getResources().getString(R.string.LogoutTitle));
        dlgBuilder.setPositiveButton(_parent.getResources().getString(R.string.SignOutButton), new SignOutClickListener());
        //Cancel handled by the dialog builder
        dlgBuilder.setNegativeButton(_parent.getResources().getString(R.string.Cancel), null);
        dlgBuilder.show();
    }


    @Override
	public void modelChanged(final ModelChangeEvent evt) {
        // The changed property is matched by identity against four keys. Changes to other
        // properties, such as uploadedLogo, currencyCode or country, trigger no redraw here beyond
        // what the superclass does.
        super.modelChanged(evt);
        final PropertyKeys propertyKey = evt.propertyKey;
        if(propertyKey == _model.imageURL){
            getProfileImageFromUrl();
        } else if(propertyKey == _model.businessName){
            _businessName.setText(_model.businessName.value());
        } else if(propertyKey == _model.currentSaleAmount){
            updateSaleLabel();
        } else if(propertyKey == _model.login){
            final TextView loginLabel = (TextView)_footerInfo.findViewById(R.id.logged_in_text);
            // The login name is placed into the localized "logged in as" format string from
            // resources.
            loginLabel.setText(String.format(_parent.getString(R.string.menu_logged_in_as_newline), _model.login.value()));
        }

	}


    /**
     * The labels are read through _parent.getString, the same resources the row arrays come from,
     * so keys and row texts come out in the same locale.
     */
    protected void initNavClickListenerMapping () {
        _buttonClickListenerMap = new HashMap<String, View.OnClickListener>();
        _buttonClickListenerMap.put(_parent.getString(R.string.Menu_sales_activity), new SalesActivityClickListener());
        _buttonClickListenerMap.put(_parent.getString(R.string.ManageItemsRow), new ManageItemsClickListener());
        _buttonClickListenerMap.put(_parent.getString(R.string.SettingsRow), new SettingsClickListener());
        _buttonClickListenerMap.put(_parent.getString(R.string.support), new SupportHelpClickListener());
        _buttonClickListenerMap.put(_parent.getString(R.string.card_readers), new CardReadersClickListener());
    }

    @Override
    protected void initLayout(){
        super.initLayout();

        _buttonsListView = findViewById(R.id.buttons_list, ListView.class);

        _businessInfoLayout = findViewById(R.id.business_info_layout, LinearLayout.class);
        _businessImage = findViewById(R.id.business_image, ImageView.class);
        _businessName = findViewById(R.id.business_name, TextView.class);
        _currentSaleMenuItem = findViewById(R.id.current_sale_menu_item, LinearLayout.class);
        _currentSaleLabel = findViewById(R.id.label_current_sale, TextView.class);
        _currentSaleAmount = findViewById(R.id.label_current_sale_amount, TextView.class);
        _logoutButton = findViewById(R.id.logout, Button.class);

        // Built before the item listener is attached, so the map is filled before any row tap can
        // look it up.
        initNavClickListenerMapping();

        _footerInfo = _inflater.inflate(R.layout.left_menu_footer_info, null);
        // The footer carries its own listener, so a tap on it is handled here and not by
        // ButtonItemsClickListener, which expects a label string at the tapped position.
        _footerInfo.setOnClickListener(new StubListener());
        _buildInfo = (TextView) _footerInfo.findViewById(R.id.app_build_info);
        _buildInfo.setText(AppUtils.getBuildInfoString(_parent));

        _buttonsListView.addFooterView(_footerInfo);
        _businessInfoLayout.setOnClickListener(new BusinessInfoClickListener());
        _currentSaleMenuItem.setOnClickListener(new CurrentSaleClickListener());
        _buttonsListView.setOnItemClickListener(new ButtonItemsClickListener());
        _logoutButton.setOnClickListener(new LogoutClickListener());

        // Bound to the main looper; updateSaleLabel posts through it so widget updates run on the
        // main thread whichever thread set the amount.
        _handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void showBusinessInfo() {
        _businessInfoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBusinessInfo() {
        _businessInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Both menu variants use the same row layout and differ only in the string array they load.
     */
    @Override
    public void initNavMenu() {
        final String[] list = getButtonsArray();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(_parent, R.layout.listitem_nav_menu_button, list);
        _buttonsListView.setAdapter(adapter);
    }

    @Override
    public void initNavMenuWithoutSalesActivity() {
        final String[] list = getButtonsArrayWithoutSalesActivity();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(_parent, R.layout.listitem_nav_menu_button, list);
        _buttonsListView.setAdapter(adapter);
    }

    protected String[] getButtonsArray(){
        return _parent.getResources().getStringArray(R.array.nav_menu);
    }

    protected String[] getButtonsArrayWithoutSalesActivity(){
        return _parent.getResources().getStringArray(R.array.nav_menu_no_sales_activity);
    }

    class StubListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //Stub listener - consumes the click so it doesn't reach other views
        }
    }

    class ButtonItemsClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // The cast holds because both adapters set by initNavMenu and
            // initNavMenuWithoutSalesActivity are ArrayAdapter<String>.
            final String itemAtPosition = (String) parent.getItemAtPosition(position);

            View.OnClickListener itemClickedListener = _buttonClickListenerMap.get(itemAtPosition);
            itemClickedListener.onClick(view);
        }
    }

    class SalesActivityClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            notifyViewListener(NavMenuView.this, NavMenuActions.SALES_ACTIVITY_PRESSED);
        }
    }

    class ManageItemsClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            notifyViewListener(NavMenuView.this, NavMenuActions.MANAGE_ITEM_PRESSED);
        }
    }

    class LogoutClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            notifyViewListener(NavMenuView.this, NavMenuActions.LOGOUT_PRESSED);
        }
    }

    class SignOutClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            //Dismiss dialog
            PPHDialog.dismiss();
            notifyViewListener(NavMenuView.this, NavMenuActions.SIGNOUT_PRESSED);
        }
    }

    class SupportHelpClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            notifyViewListener(NavMenuView.this, NavMenuActions.SUPPORT_HELP_PRESSED);
        }
    }

    class CurrentSaleClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            notifyViewListener(NavMenuView.this, NavMenuActions.CURRENT_SALE_PRESSED);
        }
    }

    class SettingsClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            notifyViewListener(NavMenuView.this, NavMenuActions.SETTINGS_PRESSED);
        }
    }

    class CardReadersClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            notifyViewListener(NavMenuView.this, NavMenuActions.CARD_READERS_PRESSED);
        }
    }

    class BusinessInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            notifyViewListener(NavMenuView.this, NavMenuActions.BUSINESS_INFO_PRESSED);
        }
    }

    /**
     * Shows the recently uploaded logo, or loads the business image from its URL.
     */
    private void getProfileImageFromUrl() {
        // A non-null uploadedLogo always wins over the URL. A null or empty URL shows the default
        // image. Exceptions are logged without their message, and the image is left as it was.
        try {
            if (_model.uploadedLogo.value() != null) {
                _businessImage.setImageBitmap(_model.uploadedLogo.value());
            } else {
                final String imageURL = _model.imageURL.value();
                if (StringUtils.isNotEmpty(imageURL)) {
                    ImageDownloadingService.getInstance().get(imageURL, new ProfileImageCallback());
                } else {
                    //no URL, show the default image
                    _businessImage.setImageDrawable(_parent.getResources().getDrawable(R.drawable.img_default_35));
                }
            }
        } catch (Exception ex) {
            Logging.e(LOG_TAG, "Exception setting profile URL ");
        }

    }


    /**
     * Volley can call onResponse first with isImmediate true and a null bitmap when the image is
     * not cached. The default image is then shown until a later call brings the downloaded bitmap.
     */
    class ProfileImageCallback implements ImageLoader.ImageListener {
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            final Bitmap bitmap = response.getBitmap();
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                _businessImage.setImageDrawable(drawable);
            } else {
                _businessImage.setImageDrawable(_parent.getResources().getDrawable(R.drawable.img_default_35));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            _businessImage.setImageDrawable(_parent.getResources().getDrawable(R.drawable.img_default_35));
        }
    }

    private void updateSaleLabel(){

        _handler.post(new Runnable() {
            @Override
            public void run() {
                // The label changes only when both the amount and the currency code are present;
                // otherwise the previous text and background stay.
                if( _model.currentSaleAmount.value() != null && StringUtils.isNotEmpty( _model.currencyCode.value() ) ) {
                    // For example, 12.5 gives the "current sale" label on green, and 0 or a
                    // negative amount gives "new sale" on dark blue.
                    if(_model.currentSaleAmount.value() > 0d){
                        _currentSaleLabel.setText(R.string.current_sale);
                        _currentSaleAmount.setBackgroundResource(R.drawable.shape_rounded_2dp_rectangle_green);
                    } else {
                        _currentSaleLabel.setText(R.string.new_sale);
                        _currentSaleAmount.setBackgroundResource(R.drawable.shape_rounded_2dp_rectangle_darkblue2);
                    }
                    // The amount is formatted with the model country's locale; the currency code
                    // only gates whether the update happens. The country value has to be set
                    // whenever the currency code is non-empty.
                    _currentSaleAmount.setText(Money.toFormattedCurrency(_model.currentSaleAmount.value(), _model.country.value().getLocale()));
                }
            }
        });


    }
}
