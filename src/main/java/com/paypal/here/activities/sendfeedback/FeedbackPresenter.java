/*
 * Turns a send-feedback request into one call to the merchant service. At start it fills the model
 * with the support number and the app's package info; when the view fires SEND_FEEDBACK it
 * combines the typed text, device and OS details, app version, merchant identity and stored rating
 * into one FeedbackInfo, sends it and shows a progress dialog. The nested handler closes that
 * dialog and then either ends the screen with a thank-you toast or shows an error toast.
 */
package com.paypal.here.activities.sendfeedback;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.util.SystemUtils;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchantcore.domain.feedback.FeedbackInfo;
import com.paypal.merchantcore.domain.feedback.TicketDTO;

public class FeedbackPresenter extends AbstractPresenter<Feedback.View, FeedbackModel, Feedback.Controller>
        implements Feedback.Presenter {

    private final IMerchantService _merchantService;
    private final TrackingServiceDispatcher _trackingDispatcher;
    private final PackageManager _packageManager;
    private final String _packageName;

    public FeedbackPresenter(FeedbackModel model,
                             Feedback.View view,
                             Feedback.Controller controller,
                             DomainServices domainServices,
                             PackageManager packageManager,
                             String packageName) {
        super(model, view, controller);
        _merchantService = domainServices.merchantService;
        _trackingDispatcher = domainServices.trackingDispatcher;
        _packageManager = packageManager;
        _packageName = packageName;
    }

    @Override
    public void initComponents() {
        // The support number depends on the active merchant; the view puts it into the feedback
        // box hint.
        _model.supportNumber.set(SystemUtils.getCustomerServiceNumber(_merchantService.getActiveUser()));

        try {
            // Flags of 0 ask for basic package data, which includes the versionName and
            // versionCode read in sendFeedback.
            PackageInfo packageInfo = _packageManager.getPackageInfo(_packageName, 0);
            _model.packageInfo.set(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged; packageInfo then stays unset.
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent eventArgs) {

    }

    @Override
    public void processViewEvent(ViewEvent ev) {
        // Any other event type is ignored.
        if (ev.type == Feedback.View.FeedBackActions.SEND_FEEDBACK) {
            sendFeedback();
        }
    }

    private void sendFeedback() {
        // The view copies the text box into this property just before firing the event, so it
        // holds what the user typed.
        String message = _model.feedback.value();
        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        PackageInfo packageInfo = _model.packageInfo.value();

        // Builds versionName-versionCode: a version name of 2.1 with version code 45 gives 2.1-45.
        StringBuilder appVersion = new StringBuilder(packageInfo.versionName);
        appVersion.append("-").append(packageInfo.versionCode);

        IMerchant merchant = _merchantService.getActiveUser();
        // Uses the full name when a first name exists, otherwise the business name.
        String name = merchant.getFirstName() != null ? merchant.getFullName() : merchant.getBusinessName();

        FeedbackInfo feedbackInfo = new FeedbackInfo(message,
                merchant.getCountry().getCode(),
                name,
                merchant.getUserDetails().getEmail(),
                deviceModel,
                osVersion,
                appVersion.toString(),
                _controller.getAppRating(),
                MyApp.isDebug());
        // The reply comes back through SendFeedbackResponseHandler rather than as a return value.
        _merchantService.sendFeedback(feedbackInfo, new SendFeedbackResponseHandler());

        // Shown after the request is issued; each of the handler's callbacks dismisses it.
        _view.showLoadingDialog();
    }

    /**
     * Both callbacks dismiss the progress dialog, but only success closes the screen, so after an
     * error the typed text stays on screen.
     */
    class SendFeedbackResponseHandler implements DefaultResponseHandler<TicketDTO, PPError<PPError.BasicErrors>> {

        @Override
        public void onSuccess(TicketDTO response) {
            _view.dismissDialog();
            _view.showFeedbackSentToast();
            _controller.finishSendingFeedback();
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {
            _view.dismissDialog();
            _view.showFeedbackSentErrorToast();
        }
    }
}
