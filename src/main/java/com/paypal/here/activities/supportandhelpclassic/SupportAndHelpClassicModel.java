/*
 * Bindable state for the support screen: the category titles, the raw FAQ array, an updating flag
 * and the FAQ version that decides which file and language section the controller loads.
 * setFAQVersion derives the version from a country code and locale, and every property carries the
 * NotEmpty annotation.
 */
package com.paypal.here.activities.supportandhelpclassic;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

import java.util.Locale;

import org.json.JSONArray;

public class SupportAndHelpClassicModel extends BindingModel {

    @NotEmpty
    public final Property<String[]> categories = new Property<String[]>("CATEGORIES", this);

    @NotEmpty
    public final Property<Boolean> isUpdating = new Property<Boolean>("IS_UPDATING", this);

    @NotEmpty
    public final Property<JSONArray> faqItems = new Property<JSONArray>("FAQ_ITEMS", this);

    @NotEmpty
    public final Property<FAQVersion> faqVersion = new Property<FAQVersion>("FAQ_VERSION", this);

    /**
     * NONE stands for an unsupported country; loadHelpCategories then ignores the cached copy, and
     * getFileURI falls back to US.json.
     */
    enum FAQVersion{
        US,
        GB,
        AU,
        JP,
        JP_ENGLISH,
        HK_ENGLISH,
        HK_CHINESE,
        NONE
    }

    /**
     * Country is matched case-insensitively. US uses the passed locale (en gives US, ja gives JP,
     * zh gives HK_CHINESE, anything else US). HK and JP check the device default locale instead:
     * en gives the English variant, any other language the local one. Any other country, such as
     * DE, gives NONE.
     */
    public void setFAQVersion(String country, Locale locale) {
        FAQVersion version;

        if(country.equalsIgnoreCase("US")) {
            version = determineFAQLanguage(locale);
        } else if (country.equalsIgnoreCase("GB")) {
            version = FAQVersion.GB;
        } else if (country.equalsIgnoreCase("AU")) {
            version = FAQVersion.AU;
        } else if (country.equalsIgnoreCase("HK")) {
            version = Locale.getDefault().getLanguage().equals("en") ? FAQVersion.HK_ENGLISH : FAQVersion.HK_CHINESE;
        } else if (country.equalsIgnoreCase("JP")) {
            version = Locale.getDefault().getLanguage().equals("en") ? FAQVersion.JP_ENGLISH : FAQVersion.JP;
        } else {
            version = FAQVersion.NONE;
        }

        faqVersion.set(version);
    }

    public SupportAndHelpClassicModel() {
        super(false);
        tryInitValidation();
    }

    private FAQVersion determineFAQLanguage(Locale locale) {
        return locale.getLanguage().equals("en") ? FAQVersion.US : locale.getLanguage().equals("ja") ? FAQVersion.JP : locale.getLanguage().equals("zh") ? FAQVersion.HK_CHINESE : FAQVersion.US;
    }
}
