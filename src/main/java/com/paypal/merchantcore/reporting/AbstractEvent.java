/*
 * Base class for reporting events: it keeps one mutable parameter map that subclasses fill in
 * getParameters and that setCustomParameters merges into, skipping null.
 */
package com.paypal.merchantcore.reporting;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEvent implements ReportingEvent {

    public static final String PAGE = "page";

    public static final String COMPONENT_SEPARATOR = ":";

    private Map<String, String> _params = new HashMap<>();

    @Override
    public Map<String, String> getParameters() {
        return _params;
    }

    @Override
    public void setCustomParameters(Map<String, String> customParams) {
        if (customParams != null) {
            _params.putAll(customParams);
        }

    }
}
