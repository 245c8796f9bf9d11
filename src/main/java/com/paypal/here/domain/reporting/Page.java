/*
 * Tracking page contract on top of the SDK Page type: a renamable name, an optional parent, a
 * composed full name, an optional other version and key/value additional info.
 */
package com.paypal.here.domain.reporting;

import com.paypal.android.base.commons.lang.Optional;

import java.util.Map;

public interface Page extends com.paypal.merchant.sdk.tracking.Page {

    public void setPageName(String name);

    public Page getParent();

    public boolean hasParent();

    public String getPageName();

    public String getFullPageName();

    public Optional<String> getOtherVersion();

    public Map<String, String> getAdditionalInfo();

}
