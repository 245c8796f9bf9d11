/*
 * The Android side of the rating prompt: builds each dialog when asked and turns user choices into
 * ReviewActions events for the listener. The rating dialog stores the chosen score in the model
 * and, after a short delay, reports REVIEW_SET. The presenter answers that by asking for either
 * the store-review or the improvement dialog. Those two dialogs only raise events and leave
 * closing to the presenter, while the customer-service dialog is built and shown directly with its
 * reporting links.
 */
package com.paypal.here.activities.experience;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.CustomerServiceDialog;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public class AppReviewView extends BindingView<AppReviewModel> implements AppReview.View {

    final Context _context;

    public AppReviewView(Context ctx) {
        super(-1); // we don't need to inflate anything
        _context = ctx;
    }

    @Override
    protected View createViewUsingInflater(int layoutID, Context c) {
        // No layout of its own: the dialogs are built when shown.
        return null;
    }

    @Override
    public void showRatingDialog() {
        final Dialog rankDialog = new Dialog(_context);
        rankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rankDialog.setContentView(R.layout.rank_dialog);
        // Not cancelable, so the dialog closes only through the no-rating button or after a rating
        // is set.
        rankDialog.setCancelable(false);

        final Button noRatingButton = (Button) rankDialog.findViewById(R.id.no_rating_button);

        noRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                rankDialog.dismiss();
                // The dialog is dismissed before notifying; the presenter answers REVIEW_DISMISSED
                // by logging and storing the not-now time mark.
                notifyViewListener(AppReviewView.this, ReviewActions.REVIEW_DISMISSED);
            }
        });

        final RatingBar ratingBar = (RatingBar) rankDialog.findViewById(R.id.dialog_ratingbar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Truncates the float score, so 3.5 becomes 3. The model always gets the latest
                // value, so a change made within the delay is the one reported.
                int intRating = (int)rating;
                _model.currentRating.set(intRating);

                // only the first rating change schedules closing the dialog
                if (ratingBar.getTag() == null) {
                    // The tag only marks that a close is pending and is never cleared; each
                    // showRatingDialog inflates a new layout with a fresh rating bar.
                    ratingBar.setTag(intRating);
                    // After 600 ms the dialog closes and REVIEW_SET is sent; the presenter reads
                    // whatever score the model holds at that moment.
                    ratingBar.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            rankDialog.dismiss();
                            notifyViewListener(AppReviewView.this, ReviewActions.REVIEW_SET);
                        }
                    }, 600);
                }
            }
        });

        rankDialog.show();
    }

    @Override
    public void showAppReviewDialog() {
        PPHDialog.MultipleOptionDialogBuilder builder = new PPHDialog.MultipleOptionDialogBuilder(_context);
        builder.setMessage(R.string.review_on_app_store_message);

        builder.addOptionButton(R.string.button_label_rate_now, new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // None of these buttons dismisses the dialog here; the presenter's handler for
                // each event calls PPHDialog.dismiss().
                notifyViewListener(AppReviewView.this, ReviewActions.GO_TO_GOOGLE_PLAY_NOW);
            }
        });

        builder.addOptionButton(R.string.button_label_rate_later, new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                notifyViewListener(AppReviewView.this, ReviewActions.GO_TO_GOOGLE_PLAY_LATER);
            }
        });

        builder.setNegativeButton(R.string.button_label_no_thanks, new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                notifyViewListener(AppReviewView.this, ReviewActions.DO_NOT_GO_TO_GOOGLE_PLAY);
            }
        });

        builder.show();
    }

    @Override
    public void showImproveAppDialog() {
        PPHDialog.MultipleOptionDialogBuilder builder = new PPHDialog.MultipleOptionDialogBuilder(_context);
        builder.setMessage(R.string.improve_experience);

        builder.addOptionButton(R.string.send_feedback_label, new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                notifyViewListener(AppReviewView.this, ReviewActions.SEND_APP_FEEDBACK);
            }
        });

        builder.addOptionButton(R.string.contact_customer_service, new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                notifyViewListener(AppReviewView.this, ReviewActions.GO_TO_CUSTOMER_CARE);
            }
        });

        builder.addOptionButton(R.string.view_support_and_help, new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                notifyViewListener(AppReviewView.this, ReviewActions.GO_TO_HELP_AND_SUPPORT);
            }
        });

        // Cancel also raises an event, which the presenter uses to dismiss the dialog and log the
        // choice.
        builder.setNegativeButton(R.string.Cancel, new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                notifyViewListener(AppReviewView.this, ReviewActions.DISMISS_IMPROVEMENT);
            }
        });

        builder.show();
    }

    @Override
    public void showCustomerServiceDialog(IMerchant merchant, TrackingServiceDispatcher dispatcher) {
        // The call and email reporting links are handed to the customer-service dialog before it
        // is shown.
        Links callLink = Links.CallCustomerService;
        Links emailLink = Links.EmailCustomerService;

        CustomerServiceDialog customerServiceDialog = new CustomerServiceDialog(_context, merchant, dispatcher);
        customerServiceDialog.setCallReportingLink(callLink);
        customerServiceDialog.setEmailReportingLink(emailLink);

        customerServiceDialog.show();
    }
}
