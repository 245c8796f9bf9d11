/*
 * Holds the bound currentRating property and reads and writes the prompt state in shared
 * preferences: whether prompting is allowed, the successful-transaction count and the time mark
 * used to delay the next prompt.
 */
package com.paypal.here.activities.experience;

import android.content.Context;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.util.SharedPreferenceUtil;

public class AppReviewModel extends BindingModel {
    // DATA ELEMENTS
    public final Property<Integer> currentRating;

    Context _context;

    public AppReviewModel(Context context) {
        super(false);
        currentRating = new Property<>("CURRENT_RATING", this);
        tryInitValidation();
        // Every preference accessor below reads and writes through this context.
        _context = context;
    }


    public boolean getAppReviewSolicitFlag(boolean defValue) {
        return SharedPreferenceUtil.getBooleanPreference(_context, "should_solicit_review", defValue);

    }
    public void setAppReviewSolicitFlag(boolean flagValue)
    {
        SharedPreferenceUtil.setPreference(_context,  "should_solicit_review", flagValue);

    }

    /**
     * Counts successful transactions; AppReviewPresenter stops increasing it once it reaches 3.
     */
    public int getTxCount(int defValue)
    {
        return SharedPreferenceUtil.getIntPreference(_context, "app_review_track_successful_tx_count", defValue);

    }

    public void setTxCount(int counter)
    {
        SharedPreferenceUtil.setPreference(_context,  "app_review_track_successful_tx_count", counter);

    }

    /**
     * AppReviewPresenter stores epoch milliseconds here; 0, the default and the reset value, means
     * the three-day wait has long passed.
     */
    public long getAppReviewSolicitMark(long defValue) {
        return SharedPreferenceUtil.getLongPreference(_context, "app_review_solicit_count_start_date", defValue);
    }

    public void setAppReviewSolicitMark(long startDate) {
        SharedPreferenceUtil.setPreference(_context, "app_review_solicit_count_start_date", startDate);
    }
}
