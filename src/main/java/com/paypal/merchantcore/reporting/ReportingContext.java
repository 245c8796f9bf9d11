package com.paypal.merchantcore.reporting;

/**
 * The ReportingContext contains all the static per-session context an application needs to pass to
 * the reporting service.
 *
 *
 */
public class ReportingContext {
    /***
     * The globally unique identifier for the current device.
     * The GUID that can be associated with an anonymous browsing session.
     */
    public final String GUID;

    /**
     * "$BUILD_VERSION $BUILD_NUMBER"
     */
    public final String appVersion;
    /**
     * The numeric version code of the app.
     */
    public final int appVersionCode;

    /**
     * The phone carrier of the current device.
     */
    public final String carrier;

    /**
     * String that represents the type of OS running on the current device
     */
    public final String os;

    /**
     * String that represents the version of the OS running on the current device
     */
    public final String osVersion;

    /**
     * The name of the current device
     */
    public final String deviceName;

    /**
     * The version of the SDK in use in the <major>.<minor>.<maintenance> form
     */
    public final String reportingVersion;

    /**
     * The device from which the application is executing
     */
    public final String channel;

    /**
     * The Application context name followed by the current locale string
     */
    public final String pageNameComponent;
    /**
     * The name of the server to which mobile is submitting traffic
     */
    public final String server;

    /**
     * The screen resolution of the current device in pixels in the width x height format, in landscape mode
     */
    public final String resolution;

    /**
     * The number of bits used to represent the colors on the current device, example: 16 to indicate 65,536 colors
     */
    public final String colorResolution;
    /**
     * The name of the current app
     */
    public final String appID;

    /**
     * The language (locale) currently set in the device or application, example: en-us
     */
    public final String displayLanguage;

    /**
     * The user agent without information about the os
     */
    public final String userAgent;

    /**
     * The parameter order is not the field order: reportVersion comes second and channel third,
     * before appVersion. Positional callers must follow this signature.
     */
    public ReportingContext(String guid, String reportVersion, String channel, String pageNameComponent,
                            String server, String appVersion, int appVersionCode, String carrier, String os, String osVersion,
                            String deviceName, String resolution, String colorResolution, String appID, String displayLanguage,
                            String userAgent) {
        GUID = guid;
        this.appVersion = appVersion;
        this.appVersionCode = appVersionCode;
        this.carrier = carrier;
        this.os = os;
        this.osVersion = osVersion;
        this.deviceName = deviceName;
        reportingVersion = reportVersion;
        this.channel = channel;
        this.pageNameComponent = pageNameComponent;
        this.server = server;
        this.resolution = resolution;
        this.colorResolution = colorResolution;
        this.appID = appID;
        this.displayLanguage = displayLanguage;
        this.userAgent = userAgent;
        // The reporting version becomes the platform suffix on every page, error and link. It is
        // static, so the most recently constructed context overrides earlier ones, including for
        // events already created.
        PageBuilder.setPlatform(reportingVersion);
        ErrorBuilder.setPlatform(reportingVersion);
        LinkBuilder.setPlatform(reportingVersion);
    }
}
