/*
 * Holds the login screen's bindable state as named properties shared by the controller, presenter
 * and both views: entered credentials, login mode, country data for PIN availability, environment,
 * branding and previously used accounts. Email and password carry NotEmpty annotations, and the
 * constructor calls tryInitValidation after the superclass is set up. hasCountriesWithDisablePin
 * wraps containsValue on the no-PIN country list, and LoginOptionsView combines it with
 * lastLoginCountry to decide whether PIN login is offered.
 */
package com.paypal.here.activities.login;

import android.graphics.Bitmap;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.domain.Country;
import com.paypal.here.domain.merchant.PreviousLoginInfo;

import java.util.List;
import java.util.Map;

public class LoginModel extends BindingModel {

    @NotEmpty
    public final Property<String> email = new Property<String>("EMAIL", this);

    @NotEmpty
    public final Property<String> password = new Property<String>("PASSWORD", this);

    public final Property<List<Country>> noPinCountries =
            new Property<List<Country>>("NO_PIN_COUNTRIES", this);

    public final Property<Country> lastLoginCountry =
            new Property<Country>("LAST_LOGIN_COUNTRY", this);

    public final Property<String> currentEnvironment =
            new Property<String>("CURRENT_ENVIRONMENT", this);

    public final Property<Bitmap> logoBitmap =
            new Property<Bitmap>("LOGO_BITMAP", this);

    public final Property<String> displayName =
            new Property<String>("DISPLAY_NAME", this);

    /**
     * LoginOptionsView and the controller's email extra unbox this directly, so they expect it to
     * hold a value.
     */
    public final Property<Boolean> isPasswordLogin =
            new Property<Boolean>("IS_PASSWORD_LOGIN", this);

    /**
     * LoginOptionsView builds its list from this map's values, so the map is expected to be
     * non-null when the options view is laid out.
     */
    public final Property<Map<String, PreviousLoginInfo>> previousLoginInfoMap =
            new Property<Map<String, PreviousLoginInfo>>("PREVIOUS_LOGIN_INFO_MAP", this);

    public final Property<String> loginSuggestion =
            new Property<String>("LOGIN_SUGGESTION", this);

    public final Property<String> usernameEntry =
            new Property<String>("USERNAME_ENTRY", this);

    public LoginModel() {
        super(false);

        tryInitValidation();
    }

    public boolean hasCountriesWithDisablePin() {
        return containsValue(noPinCountries);
    }

}
