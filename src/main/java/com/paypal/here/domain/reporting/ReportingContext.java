/*
 * Immutable holder of an identifier plus app, carrier, OS, device, screen, channel and server
 * strings used for reporting; every field is public, final and assigned once in the constructor.
 */
package com.paypal.here.domain.reporting;

public class ReportingContext {

    public final String GUID;
    public final String appVersion;
    public final int appVersionCode;
    public final String carrier;
    public final String os;
    public final String osVersion;
    public final String deviceName;
    public final String reportingVersion;
    public final String channel;
    public final String pageNameComponent;
    public final String server;
    public final String resolution;
    public final String colorResolution;

    /**
     * The parameter order differs from the field order: reportingVersion, channel,
     * pageNameComponent and server come before appVersion. Positional callers must follow this
     * signature, not the field list.
     */
    public ReportingContext(
            final String GUID, final String reportingVersion,
            final String channel, final String pageNameComponent,
            final String server, final String appVersion, final int appVersionCode,
            final String carrier, final String os, final String osVersion,
            final String deviceName, final String resolution,
            final String colorResolution) {

        this.GUID = GUID;
        this.appVersion = appVersion;
        this.appVersionCode = appVersionCode;
        this.carrier = carrier;
        this.os = os;
        this.osVersion = osVersion;
        this.deviceName = deviceName;
        this.reportingVersion = reportingVersion;
        this.channel = channel;
        this.pageNameComponent = pageNameComponent;
        this.server = server;
        this.resolution = resolution;
        this.colorResolution = colorResolution;
    }
}
