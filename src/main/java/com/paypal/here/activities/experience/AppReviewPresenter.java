/*
 * Decides when to ask the merchant for an app rating and routes the answers. Callers report
 * transactions through checkForReview. The prompt is due once three successful transactions are
 * stored, the solicit flag is on, and three days have passed since the stored mark. A rating event
 * from the view turns the flag off and then branches on the score: four or more opens the
 * store-review dialog, anything lower opens the improvement dialog. Each event is logged through
 * the tracking dispatcher, and all prompt state persists through the model's shared preferences.
 */
package com.paypal.here.activities.experience;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.merchant.sdk.internal.util.Logging;

public class AppReviewPresenter extends AbstractPresenter<AppReview.View, AppReviewModel, AppReview.NavigationFlowController>
        implements AppReview.Presenter {

    public static final String LOG_TAG = AppReviewPresenter.class.getName();

    public static final int NUMBER_OF_SUCCESSFUL_TXS_BEFORE_PROMPTING = 3;

    // days until we prompt the user
    public static final long THREE_DAYS_UNTIL_PROMPT = 1000 * 60 * 60 * 24 * 3;

    /**
     * Ratings of 4 or 5 lead to the store-review dialog, and 1 to 3 lead to the improvement
     * dialog.
     */
    public static final int MINIMUM_GOOGLE_PLAY_REVIEW_RAITING = 4;

    private final TrackingServiceDispatcher _trackingServiceDispatcher;
    private final IMerchantService _merchantService;

    public AppReviewPresenter(AppReviewModel model, AppReview.View view,
                              AppReview.NavigationFlowController controller,
                              TrackingServiceDispatcher trackingServiceDispatcher,
                              IMerchantService merchantService) {
        super(model, view, controller);
        _merchantService = merchantService;
        _trackingServiceDispatcher = trackingServiceDispatcher;
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void modelChanged(ModelChangeEvent evt) {

    }

    @Override
    public boolean checkForReview(boolean txSuccessful) {
        if (txSuccessful) {
            incrementSuccessfulTxCount();
        }
        return shouldSolicitForAppReview();
    }

    @Override
    public void showRatingDialog() {
        _trackingServiceDispatcher.logPageView(Pages.AppRatingAlert);
        _view.showRatingDialog();
    }


    /**
     * Restores first-run state: mark 0 makes the time condition already true, the flag is on and
     * the count is 0, so three more successful transactions make the prompt due.
     */
    @Override
    public void resetToDebug() {
        resetAppReviewSolicitMark();
        setAppReviewSolicitFlagOn();
        resetTxCount();
    }

    @Override
    public void disableReview() {
        setAppReviewSolicitFlagOff();
    }

    private boolean shouldSolicitForAppReview() {
        return haveEnoughTxsToPromptForReview() && isAppReviewSolicitFlagOn()
                && hasAppReviewSolicitTimeRelapsed();
    }

    private boolean isAppReviewSolicitFlagOn() {
        // Defaults to true, so prompting is allowed until something turns it off.
        return _model.getAppReviewSolicitFlag(true);
    }

    private void setAppReviewSolicitMark() {
        _model.setAppReviewSolicitMark(System.currentTimeMillis());
    }


    private void setAppReviewSolicitFlagOff() {
        _model.setAppReviewSolicitFlag(false);
    }

    private void setAppReviewSolicitFlagOn() {
        _model.setAppReviewSolicitFlag(true);
    }

    /**
     * Caps the stored count at 3: with 3 already stored nothing is written, and the log still
     * shows 3.
     */
    private void incrementSuccessfulTxCount() {
        int txCount = _model.getTxCount(0);
        if (txCount < NUMBER_OF_SUCCESSFUL_TXS_BEFORE_PROMPTING) {
            _model.setTxCount(++txCount);
        }
        Logging.d(LOG_TAG, "incrementSuccessfulTxCount " + txCount);
    }

    private boolean haveEnoughTxsToPromptForReview() {
        int txCount = _model.getTxCount(0);
        Logging.d(LOG_TAG, "haveEnoughTxsToPromptForReview " + txCount);
        return txCount >= NUMBER_OF_SUCCESSFUL_TXS_BEFORE_PROMPTING;
    }

    private boolean hasAppReviewSolicitTimeRelapsed() {
        // A missing or reset mark reads as 0, so the wait has already passed. After "not now", the
        // mark holds the current time T, and this returns true only from T + 259,200,000 ms.
        long unsolicitedDate = _model.getAppReviewSolicitMark(0);
        long currentDate = System.currentTimeMillis();

        return currentDate >= unsolicitedDate + THREE_DAYS_UNTIL_PROMPT;
    }

    private void resetAppReviewSolicitMark() {
        _model.setAppReviewSolicitMark(0);
    }

    private void resetTxCount() {
        _model.setTxCount(0);
    }

    @Override
    public void processViewEvent(ViewEvent evt) {
        // Events of any type not matched below are ignored.
        EventType actionType = evt.type;
        if (actionType.equals(AppReview.View.ReviewActions.REVIEW_SET)) {
            onReviewRating();
        } else if (actionType.equals(AppReview.View.ReviewActions.REVIEW_DISMISSED)) {
            onNotEnteringRatingNow();
        } else if (actionType.equals(AppReview.View.ReviewActions.GO_TO_GOOGLE_PLAY_NOW)) {
            onAppStoreRateNow();
        } else if (actionType.equals(AppReview.View.ReviewActions.GO_TO_GOOGLE_PLAY_LATER)) {
            onAppStoreRateLater();
        } else if (actionType.equals(AppReview.View.ReviewActions.DO_NOT_GO_TO_GOOGLE_PLAY)) {
            onAppStoreRateNever();
        } else if (actionType.equals(AppReview.View.ReviewActions.SEND_APP_FEEDBACK)) {
            onSendFeedback();
        } else if (actionType.equals(AppReview.View.ReviewActions.GO_TO_CUSTOMER_CARE)) {
            onContactCustomerCare();
        } else if (actionType.equals(AppReview.View.ReviewActions.GO_TO_HELP_AND_SUPPORT)) {
            onViewSupport();
        } else if (actionType.equals(AppReview.View.ReviewActions.DISMISS_IMPROVEMENT)) {
            onDismissImproveAppDialog();
        }
    }

    private void reportRating(int rating) {
        // Any value outside 1 to 5 keeps this default link; the controller still receives the raw
        // number as a string.
        Links link = Links.AppRating5;
        switch (rating) {
            case 1:
                link = Links.AppRating1;
                break;
            case 2:
                link = Links.AppRating2;
                break;
            case 3:
                link = Links.AppRating3;
                break;
            case 4:
                link = Links.AppRating4;
                break;
            case 5:
                link = Links.AppRating5;
                break;
        }

        _trackingServiceDispatcher.logLink(link);
        _controller.reportRatingToPreferences(String.valueOf(rating));
    }


    private void onNotEnteringRatingNow() {
        _trackingServiceDispatcher.logLink(Links.AppRatingNotNow);
        // Records now as the mark, which holds the prompt back for three days while the flag and
        // count stay as they are.
        setAppReviewSolicitMark();

    }

    private void onReviewRating() {
        // Turns prompting off before anything else, whatever the score; only resetToDebug turns it
        // back on.
        setAppReviewSolicitFlagOff();
        // Reads the score the view stored in the model before sending REVIEW_SET. For example, 4
        // logs AppRating4 and opens the store-review dialog, while 3 logs AppRating3 and opens the
        // improvement dialog.
        int currentRating = _model.currentRating.value();
        reportRating(currentRating);

        if (currentRating >= MINIMUM_GOOGLE_PLAY_REVIEW_RAITING) {
            showAppReviewDialog();
        } else {
            showImproveAppDialog();
        }
    }


    private void showAppReviewDialog() {
        _trackingServiceDispatcher.logPageView(Pages.AppRatingPositive);
        _view.showAppReviewDialog();
    }


    private void onAppStoreRateNow() {
        // The view's option buttons only raise events, so each of these handlers calls
        // PPHDialog.dismiss() first.
        PPHDialog.dismiss();

        _trackingServiceDispatcher.logLink(Links.AppRatingGooglePlayNow);
        _controller.gotoGooglePlayNow();
    }

    private void onAppStoreRateLater() {
        // Leaves flag, count and mark untouched; since the rating already turned the flag off, no
        // later prompt follows.
        PPHDialog.dismiss();

        _trackingServiceDispatcher.logLink(Links.AppRatingGooglePlayLater);

    }

    private void onAppStoreRateNever() {
        PPHDialog.dismiss();

        // The flag was already turned off when the rating was taken; this writes false again.
        setAppReviewSolicitFlagOff();

        _trackingServiceDispatcher.logLink(Links.AppRatingGooglePlayNever);
    }


    private void showImproveAppDialog() {
        _trackingServiceDispatcher.logPageView(Pages.AppRatingNegative);
        _view.showImproveAppDialog();
    }


    private void onSendFeedback() {
        PPHDialog.dismiss();

        _trackingServiceDispatcher.logLink(Links.AppRatingNegativeSendFeedback);
        _controller.gotoSendFeedback();
    }

    private void onContactCustomerCare() {
        PPHDialog.dismiss();

        _trackingServiceDispatcher.logLink(Links.AppRatingNegativeContactCustomer);

        // Opens the customer-service dialog for the active merchant and passes it the same
        // dispatcher.
        _view.showCustomerServiceDialog(_merchantService.getActiveUser(), _trackingServiceDispatcher);

    }

    private void onViewSupport() {
        PPHDialog.dismiss();
        _trackingServiceDispatcher.logLink(Links.AppRatingNegativeGotoHelp);

        _controller.gotoHelpAndSupport();
    }

    private void onDismissImproveAppDialog() {
        PPHDialog.dismiss();
        _trackingServiceDispatcher.logLink(Links.AppRatingNegativeDismissSuggestion);
    }


}
