package com.paypal.here.activities.manualentry;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.activities.swiper.SwiperModelWithMerchantLocaleInfo;
import com.paypal.here.commons.CardIssuer;
import com.paypal.here.domain.ExpirationDate;
import com.paypal.here.domain.merchant.IMerchant;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The model for the {@link ManualCCEntryController}
 */
public class ManualCCEntryModel extends SwiperModelWithMerchantLocaleInfo {

    @NotEmpty
    public final Property<String> cardNumber = new Property<String>("CARD_NUMBER", this);

    @NotEmpty
    public final Property<ExpirationDate> experationDate =
            new Property<ExpirationDate>("EXPIRATION_DATE", this);

    @NotEmpty
    public final Property<String> cscNumber = new Property<String>("CSC_NUMBER", this);

    @NotEmpty
    public final Property<String> zipcode = new Property<String>("ZIP_CODE", this);

    @NotEmpty
    public final Property<Boolean> showZip = new Property<Boolean>("SHOW_ZIP", this);

    @NotEmpty
    public final Property<Float> scaleRate = new Property<Float>("SCALE_RATE", this);

    @NotEmpty
    public final Property<CardIssuer> cardIssuer = new Property<CardIssuer>("CARD_ISSUER", this);

    @NotEmpty
    public final Property<String> totalPrice = new Property<String>("TOTAL_PRICE", this);

    /**
     * Card security code lengths: Amex needs exactly 4 digits and every other issuer exactly 3.
     */
    private static final int OTHER_CSC_LENGTH = 3;

    private static final int AMEX_CSC_LENGTH = 4;

    public ManualCCEntryModel(IMerchant merchant) {
        super(merchant);
        // Runs after super() so that the validation covers the properties declared above.
        tryInitValidation();
    }

    /**
     * Checks whether a Credit Card Expiration date is not in the past. Returns true if valid.
     */
    public boolean isExpDateValid(ExpirationDate expirationDate) {
        boolean expirationDateIsValid = true;
        DateFormat monthFormat = new SimpleDateFormat("MM");
        Calendar calendar = Calendar.getInstance();

        // Calendar months are 0-based, so the month is read through "MM" to get 1 to 12.
        final int currentMonth = Integer.parseInt(monthFormat.format(calendar.getTime()));

        final int currentYear =
                Integer.parseInt(new SimpleDateFormat("yy").format(calendar.getTime()));

        if (expirationDate != null) {
            int pickedMonth = expirationDate.getMonth();
            int pickedYear = expirationDate.getYear();
            // A card expiring in the current month still passes. Only an earlier month of this
            // year, or any earlier year, fails.
            if (pickedYear < currentYear) {
                expirationDateIsValid = false;
            } else  if (pickedYear == currentYear && pickedMonth < currentMonth) {
                expirationDateIsValid = false;
            }
        } else {
            // can't find valid expiration date
            expirationDateIsValid = false;
        }
        return expirationDateIsValid;
    }

    /**
     * Checks whether the temp CSC number a valid length.Returns true if valid.
     */
    public boolean isCvvValid(String cvv) {

        // With no issuer detected yet, no length is accepted.
        if (cardIssuer.value() != null) {
            if (cardIssuer.value().equals(CardIssuer.AMEX)) {
                return cvv.length() == AMEX_CSC_LENGTH;
            } else {
                return cvv.length() == OTHER_CSC_LENGTH;
            }
        } else {
            return false;
        }
    }

    /**
     * Formats the user input expiration date to the appropriate format
     *
     * @param exp the user input expiration date
     * @return the formatted expiration date as a string
     */
    public String formatExpirationDate(ExpirationDate exp) {
        Calendar calendar = Calendar.getInstance();
        // Without this, a day such as the 31st would roll over when a shorter month is set. For
        // example, on the 31st, setting February would yield March.
        calendar.set(Calendar.DAY_OF_MONTH, 1); // force day to a valid day
        calendar.set(Calendar.MONTH, exp.getMonthForCalendar());
        calendar.set(Calendar.YEAR, exp.getYear());
        SimpleDateFormat formatter = new SimpleDateFormat("MM/yy");
        return formatter.format(calendar.getTime()); // return format mm/yy

    }

    /**
     * Will return the scale rate or absent if not set.
     *
     * @return optional float which represents the scale rate
     */
    public Optional<Float> getScaleRate() {
        Float rate = scaleRate.value();
        if (rate != null) {
            return Optional.of(rate);
        }
        return Optional.<Float>absent();
    }

    /**
     * Whether the zip field should be visible.
     */
    public boolean isZipFieldVisible() {
        boolean showZipField = false;
        // An unset showZip counts as hidden.
        if(containsValue(showZip)) {
            showZipField = showZip.value();
        }

        return showZipField;

    }

}
