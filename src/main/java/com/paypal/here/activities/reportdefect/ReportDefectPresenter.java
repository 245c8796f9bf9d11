/*
 * Collects device, app and account details into the text body of a defect report and starts the
 * send. save asks the view to write the edited image. The view then emits SEND_SCREENSHOT, on
 * which processViewEvent builds the body into the model's deviceInfo and only afterwards calls the
 * controller, whose email reads that property. Each build helper returns newline-terminated text,
 * or an empty string when its data is missing, so missing details simply drop out of the body.
 */
package com.paypal.here.activities.reportdefect;

import android.app.Activity;
import android.os.Build;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.util.DeviceUtils;

import java.util.Locale;

public class ReportDefectPresenter extends AbstractPresenter<ReportDefect.View, ReportDefectModel, ReportDefect.Controller>
        implements ReportDefect.Presenter {
    private DomainServices _domainServices;
    private ApplicationServices _applicationServices;

    protected ReportDefectPresenter(ReportDefectModel model, ReportDefect.View viewToPresent, ReportDefect.Controller controller,
                                    DomainServices domainServices, ApplicationServices applicationServices) {
        super(model, viewToPresent, controller);
        this._domainServices = domainServices;
        this._applicationServices = applicationServices;

    }

    /**
     * There is nothing to set up here: the controller fills the model, and buildReportBody writes
     * deviceInfo.
     */
    @Override
    public void initComponents() {

    }

    /**
     * Model changes are ignored; this screen reacts only to view events.
     */
    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    @Override
    public void save() {
        this._view.saveImage();
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        if (event.type == ReportDefect.View.ReportDefectActions.SEND_SCREENSHOT) {
            // The body has to be built before sendDefectReport, because the controller reads
            // deviceInfo into the email text; reversing the order would send a null body.
            buildReportBody();
            this._controller.sendDefectReport();
        }
    }

    private String buildAppVersion() {
        return "PPH version: " + String.valueOf(MyApp.getVersionCode()) + "\n";
    }

    private String buildAndroidVersionString() {
        String OSVersion = Build.VERSION.RELEASE;
        return "Android OS: " + OSVersion + "\n";
    }

    private String buildAndroidSDKVersionString() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return "Android SDK version: " + sdkVersion + "\n";
    }

    private String buildDeviceScreenDimensionString() {
        // The cast requires that the controller passed to the constructor is also an Activity.
        int deviceScreenWidth = DeviceUtils.getScreenWidth((Activity) _controller);
        int deviceScreenHeight = DeviceUtils.getScreenHeight((Activity) _controller);
        return "Screen width: " + deviceScreenWidth + "\n"
                + "Screen height: " + deviceScreenHeight + "\n";
    }

    private String buildCurrentScreenString() {
        // The value is the Class.toString text stored by ReportDefectListener, for example "class
        // com.example.SomeActivity".
        return "Screenshot taken on: " + _model.callingScreen.value() + "\n";
    }

    private String buildDeviceModelString() {
        return "Device model: " + Build.MODEL + "\n";
    }

    private String buildCurrentUserString() {
        // A user line is added only when saved login preferences exist; otherwise the line is left
        // out.
        Optional<PreviousLoginInfo> previousLoginInfo = _domainServices.merchantService.getLoginPreferences();
        if (previousLoginInfo.hasValue()) {
            return "User: " + getPreviousLoginInfo(previousLoginInfo.getValue()) + "\n";
        }

        return "";
    }

    private String getPreviousLoginInfo(PreviousLoginInfo previousLoginInfo) {
        return previousLoginInfo.getUsername();
    }

    private String buildStageString() {
        return "Server: " + this._applicationServices.appStatusService.getAPIServer() + "\n";
    }

    private String buildMerchantCountryString() {
        // When there is no active user, the country line is left out of the report.
        if (_domainServices.merchantService.getActiveUser() != null) {
            return "Merchant country: "
                    + _domainServices.merchantService.getActiveUser().getCountry().getLocalizedName() + "\n";
        }

        return "";
    }

    private String buildDeviceLocaleString() {
        // Locale's toString form is used, for example en_US.
        return "Device locale: " + Locale.getDefault() + "\n";
    }

    private void buildReportBody() {
        String androidVersionString = buildAndroidVersionString();
        String androidSdkVersionString = buildAndroidSDKVersionString();
        String deviceLocaleString = buildDeviceLocaleString();
        String deviceModelString = buildDeviceModelString();
        String deviceScreenDimensionString = buildDeviceScreenDimensionString();
        String appVersionString = buildAppVersion();
        String currentUserString = buildCurrentUserString();
        String merchantCountryString = buildMerchantCountryString();
        String stageString = buildStageString();
        String currentScreenString = buildCurrentScreenString();

        StringBuilder sb = new StringBuilder();
        // The body is split into three headed sections, -OS Info-, -Device Info- and -App Info-,
        // with a blank line between them; for example, it starts with "-OS Info-", then "Android
        // OS: 9", then "Android SDK version: 28".
        sb.append("-OS Info-\n").append(androidVersionString).append(androidSdkVersionString)
                .append("\n-Device Info-\n").append(deviceLocaleString).append(deviceModelString)
                .append(deviceScreenDimensionString).append("\n-App Info-\n").append(appVersionString)
                .append(currentUserString).append(merchantCountryString)
                .append(stageString).append(currentScreenString);

        _model.deviceInfo.set(sb.toString());
    }
}
