package com.paypal.here.communication.data.remoteinstructions;

import android.net.Uri;

import com.paypal.android.base.util.StringUtils;

import java.util.regex.Pattern;

/**
 * A class to determine if this version of the app is
 * enabled for use or not
 */
public class SupportedVersions {
    /**
     * Used when no supported_versions entry exists: any exactly-four-digit code is valid, upgrade
     * is possible, and the URL is the default store link.
     */
    public static final SupportedVersions DEFAULT = new SupportedVersions("", true, "");

    private final boolean _upgradePossible;
    private final String _upgradeUrl;
    @SuppressWarnings("FieldCanBeLocal")
    private Pattern _supportedVersionsPattern;

	public SupportedVersions(String supportedVersions, boolean upgradePossible, String upgradeUrl) {
        _upgradePossible = upgradePossible;
        // An empty or null URL falls back to the store details link.
        _upgradeUrl = StringUtils.defaultIfEmpty(upgradeUrl, "market://details?id=com.paypal.here");

        // "\\d{4}+" is a possessive four-digit match, so with matches() "1234" is valid and
        // "12345" is not.
        final String avaliableCodes = StringUtils.defaultIfEmpty(supportedVersions, "\\d{4}+");
        _supportedVersionsPattern = Pattern.compile(avaliableCodes);

    }

    /**
     * Is it possible to upgrade from this version?
     */
    public boolean isUpgradePossible() {
        return _upgradePossible;
    }

    /**
     * Get the URL for the app. AKA, the play store URL
     */
    public Uri getUpgradeUrl(){
        return Uri.parse(_upgradeUrl);
    }

    /**
     * Is provided version string understood to be valid.
     */
    public boolean isVersionValid(String version){
        // An empty or null version is always valid. Otherwise the whole string must match.
        return StringUtils.isEmpty(version) || _supportedVersionsPattern.matcher(version).matches();
    }
}
