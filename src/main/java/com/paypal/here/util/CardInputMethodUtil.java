package com.paypal.here.util;

import android.content.Context;

import com.paypal.here.R;
import com.paypal.merchant.sdk.domain.SecureCreditCard.DataSourceType;

/**
 * Names how a card was read: scanned, keyed in, swiped, inserted (chip) or tapped (contactless).
 */
public final class CardInputMethodUtil {

    private CardInputMethodUtil() {
    }

    /**
     * A source without a description of its own shows its name.
     */
    public static String getInputTypeDescription(Context context, DataSourceType inputType) {
        if (inputType == null) {
            return "";
        }
        switch (inputType) {
            case SCAN:
                return context.getString(R.string.merchant_reports_card_scan);
            case ENTER:
                return context.getString(R.string.merchant_reports_card_keyed);
            case ROAM:
            case SYVIVIA:
            case MIURA_SWIPE:
            case MIURA_FB_SWIPE:
                return context.getString(R.string.merchant_reports_card_swiped);
            case MIURA_CHIP:
                return context.getString(R.string.merchant_reports_card_pin);
            case MIURA_CONTACTLESS_CHIP:
            case MIURA_CONTACTLESS_MSD:
                return context.getString(R.string.merchant_reports_card_contactless);
            default:
                return inputType.getName();
        }
    }
}
