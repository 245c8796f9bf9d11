/*
 * Provides a debug screen for choosing where the fulfillment pages load from. A binding model
 * holds protocol, host, second host and country, plus two preview URLs derived from them. The
 * screen listens to its own model, so each change to an input recomputes the matching preview.
 * Saving validates both hosts and writes host, second host and protocol to the same preference
 * keys that FulfillmentController and this screen read; country and the previews are not saved.
 */
package com.paypal.here.activities.fulfillment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.annotations.Command;
import com.paypal.android.base.commons.patterns.mvc.annotations.CommandType;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResults;
import com.paypal.android.base.commons.ui.factories.LayoutFactory;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.domain.onboarding.OnboardingUtils;
import com.paypal.here.util.Toaster;
import com.paypal.merchant.sdk.internal.service.AllServers;

import java.text.MessageFormat;
import java.util.Arrays;

public class FulfillmentDebugScreen
        extends DefaultController<FulfillmentDebugScreen.FulfillmentDebugModel>
        implements CommandContext,
                   ModelEventListener
{
    /**
     * Keeps every value in the binding store under the FDSModel keys, so each setter reaches the
     * screen's modelChanged listener.
     */
    public class FulfillmentDebugModel
            extends BindingModel
            implements FDSModel
    {
        
        public void setProtocol(final String newProtocol) {
            setValue(PROTOCOL, newProtocol);
        }

        public String getProtocol() {
            return getValue(PROTOCOL);
        }
        
        public void setHost(final String newHost) {
            setValue(HOST, newHost);
        }

        public String getHost() {
            return getValue(HOST);
        }

        public void setHostV2(String newHostV2) {
            setValue(HOST_V2, newHostV2);
        }

        public String getHostV2() {
            return getValue(HOST_V2);
        }

        public void setCountry(String newCountry) {
            setValue(COUNTRY, newCountry);
        }

        public String getCountry() {
            return getValue(COUNTRY);
        }

        public void setURL(final String newURL) {
            setValue(URL, newURL);
        }

        public String getURL() {
            return getValue(URL);
        }

        public void setURLV2(final String url) {
            setValue(URL_V2, url);
        }

        public String getURLV2() {
            return getValue(URL_V2);
        }
    }
    
    /**
     * Keys marked NotEmpty for validate(); the second host and second URL are stored under the
     * names HOST_MWEB and URL_MWEB.
     */
    public interface FDSModel extends IBindingModel {
        @NotEmpty
        static final Property PROTOCOL = Property.withName("PROTOCOL");
        
        @NotEmpty
        static final Property HOST = Property.withName("HOST");

        @NotEmpty
        static final Property HOST_V2 = Property.withName("HOST_MWEB");

        @NotEmpty
        static final Property COUNTRY = Property.withName("COUNTRY");
        
        @NotEmpty
        static final Property URL = Property.withName("URL");

        @NotEmpty
        static final Property URL_V2 = Property.withName("URL_MWEB");
    }

    /**
     * Second host read at start, either the saved hostv2 preference or the BaseOnboardingUrl API
     * address; onReset puts this value back.
     */
    private String _defaultServer;

    @Override
    public void initComponents() {
        _model = new FulfillmentDebugModel();
        // The listener is attached before any value is set, so the seeding below already fills
        // both preview URLs.
        _model.addListener(this);

        // Only the host and scheme of the sandbox UK address are used, as fallbacks when no host
        // or protocol preference is saved.
        Uri defaultUri = Uri.parse(Fulfillment.SANDBOX_MAGENTO_URL_UK);

        _defaultServer = SharedPreferenceUtil.getStringPreference(this, Fulfillment.HOST_V2,
                AllServers.getUrlForApi("BaseOnboardingUrl"));
        _model.setHost(SharedPreferenceUtil.getStringPreference(this, Fulfillment.HOST, defaultUri.getHost()));
        _model.setHostV2(_defaultServer);
        // Country always starts as GB because it is never stored.
        _model.setCountry("GB");
        _model.setProtocol(SharedPreferenceUtil
                .getStringPreference(this, Fulfillment.PROTOCOL, defaultUri.getScheme()));

        // Built last, so the inflated views bind to a model that already holds every value.
        setContentView(getView());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // Only the two hosts are validated; protocol is written without a check.
            ValidationResults validationResults = _model.validate(FDSModel.HOST);
            ValidationResults validationResultsV2 = _model.validate(FDSModel.HOST_V2);
            if (!validationResults.hasErrors() && !validationResultsV2.hasErrors()) {
                SharedPreferenceUtil.setPreference(this, Fulfillment.HOST, _model.getHost());
                SharedPreferenceUtil.setPreference(this, Fulfillment.HOST_V2, _model.getHostV2());
                SharedPreferenceUtil.setPreference(this, Fulfillment.PROTOCOL, _model.getProtocol());
                // After finish, control still falls through to the superclass handler below.
                finish();
            }
            else {
                Toaster.shortToast("Host field can not be empty", this);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void modelChanged(final ModelChangeEvent modelChangeEvent) {
        final PropertyKeys key = modelChangeEvent.propertyKey;

        // This check stands apart from the else-if chain, so a HOST change also runs that chain;
        // none of those keys match HOST, so only refreshUrl runs. The first URL depends on
        // protocol, host and country, the second on second host and country.
        if (key.equals(FDSModel.HOST)) {
            refreshUrl();
        }

        if (key.equals(FDSModel.HOST_V2)) {
            refreshUrlV2();
        }
        else if (key.equals(FDSModel.COUNTRY)) {
            refreshUrl();
            refreshUrlV2();
        }
        else if (key.equals(FDSModel.PROTOCOL)) {
            refreshUrl();
        }
    }

    @Command(name = "showGetProtocol", type = CommandType.CLICK)
    public void onShowGetProtocol() {
        final String[] protocols = {"http", "https",};
        // The dialog's index maps back into this same sorted array, so the chosen row and the
        // stored value match.
        Arrays.sort(protocols);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Server");
        builder.setIcon(R.drawable.icon);
        builder.setItems(protocols, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _model.setProtocol(protocols[which]);
            }
        });
        builder.create().show();
    }

    @Command(name = "showGetCountry", type = CommandType.CLICK)
    public void onShowGetCountry() {
        final String[] countries = {"GB", "US",};
        Arrays.sort(countries);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Country");
        builder.setIcon(R.drawable.icon);
        builder.setItems(countries, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _model.setCountry(countries[which]);
            }
        });
        builder.create().show();
    }

    @Command(name = "reset", type = CommandType.CLICK)
    public void onReset() {
        // Each setter fires its own refresh with partly updated values; the final refreshUrl
        // recomputes once all four are set.
        _model.setHost("preprod.shop.example");
        _model.setHostV2(_defaultServer);
        _model.setProtocol(Fulfillment.MAGENTO_URL_PROTOCOL_UK);
        _model.setCountry("GB");
        refreshUrl();
    }

    private void refreshUrl() {
        String url = "";

        if (_model.getCountry() != null && _model.getCountry().equals("GB")) {
            url = MessageFormat.format(Fulfillment.MAGENTO_URL_UK, _model.getProtocol(), _model.getHost());
        } else if (_model.getCountry() != null && _model.getCountry().equals("US")) {
            url = MessageFormat.format(Fulfillment.MAGENTO_URL_US, _model.getProtocol(), _model.getHost());
        }

        _model.setURL(url);
    }

    private void refreshUrlV2() {

        // Appends /webapps/ to the second host before building, whereas the controller passes its
        // stored hostv2 value unchanged.
        String hostV2 = _model.getHostV2() + "/webapps/";
        String baseUrl = OnboardingUtils.FULFILLMENT_URL;

        String url = OnboardingUtils.getFulfillmentUrl(hostV2, baseUrl, _model.getCountry());
        _model.setURLV2(url);
    }

    public View getView() {
        // The factory gets both the model and this screen, so the inflated fulfillment_debug views
        // can bind to model properties and to the Command methods.
        LayoutFactory layoutFactory = new LayoutFactory(_model, this);
        LayoutInflater inflater = getLayoutInflater().cloneInContext(this);
        inflater.setFactory(layoutFactory);
        return inflater.inflate(R.layout.fulfillment_debug, null);
    }
}
