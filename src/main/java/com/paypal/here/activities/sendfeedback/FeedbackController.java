/*
 * Hosts the feedback screen: it builds the model, view and presenter, hands the presenter the
 * package manager and its own package name so version info can be read, and wires all three
 * through MVPFactory as the content view.
 */
package com.paypal.here.activities.sendfeedback;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.activities.DefaultController;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(FeedbackReportingDescriptor.class)
public class FeedbackController extends DefaultController<FeedbackModel> implements Feedback.Controller {
    @Override
    public void initComponents() {
        _model = new FeedbackModel();
        FeedbackView feedbackView = new FeedbackView(this);
        Feedback.Presenter presenter = new FeedbackPresenter(_model,
                feedbackView,
                this,
                _domainServices,
                getPackageManager(),
                getPackageName());
        setContentView(MVPFactory.hookupMVP(this, _model, presenter, feedbackView));
    }

    @Override
    public void finishSendingFeedback() {
        // Called from the presenter's success callback, so the screen closes only after feedback
        // is sent.
        super.finish();
    }

    @Override
    public String getAppRating() {
        String ratingKey = "appReviewRating";
        String defaultValue = "";
        // Returns the rating saved under this key, or an empty string when none was saved; the
        // presenter puts it in each feedback report.
        return SharedPreferenceUtil.getStringPreference(getBaseContext(), ratingKey, defaultValue);
    }
}
