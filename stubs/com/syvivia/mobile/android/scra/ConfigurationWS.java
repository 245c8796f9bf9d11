/*
 * Stand-in for the vendor's magnetic stripe reader library (SCRA SDK). The real library is not
 * available, and no reader hardware is driven here: this class only carries what the project's
 * SyviViaSCRA and SyviviaSwiper call.
 */
package com.syvivia.mobile.android.scra;

/**
 * Client of the vendor's reader configuration web service. That service is not reachable here,
 * so every request answers with an error status and no configuration is applied.
 */
public class ConfigurationWS {
    private static final String NOT_AVAILABLE = "Error: the reader configuration service is not available";

    public String getConfiguration(String licenseId, String licenseKey, String hostName, ProcessMessageRequest request,
                                   ProcessMessageResponse response, int timeout) {
        return NOT_AVAILABLE;
    }

    public String getConfigurationXML(String licenseId, String licenseKey, String hostName, ProcessMessageRequest request,
                                      ProcessMessageResponse response, int timeout) {
        return NOT_AVAILABLE;
    }

    public String setConfigurationResponse(String xml, ProcessMessageResponse response) {
        return NOT_AVAILABLE;
    }
}
