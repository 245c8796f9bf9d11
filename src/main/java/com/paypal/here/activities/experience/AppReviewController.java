/*
 * Carries out the review dialogs' outcomes with the Context given at construction. It either
 * stores the chosen rating as a string preference or starts one of three screens: the store
 * listing by URL, the feedback screen, or help and support.
 */
package com.paypal.here.activities.experience;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.activities.sendfeedback.FeedbackController;
import com.paypal.here.activities.supportandhelp.SupportAndHelpController;
import com.paypal.here.commons.Constants;
import com.paypal.here.commons.Extra;

/**
 * Navigation out of the review dialogs, from the screen that shows them. The rating is kept in
 * the preferences, where the feedback screen reads it.
 */
public class AppReviewController implements AppReview.NavigationFlowController {

    private final Context _context;

    public AppReviewController(Context context) {
        _context = context;
    }

    @Override
    public void reportRatingToPreferences(String rating) {
        // Stored as a string under Extra.APP_REVIEW_RATING, overwriting any earlier rating.
        SharedPreferenceUtil.setPreference(_context, Extra.APP_REVIEW_RATING, rating);
    }

    @Override
    public void gotoGooglePlayNow() {
        // An ACTION_VIEW intent on the URL leaves the choice of app that opens it to the system.
        _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLE_PLAY_URL)));
    }

    @Override
    public void gotoSendFeedback() {
        _context.startActivity(new Intent(_context, FeedbackController.class));
    }

    @Override
    public void gotoHelpAndSupport() {
        _context.startActivity(new Intent(_context, SupportAndHelpController.class));
    }
}
